/*
 * Shows one device's trip segments for a chosen day, above a horizontal strip of that month's days
 * labelled with weekday and mileage. onCreate reads the device and date extras, sets up both lists
 * and asks CommonModule for the day's segments and the month's days. The answers come back as
 * TraceEvent posts to GetData on the main thread, which refills list or listCaleList. Start and
 * end addresses are filled lazily: getLocationData geocodes coordinates on worker threads and
 * hands results to handler, and listVersion discards answers meant for a list that has since been
 * replaced. isLoading and the static lastClickTime gate user input while a request is outstanding,
 * and choosing a day in the strip or in CalendarActivity (through onActivityResult) starts the
 * request cycle again.
 */
package com.selbelia.iroot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbelia.iroot.BaseActivity;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.MainApplication;
import com.selbelia.iroot.R;
import com.selbelia.iroot.TraceEvent;
import com.selbelia.iroot.adapter.CaleAdapter;
import com.selbelia.iroot.adapter.TracePartAdapter;
import com.selbelia.iroot.bean.DateEntity;
import com.selbelia.iroot.utils.AppUtils;
import com.selbelia.iroot.utils.LogTool;
import com.selbelia.iroot.utils.TransfUtils;
import com.selbelia.iroot.view.SpacesItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TracePartActivity extends BaseActivity implements View.OnClickListener {


    RecyclerView recyclerView;
    TracePartAdapter tracePartAdapter;
    /**
     * Segment rows as Gson maps, read by key (startLon, startLat, endLon, endLat, startTime,
     * endTime, address, addressEnd). This same object is handed to TracePartAdapter, so GetData
     * refills it with clear and addAll, and handler edits its maps in place instead of assigning a
     * new list.
     */
    List<Map<String, Object>> list = new ArrayList<>();

    RecyclerView calRecyclerView;
    CaleAdapter caleAdapter;
    /**
     * One DateEntity per day in the strip; onDateClick assumes entry i is day i + 1 of the month,
     * which holds when the strip starts at day 1 with no gaps.
     */
    List<DateEntity> listCaleList = new ArrayList<DateEntity>();

    TextView txtTitle;
    ImageView imgBack, imgRight, imgNoData;
    Context context;

    /**
     * Used only by setDate: maxDay is the number of strip entries it builds, and curYear, curMonth
     * and curDay mark the month and day at which it cuts the strip short.
     */
    int curYear = 0;
    int curMonth = 0;
    int curDay = 0;
    int maxDay = 0;

    LinearLayoutManager calLayoutManager;

    /**
     * The selected day as zero-padded yyyy-MM-dd; onDateClick keeps its year part and replaces
     * month and day, and the TraceDays branch compares each bizdate against it to choose the
     * selected entry.
     */
    String strCurDate = "";
    String deviceId = "";
    String thingId = "";
    String deviceName = "";
    String deviceUuid = "";
    /**
     * Static, so the 2-second tap window is shared by every instance of this activity and outlives
     * it.
     */
    private static long lastClickTime = 0;
    /**
     * Set when segments are requested and cleared by GetData or by any handler reply; while true,
     * day taps are ignored and onClick refuses both header buttons.
     */
    boolean isLoading = false;
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_part);
        // Registered before getNetData sends its requests, because the answers arrive only as
        // TraceEvent posts to GetData; onDestroy unregisters.
        EventBus.getDefault().register(this);
        recyclerView = findViewById(R.id.recyclerView);
        calRecyclerView = findViewById(R.id.calRecyclerView);
        txtTitle = findViewById(R.id.txtTitle);
        imgBack = findViewById(R.id.imgBack);
        imgRight = findViewById(R.id.imgRight);
        imgNoData = findViewById(R.id.imgNoData);
        context = this;
        imgRight.setVisibility(View.VISIBLE);
        txtTitle.setText(R.string.guijipianduan);
        imgBack.setOnClickListener(this);
        imgRight.setOnClickListener(this);

        // An absent extra gives null here; deviceId goes into every CommonModule request, and the
        // other three are only forwarded to the activities this one opens.
        deviceId = getIntent().getStringExtra("deviceId");
        thingId = getIntent().getStringExtra("thingId");
        deviceName = getIntent().getStringExtra("deviceName");
        deviceUuid = getIntent().getStringExtra("deviceUuid");


        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        lm.setSmoothScrollbarEnabled(true);
        lm.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpacesItemDecoration(48));
        tracePartAdapter = new TracePartAdapter(context, list);
        recyclerView.setAdapter(tracePartAdapter);

        //修改状态栏颜色
        setWindowStatusBarColor(this, R.color.status_bg);


        calLayoutManager = new LinearLayoutManager(context);
        calLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        calLayoutManager.setSmoothScrollbarEnabled(true);
        calLayoutManager.setAutoMeasureEnabled(true);
        calRecyclerView.setLayoutManager(calLayoutManager);

        caleAdapter = new CaleAdapter(this, listCaleList);
        calRecyclerView.setAdapter(caleAdapter);

        // Expected as yyyy-MM-dd, since getNetData splits it on '-' and reads the first two parts.
        strCurDate = getIntent().getStringExtra("selectDate");
        getNetData(strCurDate);
        // Starts the throttle from the moment the screen opens, so a day tap within the first 2
        // seconds is refused.
        lastClickTime = System.currentTimeMillis();
        caleAdapter.setClickListener(new CaleAdapter.OnDateClickListener() {
            @Override
            public void onDateClick(String selectDate, int pos) {
                LogTool.i("onDateClick selectDate  " + selectDate + " ,lastClickTime " + lastClickTime + "   ,isLoading " + isLoading);
                // A tap less than 2000 ms after the previous tap (or after onCreate) is refused
                // and also restarts the window, so steady rapid tapping stays refused until the
                // user pauses for 2 seconds.
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    Toast.makeText(TracePartActivity.this, "您操作太快...", Toast.LENGTH_LONG).show();
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // lastClickTime was already advanced, so a tap dropped here because of loading
                // still counts toward the next tap's 2-second check.
                if (isLoading) return;

                try {
                    for (int i = 0; i < listCaleList.size(); i++) {
                        DateEntity dateEntity = listCaleList.get(i);
                        // The day part chooses the index: "03.07" gives Integer.valueOf("07") = 7,
                        // so index 6 is selected and every other entry is cleared.
                        if (i == Integer.valueOf(selectDate.split("\\.")[1]) - 1) {
                            dateEntity.setSelect(true);
                        } else {
                            dateEntity.setSelect(false);
                        }

                        listCaleList.set(i, dateEntity);
                    }
                    caleAdapter.notifyDataSetChanged();

                    // Builds the new date from the year already in strCurDate, zero-padding month
                    // and day, so "3.7" becomes month "03" and day "07". Only the segment request
                    // is sent, since the strip's month is unchanged.
                    String[] pickedDate = selectDate.split("\\.");
                    String[] curDate = strCurDate.split("-");

                    int month = TransfUtils.To_Int(pickedDate[0]);
                    String strMonth = month + "";
                    if (month < 10) strMonth = "0" + month;
                    int day = TransfUtils.To_Int(pickedDate[1]);
                    String strDay = day + "";
                    if (day < 10) strDay = "0" + day;
                    strCurDate = curDate[0] + "-" + strMonth + "-" + strDay;
                    isLoading = true;
                    CommonModule.EventTracePart(strCurDate, deviceId);
                    showProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // GetData geocodes only the first five rows; this listener covers the rest once scrolling
        // stops, for each visible row whose start or end address is null, empty or "--". A row
        // already holding the lookup's fallback text is not retried.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogTool.i("onScrollStateChanged  newState " + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                            //  获得第一个可见view的位置
                            int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            //  获得最后一个可见view的位置
                            int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                            LogTool.i("onScrollStateChanged  firstPosition " + firstPosition + "  , lastPosition " + lastPosition);
                            // With an empty list both positions are RecyclerView.NO_POSITION (-1),
                            // so list.get(-1) throws and the catch ends the pass. A row whose
                            // lookup is still running is requested again, because its address is
                            // set only when the reply arrives.
                            for (int i = firstPosition; i <= lastPosition; i++) {
                                // Coordinates are sent longitude first, as "lon,lat".
                                String coorString1 = TransfUtils.To_Double(list.get(i).get("startLon")) + "," + TransfUtils.To_Double(list.get(i).get("startLat"));
                                String coorString2 = TransfUtils.To_Double(list.get(i).get("endLon")) + "," + TransfUtils.To_Double(list.get(i).get("endLat"));
                                String strAddress1 = TransfUtils.To_String(list.get(i).get("address"));
                                if (strAddress1 == null || "".equals(strAddress1)
                                        || "--".equals(strAddress1)) {
                                    getLocationData(coorString1, i, 1);
                                }
                                String strAddress2 = TransfUtils.To_String(list.get(i).get("addressEnd"));
                                if (strAddress2 == null || "".equals(strAddress2)
                                        || "--".equals(strAddress2)) {
                                    getLocationData(coorString2, i, 2);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Only a row whose status equals the R.string.xingshizhong text opens TraceBackActivity,
        // passing that segment's start and end times with the device extras and type "0", after
        // which this activity finishes; other statuses are only logged.
        tracePartAdapter.setClickListener(new TracePartAdapter.OnSelectClickListener() {
            @Override
            public void onSelectClick(String status,int pos) {
                LogTool.i("onSelectClick status "+status+"  ,pos "+pos);
                try {
                    String startTime = TransfUtils.To_String(list.get(pos).get("startTime"));
                    String endTime = TransfUtils.To_String(list.get(pos).get("endTime"));
                    LogTool.i("onSelectClick startTime  " + startTime + " ,endTime " + endTime);
                    if (status.equals(getString(R.string.xingshizhong))) {
                        Intent intent = new Intent();
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("endTime", endTime);
                        intent.putExtra("deviceId", deviceId);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("thingId", thingId);
                        intent.putExtra("deviceUuid", deviceUuid);
                        intent.putExtra("type", "0");
                        intent.setClass(TracePartActivity.this, TraceBackActivity.class);
                        startActivity(intent);
                        TracePartActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Splits yyyy-MM-dd and requests both the day's segments and the month's days. The month is
     * sent unpadded, so "03" becomes 3 and the days request carries "yyyy-3", whereas setDate
     * sends "03". The progress dialog shown here is dismissed by the next TraceEvent of any type.
     */
    private void getNetData(String strDate) {
        String[] dateParts = strDate.split("-");
        int year = TransfUtils.To_Int(dateParts[0]);
        int month = TransfUtils.To_Int(dateParts[1]);
        isLoading = true;
        CommonModule.EventTracePart(strDate, deviceId);
        CommonModule.EventtraceDays(year + "-" + month, deviceId);
        showProgressDialog();
    }

    /**
     * Counts the segment lists GetData has taken, so an address looked up for an earlier list is
     * not written into the rows of a later one.
     */
    int listVersion = 0;

    /**
     * Created on the main thread, so replies from getLocationData's worker threads update list and
     * the adapter there. arg1 is the row index, arg2 is 1 for the start address and any other
     * value for the end address, and what is the listVersion the lookup was made for. Any reply
     * also clears isLoading.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                isLoading = false;
                // A reply tagged with an older version belongs to a replaced list, where its row
                // index could name a different segment, so it is dropped.
                if (msg.what != listVersion) {
                    return;
                }
                // An index past the end of the current list makes list.get throw, which the catch
                // absorbs.
                int i = msg.arg1;
                int type = msg.arg2;
                Map<String, Object> map = list.get(i);
                if (type == 1) {
                    map.put("address", msg.obj.toString());
                } else {
                    map.put("addressEnd", msg.obj.toString());
                }
                list.set(i, map);
                // Refreshes the whole list, though each reply changes one field of one row.
                tracePartAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each call starts its own thread and OkHttpClient and makes a blocking POST to
     * MainApplication.regeoUrl with batch, key and the "lon,lat" location. The first regeocodes
     * entry's formatted_address becomes the result, or the fallback text when that list is absent
     * or empty. Any exception, whether from the network, parsing or a missing field, is printed
     * and no message is sent, so the row keeps its old address and this call does not clear
     * isLoading.
     */
    public void getLocationData(String coorString, int i, int type) {
        LogTool.i("getLocationData " + coorString);
        // Captured on the calling main thread, so the reply carries the listVersion in force when
        // the lookup started, not when it finished.
        final int version = listVersion;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    final FormBody formBody = new FormBody.Builder()
                            .add("batch", "true")
                            .add("key", "YOUR_AMAP_KEY")
                            .add("location", coorString)
                            .build();
                    Request request = new Request.Builder()
                            .url(MainApplication.regeoUrl)
                            .post(formBody).build();
                    final Call call = okHttpClient.newCall(request);
                    // execute() blocks until the response arrives, which is why this runs on a
                    // worker thread and not the main thread.
                    okhttp3.Response execute = call.execute();
                    String jsonString = execute.body().string();
                    Gson gson = new Gson();
                    Type type1 = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Map<String, Object> mapResponse = gson.fromJson(jsonString, type1);
                    // Gson decodes a JSON array inside a Map<String, Object> target as a List of
                    // Maps, so this cast fits an array-valued regeocodes; any other value makes it
                    // throw into the catch.
                    List<Map<String, Object>> listResponse = (List<Map<String, Object>>) mapResponse.get("regeocodes");
                    String strAddr = "未知";
                    if (listResponse != null && listResponse.size() != 0) {
                        strAddr = listResponse.get(0).get("formatted_address").toString();
                    }
                    LogTool.i("type " + type + " ,  strAddr " + strAddr);
                    Message msg = new Message();
                    msg.arg1 = i;
                    msg.arg2 = type;
                    msg.what = version;
                    msg.obj = strAddr;
                    // handler was created on the main thread, so handleMessage runs there and may
                    // touch list and the adapter.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Runs on the main thread for every TraceEvent; the progress dialog is dismissed whatever the
     * type, and only "TracePart" and "TraceDays" are acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GetData(TraceEvent event) {
        LogTool.i("--------------onEventTracePart---------------" + event.getType());
        dismissProgressDialog();
        String message = event.getMessage();
        if ("TracePart".equals(event.getType())) {
            // A payload containing "RN-ERROR" is an error: the marker and "Error:" are stripped,
            // the rest is shown after the R.string.tishi text, and the current rows stay as they
            // were.
            if (message.contains("RN-ERROR")) {
                Toast.makeText(TracePartActivity.this, getString(R.string.tishi) + " " + message.replace("RN-ERROR", "").replace("Error:", ""), Toast.LENGTH_SHORT).show();
                isLoading = false;
                return;
            }
            try {
                Gson gson = new Gson();
                Type type1 = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> map = gson.fromJson(message, type1);
                List<Map<String, Object>> bean = (List<Map<String, Object>>) map.get("data");
                // Incremented before the lookups below, so they carry the new version while
                // lookups still running for the previous list are ignored by handler. Incrementing
                // after the loop would tag the new lookups with the old version and drop their
                // results.
                listVersion++;
                if (bean != null) {
                    if (bean.size() == 0) {
                        imgNoData.setVisibility(View.VISIBLE);
                        Toast.makeText(TracePartActivity.this, getString(R.string.zanwushuju), Toast.LENGTH_SHORT).show();
                        isLoading = false;
                    } else {
                        imgNoData.setVisibility(View.GONE);
                    }
                    isLoading = false;
                    // At most five rows, two lookups each, so up to ten threads start here. Their
                    // replies are handled only after this method returns, since both run on the
                    // main thread, so they land in the list refilled below.
                    int xCount = bean.size();
                    if (xCount > 5) xCount = 5;
                    for (int i = 0; i < xCount; i++) {
                        String coorString1 = TransfUtils.To_Double(bean.get(i).get("startLon")) + "," + TransfUtils.To_Double(bean.get(i).get("startLat"));
                        String coorString2 = TransfUtils.To_Double(bean.get(i).get("endLon")) + "," + TransfUtils.To_Double(bean.get(i).get("endLat"));
                        getLocationData(coorString1, i, 1);
                        getLocationData(coorString2, i, 2);
                    }
                } else {
                    // A missing data field is treated as an empty list, so the copy below empties
                    // the rows.
                    imgNoData.setVisibility(View.VISIBLE);
                    isLoading = false;
                    bean = new ArrayList<>();
                }
                if (this.list != null) {
                    this.list.clear();
                    this.list.addAll(bean);
                }
                tracePartAdapter.notifyDataSetChanged();
                // Returns to the top so a new day does not open at the previous day's scroll
                // offset.
                if (list.size() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            } catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
            }
        } else if ("TraceDays".equals(event.getType())) {
            //TraceDays
            try {
                Gson gson = new Gson();
                Type type1 = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> map = gson.fromJson(message, type1);
                // The payload's data.datas is the list of days, each with a yyyy-MM-dd bizdate and
                // a mileage; a missing field throws into the catch.
                Map<String, Object> data = (Map<String, Object>) map.get("data");
                List<Map<String, Object>> days = (List<Map<String, Object>>) data.get("datas");
                if (listCaleList != null) listCaleList.clear();
                int pos = 0;
                for (int i = 0; i < days.size(); i++) {
                    // Gson delivers numbers as Double; an empty mileage string later becomes
                    // "0km", otherwise "km" is appended, and the setDesc below overwrites this
                    // one.
                    String mileage = TransfUtils.To_String(TransfUtils.To_Double(days.get(i).get("mileage")));
                    DateEntity entity = new DateEntity();
                    entity.setDesc(mileage);
                    String bizdate = TransfUtils.To_String(days.get(i).get("bizdate"));//yyyy-MM-dd
                    String[] strDate = bizdate.split("-");
                    // A bizdate of "yyyy-03-07" gives the label "03.07", the form onDateClick
                    // parses.
                    String strDateStr = strDate[1] + "." + strDate[2];
                    // The entry equal to strCurDate is selected and its index kept for scrolling;
                    // when none matches, pos stays 0.
                    if (bizdate.equals(strCurDate)) {
                        entity.setSelect(true);
                        pos = i;
                    } else {
                        entity.setSelect(false);
                    }
                    Calendar date = Calendar.getInstance();
                    date.set(Calendar.YEAR, TransfUtils.To_Int(strDate[0]));
                    // Calendar months are 0-based, so month "03" is stored as 2 before DAY_OF_WEEK
                    // is read.
                    date.set(Calendar.MONTH, TransfUtils.To_Int(strDate[1]) - 1);
                    date.set(Calendar.DATE, TransfUtils.To_Int(strDate[2]));
                    int dt = date.get(Calendar.DAY_OF_WEEK);
                    String dayNames = getWeek(dt);
                    if ("".equals(mileage)) mileage = "0" + "km";
                    else mileage = mileage + "km";
                    entity.setDesc(mileage);
                    entity.setWeek(dayNames);
                    entity.setDateStr(strDateStr);
                    listCaleList.add(entity);
                }
                // Scrolls the strip so the selected day is in view.
                MoveToPosition(calLayoutManager, pos);
                caleAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops GetData receiving events; worker threads already started can still post to handler
        // afterwards.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Places entry n at the start edge with no offset, then switches the manager to stack from the
     * end.
     */
    public static void MoveToPosition(LinearLayoutManager manager, int n) {
        manager.scrollToPositionWithOffset(n, 0);
        manager.setStackFromEnd(true);
    }


    /**
     * Builds maxDay entries for the given month, selects the one for day and scrolls to it, then
     * sets strCurDate with zero-padded month and day and requests both the segments and the
     * month's days, sending the padded month ("03").
     */
    private void setDate(int year, int month, int day) {
        try {
            if (listCaleList != null) listCaleList.clear();
            // When year and month equal curYear and curMonth, the strip stops at curDay instead of
            // the month's last day.
            maxDay = getMaxDate(year, month);
            if (curYear == year && curMonth == month)
                maxDay = curDay;
            for (int i = 1; i <= maxDay; i++) {
                Calendar date = Calendar.getInstance();
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, month - 1);       //  设置当前月
                date.add(Calendar.DATE, i - curDay);
                int dt = date.get(Calendar.DAY_OF_WEEK);
                DateEntity entity = new DateEntity();
                entity.setDesc("0km");
                // Labels here are unpadded ("3.7"); onDateClick parses them the same way through
                // Integer.valueOf and To_Int.
                entity.setDateStr(month + "." + i);
                entity.setWeek(getWeek(dt));
                if (i == day) {
                    entity.setSelect(true);
                } else {
                    entity.setSelect(false);
                }
                listCaleList.add(entity);
            }
            // Entries start at day 1, so day 7 sits at index 6.
            MoveToPosition(calLayoutManager, day - 1);
            caleAdapter.notifyDataSetChanged();
            LogTool.i("setDate  year " + year + "-month-" + month + "-day-" + day);
            String strMonth = month + "";
            if (month < 10) strMonth = "0" + month;
            String strDay = day + "";
            if (day < 10) strDay = "0" + day;
            strCurDate = year + "-" + strMonth + "-" + strDay;
            isLoading = true;
            CommonModule.EventTracePart(strCurDate, deviceId);
            CommonModule.EventtraceDays(year + "-" + strMonth, deviceId);
            showProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * month is 1-based here and is converted to Calendar's 0-based field; getActualMaximum gives
     * the number of days in that month of that year.
     */
    private int getMaxDate(int year, int month) {
        Calendar calDay = Calendar.getInstance();
        calDay.set(Calendar.YEAR, year);         //  设置当前年
        calDay.set(Calendar.MONTH, month - 1);       //  设置当前月
        return calDay.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            strCurDate = data.getStringExtra("selectDate");
            LogTool.i("strCurDate " + strCurDate + " ,requestCode " + requestCode);
            getNetData(strCurDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //物理返回键
    @Override
    public void onBackPressed() {
        TracePartActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        // While loading, both buttons are refused, the back arrow included.
        if (isLoading) {
            Toast.makeText(this, "您操作太快...", Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {
            case R.id.imgBack:
                TracePartActivity.this.finish();
                break;
            case R.id.imgRight:
                Intent intent = new Intent();
                // The reply from CalendarActivity comes back through onActivityResult under
                // request code 1001.
                intent.putExtra("selectDate", AppUtils.dateChange(strCurDate));
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("deviceName", deviceName);
                intent.putExtra("thingId", thingId);
                intent.putExtra("calcType", "tracePart");
                intent.setClass(this, CalendarActivity.class);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values (SUNDAY = 1 through SATURDAY = 7) to short weekday labels;
     * any other value gives an empty string.
     */
    private String getWeek(int dt) {
        String dayNames = "";
        switch (dt) {
            case Calendar.SUNDAY:
                dayNames = "周日";
                break;
            case Calendar.MONDAY:
                dayNames = "周一";
                break;
            case Calendar.TUESDAY:
                dayNames = "周二";
                break;
            case Calendar.WEDNESDAY:
                dayNames = "周三";
                break;
            case Calendar.THURSDAY:
                dayNames = "周四";
                break;
            case Calendar.FRIDAY:
                dayNames = "周五";
                break;
            case Calendar.SATURDAY:
                dayNames = "周六";
                break;
        }
        return dayNames;
    }

}
