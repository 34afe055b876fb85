/*
 * Drag-only ItemTouchHelper callback over ImageGridAdapter. setAdapter must be called before the
 * helper sees any touch, because every callback reads adapter. The add cell gets no movement flags
 * and refuses to be a drop target. Images move in all four directions, and the grid is refreshed
 * when a drag ends.
 */
package com.brarolia.ptx.ui.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.ptx.common.adapter.ImageGridAdapter;

/**
 * 长按拖动图片换位，"添加"格不能拖动，也不能被换到
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private ImageGridAdapter adapter;

    public void setAdapter(ImageGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (adapter.isAddCell(viewHolder.getAdapterPosition())) {
            return 0;
        }
        // Swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (adapter.isAddCell(target.getAdapterPosition())) {
            return false;
        }
        // Both positions are read live from the holders; returning true tells ItemTouchHelper the
        // move took effect.
        adapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * 松手后重新绑定，各格记下的位置随之更新
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.refresh();
    }
}
