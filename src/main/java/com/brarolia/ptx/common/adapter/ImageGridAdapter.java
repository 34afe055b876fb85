/*
 * Binds a list of TImage to grid cells, where a last entry with an empty original path is drawn as
 * an add cell with no delete button. Each bind stores the position as a tag on both the image view
 * and the delete view. setImages keeps the caller's list itself, so move() reorders that same list
 * and the caller sees the new order.
 */
package com.brarolia.ptx.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.listener.OnDialogClickListener;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ImageLoader;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片宫格：每格一张图和删除按钮，最后一格路径为空时是"添加"格；
 * 点击图片(public_image_view)和删除按钮(public_image_view_cancel)都把位置(Integer)交给监听者
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {
    private final Context context;
    private final OnDialogClickListener listener;
    /**
     * Starts empty so getItemCount works before setImages; after setImages it is the caller's
     * list, not a copy.
     */
    private List<TImage> images = new ArrayList<>();
    private boolean showCancel;

    public ImageGridAdapter(Context context, OnDialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param showCancel 图片格是否显示删除按钮
     */
    public void setImages(List<TImage> images, boolean showCancel) {
        this.images = images;
        this.showCancel = showCancel;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public boolean isAddCell(int position) {
        // Only the last position can be the add cell; with three entries where the third has an
        // empty original path, position 2 is the add cell and positions 0 and 1 show images.
        return position == images.size() - 1 && TextUtils.isEmpty(images.get(position).getOriginalPath());
    }

    /**
     * 拖动换位（列表与页面共用，上传按此顺序）
     */
    public void move(int from, int to) {
        // Remove, then insert at the target index: moving from 0 to 2 in [A, B, C] gives [B, C,
        // A].
        images.add(to, images.remove(from));
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Tags are rewritten on every bind because holders are recycled and positions shift after
        // moves.
        holder.imageView.setTag(position);
        holder.cancelView.setTag(position);
        if (isAddCell(position)) {
            holder.imageView.setImageResource(R.mipmap.add_image);
            holder.addView.setVisibility(View.VISIBLE);
            holder.cancelView.setVisibility(View.GONE);
        } else {
            TImage image = images.get(position);
            // Prefers the compressed file when one exists and falls back to the original path.
            String path = TextUtils.isEmpty(image.getCompressPath()) ? image.getOriginalPath() : image.getCompressPath();
            ImageLoader.getInstance().loadImage(holder.imageView, path, 0);
            holder.addView.setVisibility(View.GONE);
            holder.cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View addView;
        View cancelView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.public_image_view);
            addView = itemView.findViewById(R.id.add_image_tv);
            cancelView = itemView.findViewById(R.id.public_image_view_cancel);
            // Listeners are attached once per holder; only the tags change from cell to cell.
            ClickUtils.setOnClick(imageView, listener);
            ClickUtils.setOnClick(cancelView, listener);
        }
    }
}
