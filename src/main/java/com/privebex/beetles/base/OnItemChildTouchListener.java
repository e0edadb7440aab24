/*
 * Turns touches on a RecyclerView into tap and long-press callbacks aimed at a view inside a row.
 * A GestureDetector sees every event from onInterceptTouchEvent, which never consumes them, so
 * scrolling and the rows' own handling go on as usual. On a gesture, dispatch finds the row under
 * the point, findChild walks into it, and the empty onClick or onLongClick hook, meant for
 * subclasses, gets the holder and that view.
 */
package com.privebex.beetles.base;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reports a tap or a long press on a view inside a row: the deepest view with an id under the
 * finger, with the row's holder.
 */
public abstract class OnItemChildTouchListener<VH extends RecyclerView.ViewHolder> implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetector detector;

    public OnItemChildTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return dispatch(e, false);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dispatch(e, true);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private boolean dispatch(MotionEvent e, boolean longPress) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A touch between or below rows reports nothing, and a tap there returns false to the
        // detector.
        if (row == null) return false;
        VH holder = (VH) recyclerView.getChildViewHolder(row);
        // Converts the point into the row's own coordinates, allowing for translation: x 150 on a
        // row at left 100 gives 50. The row is passed as the first found, so the result is never
        // null.
        View child = findChild(row, e.getX() - row.getLeft() - row.getTranslationX(), e.getY() - row.getTop() - row.getTranslationY(), row);
        if (longPress) onLongClick(recyclerView, holder, child);
        else onClick(recyclerView, holder, child);
        return true;
    }

    /**
     * found carries the last view with an id on the way down, so a hit on a child without an id
     * reports its nearest ancestor that has one.
     */
    private static View findChild(View view, float x, float y, View found) {
        if (view.getId() != View.NO_ID) found = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, so the one drawn on top wins where views
            // overlap.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Adding the parent's scroll offset maps the point correctly inside a scrolled
                // container.
                float cx = x - child.getLeft() - child.getTranslationX() + group.getScrollX();
                float cy = y - child.getTop() - child.getTranslationY() + group.getScrollY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    return findChild(child, cx, cy, found);
                }
            }
        }
        return found;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
        // Returning false leaves the event to the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void onClick(RecyclerView rv, VH holder, View child) {
    }

    public void onLongClick(RecyclerView rv, VH holder, View child) {
    }
}
