/*
 * Binds trace points, each a map with time, latitude, longitude and address keys, to list rows.
 * Each row shows the time and, when present, the address, both after string-resource labels, and
 * keeps the coordinates as text in its views. A click goes through Holder to the single
 * OnTraceListClickListener given to setClickListener, which receives the latitude and longitude
 * text and the row position.
 */
package com.selbelia.iroot.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelia.iroot.R;
import com.selbelia.iroot.utils.TransfUtils;

import java.util.List;
import java.util.Map;

public class TraceListAdapter extends RecyclerView.Adapter<TraceListAdapter.Holder> {

    Context context;
    List<Map<String, Object>> list;

    public TraceListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_tract_list, parent,false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // layoutItem gets the same position twice, once as its plain tag and once under tag_pos.
        holder.layoutItem.setTag(position);
        holder.layoutItem.setTag(R.id.tag_pos, position);
        String time = TransfUtils.To_String_NULL(list.get(position).get("time"));
        // The time text is appended to the t_shijian label string.
        holder.txtTime.setText(context.getString(R.string.t_shijian) + time);
        // The hidden coordinate views are what onClick hands to the listener.
        holder.txtLatitude.setText(TransfUtils.To_String(list.get(position).get("latitude")));
        holder.txtLongitude.setText(TransfUtils.To_String(list.get(position).get("longitude")));
        String address = TransfUtils.To_String_NULL(list.get(position).get("address"));
        // The address row is removed with GONE when the value is null or empty, so its space
        // collapses. A non-empty address makes it visible again, which recycled rows need.
        if (address == null || "".equals(address)) {
            holder.txtAddress.setVisibility(View.GONE);
        } else {
            holder.txtAddress.setVisibility(View.VISIBLE);
            holder.txtAddress.setText(context.getString(R.string.t_weizhi) + address);
        }

    }

    @Override
    public int getItemCount() {
        // Counts every map in the list, so the list must not be null here.
        return list.size();
    }
    /**
     * Caches the row's views and handles clicks on the whole row.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout layoutItem;
        TextView txtLatitude;
        TextView txtLongitude;
        TextView txtAddress;
        TextView txtTime;
        public Holder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            layoutItem = itemView.findViewById(R.id.layoutItem);
            txtLatitude = itemView.findViewById(R.id.txtLatitude);
            txtLongitude = itemView.findViewById(R.id.txtLongitude);
            txtAddress = itemView.findViewById(R.id.txtAddress);
            txtTime = itemView.findViewById(R.id.txtTime);
        }

        @Override
        public void onClick(View v) {
            if (clickListener!=null) {
                // Coordinates are read back as the TextView text bound in onBindViewHolder, so the
                // listener gets strings, not numbers. pos comes from the tag_pos tag of the
                // clicked view.
                clickListener.onListClick(txtLatitude.getText().toString(), txtLongitude.getText().toString(), (int) v.getTag(R.id.tag_pos));
            }
        }
    }

    /* 定义接口 */
    public interface OnTraceListClickListener {
        /**
         * lat and lon are the row's coordinate text and pos is the row position.
         */
        void onListClick(String lat, String lon, int pos);
    }

    /**
     * One listener per adapter, so a closed screen's listener is not kept and no other adapter's
     * setClickListener call replaces it.
     */
    private OnTraceListClickListener clickListener;

    public void setClickListener(OnTraceListClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
