/*
 * Lists VipQuanYi names, one item_vip_interests row each. setData replaces the contents and
 * redraws every row. Each bound row carries its item as the view tag and gets the shared listener
 * through ClickUtils.
 */
package com.brarolia.ptx.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.bean.VipQuanYi;
import com.brarolia.ptx.listener.OnDialogClickListener;
import com.brarolia.ptx.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 担保权益列表，点击一行把该 VipQuanYi 交给监听者
 */
public class VipQuanYiAdapter extends RecyclerView.Adapter<VipQuanYiAdapter.Holder> {
    private final Context context;
    private final OnDialogClickListener listener;
    private final List<VipQuanYi> list = new ArrayList<>();

    public VipQuanYiAdapter(Context context, OnDialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<VipQuanYi> data) {
        list.clear();
        // Copies into the adapter's own list, so later changes to the caller's list do not show
        // until setData runs again; a null list throws in addAll.
        list.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_vip_interests, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.nameTv.setText(list.get(position).getName());
        // Set again on every bind because holders are recycled; the tag is the only link from a
        // clicked row to its item.
        holder.itemView.setTag(list.get(position));
        ClickUtils.setOnClick(holder.itemView, listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView nameTv;

        Holder(View itemView) {
            super(itemView);
            // Looked up once per holder, not on every bind.
            nameTv = itemView.findViewById(R.id.name_tv);
        }
    }
}
