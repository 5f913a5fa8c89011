/*
 * Radio-style item built from an inflated layout holding an icon, a label and a small dot. The
 * constructor reads text, colors, icons, dot visibility and checked state from XML attributes.
 * setChecked swaps the icon and label color. A click does not change state: it reports the current
 * state to the registered listener, which must call setChecked itself.
 */
package com.selviro.ysframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selviro.ysframework.R;

public class HomeRadioView extends LinearLayout {

    private ImageView mRadioIcon = null;
    private TextView mRadioName = null;
    private View mRadioPoint = null;

    /**
     * When the attributes are absent, the label is #060606 unchecked and common_accent_color
     * checked.
     */
    private int mNameColor = 0;
    private int mNameColorSelected = 0;
    /**
     * Either drawable may be null when its attribute is omitted, and setChecked then sets no
     * image.
     */
    private Drawable mIcon = null;
    private Drawable mIconSelected = null;

    private boolean isChecked = false;

    public HomeRadioView(Context context) {
        this(context, null);
    }

    public HomeRadioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and can
        // be found directly.
        LayoutInflater.from(context).inflate(R.layout.view_home_radio, this, true);

        mRadioIcon = (ImageView) findViewById(R.id.radioIcon);
        mRadioName = (TextView) findViewById(R.id.radioName);
        mRadioPoint = (View) findViewById(R.id.radioPoint);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeRadioView);
        String name = typedArray.getString(R.styleable.HomeRadioView_android_text);
        setName(name);
        mNameColor = typedArray.getColor(R.styleable.HomeRadioView_hrNameColor, Color.parseColor("#060606"));
        mNameColorSelected = typedArray.getColor(R.styleable.HomeRadioView_hrNameColorSelected, ContextCompat.getColor(context, R.color.common_accent_color));
        mIcon = typedArray.getDrawable(R.styleable.HomeRadioView_hrIcon);
        mIconSelected = typedArray.getDrawable(R.styleable.HomeRadioView_hrIconSelected);
        boolean showPoint = typedArray.getBoolean(R.styleable.HomeRadioView_isShowPoint, false);
        setShowPoint(showPoint);
        // setChecked runs only after both colors and both icons are read, because it applies them
        // at once; earlier it would apply zero colors and null icons.
        boolean isChecked = typedArray.getBoolean(R.styleable.HomeRadioView_android_checked, false);
        setChecked(isChecked);
        typedArray.recycle();

        // The click passes the current isChecked without flipping it, leaving the listener to
        // decide and call setChecked.
        setOnClickListener(view -> {
            if (mListener != null) {
                // mListener is read at click time, so a listener set after construction is used.
                mListener.onCheckedChanged(this, this.isChecked);
            }
        });
    }

    public void setName(String name) {
        mRadioName.setText(name);
    }

    public void setShowPoint(boolean show) {
        mRadioPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes state and appearance only and never calls the listener, so calling it from inside
     * the listener does not loop.
     */
    public void setChecked(boolean checked) {
        this.isChecked = checked;
        if (checked) {
            mRadioName.setTextColor(mNameColorSelected);
            mRadioIcon.setImageDrawable(mIconSelected);
        } else {
            mRadioIcon.setImageDrawable(mIcon);
            mRadioName.setTextColor(mNameColor);
        }
    }

    /**
     * Null until setOnCheckedChangeListener is called, and clicks report nothing while it is null.
     */
    private OnCheckedChangeListener mListener = null;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(HomeRadioView radioView, boolean isChecked);
    }
}
