/*
 * Shows one month as a Monday-first grid of seven columns and lets the user pick a day. It starts
 * from the selectDate extra (year-month-day) and returns the choice as an activity result.
 * initDate rebuilds the cells from selectDate shifted by monthIndex, rewrites selectDate to the
 * new month and requests that month's trace days through CommonModule. The reply arrives as a
 * TraceEvent on the EventBus; it fills listData, marks the days that have traces and shows the
 * selected day's stats. Month changes come from the arrow buttons or from ScrollType events, and
 * the forward move is blocked on the current month.
 */
package com.selbelia.iroot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbelia.iroot.BaseActivity;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.R;
import com.selbelia.iroot.ScrollType;
import com.selbelia.iroot.TraceEvent;
import com.selbelia.iroot.adapter.DateAdapter;
import com.selbelia.iroot.bean.DateEntity;
import com.selbelia.iroot.utils.AppUtils;
import com.selbelia.iroot.utils.LogTool;
import com.selbelia.iroot.utils.TransfUtils;
import com.selbelia.iroot.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 日历形式的日期选择器
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    MyRecyclerView recyclerView;
    DateAdapter adapter;
    Context context;
    ImageView imgBack, imgLeftMove, imgRightMove;
    TextView txtTitle, txtDate, txtSelect, txtTips;
    RelativeLayout layoutTitle;
    TextView txtContent1, txtContent2, txtContent3;
    /**
     * Month offset added to selectDate's month in initDate: 0 on first load, -1 or 1 on a move.
     * Because initDate also rewrites selectDate, each move shifts one month from the month last
     * shown, not from the starting date.
     */
    int monthIndex = 0;
    /**
     * Today's date, read once in onCreate. Days up to today get type 4, and showing today's month
     * disables the forward arrow.
     */
    int curyear, curmonth, curday;
    /**
     * Count of blank cells before day 1 in list, so the cell for day d sits at index d + empty -
     * 1.
     */
    int empty = 0;
    int year, month;
    ArrayList<DateEntity> list = new ArrayList<>();
    /**
     * Per-day records from the last TraceDays reply, read by the handler and by
     * GetData(TraceEvent). Each record carries mileage, consumption, workTime, bizdate and
     * haveTrace.
     */
    List<Map<String, Object>> listData = new ArrayList<>();
    String selectDate = "", deviceId = "";//deviceId设备ID
    /**
     * Day of month the user last picked. It is kept when switching months, so the rebuilt
     * selectDate keeps that day, or the month's last day where the month is shorter.
     */
    int selectMonthOfDay = 0;
    /**
     * True when the shown month is not today's month; GetData(ScrollType) moves forward only when
     * it is set.
     */
    boolean isScroll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        context = this;
        imgBack = findViewById(R.id.imgBack);
        txtTitle = findViewById(R.id.txtTitle);
        txtSelect = findViewById(R.id.txtSelect);
        txtTips = findViewById(R.id.txtTips);
        layoutTitle = findViewById(R.id.layoutTitle);
        txtContent1 = findViewById(R.id.txtContent1);
        txtContent2 = findViewById(R.id.txtContent2);
        txtContent3 = findViewById(R.id.txtContent3);
        layoutTitle.setBackgroundColor(getResources().getColor(R.color.white));
        imgBack.setImageResource(R.mipmap.icon_back);
        txtTitle.setTextColor(getResources().getColor(R.color.dark_text));
        deviceId = getIntent().getStringExtra("deviceId");

        // Registered here and unregistered in onDestroy, so the two @Subscribe methods receive
        // events only while this activity exists.
        EventBus.getDefault().register(this);
        setWindowStatusBarColor(CalendarActivity.this, R.color.white);
        txtTitle.setText(R.string.riqixuanze);

        imgBack.setOnClickListener(this);
        txtSelect.setOnClickListener(this);
        // monthIndex is still 0 here, so this reads today's date unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, monthIndex);
        curyear = calendar.get(Calendar.YEAR);
        curmonth = calendar.get(Calendar.MONTH) + 1;
        curday = calendar.get(Calendar.DAY_OF_MONTH);
        // The selectDate extra is split by '-' and its third part seeds selectMonthOfDay, so the
        // extra must hold three parts.
        selectDate = getIntent().getStringExtra("selectDate");
        String[] date = selectDate.split("-");
        selectMonthOfDay = TransfUtils.To_Int(date[2]);
        // getViews must run first because initDate uses txtDate and imgRightMove. initCalendarRv
        // must also run before initDate, because initDate notifies the adapter it creates.
        getViews();
        initCalendarRv();
        initDate(0);

    }

    /**
     * Refills list for the month selectMonth + monthIndex and then requests that month's trace
     * days; the reply is handled by GetData(TraceEvent).
     */
    void initDate(int type) {
        if (list != null) {
            list.clear();
        }
        Calendar date = Calendar.getInstance();
        List<DateEntity> listNewData = new ArrayList<>();
        String[] select = selectDate.split("-");
        int selectYear = TransfUtils.To_Int(select[0]);
        int selectMonth = TransfUtils.To_Int(select[1]);
        int selectDay = TransfUtils.To_Int(select[2]);

        /***每次都要将date清空一下***/
        date.clear();
        //设置日期为指定年月
        date.set(Calendar.YEAR, selectYear);
        // Calendar is lenient, so month -1 or 12 rolls the year: 2024-01 with monthIndex -1 gives
        // December 2023, which is read back into year and month.
        date.set(Calendar.MONTH, selectMonth - 1 + monthIndex);
        date.set(Calendar.DAY_OF_MONTH, 1);
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH) + 1;

        date.set(year, month - 1, 1); //定位到当月1号
        txtDate.setText(year + "年" + month + "月");
        // The kept day is clamped to the month's length, so a picked 31 becomes 30 when moving
        // into April. Later code splits this string by '-' and reads three parts.
        selectDate = AppUtils.dateChange(year + "-" + month + "-" + Math.min(selectMonthOfDay, date.getActualMaximum(Calendar.DATE)));
        String str = "";
        // Builds zero-padded year-month strings for today and for the shown month so they can be
        // compared as text; for example, 2024 and 3 become 2024-03.
        if (curmonth < 10) {
            str = "0" + curmonth;
        } else {
            str = "" + curmonth;
        }
        str = curyear + "-" + str;

        String current;
        if (month < 10) {
            current = year + "-" + "0" + month;
        } else {
            current = year + "-" + month;
        }

        // On today's month the forward arrow is dimmed and disabled, and isScroll blocks forward
        // moves coming from ScrollType events.
        if (str.equals(current)) {
            imgRightMove.setImageResource(R.mipmap.icon_right_light);
            imgRightMove.setEnabled(false);
            isScroll = false;
        } else {
            imgRightMove.setImageResource(R.mipmap.icon_right_dark);
            imgRightMove.setEnabled(true);
            isScroll = true;
        }

        // The week starts on Monday: Sunday gives 6 blanks, other days DAY_OF_WEEK - 2, e.g. Tuesday (3) gives 1.
        empty = date.get(Calendar.DAY_OF_WEEK); //当月1号在本周中的索引(周日:1 周一:2 周二:3 ...)
        if (empty == Calendar.SUNDAY) {
            empty = 6; //周日，西方周日是一周的第一天
        } else {
            empty = empty - 2;
        }
        for (int i = 0; i < empty; i++) { //填充当月1号之前的空白
            DateEntity entity = new DateEntity();
            entity.setType(1); //设置该对象的type为1，隐藏起来的
            listNewData.add(entity);
        }

        int maxDaysOfMonth = date.getActualMaximum(Calendar.DATE);  //当月最大的天数
        for (int i = 1; i <= maxDaysOfMonth; i++) { //遍历当月的日期
            DateEntity entity = new DateEntity();
            // Compares against the year, month and day selectDate held before the rewrite above.
            // With monthIndex 0 this marks the day from the extra; after a move the month differs,
            // so no cell starts selected.
            if (selectYear == year && selectMonth == month && selectDay == i) {
                entity.setType(77);
                entity.setSelect(true);
            }
            // Days in earlier months, and days up to today in the current month, get type 4; later
            // days get type 0.
            if (curyear > year) {
                entity.setType(4);
            } else if (curyear == year && curmonth > month) {
                entity.setType(4);
            } else if (curyear == year && curmonth == month && curday >= i) {
                entity.setType(4);
            } else {
                entity.setType(0);
            }
            entity.setDate(i);
            entity.setParentPos(0);
            entity.setDesc("");
            listNewData.add(entity);
        }
        // list is the adapter's backing list, so it is cleared and refilled in place rather than
        // replaced.
        list.addAll(listNewData);
        adapter.notifyDataSetChanged();

        /***请求接口，获取当月的轨迹数据********/

        String[] splitDate = selectDate.split("-");
        Log.i("demotrace", "demotrace   " + splitDate[0]);
        // Requests trace data for the year-month part of selectDate and this deviceId. The answer
        // comes back later as a TraceEvent of type TraceDays, which also dismisses the progress
        // dialog.
        CommonModule.EventtraceDays(splitDate[0] + "-" + splitDate[1], deviceId);
        showProgressDialog();
    }

    /**
     * Runs on the main thread after a day tap; arg1 is the tapped cell position, and pos - empty
     * turns it into the record index. For example, with 2 blanks, cell 4 is day 3 at index 2. With
     * no data the three stats show '--', and lookup errors are caught and printed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String date = TransfUtils.To_String(msg.obj);
                int pos = msg.arg1;
                LogTool.i("selectDate  " + selectDate + "  pos " + pos);
                if (listData == null || listData.size() == 0) {
                    txtContent1.setText("--");
                    txtContent2.setText("--");
                    txtContent3.setText("--");
                } else {
                    txtContent1.setText(TransfUtils.To_String_NULL(listData.get(pos - empty).get("mileage")));
                    txtContent2.setText(TransfUtils.To_String_NULL(listData.get(pos - empty).get("consumption")));
                    txtContent3.setText(TransfUtils.To_String_NULL(listData.get(pos - empty).get("workTime")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initCalendarRv() {
        // Seven columns, one per weekday. Vertical scrolling is turned off so the grid lays out
        // the whole month at its measured height.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new DateAdapter(this, list);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new DateAdapter.OnDateClickListener() {
            @Override
            public void onDateClick(String date, int pos) {
                try {
                    // The tapped day is joined to the shown year and month to form the new
                    // selectDate, and the stats update is posted to the handler.
                    selectDate = AppUtils.dateChange(year + "-" + month + "-" + date);
                    Message message = new Message();
                    message.obj = date;
                    message.arg1 = pos;
                    handler.sendMessage(message);
                    for (int i = 0; i < list.size(); i++) {
                        DateEntity entity = list.get(i);

                        // Only the cell at date + empty - 1 is selected. selectMonthOfDay keeps
                        // that day so later month moves retain it. Integer.valueOf throws on
                        // non-numeric text, and the catch below absorbs that.
                        if (i == Integer.valueOf(date) + empty - 1) {
                            selectMonthOfDay = Integer.valueOf(date);
                            entity.setSelect(true);
                        } else {
                            entity.setSelect(false);
                        }
                        list.set(i, entity);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getViews() {
        recyclerView = findViewById(R.id.rv_calendar);
        imgLeftMove = findViewById(R.id.imgLeftMove);
        imgRightMove = findViewById(R.id.imgRightMove);
        txtDate = findViewById(R.id.txtDate);
        imgLeftMove.setOnClickListener(this);
        imgRightMove.setOnClickListener(this);
    }

    /**
     * Month moves driven by ScrollType events on the main thread. Type 1 goes back a month; type 2
     * goes forward only when isScroll is set, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GetData(ScrollType scroll) {
        int type = scroll.getType();
        LogTool.i("GetData " + type);
        if (type == 1) {
            monthIndex = -1; //月索引-1，显示上个月日期
            initDate(1);  //重新设置日期
            showProgressDialog();
        } else if (type == 2) {
            if (isScroll) {
                monthIndex = 1; //月索引+1，显示下个月日期
                initDate(1);  //重新设置日期
                showProgressDialog();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GetData(TraceEvent event) {
        LogTool.i("--------------onEventTracePart---------------");
        // The dialog is dismissed before the type check, so any TraceEvent closes it.
        dismissProgressDialog();
        try {
            String message = event.getMessage();
            if ("TraceDays".equals(event.getType())) {
                // An error reply is shown as a toast with the RN-ERROR marker and 'Error:'
                // removed, and the grid is left unchanged.
                if (message.contains("RN-ERROR")) {
                    Toast.makeText(this, getString(R.string.tishi) + " " + message.replace("RN-ERROR", "").replace("Error:", ""), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Gson gson = new Gson();
                    // The reply is parsed as a JSON object whose 'data' object holds the 'datas'
                    // array of per-day records and the tip texts.
                    Map<String, Map<String, Object>> map = gson.fromJson(message, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    Map<String, Object> data = map.get("data");
                    listData = (List<Map<String, Object>>) data.get("datas");
                    String msg = "";
                    // The calcType extra chooses between the 'msg' and 'msg2' tips, and an empty
                    // tip hides txtTips.
                    if (getIntent().getStringExtra("calcType").equals("")) {
                        msg = TransfUtils.To_String(data.get("msg"));
                    } else {
                        msg = TransfUtils.To_String(data.get("msg2"));
                    }
                    if ("".equals(msg)) {
                        txtTips.setVisibility(View.GONE);
                    } else {
                        txtTips.setVisibility(View.VISIBLE);
                        txtTips.setText(msg);
                    }
                    LogTool.i("list size  " + list.size() + "   ,listData size  " + (listData == null ? 0 : listData.size()) + " empty " + empty);
                    // Without datas, every cell's desc is cleared.
                    if (listData == null) {
                        for (int i = 0; i < list.size(); i++) {
                            DateEntity entity = list.get(i);
                            entity.setDesc("");
                            list.set(i, entity);
                        }
                    } else {
                        String[] select = selectDate.split("-");
                        // Record i is paired with cell empty + i, so records are taken as running
                        // in day order from day 1. A dot is set only when the bizdate's day equals
                        // the cell's date and haveTrace is true.
                        for (int i = 0; i < listData.size(); i++) {
                            DateEntity entity = list.get(empty + i);
                            String bizdate = TransfUtils.To_String(listData.get(i).get("bizdate"));
                            String[] str = bizdate.split("-");
                            if (TransfUtils.To_Int(str[2]) == entity.getDate()) {
                                boolean haveTrace = TransfUtils.To_Boolean(listData.get(i).get("haveTrace"));
                                if (haveTrace) {
                                    entity.setDesc("●");
                                }
                            }

                            // The record whose index + 1 equals the selected day fills the three
                            // stats; for example, selected day 5 uses record 4.
                            if (TransfUtils.To_Int(select[2]) == (i + 1)) {
                                txtContent1.setText(TransfUtils.To_String_NULL(listData.get(i).get("mileage")));
                                txtContent2.setText(TransfUtils.To_String_NULL(listData.get(i).get("consumption")));
                                txtContent3.setText(TransfUtils.To_String_NULL(listData.get(i).get("workTime")));
                            }

                            list.set(empty + i, entity);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back returns result 1001 carrying the selectDate the activity was started with, so any pick
     * is dropped.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("selectDate", getIntent().getStringExtra("selectDate"));
        setResult(1001, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The result reuses the starting intent. Only txtSelect returns the picked selectDate;
        // imgBack returns the original value, as onBackPressed does.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.imgBack:
                intent.putExtra("selectDate", getIntent().getStringExtra("selectDate"));
                setResult(1001, intent);
                finish();
                break;
            case R.id.imgLeftMove:
                monthIndex = -1; //月索引-1，显示上个月日期
                initDate(1);  //重新设置日期
                showProgressDialog();
                break;
            // imgRightMove is disabled by initDate while today's month is shown, so this case runs
            // only for earlier months.
            case R.id.imgRightMove:
                monthIndex = 1; //月索引+1，显示下个月日期
                initDate(1);  //重新设置日期
                showProgressDialog();
                break;
            case R.id.txtSelect:
                intent.putExtra("selectDate", selectDate);
                setResult(1001, intent);
                finish();
                break;
        }
    }
}
