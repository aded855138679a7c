/*
 * Lists type entries in a RecyclerView, each row with a name and an icon, and styles one row as
 * selected. The selected index lives in select, starts at 0 and changes only through setSelect.
 * onBindViewHolder compares it to the row position to choose the background, the text color and
 * which of the bean's two image fields to load. Taps report the bound position to the OnItemClick
 * listener.
 */
package com.talrafen.mojian.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.bean.TypeBean;
import com.talrafen.mojian.utils.imageutil.ImageUtil;

import java.util.List;

public class CustomTypeAdapter extends RecyclerView.Adapter<CustomTypeAdapter.ViewHolder> {

    public Activity mContext;
    public List<TypeBean> mTableList;
    private int width;
    public CustomTypeAdapter.OnItemClick clickListener;

    public void setOnItemClick(CustomTypeAdapter.OnItemClick onItemClick) {
        this.clickListener = onItemClick;
    }

    public CustomTypeAdapter(Activity context, List<TypeBean> list, int w) {
        mContext = context;
        this.mTableList = list;
        this.width = w;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typechoose_layout, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // With a payload only the name text is refreshed, so the selection styling and the image
        // keep their earlier state; an empty payload does a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.nameTv.setText(mTableList.get(position).getType_name());
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.nameTv.setText(mTableList.get(position).getType_name());
        viewHolder.itemView.setTag(position);
        viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
            }
        });
        // The branch just below loads into the same ImageView again, so the image chosen there is
        // the one the row ends up with.
        ImageUtil.loadZImgs(mContext, mTableList.get(position).getType_imagen(), viewHolder.ivType);
        // Example: after setSelect(2) and a rebind, row 2 gets the selected background, the
        // selected text color and getType_images, while every other row gets the normal background
        // and getType_imagen.
        if (select == position) {
            viewHolder.itemLay.setBackgroundResource(R.mipmap.ic_type_select);
            viewHolder.nameTv.setTextColor(Color.parseColor("#4834D4"));
            ImageUtil.loadZImgs(mContext, mTableList.get(position).getType_images(), viewHolder.ivType);
        } else {
            viewHolder.itemLay.setBackgroundResource(R.mipmap.ic_type_normal);
            viewHolder.nameTv.setTextColor(Color.parseColor("#D3D3D3"));
            ImageUtil.loadZImgs(mContext, mTableList.get(position).getType_imagen(), viewHolder.ivType);
        }
    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    /**
     * Starts at 0, so the first row is shown as selected until setSelect picks another.
     */
    private int select = 0;


    /**
     * Only stores the index; no row is redrawn until the affected rows are rebound.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivType;
        private TextView nameTv;
        private LinearLayout itemLay;

        public ViewHolder(View view) {
            super(view);
            ivType = view.findViewById(R.id.type_image_iv);
            nameTv = view.findViewById(R.id.type_choose_name);
            itemLay = view.findViewById(R.id.bg_lay);
        }
    }

    public interface OnItemClick {

        void onItemClick(int position);


    }
}
