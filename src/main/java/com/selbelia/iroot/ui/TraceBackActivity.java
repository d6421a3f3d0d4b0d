/*
 * Replays one device's recorded route on an AMap map, either for a whole day or for a time
 * segment. onCreate requests the route through CommonModule.EventRoutePlus and shows a progress
 * dialog. The answer comes back as a TraceEvent on the EventBus main thread in GetData, which
 * parses the JSON into routeDataList and builds the index-aligned pointList of converted
 * coordinates. initTrace then draws the route, wraps a marker in a MovingPointOverlay, and hooks a
 * frame renderer and a move listener that drive the grey trail, the seek bar, the labels and the
 * pauses at stop records. Every speed change, replay or new date passes through traceDestroy,
 * which clears the map and calls initTrace again.
 */
package com.selbelia.iroot.ui;

import static com.selbelia.iroot.utils.TransfUtils.To_Double;
import static com.selbelia.iroot.utils.TransfUtils.To_Float;
import static com.selbelia.iroot.utils.TransfUtils.To_Int;
import static com.selbelia.iroot.utils.TransfUtils.To_String;
import static com.selbelia.iroot.utils.TransfUtils.To_String_NULL;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CustomRenderer;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbelia.iroot.BaseActivity;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.R;
import com.selbelia.iroot.TraceEvent;
import com.selbelia.iroot.bean.DateEntity;
import com.selbelia.iroot.bean.SectionBean;
import com.selbelia.iroot.map.OnSubsectionSeekBarChangeListener;
import com.selbelia.iroot.utils.AppUtils;
import com.selbelia.iroot.utils.CoordConverUtils;
import com.selbelia.iroot.utils.LogTool;
import com.selbelia.iroot.view.SubsectionSeekBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 轨迹回放Activity
 */
public class TraceBackActivity extends BaseActivity implements View.OnClickListener, TraceListener {

    /**
     * Set to this activity in onCreate, before getBmpSeekBars and LBSTraceClient.getInstance read
     * it.
     */
    Context context;
    MapView mapView;
    ImageView imgStop;
    ImageView imgAgain;
    ImageView imgBackwards;
    ImageView imgAdvance;
    ImageView imgPlay;
    ImageView imgEnlarge;
    ImageView imgReduce;
    ImageView imgBack;
    ImageView imgRight;
    ImageView imgAbout;
    TextView txtDeviceId;
    TextView txtSpeed;
    TextView txtTracePart;
    TextView txtSpot;
    LinearLayout layoutTopShow;
    LinearLayout layoutBottom;
    LinearLayout layoutShowTime;
    LinearLayout viewBottom;

    LinearLayout layoutShowControl;
    LinearLayout layoutButton;
    View viewLine;

    TextView txtTitle;
    TextView txtTitle1;
    TextView txtTitle2;
    TextView txtTitle3;
    TextView txtTitle4;
    TextView txtContent1;
    TextView txtContent2;
    TextView txtContent3;
    TextView txtContent4;

    LinearLayout layoutHideOrShow;

    TextView txtTime;
    TextView txtStartTime;
    TextView txtEndTime;

    SubsectionSeekBar subsectionSeekBar;

    /**
     * Taken from mapView in onCreate. Every line, marker and overlay here is added to it, and
     * mAMap.clear() in traceDestroy and GetData removes them all at once.
     */
    private AMap mAMap;
    /**
     * True while playback runs in either mode. It gates the frame renderer's trail drawing, the
     * restart in onResume and the isRunningTip guard on the controls.
     */
    private boolean isRunning = false;

    /**
     * Grey trail vertices collected by the frame renderer while playing. The renderer appends the
     * current marker position on every frame and the newly reached route vertex whenever the
     * overlay index advances. traceDestroy empties it, and so does the renderer on the frame where
     * the marker sits on the last point.
     */
    private List<LatLng> passedPoints = new ArrayList<>();
    /**
     * The one grey trail polyline currently on the map. The renderer removes it and adds a
     * replacement on each frame, so only the latest trail is shown.
     */
    private Polyline passPolyline = null;
    /**
     * Highest overlay index already appended to passedPoints, so each route vertex is added once.
     * It is reset to 0 by traceDestroy.
     */
    private int passedPointIndex = 0;

    /**
     * Null until the first non-empty track reaches initTrace, and replaced on every initTrace run.
     * The old instance is destroyed in traceDestroy.
     */
    private MovingPointOverlay movingPointOverlay;
    /**
     * Used only in the CountDownTimer playback mode. It is created in startMove and cancelled and
     * nulled by cancelTimer.
     */
    private CountDownTimer timerCount;

    //轨迹里程、时长、轨迹记录点列表等数据的接口
    private LBSTraceClient mTraceClient;

    /**
     * Picker labels in doubling order, so the label at index i is 2 to the power i followed by
     * "x". The picker's listener strips the "x" to recover speedSize.
     */
    private ArrayList<String> speedList = new ArrayList<String>();
    private OptionsPickerView optionsPickerView;

    private LatLngBounds bounds;

    List<List<Map<String, Object>>> routeSectionList;
    /**
     * One map per route record from the "routeData" array. The keys read here are status,
     * latitude, longitude, time, duration, workTime, timeSection and the three title keys held in
     * arg1 to arg3. Entry i describes the same record as pointList entry i.
     */
    List<Map<String, Object>> routeDataList = new ArrayList<>();
    /**
     * Column descriptions from "routeTitles". Only the first three entries are read, each
     * supplying a record key and a header text.
     */
    List<Map<String, Object>> routeTitlesList = new ArrayList<>();
    ArrayList<DateEntity> listCal = new ArrayList<>();

    String deviceId = "";
    String thingId = "";
    String deviceName = "";
    String deviceUuid = "";
    String classId;
    boolean isLoading = false;
    /**
     * Map points in the same order as routeDataList, cleared and refilled on every load.
     */
    private List<LatLng> pointList = new ArrayList<>();

