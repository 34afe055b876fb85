/*
 * Shows trends, each with a title, a check icon and a row of images parsed from a '|'-separated
 * image string. Each bind sets the tags that identify a click: the check icon carries the
 * position, the whole row carries the Trend object, and each image carries a string such as "1|4"
 * for the second image of the fifth trend.
 */
package com.brarolia.ptx.module.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.bean.Trend;
import com.brarolia.ptx.listener.OnDialogClickListener;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表：勾选图标回传位置，整行回传动态，每张图片回传"图片下标|动态下标"
 */
public class TrendAdapter extends RecyclerView.Adapter<TrendAdapter.Holder> {
    private final Activity activity;
    private final OnDialogClickListener listener;
    private List<Trend> trends = new ArrayList<>();

    public TrendAdapter(Activity activity, OnDialogClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 调用方传入的是完整列表（加载更多时已自行追加）
     */
    public void setData(List<Trend> trends, boolean isLoadMore, boolean isCache, boolean showLoadMore, boolean showLoadMoreFooter) {
        // Stores the caller's list reference and redraws every row.
        this.trends = trends;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_trend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Trend trend = trends.get(position);
        holder.titleTv.setText(trend.getDynamic_title());
        // The check state lives on the Trend itself, so whoever flips it must refresh the row for
        // the icon to change.
        holder.checkIv.setImageResource(trend.isCheck() ? R.mipmap.red_check_p : R.mipmap.red_check_n);
        holder.checkIv.setTag(position);
        holder.itemView.setTag(trend);
        ClickUtils.setOnClick(holder.checkIv, listener);
        ClickUtils.setOnClick(holder.itemView, listener);
        // Cleared first because a recycled holder may still hold images from a trend with a
        // different image count.
        holder.imagesLl.removeAllViews();
        // An empty string would split into one empty element, so it is mapped to zero images;
        // "a.jpg|b.jpg" gives two images tagged "0|pos" and "1|pos".
        String[] images = trend.getDynamic_img().isEmpty() ? new String[0] : trend.getDynamic_img().split("\\|");
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.item_trend_image, holder.imagesLl, false);
            imageView.setTag(i + "|" + position);
            imageView.setTransitionName(images[i]);//共享元素名为图片地址
            holder.imagesLl.addView(imageView);
            ImageLoader.getInstance().loadImage(imageView, images[i], R.mipmap.no_data);
            ClickUtils.setOnClick(imageView, listener);
        }
    }

    @Override
    public int getItemCount() {
        return trends.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView checkIv;
        final TextView titleTv;
        final LinearLayout imagesLl;

        Holder(View itemView) {
            super(itemView);
            checkIv = itemView.findViewById(R.id.check_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            imagesLl = itemView.findViewById(R.id.images_ll);
        }
    }
}
