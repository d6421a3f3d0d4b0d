/*
 * Supplies AMap with a custom marker info window: getInfoWindow copies the marker's position,
 * title, snippet and attached object into fields, then inflates item_window and fills its three
 * text views from them. Since getInfoContents returns null, the map shows only this view.
 */
package com.selbelia.iroot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selbelia.iroot.R;

/**
 * 自定义弹出窗口的布局
 */
public class MyInfoWindow implements AMap.InfoWindowAdapter {

    private View view;
    private LatLng latLng;

    private String userInfo;
    private String deviceInfo;
    private String time;

    LinearLayout layoutItem;
    private TextView userText;
    private TextView deviceText;
    private TextView txtTime;

    private Context context;

    public MyInfoWindow(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // initData must run first, because initView reads the fields it sets.
        initData(marker);
        return initView(1);
    }

    /**
     * 获取Marker传递的数据
     */
    private void initData(Marker marker) {
        latLng = marker.getPosition();
        deviceInfo = marker.getSnippet();
        userInfo = marker.getTitle();
        // The marker's attached object must be set, or this throws; its toString() becomes the
        // time text.
        time = marker.getObject().toString();
    }

    /**
     * 加载自定义布局
     */
    private View initView(int flag) {
        // A new layout is inflated on every call, so each marker gets its own view and the fields
        // hold the latest one.
        view = LayoutInflater.from(context).inflate(R.layout.item_window, null);
        userText = view.findViewById(R.id.txtStatus);
        deviceText = view.findViewById(R.id.txtWorkTime);
        txtTime = view.findViewById(R.id.txtTime);
        layoutItem = view.findViewById(R.id.layoutItem);
        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        userText.setText(userInfo);
        deviceText.setText(deviceInfo);
        txtTime.setText(time);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
