package com.privebex.beetles.base;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a whole row, with the row's holder.
 */
public abstract class OnItemHolderTouchListener<VH extends RecyclerView.ViewHolder> implements RecyclerView.OnItemTouchListener {

    private final GestureDetector detector;

    public OnItemHolderTouchListener(final RecyclerView recyclerView) {
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean onSingleTapUp(MotionEvent e) {
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (row == null) return false;
                onClick(recyclerView, (VH) recyclerView.getChildViewHolder(row));
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onClick(RecyclerView rv, VH holder);
}
