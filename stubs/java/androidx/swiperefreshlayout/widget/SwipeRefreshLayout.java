/*
 * Stand-in for androidx.swiperefreshlayout's SwipeRefreshLayout (an AAR that can't be had here): a
 * finger pulled down far enough while its content is at the top starts a refresh.
 */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DISTANCE_DP = 64;

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean atTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = atTop ? event.getY() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downY >= 0) {
            float pulled = (event.getY() - downY) / getResources().getDisplayMetrics().density;
            downY = -1;
            if (pulled >= PULL_DISTANCE_DP && atTop && !refreshing) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
        // Every event still reaches the children here. Androidx intercepts a downward drag from
        // the top, so the content does not receive it.
        return super.dispatchTouchEvent(event);
    }
}
