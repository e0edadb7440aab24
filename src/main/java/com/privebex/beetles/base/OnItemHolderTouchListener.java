package com.privebex.beetles.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports a tap on a whole row, with the row's holder.
 */
public abstract class OnItemHolderTouchListener<VH extends RecyclerView.ViewHolder> extends OnItemChildTouchListener<VH> {

    public OnItemHolderTouchListener(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public final void onClick(RecyclerView rv, VH holder, View child) {
        onClick(rv, holder);
    }

    public abstract void onClick(RecyclerView rv, VH holder);
}
