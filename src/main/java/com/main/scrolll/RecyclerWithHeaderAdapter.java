/*
 * Adapter base that turns adapter position 0 into a header slot holding an empty placeholder View.
 * getItemViewType reports TYPE_HEADER only for position 0. onCreateViewHolder then builds a
 * placeholder holder for that type and hands every other type to the subclass's
 * oncreateViewHolder. Both methods are final, so subclasses supply only item holders, binding and
 * the count.
 */
package com.main.scrolll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerWithHeaderAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -1616;

    public abstract T oncreateViewHolder(ViewGroup viewGroup, int viewType);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The subclass's onBindViewHolder, left unimplemented here, is also called for position 0
        // with the placeholder holder, so it has to skip that position.
        if (viewType == TYPE_HEADER) {
            // 每个头部 holder 各有一个占位视图，由 RecyclerView 自己加入；getPlaceHolderView 给最新的
            placeHolderView = new View(viewGroup.getContext());
            viewHolder = new RecyclerPlaceViewHolder(placeHolderView);
        } else {
            viewHolder = oncreateViewHolder(viewGroup, viewType);
        }
        return viewHolder;
    }

    private View placeHolderView;

    public View getPlaceHolderView() {
        return placeHolderView;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Every other position falls back to the base adapter's type, 0, so the subclass always
        // receives viewType 0 and cannot tell item kinds apart.
        return super.getItemViewType(position);
    }

    private class RecyclerPlaceViewHolder extends RecyclerView.ViewHolder {
        public RecyclerPlaceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
