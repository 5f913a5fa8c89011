// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout): a layout around one scrolling
// content view. Pulling down when the content is at its top asks for a refresh; pulling up when it
// is at its end asks for more. A spinner shows until the matching finish call.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener mRefresh;
    private OnLoadMoreListener mLoadMore;
    private final ProgressBar mSpinner;
    private float mDownY;
    private boolean mBusy;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpinner = new ProgressBar(context);
        mSpinner.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mBusy) {
            float dy = event.getY() - mDownY;
            return dy > 0 && !content().canScrollVertically(-1) || dy < 0 && !content().canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing follows the finger while dragging. The spinner only appears after release past
        // 60 dp, whereas the library drags its header or footer along with the pull.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !mBusy) {
            float dy = event.getY() - mDownY;
            float threshold = 60 * getResources().getDisplayMetrics().density;
            if (dy > threshold && mRefresh != null) {
                start(true);
                mRefresh.onRefresh(this);
            } else if (dy < -threshold && mLoadMore != null) {
                start(false);
                mLoadMore.onLoadMore(this);
            }
        }
        return true;
    }

    private void start(boolean top) {
        mBusy = true;
        ((LayoutParams) mSpinner.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | (top ? Gravity.TOP : Gravity.BOTTOM);
        mSpinner.setVisibility(VISIBLE);
    }

    private RefreshLayout finish() {
        mBusy = false;
        mSpinner.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefresh = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMore = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finish();
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finish();
    }
}
