// Stand-in for the AndroidProject template's base dialog (com.hjq.base, not published): a dialog
// that is a LifecycleOwner, built through a Builder that holds the content view.
package com.hjq.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.hjq.base.action.HandlerAction;

public class BaseDialog extends AppCompatDialog implements LifecycleOwner {
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mLifecycle.setCurrentState(Lifecycle.State.CREATED);
        setOnShowListener(d -> mLifecycle.setCurrentState(Lifecycle.State.RESUMED));
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mLifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener, HandlerAction {
        private final Context mContext;
        private View mContentView;
        private BaseDialog mDialog;
        private int mGravity = Gravity.CENTER;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mAnimStyle = -1;
        private boolean mCancelable = true;
        private final java.util.List<OnShowListener> mShowListeners = new java.util.ArrayList<>();
        private final java.util.List<OnDismissListener> mDismissListeners = new java.util.ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(int layoutId) {
            return setContentView(LayoutInflater.from(mContext).inflate(layoutId, new android.widget.FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mWidth = params.width;
                mHeight = params.height;
            }
            return (B) this;
        }

        public View getContentView() {
            return mContentView;
        }

        public <V extends View> V findViewById(int id) {
            return mContentView.findViewById(id);
        }

        public Context getContext() {
            return mContext;
        }

        public Resources getResources() {
            return mContext.getResources();
        }

        public String getString(int id) {
            return mContext.getString(id);
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        public B setWidth(int width) {
            mWidth = width;
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            return (B) this;
        }

        public B setAnimStyle(int animStyle) {
            mAnimStyle = animStyle;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public B addOnShowListener(OnShowListener listener) {
            mShowListeners.add(listener);
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        public void setOnClickListener(int... ids) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
        }

        protected BaseDialog createDialog(Context context, int themeId) {
            return new BaseDialog(context, themeId);
        }

        /**
         * The library's create() throws when no content view was set; this one has no such check.
         */
        public BaseDialog create() {
            // The library's dialogs default to its own dialog theme, not this platform theme.
            BaseDialog dialog = createDialog(mContext, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mContentView);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mWidth;
            params.height = mHeight;
            params.gravity = mGravity;
            // When no style is set, the library picks an animation from the gravity; here the
            // window keeps its theme's animation.
            if (mAnimStyle != -1) {
                params.windowAnimations = mAnimStyle;
            }
            window.setAttributes(params);
            dialog.setOnShowListener(d -> {
                dialog.getLifecycle();
                for (OnShowListener listener : mShowListeners) {
                    listener.onShow(dialog);
                }
            });
            dialog.setOnDismissListener(d -> {
                for (OnDismissListener listener : mDismissListeners) {
                    listener.onDismiss(dialog);
                }
            });
            return dialog;
        }

        public BaseDialog getDialog() {
            if (mDialog == null) {
                mDialog = create();
            }
            return mDialog;
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        public BaseDialog show() {
            BaseDialog dialog = getDialog();
            dialog.show();
            return dialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
