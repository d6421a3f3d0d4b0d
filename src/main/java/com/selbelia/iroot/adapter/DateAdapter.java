/*
 * Renders a calendar month grid from a list of DateEntity cells and forwards taps on selectable
 * days to one OnDateClickListener. onBindViewHolder picks the background and text colour from each
 * cell's select flag and type. The view holder's click handler reads the cell's type again by
 * adapter position before it calls the listener with the day text shown in the cell. The list is
 * held by reference, so whoever changes it must notify the adapter.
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

import java.util.List;

/**
 * Binds each DateEntity to one cell of the calendar's month grid. Type 1 is a blank cell before
 * day 1, type 0 a day after today; neither takes a click.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    private Context context;
    /**
     * Not copied; a null list counts as empty in getItemCount, so no cell is ever bound from it.
     */
    private List<DateEntity> list;

    public DateAdapter(Context context, List<DateEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_date, parent, false);
        return new DateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DateViewHolder holder, int position) {
        DateEntity date = list.get(position);
        int type = date.getType();
        // Every branch sets the text, colour and background, so a recycled cell keeps nothing of
        // the previous one.
        if (type == 1) {
            holder.mLlDate.setBackgroundResource(R.drawable.state_selected_un);
            holder.mTvDate.setText("");
            holder.mTvDesc.setText("");
            return;
        }
        int color;
        // Selection wins over type: a selected cell is red whatever its type; otherwise a day
        // after today (type 0) is light and any other type is dark.
        if (date.isSelect()) {
            holder.mLlDate.setBackgroundResource(R.drawable.state_light_red_selected);
            color = R.color.red_text;
        } else {
            holder.mLlDate.setBackgroundResource(R.drawable.state_selected_un);
            color = type == 0 ? R.color.light_text : R.color.dark_text;
        }
        // Date and description always share one colour.
        holder.mTvDate.setTextColor(context.getResources().getColor(color));
        holder.mTvDesc.setTextColor(context.getResources().getColor(color));
        // Day 5 shows "5"; the click handler later reads this same text back as the day it
        // reports.
        holder.mTvDate.setText(String.valueOf(date.getDate()));
        holder.mTvDesc.setText(date.getDesc());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvDate;
        TextView mTvDesc;
        LinearLayout mLlDate;

        DateViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTvDate = itemView.findViewById(R.id.tv_date);
            mTvDesc = itemView.findViewById(R.id.tv_desc);
            mLlDate = itemView.findViewById(R.id.ll_date);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is no longer tied to an adapter item, for example while
            // it is being removed; the tap is then dropped.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The type comes from the list at pos, not from the view, so a recycled holder answers
            // for the entry now bound to it.
            int type = list.get(pos).getType();
            // Only cells that are neither blank (1) nor future (0), such as type 4, reach the
            // listener.
            if (clickListener != null && type != 1 && type != 0) {
                // The day is passed as the displayed text, for example "12", not as an int.
                clickListener.onDateClick(mTvDate.getText().toString(), pos);
            }
        }
    }

    /* 定义接口 */
    public interface OnDateClickListener {
        void onDateClick(String day, int pos);
    }

    /**
     * One listener per adapter, so the calendar's clicks never reach another screen's grid.
     */
    private OnDateClickListener clickListener;

    /**
     * Replaces any earlier listener; null turns clicks off.
     */
    public void setClickListener(OnDateClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
