// Stand-in for SmartRefreshLayout (pull-to-refresh and load-more), built on androidx SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Pulling down and releasing calls the refresh listener (and clears "no more data"). Load-more
 * is asked for when the child RecyclerView is at its end after a scroll, or after a drag that
 * ends there (so a list shorter than the screen can still load more), at most once until
 * finishLoadMore, and not again after finishLoadMoreWithNoMoreData until the next refresh.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    // Written out in full: inside this class the simple name OnRefreshListener would mean
    // SwipeRefreshLayout's own nested interface.

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private boolean noMoreData;
    private boolean refreshingSeen;
    private float downY;
    private boolean pullingUp;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
        refreshingSeen = false;
    }

    // Notes whether the finger moves up, so that a drag on a list too short to scroll asks for
    // more only when it is a pull up.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pullingUp = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pullingUp = event.getY() < downY;
        }
        return super.dispatchTouchEvent(event);
    }

    // A pull ends in one of these (a direct drag, or a drag the RecyclerView shares by nested
    // scrolling). The refresh listener is called as soon as the release starts the spinner,
    // not when its animation ends, so it does not depend on the animation running.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        checkPulled();
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        checkPulled();
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target, type);
        checkPulled();
    }

    private void checkPulled() {
        boolean refreshing = isRefreshing();
        if (refreshing && !refreshingSeen) {
            refreshingSeen = true;
            noMoreData = false;
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            } else {
                finishRefresh();
            }
        }
    }

    @Override
    public void finishLoadMore() {
        loadingMore = false;
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        loadingMore = false;
        noMoreData = true;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new EndListener());
        }
    }

    private void loadMore() {
        if (loadMoreListener == null || loadingMore || noMoreData || isRefreshing()) {
            return;
        }
        loadingMore = true;
        loadMoreListener.onLoadMore(this);
    }

    private class EndListener extends RecyclerView.OnScrollListener {
        private boolean dragged;

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Scrolled away from the top and now at the end.
            if (dy >= 0 && view.canScrollVertically(-1) && !view.canScrollVertically(1)) {
                loadMore();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragged = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (dragged && pullingUp && !view.canScrollVertically(1)) {
                    loadMore();
                }
                dragged = false;
            }
        }
    }
}
