// Replacement for SmartRefreshLayout: a frame round one content view; pulling down at its top refreshes, pulling up at its end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean loadmoreWhenContentNotFull;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int pull;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /** Whether pulling up loads more when the content is too short to scroll at all. */
    public SmartRefreshLayout setEnableLoadmoreWhenContentNotFull(boolean enabled) {
        loadmoreWhenContentNotFull = enabled;
        return this;
    }

    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    /** Starts a refresh after delayMs; false if one is already running. */
    public boolean autoRefresh(int delayMs) {
        if (refreshing) {
            return false;
        }
        // No header animates open here. After the delay the refresh listener is simply called, and
        // nothing happens if a load is running by then, though true was already returned.
        postDelayed(this::refresh, delayMs);
        return true;
    }

    public SmartRefreshLayout finishRefresh() {
        // Only clears the flag, as there is no header to close, unlike the library, which animates
        // the header back.
        refreshing = false;
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    private void refresh() {
        if (!refreshing && !loading) {
            refreshing = true;
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        }
    }

    private void loadmore() {
        if (!refreshing && !loading && loadmoreListener != null) {
            loading = true;
            loadmoreListener.onLoadmore(this);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Sets pull from a vertical move of dy since the finger went down. */
    private void startPull(float dy) {
        View c = content();
        if (c == null || pull != 0) {
            return;
        }
        if (dy > touchSlop && !c.canScrollVertically(-1)) {
            pull = 1;
        } else if (dy < -touchSlop && loadmoreListener != null && !c.canScrollVertically(1)
                && (loadmoreWhenContentNotFull || c.canScrollVertically(-1))) {
            pull = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pull = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(event.getY() - downY);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        View c = content();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                startPull(dy);
                if (c != null && pull != 0) {
                    // The content moves by half the finger's travel with no header or footer drawn
                    // behind it, unlike the library.
                    c.setTranslationY(pull > 0 ? Math.max(dy, 0) / 2 : Math.min(dy, 0) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (c != null) {
                    c.setTranslationY(0);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pull * dy > threshold) {
                    if (pull > 0) {
                        refresh();
                    } else {
                        loadmore();
                    }
                }
                pull = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