    /**
     * Zoom level used by the zoom buttons, kept within 3 to 20. The move listener also uses it to
     * compute the visible bounds when deciding whether to recentre.
     */
    int zoomSize = 15;
    /**
     * Playback multiplier, one of 1, 2, 4, 8, 16, 32, 64 or 128. The picker, the step buttons and
     * GetData's automatic choice all change it. setUpMovingPointOverlay and initTimer turn it into
     * a duration or a tick interval.
     */
    int speedSize = 1;
    /**
     * Seek bar maximum, equal to the record count after a load and 0 after clearTrack.
     */
    int maxProgress = 288;
    /**
     * Equals pointList.size() after a load. While it is 0, noDataTip makes the playback, speed and
     * replay controls show a toast and do nothing.
     */
    int allSize = 0;// 地图上的总点数
    int progressIndex = 0;
    /**
     * firstPoint is where the camera goes after a load. centerLatLng follows playback whenever the
     * marker leaves the visible area, and the zoom buttons zoom around it.
     */
    LatLng firstPoint = new LatLng(30.546557, 114.341745);
    LatLng centerLatLng = new LatLng(30.546557, 114.341745);
    /**
     * Record keys taken from the first three routeTitles entries; their values fill txtTitle2 to
     * txtTitle4. They stay empty until a result with titles is parsed, and clearTrack doesn't
     * reset them.
     */
    String arg1 = "";
    String arg2 = "";
    String arg3 = "";
    boolean isShowBottom = true;
    /**
     * Chooses which pair of methods the play buttons call: start and stop for the overlay, or
     * startMove and stopMove for the timer.
     */
    boolean isOverlayMove = true;
    /**
     * Set by the move listener when the overlay reports a remaining distance of 0. The next
     * start() then calls traceDestroy so the replay begins again from the first point.
     */
    boolean isFinish = false;
    /**
     * True between onStart and onStop. GetData shows no results while it is false.
     */
    boolean isShowActivity = false;
    /**
     * A route answer to this screen's own request that arrived while it was stopped; onStart shows
     * it.
     */
    private TraceEvent pendingEvent;
    /**
     * Record index playback last paused at, so the move listener pauses once per stop record.
     */
    private int stopIndex = -1;
    /**
     * Resumes playback after the pause at a stop record. start() and stop() drop a pending one.
     */
    private final Runnable resume = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };
    /**
     * Static hand-off of the whole record list as JSON. The txtSpot click writes it just before
     * opening TraceListActivity.
     */
    public static String strLocation = "";
    /**
     * Offset added to the overlay index in the move listener, and the current record in timer
     * mode. initTrace resets it to 0.
     */
    int curPoint = 0;
    Marker marker;
    /**
     * Number of records whose status is 1 or 5, counted in GetData. It sets the overlay's total
     * duration and the automatic speed choice.
     */
    int driverSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_back);
        // Registered before any request is sent, so GetData can receive the answer. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        mapView = findViewById(R.id.mapView);
        imgStop = findViewById(R.id.imgStop);
        imgAgain = findViewById(R.id.imgAgain);
        imgBackwards = findViewById(R.id.imgBackwards);
        imgAdvance = findViewById(R.id.imgAdvance);
        imgPlay = findViewById(R.id.imgPlay);
        imgRight = findViewById(R.id.imgRight);
        imgBack = findViewById(R.id.imgBack);
        imgEnlarge = findViewById(R.id.imgEnlarge);
        imgReduce = findViewById(R.id.imgReduce);
        imgAbout = findViewById(R.id.imgAbout);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle1 = findViewById(R.id.txtTitle1);
        txtTitle2 = findViewById(R.id.txtTitle2);
        txtTitle3 = findViewById(R.id.txtTitle3);
        txtTitle4 = findViewById(R.id.txtTitle4);
        txtContent1 = findViewById(R.id.txtContent1);
        txtContent2 = findViewById(R.id.txtContent2);
        txtContent3 = findViewById(R.id.txtContent3);
        txtContent4 = findViewById(R.id.txtContent4);
        txtSpeed = findViewById(R.id.txtSpeed);
        txtTracePart = findViewById(R.id.txtTracePart);
        txtSpot = findViewById(R.id.txtSpot);
        txtDeviceId = findViewById(R.id.txtDeviceId);
        layoutTopShow = findViewById(R.id.layoutTopShow);
        layoutBottom = findViewById(R.id.layoutBottom);
        layoutShowTime = findViewById(R.id.layoutShowTime);
        viewBottom = findViewById(R.id.viewBottom);
        layoutShowControl = findViewById(R.id.layoutShowControl);
        layoutButton = findViewById(R.id.layoutButton);

        viewLine = findViewById(R.id.viewLine);
        layoutHideOrShow = findViewById(R.id.layoutHideOrShow);

        txtTime = findViewById(R.id.txtTime);
        txtStartTime = findViewById(R.id.txtStartTime);
        txtEndTime = findViewById(R.id.txtEndTime);
        subsectionSeekBar = findViewById(R.id.subsectionSeekBar);

        // MapView needs the activity lifecycle forwarded to it. onResume, onPause and onDestroy
        // forward the rest, and getMap is called only after this call.
        mapView.onCreate(savedInstanceState);

        context = TraceBackActivity.this;
        mAMap = mapView.getMap();

        //禁用倾斜、旋转手势和缩放按钮
        UiSettings settings = mAMap.getUiSettings();
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        //轨迹回放
        txtTitle.setText(R.string.guijihuifang);
        imgBack.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgAgain.setOnClickListener(this);
        imgBackwards.setOnClickListener(this);
        imgAdvance.setOnClickListener(this);
        imgEnlarge.setOnClickListener(this);
        imgReduce.setOnClickListener(this);
        imgAbout.setOnClickListener(this);
        txtSpeed.setOnClickListener(this);
        txtTracePart.setOnClickListener(this);
        txtSpot.setOnClickListener(this);
        txtTime.setOnClickListener(this);
        layoutHideOrShow.setOnClickListener(this);
        imgStop.setOnClickListener(this);
        // Each extra is null when the caller did not supply it. These values are passed unchanged
        // into every route request and every outgoing intent.
        deviceId = getIntent().getStringExtra("deviceId");
        thingId = getIntent().getStringExtra("thingId");
        deviceName = getIntent().getStringExtra("deviceName");
        deviceUuid = getIntent().getStringExtra("deviceUuid");
        classId = getIntent().getStringExtra("classId");
        //修改状态栏颜色
        setWindowStatusBarColor(this, R.color.status_bg);
        //获得当前时间
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. The parts are not zero-padded here, and
        // AppUtils.dateChange turns the string into the form that is shown and sent with the
        // request.
        String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        today = AppUtils.dateChange(today);
        txtTime.setText(today);
        // The order matters, because the picker returns an index into this list and the label at
        // that index is parsed back into speedSize.
        speedList.add("1x");
        speedList.add("2x");
        speedList.add("4x");
        speedList.add("8x");
        speedList.add("16x");
        speedList.add("32x");
        speedList.add("64x");
        speedList.add("128x");
        // Runs after speedList is filled, because setPicker hands that list to the picker.
        initSpeedOptionPicker();

        // The listener only logs, so dragging the seek bar does not move playback. The bar is
        // driven from code through setProgress.
        subsectionSeekBar.setOnSubsectionSeekBarChangeListener(new OnSubsectionSeekBarChangeListener() {
            @Override
            public void onProgressChanged(View v, int progress, boolean fromUser) {
                LogTool.i("setOnSubsectionSeekBarChangeListener  " + progress);
            }
        });
        txtSpeed.setText(speedSize + "x");
        txtDeviceId.setText(deviceName);

        //初始化轨迹纠偏类
        mTraceClient = LBSTraceClient.getInstance(context);

        // Set before the request, so an answer that arrives while the activity is stopped is kept
        // as pendingEvent instead of being dropped.
        isLoading = true;

        //"0" , 轨迹片段回放  其他：按日回放
        if ("0".equals(getIntent().getStringExtra("type"))) {
            // Segment mode expects startTime and endTime as a date, a space and H:M:S. The date
            // fills txtTime and the first two time fields fill the start and end labels. A missing
            // or malformed time ends up in the catch before the request is sent, and the screen
            // stays empty.
            try {
                String startTime = getIntent().getStringExtra("startTime");
                String endTime = getIntent().getStringExtra("endTime");
                // Segment mode hides the day-level buttons and the date label. isShowBottomDlg
                // later recognises this mode by the title text and keeps them hidden.
                txtTitle.setText(R.string.guijipianduanhuifang);
                layoutButton.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
                txtTime.setVisibility(View.GONE);

                // For a startTime of the form "<date> 08:05:30", startDateTime[1] is "08:05:30"
                // and startTimes becomes {"08", "05", "30"}, so the start label reads "08:05".
                String[] startDateTime = startTime.split(" ");
                String[] endDateTime = endTime.split(" ");
                String[] startTimes = startDateTime[1].split(":");
                String[] endTimes = endDateTime[1].split(":");

                txtTime.setText(startDateTime[0]);
                txtStartTime.setText(startTimes[0] + ":" + startTimes[1]);
                txtEndTime.setText(endTimes[0] + ":" + endTimes[1]);
                // Sent only after all the splitting has succeeded, so a malformed time never
                // produces a request.
                CommonModule.EventRoutePlus(deviceId, thingId, startTime, endTime);
            } catch (Exception e) {
                e.printStackTrace();
                // No request was sent, so no progress dialog is shown and nothing is awaited.
                isLoading = false;
                return;
            }
        } else {
            // imgRight opens TraceDetailActivity and appears only in segment mode.
            imgRight.setVisibility(View.GONE);
            // Requests the whole current day, from midnight up to the last second.
            CommonModule.EventRoutePlus(deviceId, thingId, today + " 00:00:00", today + " 23:59:59");
        }
        // Reached only after a request was sent. GetData dismisses the dialog when any TraceEvent
        // arrives.
        showProgressDialog();
    }

    /**
     * When the user confirms a choice, its label is parsed back to a multiplier, so "16x" becomes
     * 16. traceDestroy then rebuilds the overlay, because the speed only affects the duration set
     * in setUpMovingPointOverlay or the interval chosen in initTimer.
     */
    private void initSpeedOptionPicker() {
        optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String speedText = speedList.get(options1);
                speedSize = Integer.valueOf(speedText.replace("x", ""));
                txtSpeed.setText(speedSize + "x");
                traceDestroy();
            }
        })
                .setDecorView(findViewById(R.id.activity_rootview))
                .setTitleText(getString(R.string.xuanzebofangshijian))
                .setTitleSize(15)
                .setTitleColor(getResources().getColor(R.color.pickerview_title_text_color))
                .setCancelText(getString(R.string.quxiao))
                .setCancelColor(getResources().getColor(R.color.pickerview_cancel_text_color))
                .setSubmitText(getString(R.string.queding))
                .setSubmitColor(getResources().getColor(R.color.pickerview_submit_text_color))
                .setContentTextSize(16)
                .setItemVisibleCount(5)
                .setTextColorCenter(getResources().getColor(R.color.pickerview_center_text_color))
                .setLineSpacingMultiplier(3)
                .setDividerColor(getResources().getColor(R.color.pickerview_divider_color))
                .setSelectOptions(speedSize - 1)
                .build();
        optionsPickerView.setPicker(speedList);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShowActivity = true;
        // The event is taken out before GetData runs, so it is handled only once.
        if (pendingEvent != null) {
            TraceEvent event = pendingEvent;
            pendingEvent = null;
            GetData(event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowActivity = false;
    }

    /**
     * Builds one coloured seek bar section per record, spanning i to i+1, so the bar's units are
     * record indexes. For statuses [1, 1, 5] it makes two driving sections, 0 to 1 and 1 to 2, and
     * a stop_text section from 2 to 3. Status 4 and any unknown status use the nodata colour. An
     * empty list leaves the bar with no sections, which clearTrack relies on.
     */
    public void getBmpSeekBars(List<Map<String, Object>> records) {
        List<SectionBean> sections = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            int status = To_Int(records.get(i).get("status"));
            // Only a default; every branch of the switch below assigns the colour again.
            int iColor = getResources().getColor(R.color.nodata);
            switch (status) {
                case 1:
                    iColor = context.getResources().getColor(R.color.driving);
                    break;
                case 2:
                    iColor = context.getResources().getColor(R.color.woring);
                    break;
                case 3:
                    iColor = context.getResources().getColor(R.color.nowork);
                    break;
                case 4:
                    iColor = context.getResources().getColor(R.color.nodata);
                    break;
                case 5:
                    iColor = context.getResources().getColor(R.color.stop_text);
                    break;
                default:
                    iColor = context.getResources().getColor(R.color.nodata);
                    break;
            }
            sections.add(new SectionBean(iColor, i, i + 1, false));
        }
        subsectionSeekBar.setSectionBeans(sections);
    }

    /**
     * start() and stop() drive the MovingPointOverlay, while startMove() and stopMove() drive the
     * CountDownTimer. isOverlayMove decides which pair the play buttons use.
     */
    private void start() {
        // After a finished run, traceDestroy builds a fresh overlay so playback starts over at the
        // first point. It calls stop() and initTrace itself, which is why the running state is set
        // only afterwards.
        if (isFinish) {
            traceDestroy();
        }
        isFinish = false;
        // A pending two-second resume is dropped here, so an early start followed by that resume
        // does not call startSmoothMove twice.
        subsectionSeekBar.removeCallbacks(resume);
        if (marker != null) {
            marker.hideInfoWindow();
        }
        isRunning = true;
        imgPlay.setImageResource(R.mipmap.icon_stop);
        imgStop.setImageResource(R.mipmap.icon_stop);
        LogTool.i("curPoint " + curPoint);
        // Null while no track has been loaded. In that case only the icons and isRunning change.
        if (movingPointOverlay != null) {
            movingPointOverlay.startSmoothMove();
        }
    }

    /**
     * Both play icons are switched, because either one may be visible depending on the bottom
     * panel state.
     */
    private void stop() {
        imgPlay.setImageResource(R.mipmap.icon_play);
        imgStop.setImageResource(R.mipmap.icon_play);
        isRunning = false;
        // Without this, a resume scheduled at a stop record would restart playback two seconds
        // after the user paused.
        subsectionSeekBar.removeCallbacks(resume);
        if (movingPointOverlay != null) {
            movingPointOverlay.stopMove();
        }
    }

    //普通Timer
    private void startMove() {
        LogTool.i("--------startMove------------");
        isFinish = false;
        // Nothing starts without points. The timer is rebuilt on each call, so the current
        // speedSize decides its interval.
        if (allSize > 0) {
            isRunning = true;
            imgPlay.setImageResource(R.mipmap.icon_stop);
            imgStop.setImageResource(R.mipmap.icon_stop);
            LogTool.i("RunTimer。。。allSize  " + allSize);
            timerCount = initTimer();
            timerCount.start();
        }
    }

    /**
     * Same icon and flag reset as stop(), but it cancels the timer instead of the overlay.
     */
    private void stopMove() {
        LogTool.i("--------stopMove------------");
        imgPlay.setImageResource(R.mipmap.icon_play);
        imgStop.setImageResource(R.mipmap.icon_play);
        isRunning = false;
        cancelTimer();
    }

    // 倒计时Timer
    private CountDownTimer initTimer() {
        // 1、定时倒计时
        long inter = 1000;
        // The tick interval is about 1000 ms divided by speedSize, rounded to whole milliseconds;
        // any other value keeps 1000. The timer lasts allSize intervals, so there is one tick per
        // record. For example, 300 records at 4x give 250 ms ticks over 75000 ms.
        switch (speedSize) {
            case 1:
                inter = 1000;
                break;
            case 2:
                inter = 500;
                break;
            case 4:
                inter = 250;
                break;
            case 8:
                inter = 125;
                break;
            case 16:
                inter = 62;
                break;
            case 32:
                inter = 31;
                break;
            case 64:
                inter = 15;
                break;
            case 128:
                inter = 8;
                break;
        }
        final long tickInterval = inter;
        return new CountDownTimer(allSize * tickInterval, tickInterval) {
            @Override
            public void onTick(long b) {
                // The remaining time divided by the interval counts down, so curPoint = allSize -
                // second counts up. With 300 records at 250 ms, 74750 ms remaining gives second
                // 299 and curPoint 1.
                final int second = To_Int(b / tickInterval);
                LogTool.i("speedSize  " + speedSize + "   ,second " + second);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogTool.i("RunTimer second  " + second);
                        curPoint = allSize - second;
                        TraceBackActivity.this.subsectionSeekBar.setProgress(curPoint);
                        movingPointOverlay.setPosition(pointList.get(curPoint - 1));
                        // The time field has the form "<date> HH:mm:ss", and only hours and
                        // minutes are shown.
                        String time = To_String(routeDataList.get(curPoint).get("time"));
                        String[] times = time.split(" ");
                        String[] rtDate = times[1].split(":");
                        txtTitle1.setText(rtDate[0] + ":" + rtDate[1]);
                        txtTitle2.setText(To_String_NULL(routeDataList.get(curPoint).get(arg1)));
                        txtTitle3.setText(To_String_NULL(routeDataList.get(curPoint).get(arg2)));
                        txtTitle4.setText(To_String_NULL(routeDataList.get(curPoint).get(arg3)));
                    }
                });
            }

            @Override
            public void onFinish() {
                LogTool.i("------------onFinish------------ ");
                imgPlay.setImageResource(R.mipmap.icon_play);
                imgStop.setImageResource(R.mipmap.icon_play);
                // When the timer ends, the whole route is drawn grey over the red line.
                buildPassLine(pointList);
                isRunning = false;
            }
        };
    }

    /**
     * Nulled after cancelling, so repeated calls from stopMove, initTrace and onDestroy are
     * harmless.
     */
    public void cancelTimer() {
        if (timerCount != null) {
            timerCount.cancel();
            timerCount = null;
        }
    }

    /**
     * 描述：重新运行前先清除已画的点和线并重置进度
     */
    private void traceDestroy() {
        // Stops the overlay first, so no move callback runs against overlays that are about to be
        // removed.
        stop();
        if (passPolyline != null) {
            passPolyline.remove();
        }
        if (passedPoints != null) {
            passedPoints.clear();
        }
        passedPointIndex = 0;
        // Clears every marker and line on the map, including the start and end icons and stop
        // markers added after a load. initTrace then redraws only the red route line and the
        // moving marker.
        mAMap.clear();
        progressIndex = 0;
        this.subsectionSeekBar.setProgress(0);
        if (movingPointOverlay != null) {
            // The old overlay is destroyed here, and initTrace wraps a new marker in a new one.
            movingPointOverlay.destroy();
        }
        initTrace();
    }

    /**
     * Empties the track: both lists, the sizes and the seek bar sections are cleared before the
     * map is rebuilt.
     */
    private void clearTrack() {
        // A new empty list replaces the old reference instead of clearing it in place.
        routeDataList = new ArrayList<>();
        pointList.clear();
        allSize = 0;
        maxProgress = 0;
        // With an empty list, getBmpSeekBars removes all sections. traceDestroy then reaches
        // initTrace's empty branch, which clears the map and the grey trail.
        getBmpSeekBars(routeDataList);
        traceDestroy();
    }

    /**
     * The centred anchor keeps the icon on the route point. The info window is enabled so that the
     * click handler and MyInfoWindow can show it.
     */
    private Marker buildMarker() {
        // 添加移动点图标
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_position));
        markerOptions.belowMaskLayer(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.infoWindowEnable(true);
        return mAMap.addMarker(markerOptions);
    }

    private void buildMovingPointOverlay(BasePointOverlay basePointOverlay) {
        movingPointOverlay = new MovingPointOverlay(mAMap, basePointOverlay);
    }

    /**
     * The total duration is driverSize divided by speedSize using integer division, with a floor
     * of 1; any other speed uses 1000. For example, 250 driving records at 4x give 62, and 3
     * records at 8x give 0, which is raised to 1.
     */
    private void setUpMovingPointOverlay(MovingPointOverlay movingPointOverlay, List<LatLng> points) {
        movingPointOverlay.setPoints(points);
        //以行驶点数作为总时长，按倍速缩短
        int totalTime = driverSize;
        switch (speedSize) {
            case 1:
                break;
            case 2:
                totalTime = totalTime / 2;
                break;
            case 4:
                totalTime = totalTime / 4;
                break;
            case 8:
                totalTime = totalTime / 8;
                break;
            case 16:
                totalTime = totalTime / 16;
                break;
            case 32:
                totalTime = totalTime / 32;
                break;
            case 64:
                totalTime = totalTime / 64;
                break;
            case 128:
                totalTime = totalTime / 128;
                break;
            default:
                totalTime = 1000;
                break;
        }
        if (totalTime < 1) {
            totalTime = 1;
        }
        movingPointOverlay.setTotalDuration(totalTime);
    }

    private void getList(final int indexVal) {
        List<LatLng> targetList = new ArrayList<>();
        List<LatLng> passedList = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            if (i < indexVal) {
                passedList.add(pointList.get(i));
            } else {
                targetList.add(pointList.get(i));
            }
        }
        buildLine(targetList);
        buildPassLine(passedList);
    }

    /**
     * 描绘线段
     */
    private void buildLine(List<LatLng> list) {
        // Each call adds a new polyline and leaves existing ones in place. They go only when the
        // map is cleared.
        mAMap.addPolyline(new PolylineOptions().addAll(list)
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.icon_line_red))
                .width(40));
    }

    /**
     * 描绘走过的线段
     */
    private void buildPassLine(List<LatLng> list) {
        // Same as buildLine, but with the grey texture, to mark the part already travelled.
        mAMap.addPolyline(new PolylineOptions().addAll(list)
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.icon_line_grey))
                .width(40));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map, then resumes the smooth move if playback was running.
        mapView.onResume();
        if (isRunning) {
            movingPointOverlay.startSmoothMove();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay's move worker and a pending resume are stopped before the map goes.
        stop();
        if (movingPointOverlay != null) {
            movingPointOverlay.destroy();
        }
        // Called after the overlay has been destroyed, so the overlay stops before the map it
        // draws on.
        mapView.onDestroy();
        cancelTimer();
        EventBus.getDefault().unregister(this);
    }

    private void initTrace() {
        // Resets the per-run state. curPoint 0 makes the move listener's record index equal to the
        // overlay index, and stopIndex -1 lets the first stop record pause again.
        if (marker != null) {
            marker.hideInfoWindow();
        }
        curPoint = 0;
        stopIndex = -1;
        cancelTimer();
        // The non-empty branch requires routeDataList to hold at least as many entries as
        // pointList, because both are read at the same index. GetData fills them together.
        if (pointList.size() > 0) {
            buildLine(pointList);
            marker = buildMarker();
            final MyInfoWindow myInfoWindow = new MyInfoWindow(this);
            // The marker starts out carrying the first record's duration, workTime and
            // timeSection, each with its label, before the info window adapter is built from it.
            marker.setSnippet("停车：" + To_String_NULL(routeDataList.get(curPoint).get("duration")));
            marker.setTitle("作业：" + To_String_NULL(routeDataList.get(curPoint).get("workTime")));
            marker.setObject("时间：" + To_String_NULL(routeDataList.get(curPoint).get("timeSection")));
            myInfoWindow.getInfoWindow(marker);
            mAMap.setInfoWindowAdapter(myInfoWindow);
            // The overlay moves this marker, so the info window and click handling follow the
            // moving point.
            buildMovingPointOverlay(marker);
            setUpMovingPointOverlay(movingPointOverlay, pointList);
            LogTool.i("routeDataList  " + routeDataList.size() + "  ,pointList  " + pointList.size());

            // This loop only logs the points of records with a non-empty duration.
            for (int i = 0; i < pointList.size(); i++) {
                String strMark = To_String(routeDataList.get(i).get("duration"));
                if (!"".equals(strMark)) {
                    LogTool.i("address --------- 222222222222222  " + pointList.get(i).longitude + "   " + pointList.get(i).latitude);
                }
            }
            // Shows or hides the info window of the clicked marker. Stop markers carry the title
            // "duration,workTime,timeSection", and the split turns it back into labelled snippet,
            // title and object fields. For example, "15,,09:00" splits into {"15", "", "09:00"}
            // and passes the length check. Titles without commas, such as the moving marker's, are
            // left as they are. Returning true marks the click as handled.
            mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    boolean isShow = marker.isInfoWindowShown();
                    String title = marker.getTitle();
                    LogTool.i("curPoint " + curPoint + " isShow " + isShow + "  ,title " + title);
                    if (isShow) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                    try {
                        String[] titles = title.split(",");
                        if (titles.length > 2) {
                            marker.setSnippet("停车：" + To_String_NULL(titles[0]));
                            marker.setTitle("作业：" + To_String_NULL(titles[1]));
                            marker.setObject("时间：" + To_String_NULL(titles[2]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    myInfoWindow.getInfoWindow(marker);
                    return true;
                }
            });

            // onDrawFrame runs for every rendered frame, so the grey trail is rebuilt from
            // passedPoints at frame rate while isRunning is true.
            mAMap.setCustomRenderer(new CustomRenderer() { //每次刷新都会调用
                @Override
                public void OnMapReferencechanged() {
                }

                @Override
                public void onDrawFrame(GL10 gl) {//执行多次 在这里执行动画可能会占用程序太多资源
                    if (isRunning) {
                        int totalPointCount = pointList.size();
                        // The overlay index has moved past the last recorded vertex, so that route
                        // vertex joins the trail and the line follows the route's corners.
                        if (movingPointOverlay.getIndex() > passedPointIndex) {
                            passedPointIndex = movingPointOverlay.getIndex();
                            passedPoints.add(pointList.get(passedPointIndex));
                        }
                        passedPoints.add(movingPointOverlay.getPosition());
                        if (passPolyline != null) {
                            passPolyline.remove();
                        }
                        passPolyline = mAMap.addPolyline(new PolylineOptions()
                                .addAll(passedPoints)
                                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.icon_line_grey))
                                .width(40));

                        // Once the marker sits exactly on the last route point, the trail list is
                        // emptied. The finishing step in the move listener then draws the full
                        // grey route.
                        if (movingPointOverlay.getPosition().equals(pointList.get(totalPointCount - 1))) {
                            passedPoints.clear();
                        }
                    }

                }

                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    LogTool.i("onSurfaceChanged  " + width + "  ,height " + height);
                }
            });
            // The overlay calls this while moving and passes a distance; the code treats 0 as the
            // end of the route. The work is posted to the main thread because it changes views and
            // the map. Any exception inside, for example from a malformed time, is caught, and the
            // rest of that update is skipped.
            movingPointOverlay.setMoveListener(
                    new MovingPointOverlay.MoveListener(){
                        @Override
                        public void move(final double distance) {
                            final int pos = movingPointOverlay.getIndex();
                            LogTool.i("setMoveListener     pos " + pos);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // In overlay mode curPoint is 0 after initTrace, so move
                                        // is the overlay's current route index. An index past
                                        // allSize is pulled back to the last record.
                                        int move = pos + curPoint;
                                        if (move > allSize) {
                                            move = allSize - 1;
                                        }
                                        subsectionSeekBar.setProgress(move);
                                        // A record with a non-empty duration (shown under the 停车
                                        // label) pauses playback once, drops a marker at that point
                                        // and resumes two seconds later without blocking the main
                                        // thread.
                                        String duration = To_String(routeDataList.get(move).get("duration"));
                                        //点超出当前可视范围时移动地图中心
                                        if (!mAMap.getProjection().getMapBounds(centerLatLng, To_Float(zoomSize)).contains(pointList.get(move))) {
                                            centerLatLng = pointList.get(move);
                                            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(pointList.get(move)));
                                        }
                                        // The listener fires many times while the overlay index
                                        // stays the same, so stopIndex limits the pause to once
                                        // per stop record. The stop marker's icon depends on
                                        // whether workTime is empty. Its title packs the three
                                        // fields with commas for the click handler.
                                        if (!"".equals(duration) && move != stopIndex) {
                                            stopIndex = move;
                                            LogTool.i("address --------- 11111111111  " + pointList.get(move).longitude + "   " + pointList.get(move).latitude);
                                            stop();
                                            String workTime = To_String(routeDataList.get(move).get("workTime"));
                                            String timeSection = To_String(routeDataList.get(move).get("timeSection"));
                                            if ("".equals(workTime)) {
                                                mAMap.addMarker(new MarkerOptions()
                                                        .title(duration + "," + workTime + "," + timeSection)
                                                        .anchor(0.5f, 0.5f)
                                                        .position(pointList.get(move))
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_relax)
                                                        ));
                                            } else {
                                                mAMap.addMarker(new MarkerOptions()
                                                        .title(duration + "," + workTime + "," + timeSection)
                                                        .anchor(0.5f, 0.5f)
                                                        .position(pointList.get(move))
                                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_work)
                                                        ));
                                            }
                                            // Posted on the seek bar's handler, so resume runs on
                                            // the main thread. start() and stop() both remove it.
                                            subsectionSeekBar.postDelayed(resume, 2000);
                                        }
                                        // Shows the HH:mm part of the record's "<date> HH:mm:ss"
                                        // time and the three title-key values for the current
                                        // record.
                                        String time = To_String(routeDataList.get(move).get("time"));
                                        String[] times = time.split(" ");
                                        String[] rtDate = times[1].split(":");
                                        txtTitle1.setText(rtDate[0] + ":" + rtDate[1]);
                                        txtTitle2.setText(To_String_NULL(routeDataList.get(move).get(arg1)));
                                        txtTitle3.setText(To_String_NULL(routeDataList.get(move).get(arg2)));
                                        txtTitle4.setText(To_String_NULL(routeDataList.get(move).get(arg3)));
                                        // End of the route: the full route is drawn grey, the last
                                        // record's values are shown, and the bar is set to its
                                        // maximum. isFinish makes the next start rebuild the run.
                                        if (distance == 0) {
                                            imgPlay.setImageResource(R.mipmap.icon_play);
                                            imgStop.setImageResource(R.mipmap.icon_play);
                                            buildPassLine(pointList);
                                            isRunning = false;
                                            String lastTime = To_String(routeDataList.get(allSize - 1).get("time"));
                                            String[] lastTimes = lastTime.split(" ");
                                            String[] lastRtDate = lastTimes[1].split(":");
                                            txtTitle1.setText(lastRtDate[0] + ":" + lastRtDate[1]);
                                            txtTitle2.setText(To_String_NULL(routeDataList.get(allSize - 1).get(arg1)));
                                            txtTitle3.setText(To_String_NULL(routeDataList.get(allSize - 1).get(arg2)));
                                            txtTitle4.setText(To_String_NULL(routeDataList.get(allSize - 1).get(arg3)));
                                            isFinish = true;
                                            subsectionSeekBar.setProgress(allSize);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });


        } else {
            // With no points, the map and the grey trail are emptied, and the marker, overlay and
            // listeners are not created.
            mAMap.clear();
            if (passPolyline != null) {
                passPolyline.remove();
            }
            if (passedPoints != null) {
                passedPoints.clear();
            }
        }
    }

    /*
     * 判断点是否在多边形内
     */
    public boolean polygonCon(AMap amap, List<LatLng> pointLatlng, LatLng target) {
        //多边形
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng latlng : pointLatlng) {
            polygonOptions.add(latlng);
        }
        // The polygon is added hidden only so that contains() can be called, and it is removed
        // right away, so the map is left as it was.
        polygonOptions.visible(false);
        Polygon polygon = amap.addPolygon(polygonOptions);
        //判断点是否在多边形内
        boolean con = polygon.contains(target);

        polygon.remove();
        LogTool.i("polygonCon   " + con);
        return con;
    }

    /**
     * EventBus delivers this on the main thread for every TraceEvent posted, whether or not this
     * screen sent the request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GetData(TraceEvent event) {
        // Dismissed first, so the dialog does not stay open even when the event is ignored or kept
        // for later.
        dismissProgressDialog();
        String result = event.getMessage();
        LogTool.i("routeTitlesList  result: " + event.getType() + "  , isShowActivity " + isShowActivity);
        // The progress dialog is already dismissed here. An event that arrives while the activity
        // is stopped doesn't touch the track; the answer to this screen's own request is kept for
        // onStart.
        if (!isShowActivity) {
            if (isLoading) {
                pendingEvent = event;
            }
            return;
        }
        // Cleared only once a result is processed while visible, so onStart can still pick up an
        // answer that arrived while stopped.
        isLoading = false;
        // Events of any other type are ignored after the dialog is closed.
        if ("TraceRoute".equals(event.getType())) {
            // The previous track and its records are cleared before the result is read, so an
            // error result leaves an empty map.
            clearTrack();
            if (result.contains("RN-ERROR")) {
                // The error marker and an "Error:" prefix are removed from the message before it
                // is shown.
                Toast.makeText(this, getString(R.string.tishi) + " " + result.replace("RN-ERROR", "").replace("Error:", ""), Toast.LENGTH_SHORT).show();
            } else {
                // Parsed into a generic map, so Gson returns JSON numbers as Double. That is why
                // the conversions below use To_Int and To_Double.
                Gson gson = new Gson();
                Map<String, Object> retMap = gson.fromJson(result, new TypeToken<Map<String, Object>>() {
                }.getType());
                try {
                    // Entry 0 sets arg1 and the txtContent2 header, entry 1 sets arg2 and
                    // txtContent3, and entry 2 sets arg3 and txtContent4. Each header has the form
                    // "display(unit)". A failure here is caught on its own, so the route data
                    // below is still read.
                    routeTitlesList = (List<Map<String, Object>>) ((Map<String, Object>) retMap.get("data")).get("routeTitles");
                    int tSize = routeTitlesList.size();
                    for (int i = 0; i < tSize; i++) {
                        Map<String, Object> routeMap = routeTitlesList.get(i);
                        switch (i) {
                            case 0:
                                arg1 = To_String(routeMap.get("key"));
                                txtContent2.setText(To_String(routeMap.get("display")) + "(" + To_String(routeMap.get("unit")) + ")");
                                break;
                            case 1:
                                arg2 = To_String(routeMap.get("key"));
                                txtContent3.setText(To_String(routeMap.get("display")) + "(" + To_String(routeMap.get("unit")) + ")");
                                break;
                            case 2:
                                arg3 = To_String(routeMap.get("key"));
                                txtContent4.setText(To_String(routeMap.get("display")) + "(" + To_String(routeMap.get("unit")) + ")");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A missing "routeData" list throws at size() and lands in the catch, which
                    // clears the track.
                    routeDataList = (List<Map<String, Object>>) ((Map<String, Object>) retMap.get("data")).get("routeData");
                    maxProgress = routeDataList.size();
                    subsectionSeekBar.setMax(maxProgress);
                    getBmpSeekBars(routeDataList);
                    LogTool.i("maxProgress  " + maxProgress);
                    mAMap.clear();
                    if (pointList != null) {
                        pointList.clear();
                    }
                    if (routeDataList != null) {
                        driverSize = 0;
                        int totalRouteSegment = routeDataList.size();
                        double minLatitude = 0;
                        double minLongitude = 0;
                        double maxLatitude = 0;
                        double maxLongitude = 0;
                        // In one pass this counts driving records (status 1 or 5), tracks the raw
                        // coordinate extremes and converts each record's WGS-84 position into a
                        // map point. Note that wgs84togcj02 takes the longitude first.
                        for (int i = 0; i < totalRouteSegment; i++) {
                            int status = To_Int(routeDataList.get(i).get("status"));
                            if (status == 1 || status == 5) {
                                driverSize++;
                            }

                            double latitude = To_Double(routeDataList.get(i).get("latitude"));
                            double longitude = To_Double(routeDataList.get(i).get("longitude"));
                            if (i == 0) {
                                minLatitude = To_Double(routeDataList.get(0).get("latitude"));
                                maxLatitude = To_Double(routeDataList.get(0).get("latitude"));
                                minLongitude = To_Double(routeDataList.get(0).get("longitude"));
                                maxLongitude = To_Double(routeDataList.get(0).get("longitude"));
                            }
                            if (minLatitude > latitude) {
                                minLatitude = latitude;
                            }
                            if (maxLatitude < latitude) {
                                maxLatitude = latitude;
                            }
                            if (minLongitude > longitude) {
                                minLongitude = longitude;
                            }
                            if (maxLongitude < longitude) {
                                maxLongitude = longitude;
                            }
                            LatLng latLng = CoordConverUtils.wgs84togcj02(longitude, latitude);
                            LatLng southwest = CoordConverUtils.wgs84togcj02(minLongitude, minLatitude);
                            LatLng northeast = CoordConverUtils.wgs84togcj02(maxLongitude, maxLatitude);
                            bounds = new LatLngBounds(
                                    southwest,//西南
                                    northeast);//东北
                            pointList.add(latLng);
                        }
                        // The start and end icons are placed on the first and last converted
                        // points.
                        if (totalRouteSegment > 0) {
                            mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                                    .position(pointList.get(0))
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_trace_marker)));
                            mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                                    .position(pointList.get(totalRouteSegment - 1))
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_trace_end_marker)));
                        }
                        LogTool.i("minLatitude " + minLatitude + " ,minLongitude " + minLongitude + " ,maxLatitude " + maxLatitude + " ,maxLongitude " + maxLongitude);

                        if (pointList.size() > 0) {
                            firstPoint = pointList.get(0);
                            centerLatLng = pointList.get(0);
                        }
                        // Before playback starts, the labels show the first record's time and
                        // values.
                        if (routeDataList.size() > 0) {
                            String time = To_String(routeDataList.get(0).get("time"));
                            String[] times = time.split(" ");
                            String[] rtDate = times[1].split(":");
                            txtTitle1.setText(rtDate[0] + ":" + rtDate[1]);
                            txtTitle2.setText(To_String_NULL(routeDataList.get(0).get(arg1)));
                            txtTitle3.setText(To_String_NULL(routeDataList.get(0).get(arg2)));
                            txtTitle4.setText(To_String_NULL(routeDataList.get(0).get(arg3)));
                        }

                        allSize = pointList.size();
                        LogTool.i("pointList   " + allSize + " ,driverSize " + driverSize);
                        // Picks a speed from the number of driving records and overrides any
                        // earlier choice. For example, 250 driving records give 4x, which
                        // setUpMovingPointOverlay turns into a duration of 62.
                        if (driverSize < 90) {
                            speedSize = 1;
                        } else if (driverSize < 180) {
                            speedSize = 2;
                        } else if (driverSize < 360) {
                            speedSize = 4;
                        } else if (driverSize < 720) {
                            speedSize = 8;
                        } else {
                            speedSize = 16;
                        }
                        txtSpeed.setText(speedSize + "x");
                        // initTrace needs pointList, routeDataList, allSize and speedSize already
                        // set. changeLatLng then moves the camera without changing the zoom.
                        initTrace();
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(firstPoint));
                        // One record or none still builds the map state, but a toast tells the
                        // user there is no route to show.
                        if (routeDataList.size() <= 1) {
                            Toast.makeText(this, "无法生成轨迹信息，原因：此片段无位置详情", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mAMap.clear();
                        Toast.makeText(this, "无法生成轨迹信息，原因：此片段无位置详情", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse failure resets to an empty track.
                    clearTrack();
                    e.printStackTrace();
                }
            }
        }
    }

    /*从坐标JSON中解析边界点列表*/
    private List<LatLng> loadPoints(String rawCoordinates) {
        Gson gson = new Gson();
        Map<String, Object> retMap = gson.fromJson(rawCoordinates, new TypeToken<Map<String, Object>>() {
        }.getType());
        List<List<Double>> coors = (List<List<Double>>) retMap.get("coordinates");
        LogTool.i("list   " + coors.size());

        List<LatLng> points = new ArrayList<LatLng>();
        for (int i = 0; i < coors.size(); i++) {
            double lat = coors.get(i).get(1);//latitude  纬度
            double lng = coors.get(i).get(0);//longitude  经度
            LatLng latLng = new LatLng(lat, lng);
            bounds = new LatLngBounds(
                    latLng,//西南
                    latLng);//东北
            points.add(new LatLng(lat, lng));
        }
        return points;
    }

    //读取输入流的全部内容为字符串
    private static String convertStreamToString(InputStream is) {
        String rt = null;
        try {
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            if (s.hasNext()) {
                rt = s.next();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rt;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogTool.i("onActivityResult requestCode  " + requestCode + "  ,resultCode " + resultCode);
        // The branch is chosen by result code, not request code. 1001 carries a date picked in
        // CalendarActivity, and an empty date skips the request. The track is cleared first, so
        // the old route goes away while the new one loads.
        if (resultCode == 1001) {
            try {
                traceDestroy();
                String selectDate = data.getStringExtra("selectDate");
                if (!"".equals(selectDate)) {
                    selectDate = AppUtils.dateChange(selectDate);
                    txtTime.setText(selectDate);
                    CommonModule.EventRoutePlus(deviceId, thingId, selectDate + " 00:00:00", selectDate + " 23:59:59");
                    showProgressDialog();
                    isLoading = true;
                }
                LogTool.i("selectDate " + selectDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == 2001) { //轨迹片段
            try {
                traceDestroy();
                txtTitle.setText(R.string.guijipianduanhuifang);
                layoutButton.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);

                String startTime = data.getStringExtra("startTime");
                String endTime = data.getStringExtra("endTime");
                CommonModule.EventRoutePlus(deviceId, thingId, startTime, endTime);
                showProgressDialog();
                isLoading = true;

                String[] startDateTime = startTime.split(" ");
                String[] endDateTime = endTime.split(" ");
                String[] startTimes = startDateTime[1].split(":");
                String[] endTimes = endDateTime[1].split(":");

                txtTime.setText(startDateTime[0]);
                txtStartTime.setText(startTimes[0] + ":" + startTimes[1]);
                txtEndTime.setText(endTimes[0] + ":" + endTimes[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true and shows a toast when no points are loaded; callers return at once.
     */
    private boolean noDataTip() {
        if (allSize < 1) {
            Toast.makeText(this, R.string.zanwushuju, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Returns true and shows a toast while playback runs. Controls that rebuild the track or leave
     * the screen check it first.
     */
    private boolean isRunningTip() {
        if (isRunning) {
            Toast.makeText(this, R.string.bofangbuyunxucaozuo, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every intent carries the device identifiers, whichever target ends up using it.
        Intent intent = new Intent();
        intent.putExtra("thingId", thingId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("deviceUuid", deviceUuid);
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgRight:
                intent.putExtra("classId", classId);
                // Only times are put in these extras; they carry no date part.
                intent.putExtra("startTime", " 00:00:00");
                intent.putExtra("endTime", " 23:59:59");
                intent.putExtra("type", "1");
                intent.setClass(TraceBackActivity.this, TraceDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.imgAbout: //操作提示
                DlgTraceTip dlgTraceTip = new DlgTraceTip(this);
                if (!dlgTraceTip.isShowing()) {
                    dlgTraceTip.show();
                }
                break;
            case R.id.txtTime: //选择日期，进入日历界面
                if (isRunningTip()) {
                    return;
                }
                intent.putExtra("selectDate", txtTime.getText().toString());
                intent.putExtra("calcType", "traceBack");
                intent.setClass(TraceBackActivity.this, CalendarActivity.class);
                // Request code 1001 matches the result code that onActivityResult checks for the
                // date branch.
                startActivityForResult(intent, 1001);
                break;
            case R.id.imgPlay:
                if (noDataTip()) {
                    return;
                }
                // imgPlay and imgStop share this logic. Starting also hides the bottom panel,
                // which reveals imgStop as the floating control.
                if (isOverlayMove) {
                    if (!isRunning) {
                        isShowBottom = false;
                        isShowBottomDlg();
                        start();
                    } else {
                        stop();
                    }
                } else {
                    if (!isRunning) {
                        startMove();
                    } else {
                        stopMove();
                    }
                }
                break;
            case R.id.imgStop:
                if (noDataTip()) {
                    return;
                }
                if (isOverlayMove) {
                    if (!isRunning) {
                        isShowBottom = false;
                        isShowBottomDlg();
                        start();
                    } else {
                        stop();
                    }
                } else {
                    if (!isRunning) {
                        startMove();
                    } else {
                        stopMove();
                    }
                }
                break;
            case R.id.imgAgain:
                if (noDataTip()) {
                    return;
                }
                traceDestroy();
                break;
            case R.id.imgBackwards: //减速
                if (noDataTip()) {
                    return;
                }
                if (isRunningTip()) {
                    return;
                }
                // Halves the speed down to no less than 1x, so 8x becomes 4x and 1x stays.
                // traceDestroy always runs, so the overlay is rebuilt with the new duration.
                if (speedSize > 1) {
                    speedSize /= 2;
                    txtSpeed.setText(speedSize + "x");
                }
                traceDestroy();
                break;
            case R.id.imgAdvance: //加速
                if (noDataTip()) {
                    return;
                }
                if (isRunningTip()) {
                    return;
                }
                // Doubles the speed up to no more than 128x, then rebuilds the track the same way.
                if (speedSize < 128) {
                    speedSize *= 2;
                    txtSpeed.setText(speedSize + "x");
                }
                traceDestroy();
                break;
            case R.id.imgEnlarge: //放大
                // Zoom stays between 3 and 20, and the camera zooms around centerLatLng, not
                // around the current view centre.
                if (zoomSize < 20) {
                    zoomSize++;
                }
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoomSize));
                break;
            case R.id.imgReduce: //缩小
                if (zoomSize > 3) {
                    zoomSize--;
                }
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoomSize));
                break;
            case R.id.layoutHideOrShow:
                isShowBottom = !isShowBottom;
                isShowBottomDlg();
                break;
            case R.id.txtSpeed: //弹出播放速度选择框
                if (noDataTip()) {
                    return;
                }
                if (isRunningTip()) {
                    return;
                }
                optionsPickerView.show();
                break;
            case R.id.txtTracePart: //轨迹片段，需要切换到片段界面
                if (isRunningTip()) {
                    return;
                }
                intent.putExtra("selectDate", txtTime.getText().toString());
                intent.setClass(TraceBackActivity.this, TracePartActivity.class);
                startActivity(intent);
                break;
            case R.id.txtSpot: //打点列表，需要切换到打点列表界面
                if (isRunningTip()) {
                    return;
                }
                // Serialises the records into the static field before the list screen opens,
                // instead of passing them as an intent extra.
                strLocation = new Gson().toJson(routeDataList);
                intent.putExtra("type", "back");
                intent.putExtra("startDate", To_String(txtTime.getText()) + " 00:00:00");
                intent.putExtra("endDate", To_String(txtTime.getText()) + " 23:59:59");
                intent.setClass(TraceBackActivity.this, TraceListActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void isShowBottomDlg() {
        // imgStop and viewBottom show only when the bottom panel is hidden, and the control panels
        // only when it is shown. In segment mode, recognised by the title text, the day buttons
        // stay hidden either way.
        imgStop.setVisibility(isShowBottom ? View.GONE : View.VISIBLE);
        layoutBottom.setVisibility(isShowBottom ? View.VISIBLE : View.GONE);
        layoutShowTime.setVisibility(isShowBottom ? View.VISIBLE : View.GONE);
        viewBottom.setVisibility(isShowBottom ? View.GONE : View.VISIBLE);
        layoutShowControl.setVisibility(isShowBottom ? View.VISIBLE : View.GONE);
        if (getString(R.string.guijipianduanhuifang).equals(To_String(txtTitle.getText()))) {
            layoutButton.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            layoutButton.setVisibility(isShowBottom ? View.VISIBLE : View.GONE);
            viewLine.setVisibility(isShowBottom ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
        // Only logs the progress report.
        LogTool.i("onTraceProcessing  lineID " + lineID + "  index " + index + "  segments : " + segments.size());
    }

    @Override
    public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime) {
        LogTool.i("onFinished lineID " + lineID + "  distance " + distance + "  waitingtime " + waitingtime + "  linepoints " + linepoints.toString());

        try {
            maxProgress = routeDataList.size();
            subsectionSeekBar.setMax(maxProgress);
            getBmpSeekBars(routeDataList);
            if (pointList != null) {
                pointList.clear();
            }
            if (routeDataList != null) {
                for (int i = 0; i < routeDataList.size(); i++) {
                    double latitude = To_Double(routeDataList.get(i).get("latitude"));
                    double longitude = To_Double(routeDataList.get(i).get("longitude"));
                    LatLng latLng = new LatLng(latitude, longitude);
                    bounds = new LatLngBounds(
                            latLng,//西南
                            latLng);//东北
                    pointList.add(latLng);
                }
                if (pointList.size() > 0) {
                    firstPoint = pointList.get(0);
                }

                allSize = pointList.size();
                initTrace();
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, zoomSize));
                if (routeDataList.size() <= 1) {
                    Toast.makeText(this, "无法生成轨迹信息，原因：此片段无位置详情", Toast.LENGTH_SHORT).show();
                }
            } else {
                mAMap.clear();
                Toast.makeText(this, "无法生成轨迹信息，原因：此片段无位置详情", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFailed(int lineID, String errorInfo) {

    }
}
