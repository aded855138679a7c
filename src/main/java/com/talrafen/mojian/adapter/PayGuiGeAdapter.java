/*
 * Backs a list-style view of payment plans from PayBean rows, showing the discounted price, a day
 * count, a description and a recommended marker. Rows are recycled through a ViewHolder kept in
 * the view's tag. An index set with setSelect switches one row to the highlighted background and
 * text colors. Item ids are simply the positions.
 */
package com.talrafen.mojian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.bean.PayBean;

import java.util.List;

public class PayGuiGeAdapter extends BaseAdapter {

    private List<PayBean> list;
    private Context context;

    public PayGuiGeAdapter(Context context, List<PayBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        private TextView tvShiji;
        private TextView tvShuoM;
        private LinearLayout bgLay;
        private TextView tvDay;
        private TextView tvDesc;
        private ImageView ivBiaott;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once, while a recycled
        // convertView reuses the holder saved in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_paybean_menu, null);
            holder.tvShiji = view.findViewById(R.id.shiji_jiage);
            holder.tvShuoM = view.findViewById(R.id.shuoming_jiage);
            holder.bgLay = view.findViewById(R.id.middle);
            holder.tvDesc = view.findViewById(R.id.desc_tv);
            holder.tvDay = view.findViewById(R.id.shiji_days);
            holder.ivBiaott = view.findViewById(R.id.biao);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        PayBean bean = list.get(position);
        holder.tvShiji.setText(bean.getZhekou_money());
        // The day count is followed by the day-unit suffix, so getDays() of 30 shows as 30 with
        // that character after it.
        holder.tvDay.setText(bean.getDays() + "天");
        holder.tvDesc.setText(bean.getDesc());
        // Only a value of exactly 1 shows the marker; INVISIBLE rather than GONE keeps its space,
        // so every row keeps the same layout.
        if (bean.getIs_tuijian() == 1) {
            holder.ivBiaott.setVisibility(View.VISIBLE);
        } else
            holder.ivBiaott.setVisibility(View.INVISIBLE);
        // Both branches set the background and every text color, so a recycled row never keeps the
        // highlight of the row it showed before.
        if (select == position) {
            holder.bgLay.setBackgroundResource(R.mipmap.ic_vipguig_slt);
            holder.tvDesc.setTextColor(Color.parseColor("#825700"));
            holder.tvDay.setTextColor(Color.parseColor("#913800"));
            holder.tvShiji.setTextColor(Color.parseColor("#E80000"));
            holder.tvShuoM.setTextColor(Color.parseColor("#E80000"));
        } else {
            holder.bgLay.setBackgroundResource(R.mipmap.ic_vipguig_def);
            holder.tvDesc.setTextColor(Color.parseColor("#915656"));
            holder.tvDay.setTextColor(Color.parseColor("#A3633B"));
            holder.tvShiji.setTextColor(Color.parseColor("#BF0000"));
            holder.tvShuoM.setTextColor(Color.parseColor("#BF0000"));
        }
        return view;
    }

    /**
     * Starts at 999, which matches no position in a list of 999 rows or fewer, so no row is
     * highlighted until setSelect is called.
     */
    private int select = 999;

    /**
     * Only stores the index; the list shows the change once its rows are redrawn.
     */
    public void setSelect(int select) {
        this.select = select;
    }
}
