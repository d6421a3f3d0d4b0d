/*
 * Binds a list of DateEntity items to date cells in a RecyclerView, each showing week, date and
 * distance text. onBindViewHolder styles a cell red when its entity is selected and light
 * otherwise, and shows a dot only when the distance text is nonzero. A click goes through
 * DateViewHolder to the one OnDateClickListener given to setClickListener, which receives the
 * cell's date text and bound position. With no listener set, clicks do nothing.
 */
package com.selbelia.iroot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelia.iroot.R;
import com.selbelia.iroot.bean.DateEntity;
import com.selbelia.iroot.utils.TransfUtils;

import java.util.List;

public class CaleAdapter extends RecyclerView.Adapter<CaleAdapter.DateViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, not copied, so changes made to it elsewhere appear once the
     * adapter is notified; a null list gives zero items.
     */
    private List<DateEntity> list;

    public CaleAdapter(Context context, List<DateEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_single_date, parent,false);
        return new DateViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final DateViewHolder holder, int position) {
        DateEntity date = list.get(position);
        // tag_parent_pos stores the entity's parent position on the cell, and tag_pos stores the
        // bound position, which DateViewHolder.onClick reads back.
        holder.itemView.setTag(R.id.tag_parent_pos, date.getParentPos());
        holder.itemView.setTag(R.id.tag_pos, position);
        String dateStr = date.getDateStr();
        int type=date.getType();
        String week = date.getWeek();
        String desc = date.getDesc();
        boolean isSelect = date.isSelect();
        // Both branches set the background and all three text colors, because a recycled holder
        // would otherwise keep the colors of the cell it showed before.
        if (isSelect) {
            holder.mLlDate.setBackgroundResource(R.drawable.state_light_red_selected);
            holder.mTvWeek.setTextColor(context.getResources().getColor(R.color.red_text));
            holder.mTvDate.setTextColor(context.getResources().getColor(R.color.red_text));
            holder.mTvDesc.setTextColor(context.getResources().getColor(R.color.red_text));
        } else {
            holder.mLlDate.setBackgroundResource(R.drawable.state_selected_un);
            holder.mTvWeek.setTextColor(context.getResources().getColor(R.color.light_text));
            holder.mTvDate.setTextColor(context.getResources().getColor(R.color.light_text));
            holder.mTvDesc.setTextColor(context.getResources().getColor(R.color.light_text));
        }
        // "km" is stripped before conversion, so "0km" becomes "0"; a result of 0 hides the dot.
        double dayOfMil=TransfUtils.To_Double(desc.replace("km",""));
        if (dayOfMil == 0) {
            // INVISIBLE rather than GONE keeps the dot's space, so cells with and without a dot
            // keep the same layout.
            holder.txtPoint.setVisibility(View.INVISIBLE);
        } else {
            holder.txtPoint.setVisibility(View.VISIBLE);
        }
        holder.mTvWeek.setText(week);
        holder.mTvDate.setText(dateStr);
        holder.mTvDesc.setText(desc);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
    /**
     * Caches the cell's views and acts as the click listener for the whole cell.
     */
    class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvDate;

        TextView txtPoint;
        TextView  mTvDesc;


        LinearLayout mLlDate;


        TextView mTvWeek;
        DateViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTvDate = itemView.findViewById(R.id.tv_date);
            txtPoint = itemView.findViewById(R.id.txtPoint);

            mTvDesc = itemView.findViewById(R.id.tv_desc);
            mLlDate = itemView.findViewById(R.id.ll_date);
            mTvWeek = itemView.findViewById(R.id.tv_week);
        }

        @Override
        public void onClick(View v) {
            if (clickListener!=null) {
                // The date text is the dateStr set during binding, and the position is the one
                // tagged in onBindViewHolder, which RecyclerView runs before a cell is shown.
                clickListener.onDateClick(mTvDate.getText().toString(), (int) v.getTag(R.id.tag_pos));
            }
        }
    }

    /* 定义接口 */
    public interface OnDateClickListener {
        /**
         * day is the cell's displayed date text and pos its adapter position from the last
         * binding.
         */
        void onDateClick(String day, int pos);
    }

    /**
     * One listener per adapter, so a closed screen's listener is not kept and no other adapter's
     * setClickListener call replaces it.
     */
    private OnDateClickListener clickListener;

    public void setClickListener(OnDateClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
