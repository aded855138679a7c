/*
 * Shows tool icons in a RecyclerView, one inflated row per ToolBean, and reports taps by position
 * to the single OnItemClick listener given to setOnItemClick. Each row's image comes from the
 * bean's tool image, loaded through ImageUtil with the Activity passed to the constructor.
 */
package com.talrafen.mojian.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.bean.ToolBean;
import com.talrafen.mojian.utils.imageutil.ImageUtil;

import java.util.List;

public class CustomToolAdapter extends RecyclerView.Adapter<CustomToolAdapter.ViewHolder> {

    public Activity mContext;
    public List<ToolBean> mTableList;

    public CustomToolAdapter.OnItemClick clickListener;

    public void setOnItemClick(CustomToolAdapter.OnItemClick onItemClick) {
        this.clickListener = onItemClick;
    }

    public CustomToolAdapter(Activity context, List<ToolBean> list) {
        mContext = context;
        this.mTableList = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toolchoose_layout, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Width is forced to wrap content whatever the item layout declares, so each row is only
        // as wide as its contents.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // A non-empty payload asks for a partial update, and this adapter then leaves the row as
        // it is; an empty payload gets a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The tag keeps the position from bind time, and the click handler reads it back, so a tap
        // reports the index this holder was last bound to.
        viewHolder.itemView.setTag(position);
        viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
            }
        });
        ImageUtil.loadZImgs(mContext, mTableList.get(position).getTool_image(), viewHolder.ivType);
    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivType;
        private LinearLayout itemLay;

        public ViewHolder(View view) {
            super(view);
            ivType = view.findViewById(R.id.type_image_iv);
            itemLay = view.findViewById(R.id.bg_lay);
        }
    }

    /**
     * Callback for taps on a row's background layout; it receives the position stored in the row's
     * tag.
     */
    public interface OnItemClick {

        void onItemClick(int position);


    }
}
