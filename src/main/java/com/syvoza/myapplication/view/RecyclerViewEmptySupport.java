/*
 * One adapter observer reruns checkIfEmpty on full changes, inserts and removes, and setAdapter
 * moves it from the old adapter to the new one. checkIfEmpty shows either this list or the empty
 * view, never both.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the empty view instead of the list while the adapter is missing or has no items.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
    private View mEmptyView;

    /**
     * Range changes and moves are not observed because they leave the item count unchanged.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering first stops the old adapter from toggling visibility after it is
            // replaced.
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // Runs once here because the observer fires only on later changes.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        // No check runs here; visibility updates at the next adapter change or checkIfEmpty call.
        mEmptyView = emptyView;
    }

    public void checkIfEmpty() {
        // Without an empty view nothing is toggled, so the list stays visible even when empty.
        if (mEmptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
