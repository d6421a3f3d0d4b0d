/*
 * Shows the track points of one device over a time range as a list and fills in a street address
 * for each point. onCreate reads the device and range from the intent, shows a progress dialog and
 * asks CommonModule for the route. GetData, subscribed on the main thread to MessageEvent, turns
 * the JSON reply into point maps in listAddress, the list handed to TraceListAdapter.
 * getLocationData looks up one address on a background thread and passes it through handler, which
 * writes it into that row. Addresses are fetched for the first ten points after loading and for
 * visible unresolved rows when scrolling stops.
 */
package com.selbelia.iroot.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbelia.iroot.BaseActivity;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.MainApplication;
import com.selbelia.iroot.MessageEvent;
import com.selbelia.iroot.R;
import com.selbelia.iroot.adapter.TraceListAdapter;
import com.selbelia.iroot.utils.LogTool;
import com.selbelia.iroot.utils.TransfUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TraceListActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    TextView txtTitle;
    ImageView imgBack;
    ImageView imgNoData;
    Context context;
    /**
     * Each map holds latitude and longitude as Double, time as String and address as String, which
     * is "--" until a lookup succeeds; GetData and handler change this list in place and then call
     * notifyDataSetChanged.
     */
    List<Map<String, Object>> listAddress = new ArrayList<>();
    /**
     * These defaults are overwritten in onCreate, and getStringExtra returns null for a missing
     * extra, so an absent extra leaves null here rather than "".
     */
    String thingId = "", deviceId = "", deviceName = "", deviceUuid = "", startDate = "", endDate = "";
    TraceListAdapter traceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trace_list);
        // Registered here and unregistered only in onDestroy, so events still arrive while the
        // page is stopped; isShowPage and pendingEvent handle that case.
        EventBus.getDefault().register(this);
        context = this;
        imgBack = findViewById(R.id.imgBack);
        imgNoData = findViewById(R.id.imgNoData);
        txtTitle = findViewById(R.id.txtTitle);

        imgBack.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);

        // Only the exact value "back" picks the first title; null or any other value picks the
        // second, and calling equals on the literal avoids a null dereference.
        String type = getIntent().getStringExtra("type");

        thingId = getIntent().getStringExtra("thingId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("deviceName");
        deviceUuid = getIntent().getStringExtra("deviceUuid");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");

        if ("back".equals(type)) {
            txtTitle.setText(R.string.guijicaidian);
        } else {
            txtTitle.setText(R.string.guijixiangqing);
        }
        // The dialog stays up until GetData runs, even when that event is then kept for onStart.
        showProgressDialog();
        // The reply is handled by GetData, which also closes the dialog.
        CommonModule.EventhistoricalRoute(thingId, deviceUuid, startDate, endDate);
        setWindowStatusBarColor(this, R.color.status_bg);//设置状态栏的颜色

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        traceListAdapter = new TraceListAdapter(context, listAddress);

        recyclerView.setAdapter(traceListAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogTool.i("onScrollStateChanged  newState " + newState);

                // 滚动停止后，为可见且尚无地址的条目请求地址
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Any exception here, such as a position outside listAddress, ends the whole
                    // loop and is only printed.
                    try {
                        RecyclerView.LayoutManager firstLayoutManager = recyclerView.getLayoutManager();
                        if (firstLayoutManager != null && firstLayoutManager instanceof LinearLayoutManager) {
                            //获取可视的第一个view
                            int firstPosition = ((LinearLayoutManager) firstLayoutManager).findFirstVisibleItemPosition();
                            //获取可视的最后一个view
                            int lastPosition = ((LinearLayoutManager) firstLayoutManager).findLastVisibleItemPosition();
                            LogTool.i("onScrollStateChanged  firstPosition " + firstPosition + "  , lastPosition " + lastPosition);
                            for (int position = firstPosition; position <= lastPosition; position++) {
                                // Longitude comes first, the same "longitude,latitude" form that
                                // GetData builds for its first lookups.
                                String strLocation = TransfUtils.To_Double(listAddress.get(position).get("longitude")) + "," + TransfUtils.To_Double(listAddress.get(position).get("latitude"));

                                String strAddress = TransfUtils.To_String(listAddress.get(position).get("address"));

                                if (strAddress == null || "".equals(strAddress) || "--".equals(strAddress))
                                    getLocationData(strLocation, position);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }


    /**
     * True only between onStart and onStop; GetData checks it to decide between showing and
     * deferring a result.
     */
    private boolean isShowPage = false;
    /**
     * The result that arrived while the page was stopped; onStart shows it.
     */
    private MessageEvent pendingEvent;

    @Override
    protected void onStart() {
        super.onStart();
        isShowPage = true;
        if (pendingEvent != null) {
            // The field is cleared before GetData runs, so a kept event is shown once; isShowPage
            // is already true, so GetData fills the list.
            MessageEvent event = pendingEvent;
            pendingEvent = null;
            GetData(event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowPage = false;
    }

    @Override
    public void onBackPressed() {
        // Ends the page directly instead of using the default back handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * 刷新UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GetData(MessageEvent event) {
        dismissProgressDialog();
        // An event that arrives while the page is stopped is kept after the dialog closes, and
        // onStart fills the list from it.
        if (!isShowPage) {
            pendingEvent = event;
            return;
        }
        // The message is a JSON array of points; each point has a "time" and an "array" whose
        // first entry's "proValue" holds "longitude,latitude".
        String strLocation = event.getMessage();
        LogTool.i("strLocation " + strLocation);

        // Gson maps JSON numbers in these Object maps to Double, so callers convert values through
        // TransfUtils.
        List<Map<String, Object>> listAll = new Gson().fromJson(strLocation, new TypeToken<List<Map<String, Object>>>() {
        }.getType());

        // listAddress is created at declaration and never reassigned, so it is cleared in place
        // and the adapter keeps its reference.
        if (listAddress != null) listAddress.clear();
        if (listAll != null) {
            for (int i = 0; i < listAll.size(); i++) {
                Map<String, Object> strPoint = listAll.get(i);
                List<Map<String, Object>> listArray = (List<Map<String, Object>>) strPoint.get("array");

                String strValue = TransfUtils.To_String(listArray.get(0).get("proValue"));
                // For example, "120.15,30.28" splits into "120.15" at index 0 (longitude) and
                // "30.28" at index 1 (latitude).
                String[] strAddress = strValue.split(",");

                String strTime = TransfUtils.To_String(strPoint.get("time"));

                Map<String, Object> strMap = new HashMap<>();
                strMap.put("latitude", TransfUtils.To_Double(strAddress[1]));
                strMap.put("longitude", TransfUtils.To_Double(strAddress[0]));
                // "--" marks an unresolved row; the scroll listener requests a lookup for rows
                // that still hold it.
                strMap.put("address", "--");
                strMap.put("time", strTime);

                listAddress.add(strMap);
            }

            // A reply that parses to an empty array shows the no-data image over an empty list.
            if (listAll.size() < 1) {
                imgNoData.setVisibility(View.VISIBLE);
            } else {
                imgNoData.setVisibility(View.GONE);
            }

            // The list is shown first with "--" addresses, and each address then replaces its row
            // as handler receives it.
            traceListAdapter.notifyDataSetChanged();


            try {
                // 只预先请求前10条的地址
                int length = listAddress.size();
                // For example, 25 points give lookups for rows 0 to 9; rows 10 to 24 wait until
                // they are visible when scrolling stops.
                if (length > 10)
                    length = 10;
                for (int position = 0; position < length; position++) {
                    getLocationData(TransfUtils.To_Double(listAddress.get(position).get("longitude")) + "," + TransfUtils.To_Double(listAddress.get(position).get("latitude")), position);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A reply that parses to null shows the no-data image and leaves the list cleared.
            imgNoData.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 获取位置信息
     */
    public void getLocationData(String strLocation, int index) {

        // Each call starts its own thread and client; views are not touched here, and the result
        // goes back through handler to the main thread.
        new Thread(new Runnable() {//子线程用于访问网络。
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();//创建用于http访问的类
                    //建立请求体（请求参数）
                    FormBody formBody = new FormBody.Builder()
                            .add("batch", "true")
                            .add("key", "YOUR_AMAP_KEY")
                            .add("location", strLocation)
                            .build();
                    Request request = new Request.Builder()
                            .url(MainApplication.regeoUrl)
                            .post(formBody)//上传参数
                            .build();//建立请求
                    // execute blocks this background thread until the reply arrives.
                    okhttp3.Response response = client.newCall(request).execute(); //执行请求

                    String strResult = response.body().string();//获取json字符串
                    LogTool.i("StrResult " + strResult);
                    Gson gson = new Gson();
                    Map<String, Object> mapValue = gson.fromJson(strResult, new TypeToken<Map<String, Object>>() {
                    }.getType());

                    // Only the first entry of "regeocodes" is used. On any failure the exception
                    // is printed and no message is sent, so the row keeps "--" and is requested
                    // again the next time it is visible when scrolling stops.
                    List<Map<String, Object>> strAll = (List<Map<String, Object>>) mapValue.get("regeocodes");
                    Map<String, Object> strAddress = strAll.get(0);

                    String strAdd = strAddress.get("formatted_address").toString();

                    // arg1 carries the row index and obj the address text, so handler knows which
                    // row to update.
                    Message message = new Message();
                    message.arg1 = index;
                    message.obj = strAdd;
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * The handler is created while the activity is built on the main thread and binds to that
     * thread's looper, so handleMessage can safely change listAddress and the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                int position = msg.arg1;
                // The map is changed in place; set stores the same object back at its position.
                Map<String, Object> mapValue = listAddress.get(position);
                mapValue.put("address", msg.obj.toString());
                listAddress.set(position, mapValue);
                // The whole list is refreshed for one changed row.
                traceListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onClick(View v) {
        // imgBack is the only view given this listener in the shown code, so a click closes the
        // page.
        finish();
    }


    /**
     * 处理通知的点击打开
     */
    protected void handleOpenClick() {
        LogTool.i("用户点击打开了通知");
        String msgContent = null;
        if (getIntent().getData() != null) {
            msgContent = getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(msgContent)) {
            if (getIntent().getExtras() != null) msgContent = getIntent().getExtras().getString("JMessageExtra");
        }
        LogTool.i("msg content is " + msgContent);
    }

}
