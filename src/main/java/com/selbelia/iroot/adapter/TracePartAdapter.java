/*
 * Binds trip segments to list rows. Each segment is a map with duration, status, address,
 * addressEnd, startTime, endTime and a params list. A status of "1" gives a driving-styled row
 * with start and end addresses and the icon area. Any other status gives a stopped-styled row with
 * one location. Up to four params entries fill value and unit slots, and the entry count sets
 * which slots and dividers are visible. Clicks go through Holder to the single
 * OnSelectClickListener from setClickListener, while getMapValueForLinkedHashMap and
 * DescendingComparator are static helpers that the binding code does not call.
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
import com.selbelia.iroot.utils.AppUtils;
import com.selbelia.iroot.utils.TransfUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TracePartAdapter extends RecyclerView.Adapter<TracePartAdapter.Holder> {

    Context context;
    /**
     * Each element is one segment map; the list must be non-null because getItemCount reads its
     * size directly.
     */
    List<Map<String,Object>> list;

    public TracePartAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_tract_part, parent,false);
        return new Holder(v);
    }

    /**
     * Rebuilds a map as a LinkedHashMap in the source's iteration order. Nested Map values are
     * converted recursively, and other values, lists included, are copied as references. Any
     * exception is printed and ends the copy, and the entries added so far are returned. A null
     * map throws inside the try, so it yields an empty map.
     */
    public static LinkedHashMap getMapValueForLinkedHashMap(Map map){
        LinkedHashMap result = new LinkedHashMap();
        try {
            Iterator iterator = map.keySet().iterator();
            while(iterator.hasNext()) {
                Object key= iterator.next();
                Object value=map.get(key);
                if(value instanceof Map)
                {
                    // For example, {"a": {"b": 1}, "c": 2} becomes a LinkedHashMap whose "a" value
                    // is a new LinkedHashMap holding "b" -> 1, with "c" -> 2 kept as it is.
                    value= getMapValueForLinkedHashMap((Map)value);

                }
                result.put(key,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The plain tag of layoutItem, and tag_parent_pos and tag_pos on itemView, all hold the
        // same position; onClick reads tag_pos from itemView.
        holder.layoutItem.setTag(position);
        holder.itemView.setTag(R.id.tag_parent_pos, position);
        holder.itemView.setTag(R.id.tag_pos, position);
        // The raw duration value goes to AppUtils.mintueChange, and its result follows the t_lishi
        // label.
        holder.duration.setText(context.getString(R.string.t_lishi) + AppUtils.mintueChange(list.get(position).get("duration")));
        // Only the exact string "1" counts as driving; every other status value gives the stopped
        // style.
        if (TransfUtils.To_String(list.get(position).get("status")).equals("1")) {
            holder.status.setText(R.string.xingshizhong);
            holder.status.setTextColor(context.getResources().getColor(R.color.driving));
            holder.status.setBackgroundColor(context.getResources().getColor(R.color.driving_bg));
            holder.txtStartAddress.setText(context.getString(R.string.t_qidian) + TransfUtils.To_String(list.get(position).get("address")));
            holder.txtEndAddress.setText(context.getString(R.string.t_zhongdian) + TransfUtils.To_String(list.get(position).get("addressEnd")));
            // Both branches set the visibility of the end address and the icon area, because rows
            // are recycled between driving and stopped segments.
            holder.layoutIcon.setVisibility(View.VISIBLE);
            holder.txtEndAddress.setVisibility(View.VISIBLE);
        } else {
            holder.status.setText(R.string.yitingche);
            holder.status.setTextColor(context.getResources().getColor(R.color.stop_text));
            holder.status.setBackgroundColor(context.getResources().getColor(R.color.stop_bg));
            holder.txtStartAddress.setText(context.getString(R.string.t_weizhi) + TransfUtils.To_String(list.get(position).get("address")));
            holder.txtEndAddress.setVisibility(View.GONE);
            // INVISIBLE keeps the icon area's space, while the end address uses GONE and
            // collapses.
            holder.layoutIcon.setVisibility(View.INVISIBLE);
        }
        // The row shows the t_shijian label followed by startTime, a "~" and endTime, such as
        // "08:00~09:15".
        holder.txtTime.setText(context.getString(R.string.t_shijian) + TransfUtils.To_String(list.get(position).get("startTime")) + "~" + TransfUtils.To_String(list.get(position).get("endTime")));
        // The unchecked cast expects a List of maps, and it must be non-null because its size is
        // read next.
        List<Map<String,Object>> params = (List<Map<String,Object>>)list.get(position).get("params");
        int count = params.size();
        // A count of n shows layout1 up to layout n, capped at four, plus dividers view1 up to
        // view n-1. layout1 is never toggled, so it shows whenever layoutWork does. For example, a
        // count of 3 shows layout2, layout3, view1 and view2, and hides layout4 and view3. A count
        // of 0 hides the whole block.
        if(count == 0){
            holder.layoutWork.setVisibility(View.GONE);
        }else if(count == 1){
            holder.layoutWork.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);
            holder.layout3.setVisibility(View.GONE);
            holder.layout4.setVisibility(View.GONE);

            holder.view3.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
            holder.view1.setVisibility(View.GONE);
        }else if(count == 2){
            holder.layoutWork.setVisibility(View.VISIBLE);
            holder.layout3.setVisibility(View.GONE);
            holder.layout4.setVisibility(View.GONE);

            holder.view3.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);

            holder.layout2.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.VISIBLE);
        }else if(count == 3){
            holder.layoutWork.setVisibility(View.VISIBLE);
            holder.layout4.setVisibility(View.GONE);

            holder.view3.setVisibility(View.GONE);

            holder.layout2.setVisibility(View.VISIBLE);
            holder.layout3.setVisibility(View.VISIBLE);

            holder.view2.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.VISIBLE);
        }else{
            // Four or more entries show all four slots and all three dividers.
            holder.layoutWork.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.VISIBLE);
            holder.layout3.setVisibility(View.VISIBLE);
            holder.layout4.setVisibility(View.VISIBLE);

            holder.view3.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.VISIBLE);
        }
        // Each index from 0 to 3 writes into its own slot, and indexes from 4 up fall to default
        // and are skipped. Slots beyond the count keep earlier text but stay hidden by the rules
        // above.
        for (int i = 0; i < params.size(); i++) {
            Map<String, Object> map = params.get(i);
            switch (i) {
                case 0:
                    holder.txtContent1.setText(TransfUtils.To_String_NULL(map.get("value")));
                    holder.txtUnit1.setText(TransfUtils.To_String(map.get("display")));
                    break;
                case 1:
                    holder.txtContent2.setText(TransfUtils.To_String_NULL(map.get("value")));
                    holder.txtUnit2.setText(TransfUtils.To_String(map.get("display")));
                    break;

                case 2:
                    holder.txtContent3.setText(TransfUtils.To_String_NULL(map.get("value")));
                    holder.txtUnit3.setText(TransfUtils.To_String(map.get("display")));
                    break;

                case 3:
                    holder.txtContent4.setText(TransfUtils.To_String_NULL(map.get("value")));
                    holder.txtUnit4.setText(TransfUtils.To_String(map.get("display")));
                    break;
                default:
                    break;
            }
        }

    }



    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Caches the row's views and handles clicks on the whole row.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout layoutItem;
        TextView duration;
        TextView txtTime;
        TextView status;
        TextView txtStartAddress;
        TextView txtEndAddress;
        LinearLayout layoutIcon;

        /**
         * Divider view k is shown exactly when layout k+1 is.
         */
        View view1,view2,view3;
        LinearLayout layoutWork;
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        LinearLayout layout4;
        TextView txtContent1;
        TextView txtUnit1;
        TextView txtContent2;
        TextView txtUnit2;
        TextView txtContent3;
        TextView txtUnit3;
        TextView txtContent4;
        TextView txtUnit4;
        public Holder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            layoutItem = itemView.findViewById(R.id.layoutItem);
            layoutWork = itemView.findViewById(R.id.layoutWork);
            layoutIcon = itemView.findViewById(R.id.layoutIcon);
            layout1 = itemView.findViewById(R.id.layout1);
            layout2 = itemView.findViewById(R.id.layout2);
            layout3 = itemView.findViewById(R.id.layout3);
            layout4 = itemView.findViewById(R.id.layout4);

            duration = itemView.findViewById(R.id.duration);
            status = itemView.findViewById(R.id.status);

            txtContent1 = itemView.findViewById(R.id.txtContent1);
            txtContent2 = itemView.findViewById(R.id.txtContent2);
            txtContent3 = itemView.findViewById(R.id.txtContent3);
            txtContent4 = itemView.findViewById(R.id.txtContent4);
            txtUnit1 = itemView.findViewById(R.id.txtUnit1);
            txtUnit2 = itemView.findViewById(R.id.txtUnit2);
            txtUnit3 = itemView.findViewById(R.id.txtUnit3);
            txtUnit4 = itemView.findViewById(R.id.txtUnit4);
            txtStartAddress = itemView.findViewById(R.id.txtStartAddress);
            txtEndAddress = itemView.findViewById(R.id.txtEndAddress);
            txtTime = itemView.findViewById(R.id.txtTime);

            view1 = itemView.findViewById(R.id.view1);
            view2 = itemView.findViewById(R.id.view2);
            view3 = itemView.findViewById(R.id.view3);

        }

        @Override
        public void onClick(View v) {
            if (clickListener!=null) {
                // status is the displayed label, the text of xingshizhong or yitingche, not the
                // raw "1" status value; pos is itemView's tag_pos.
                clickListener.onSelectClick(TransfUtils.To_String(status.getText()), (int) v.getTag(R.id.tag_pos));
            }
        }
    }
    /* 定义接口 */
    public interface OnSelectClickListener {
        /**
         * status is the row's shown status label and pos is its position.
         */
        void onSelectClick(String status, int pos);
    }
    private OnSelectClickListener clickListener;

    public void setClickListener(OnSelectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Orders Strings in reverse natural order by negating String.compareTo. For example,
     * compare("b", "a") gives -1, so "b" sorts before "a". Arguments that are not Strings throw
     * ClassCastException.
     */
    static class DescendingComparator implements Comparator {
        // 重写compare方法
        @Override
        public int compare(Object st1, Object st2) {
            String str1 = (String) st1;
            String str2 = (String) st2;
            // 通过判断str1与str2 的大小 决定是否降序还是升序
            return -str1.compareTo(str2);
        }
    }
}
