/*
 * Shows one device's recorded route for a single day on an AMap map and replays it with a moving
 * marker. onCreate sends a route request for today, and the date picker and the range bar send new
 * ones; each reply comes back through EventBus to GetData on the main thread. GetData parses the
 * JSON into Address records and GCJ-02 points in the same order, then initMove draws the grey
 * track, fits the camera and builds a marker whose duration depends on speed and point count. The
 * marker's move callbacks are posted to mHandler, which shows each point's time and flags the end
 * of playback. isLoading locks the controls while a request is open, and isShowPage with
 * pendingEvent holds back a reply that arrives while the page is stopped.
 */
package com.selbelia.iroot.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceStatusListener;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbelia.iroot.BaseActivity;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.MessageEvent;
import com.selbelia.iroot.R;
import com.selbelia.iroot.bean.Address;
import com.selbelia.iroot.map.RootechSmoothMoveMarker;
import com.selbelia.iroot.utils.CoordConverUtils;
import com.selbelia.iroot.utils.LogTool;
import com.selbelia.iroot.utils.TransfUtils;
import com.selbelia.iroot.view.SeekBarPressure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The TraceListener and TraceStatusListener callbacks only log; the route shown comes from the
 * EventBus reply handled in GetData.
 */
public class TraceDetailActivity extends BaseActivity implements
        TraceListener, TraceStatusListener, View.OnClickListener {

    /**
     * Message codes for mHandler; handleMessage acts only on MOVE_ING.
     */
    private final static int START_MOVE = 0;
    private final static int STOP_MOVE = 1;
    private final static int MOVE_ING = 2;

    MapView mapView;
    ImageView imgRight,imgBack,imgPlay;
    TextView txtShowTime,txtTitle,txtDate,txtSlow,txtNormal,txtFast,txtDeviceId;
    SeekBarPressure progressBar;
    LinearLayout layoutControl,layoutShow,layoutBottom;
    RelativeLayout layoutDetail;
    LinearLayout layoutDate;
    /**
     * Static, so it outlives this instance; it is filled with the JSON of list just before
     * TraceListActivity is started from the detail row.
     */
    public static String listAddr;

    String thingId, deviceId, deviceName, deviceUuid,classId;
    /**
     * The query window sent with each request, in the form date plus time; onClick also passes
     * both on as startDate and endDate.
     */
    String strStart, strEnd;
    private AMap mAMap;
    private TimePickerView pvTime;
    private Polyline mPolyline;
    private RootechSmoothMoveMarker smoothMarker;
    /**
     * One entry per reply record, in reply order; index i here matches index i in pointList and
     * the marker index read in mHandler.
     */
    List<Address> list = new ArrayList<>();
    private List<LatLng> pointList = new ArrayList<>();
    boolean isShowControl=true;

    boolean isPlaying=false;
    /**
     * A negative value means slow, zero means normal and a positive value means fast; initMove
     * reads it to pick the total duration.
     */
    int speed=0;//可由修改以达到修改移动速度之目的
    String strLocation="";
    String curDate="";
    /**
     * Last range-bar values on a 0 to 100 scale, kept until the bar is released.
     */
    private double progressStart, progressEnd;
    /**
     * isFinish tells the play button whether to rebuild the route first. isShowPage gates GetData
     * so replies are not shown while the activity is stopped; one to this page's own request waits
     * in pendingEvent for onStart.
     */
    private boolean isFinish=false,isShowPage=false;
    private MessageEvent pendingEvent;
    /**
     * Marker positions gathered during one playback; initMove empties it each time.
     */
    private List<LatLng> tempList = new ArrayList<>();
    /**
     * Starts true because onCreate sends a request; only GetData clears it, and while it is set
     * onClick refuses every control except back and the right icon.
     */
    private boolean isLoading=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_detail);
        // Registered before the request at the end of onCreate so its reply can reach GetData;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        layoutControl=findViewById(R.id.layoutControl);
        layoutShow=findViewById(R.id.layoutShow);
        layoutBottom=findViewById(R.id.layoutBottom);
        layoutDate=findViewById(R.id.layoutDate);
        layoutDetail=findViewById(R.id.layoutDetail);
        progressBar=findViewById(R.id.progressBar);
        txtTitle = findViewById(R.id.txtTitle);
        txtShowTime=findViewById(R.id.txtShowTime);
        imgBack = findViewById(R.id.imgBack);
        imgRight = findViewById(R.id.imgRight);
        imgPlay = findViewById(R.id.imgPlay);
        txtDate=findViewById(R.id.txtDate);
        txtSlow=findViewById(R.id.txtSlow);
        txtNormal=findViewById(R.id.txtNormal);
        txtFast=findViewById(R.id.txtFast);
        txtDeviceId=findViewById(R.id.txtDeviceId);


        imgRight.setVisibility(View.GONE);
        layoutShow.setOnClickListener(this);
        layoutDetail.setOnClickListener(this);
        layoutDate.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        txtSlow.setOnClickListener(this);
        txtNormal.setOnClickListener(this);
        txtFast.setOnClickListener(this);

        txtTitle.setText(R.string.guijixiangqing);

        setWindowStatusBarColor(this, R.color.status_bg);

        mapView = findViewById(R.id.mapView);
        // MapView must receive onCreate before getMap is used; onSaveInstanceState and onDestroy
        // below forward the same lifecycle.
        mapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mapView.getMap();
        }
        // This first polyline is wiped by the mAMap.clear in initMove, and mPolyline is then
        // reassigned in addPolylineInPlayGround.
        mPolyline = mAMap.addPolyline(new PolylineOptions().useGradient(true).width(18));


        // Today in yyyy-MM-dd form, the same layout getTime produces, so every query string starts
        // with a date in one format.
        curDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        txtDate.setText(curDate);

        initTimePicker();

        mAMap.getUiSettings().setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);

        Intent intent = getIntent();

        deviceId = intent.getStringExtra("deviceId");
        thingId = intent.getStringExtra("thingId");
        deviceUuid = intent.getStringExtra("deviceUuid");
        deviceName = intent.getStringExtra("deviceName");
        classId = intent.getStringExtra("classId");
        String start = intent.getStringExtra("startTime");
        String end = intent.getStringExtra("endTime");

        // The time extras are appended with no separator, so they must carry their own leading
        // space, as the " 00:00:00" extras built in onClick do; a missing extra appends the text
        // null.
        strStart = curDate+start;
        strEnd = curDate+end;

        // Opens the request that isLoading already marks as pending.
        CommonModule.EventhistoricalRoute(thingId, deviceUuid,strStart,strEnd);
        txtDeviceId.setText(deviceName);

        progressBar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                // Only stores the values; the query is sent in onProgressAfter once the user lets
                // go.
                progressStart = progressLow;
                progressEnd = progressHigh;
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

                // Maps the 0 to 100 scale to hours: progress 50 gives about 12.02, which To_Int
                // turns into hour 12.
                int startHour=TransfUtils.To_Int(progressStart/4.16);
                int endHour=TransfUtils.To_Int(progressEnd/4.16);

                String strStartHour="";
                String strEndHour="";
                // Pads to two digits, so hour 7 becomes "07:00:00" and hour 15 becomes "15:00:00".
                if(startHour<10){
                    strStartHour="0"+startHour+":00:00";
                }else{
                    strStartHour=startHour+":00:00";
                }

                if(endHour<10){
                    strEndHour="0"+endHour+":00:00";
                }else{
                    strEndHour=endHour+":00:00";
                }

                // Locks the controls and marks the coming reply as this page's own, so GetData
                // keeps it if the page is stopped.
                isLoading=true;
                showProgressDialog();
                // Unlike onCreate, a space is added here because the hour strings have none.
                strStart = curDate+" " +strStartHour;//起始时间
                strEnd = curDate+" "+strEndHour;//结束时间

                CommonModule.EventhistoricalRoute(thingId, deviceUuid,strStart,strEnd);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        isShowPage=true;
        if(pendingEvent!=null){
            MessageEvent event=pendingEvent;
            pendingEvent=null;
            GetData(event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowPage=false;
    }

    private void initTimePicker() {

        Calendar selectedDate = Calendar.getInstance();//当前日期

        // The picker range runs from a fixed first day up to today; endDate is reset to today's
        // year, month and day.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2014, Calendar.FEBRUARY, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));
        //时间选择器 ，自定义布局
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                curDate=getTime(date);
                txtDate.setText(curDate);

                // The new query covers the whole day, so the range bar is reset to its full span.
                progressBar.setProgressLow(0);
                progressBar.setProgressHigh(100);
                isLoading=true;
                showProgressDialog();
                strStart = getTime(date) +" 00:00:00";//起始时间
                strEnd = getTime(date) +" 23:59:59";//结束时间

                CommonModule.EventhistoricalRoute(thingId, deviceUuid,strStart,strEnd);
            }
        })
                .setDate(selectedDate)//系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the wheel selection to onTimeSelect above,
                                // which sends the new query; the picker is then closed.
                                pvTime.returnData();
                                pvTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})//分别对应年月日时分秒，显示哪些则为true，哪些不显示为false
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0,0, 0, 40, 0, -40)
                .isCenterLabel(false) //是否只显示中间的label文字，false则每项item全部都带有label
                .setDividerColor(0xFF24AD9D)
                .build();

    }

    /**
     * Same yyyy-MM-dd layout as curDate in onCreate.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The marker is stopped before the map goes away; stopMove does nothing if no marker was
        // ever built.
        stopMove();
        mapView.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    /**
     * Receives every posted MessageEvent on the main thread; the message text is the route JSON
     * for the last request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  GetData(MessageEvent event)
    {
        // The dialog is dismissed before the isShowPage check. A reply to this page's own request
        // that arrives while the page is stopped is kept for onStart, and the buttons stay locked
        // until then.
        dismissProgressDialog();

        if(!isShowPage){
            if(isLoading){
                pendingEvent=event;
            }
            return;
        }
        // Cleared only when the reply is shown, so a reply held in pendingEvent keeps the controls
        // locked until onStart.
        isLoading=false;

        try {
            // Expected to be a JSON array of objects, each with a "time" and an "array" whose
            // first entry has "proValue" as "longitude,latitude".
            strLocation=event.getMessage();

            LogTool.i("GetData------------------"+strLocation);
            // Any reply ends the playback under way. Moves its marker has queued would index the
            // refilled lists, so they are dropped.
            stopMove();
            mHandler.removeMessages(MOVE_ING);
            isPlaying=false;
            imgPlay.setImageDrawable(getDrawable(R.mipmap.btn_start));

            // Both an empty string and the JSON string literal "" count as no data.
            if("".equals(strLocation) || "\"\"".equals(strLocation)){
                // The old track goes with the map, so play and the point list have nothing stale
                // to use.
                pointList.clear();
                list.clear();
                mAMap.clear();
                Toast.makeText(TraceDetailActivity.this,"无法生成轨迹信息，原因：此片段无位置详情",Toast.LENGTH_SHORT).show();
                return;
            }

            if(pointList!=null){
                pointList.clear();
            }
            if(list!=null){
                list.clear();
            }
            Gson gsonIn = new Gson();
            // With Map<String, Object>, Gson gives nested lists and maps, so the casts below
            // depend on that shape.
            List<Map<String, Object>> mapInfo =gsonIn.fromJson(strLocation, new TypeToken<List<Map<String, Object>>>() {}.getType());
            if(mapInfo!=null){
                for(int i=0;i<mapInfo.size();i++){
                    Map<String,Object> map=mapInfo.get(i);
                    Address address=new Address();
                    List<Map<String,Object>> array=(List<Map<String,Object>>)map.get("array");
                    // Only the first entry of each record is used; a record with no "array" or an
                    // empty one throws, the catch below ends the loop, and the lists keep the
                    // records read so far.
                    Map<String,Object> firstEntry=array.get(0);
                    String strVal=TransfUtils.To_String(firstEntry.get("proValue"));
                    // Index 0 is the longitude and index 1 the latitude: "120.5,30.2" gives
                    // longitude 120.5 and latitude 30.2.
                    String[] strSplit=strVal.split(",");
                    String strTime=TransfUtils.To_String(map.get("time"));

                    address.setLatitude(TransfUtils.To_Double(strSplit[1]));
                    address.setLongitude(TransfUtils.To_Double(strSplit[0]));
                    address.setAddress("");
                    address.setStatus("");
                    address.setTime(strTime);

                    list.add(address);
                }

                for(int i=0;i<list.size();i++){
                    // Converts each WGS-84 fix to GCJ-02, the frame AMap draws in; longitude goes
                    // first. The order is kept so pointList[i] matches list[i].
                    LatLng latLng=CoordConverUtils.wgs84togcj02(list.get(i).getLongitude(),list.get(i).getLatitude());
                    pointList.add(latLng);
                }
                // initMove reads index 0, so it is only called with at least one point.
                if(pointList.size()>0){
                    initMove(pointList,true);
                }
                // A single point is not a track, so the map is cleared straight after initMove
                // drew it, but pointList keeps that point.
                if(list.size()<=1){
                    mAMap.clear();
                    Toast.makeText(TraceDetailActivity.this,"无法生成轨迹信息，原因：此片段无位置详情",Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 将轨迹加入到地图上，并准备平滑移动
     */
    public void initMove(List<LatLng> lstPoint,boolean isClear) {
        LogTool.i("initMove "+lstPoint.size());
        try {
            // Stops the old marker, wipes every overlay including old lines and markers, and
            // redraws the full grey track from pointList; every caller in this file passes
            // pointList as lstPoint.
            if(isClear){

                stopMove();

                mAMap.clear();
                addPolylineInPlayGround(pointList,false);
            }

            if(tempList!=null){
                tempList.clear();
            }else{
                tempList = new ArrayList<>();
            }
            // The time label stays hidden until startMove shows it.
            txtShowTime.setVisibility(View.GONE);
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Centers on the first point, then animates to a view holding every point with 15
            // pixels of padding.
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(lstPoint.get(0)));

            for (LatLng latlng : lstPoint) {
                builder.include(latlng);
            }

            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
            // A new marker is built on each call; when isClear is set, the old one has already
            // been stopped and cleared off the map.
            smoothMarker = new RootechSmoothMoveMarker(mAMap,this);
            // 设置滑动的图标
            smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_add));
            LatLng drivePoint = lstPoint.get(0);
            // Finds where the track is closest to drivePoint; because drivePoint is the track's
            // own first point, that is its start, and subList spans from there to the end. set
            // writes into the caller's list, here pointList.
            Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(lstPoint, drivePoint);
            lstPoint.set(pair.first, drivePoint);
            List<LatLng> subList = lstPoint.subList(pair.first, lstPoint.size());

            smoothMarker.setPoints(subList);

            // Duration comes from speed and point count. For example, 15 points at normal speed
            // give 10, and 25 points at fast speed give 12.
            int points=pointList.size();
            if(speed<0){//慢
                if(points>20){//坐标点过多
                    smoothMarker.setTotalDuration(40);
                }else if(points>10){
                    smoothMarker.setTotalDuration(20);
                }else{
                    smoothMarker.setTotalDuration(10);
                }
            } else if(speed==0){//正常
                if(points>20){//坐标点过多
                    smoothMarker.setTotalDuration(20);
                }else if(points>10){
                    smoothMarker.setTotalDuration(10);
                }else{
                    smoothMarker.setTotalDuration(5);
                }
            } else{//快
                if(points>20){//坐标点过多
                    smoothMarker.setTotalDuration(12);
                }else if(points>10){
                    smoothMarker.setTotalDuration(6);
                }else{
                    smoothMarker.setTotalDuration(3);
                }
            }

            // The index taken at callback time travels in arg1, so mHandler reads the record for
            // the point the marker had reached when it fired.
            smoothMarker.setMoveListener(new MovingPointOverlay.MoveListener() {
                @Override
                public void move(double distance) {
                    int index=smoothMarker.getIndex();
                    // 要发送到主线程刷新
                    Message msg = new Message();
                    msg.what = MOVE_ING;
                    msg.arg1 = index;
                    mHandler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Built during field initialisation on the main thread with no Looper given, so it uses that
     * thread's Looper and handleMessage runs there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == START_MOVE)
            {
            }
            else if(msg.what== STOP_MOVE)
            {

            }
            else if(msg.what== MOVE_ING)
            {
                int index=msg.arg1;
                // The index is valid for list because list and pointList are filled in the same
                // order and GetData drops queued MOVE_ING messages before refilling them.
                String strTime= list.get(index).getTime();
                LatLng curPoint=smoothMarker.getPosition();

                tempList.add(curPoint);

                txtShowTime.setText(strTime);

                // Last point reached: with 12 points this happens at index 11; isFinish makes the
                // next play tap rebuild the route from its start.
                if(pointList.size()== index+1){
                    imgPlay.setImageDrawable(getDrawable(R.mipmap.btn_start));
                    isPlaying=false;
                    isFinish=true;
                }else{
                    isFinish=false;
                }
            }
        }
    };

    /**
     * Only logs the message.
     */
    @Override
    public void onTraceStatus(List<TraceLocation> locations,
                              List<LatLng> rawList, String msg) {
        LogTool.i("-------onTraceStatus---- "+msg);
    }


    /**
     * Hides the bottom panel and updates isShowControl to match, so the next layoutShow tap shows
     * it again. smoothMarker must exist, which holds once initMove has run.
     */
    public void startMove() {
        layoutBottom.setVisibility(View.GONE);
        isShowControl=false;
        // The time label only appears when there is more than one point.
        if(pointList.size()>1){
            txtShowTime.setVisibility(View.VISIBLE);
        }

        smoothMarker.startSmoothMove();
        smoothMarker.setVisible(true);
    }

    public void stopMove() {

        // GetData and onDestroy may call this before any initMove has built a marker.
        if(smoothMarker!=null){
            smoothMarker.stopMove();
        }

    }
    /**
     * 绘制轨迹线
     */
    private void addPolylineInPlayGround(List<LatLng> lanpoints,boolean isHigh) {

        // Red above grey by zIndex; the only call in this file passes false, giving the grey
        // track.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(lanpoints);
        polylineOptions.useGradient(false);

        if(isHigh){
            polylineOptions.zIndex(11f);
            polylineOptions.width(18);
            polylineOptions.color(Color.argb(255, 205, 92, 92));//红色
        }else{
            polylineOptions.zIndex(10f);
            polylineOptions.width(17);
            polylineOptions.color(Color.argb(255, 119, 136, 153));//灰色
        }

        // mPolyline keeps only the last line drawn; older lines stay on the map until mAMap.clear.
        mPolyline = mAMap.addPolyline(polylineOptions);
    }

    @Override
    public void onTraceProcessing(int i, int i1, List<LatLng> lstLatLng) {
        LogTool.i("onTraceProcessing "+i+" i1 = "+i1);
    }

    @Override
    public void onFinished(int i, List<LatLng> lstLatLng, int i1, int i2) {
        LogTool.i("onFinished "+i1+" i2 = "+i2);
    }

    @Override
    public void onRequestFailed(int i, String s) {

    }

    /**
     * On a user drag, jumps the marker to the point at the progress value and gives it the
     * remaining path. The progress is used directly as a list index, so the bar's maximum must be
     * at most list.size() - 1.
     */
    public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private List<LatLng> list;
        private RootechSmoothMoveMarker smoothMarker;

        public SeekBarChangeListener(RootechSmoothMoveMarker smoothMarker, List<LatLng> list) {
            this.smoothMarker = smoothMarker;
            this.list = list;
        }

        // 滚动时
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (fromUser) {
                LogTool.i("--------onProgressChanged-----"+progress);
                smoothMarker.setProgress(progress);
                smoothMarker.setPosition(list.get(progress));
                // Copied into a new list, so the marker does not hold a view backed by this list
                // as initMove's subList is.
                List<LatLng> subList = new ArrayList<>(list.subList(progress, list.size()));
                smoothMarker.setPoints(subList);
            }
        }

        // 刚开始滚动时
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // 停止滚动时
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {

        // Extras shared by the right icon and the detail row; they carry the current query window.
        Intent intent=new Intent();
        intent.putExtra("type", "detail");
        intent.putExtra("thingId",thingId);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("deviceUuid",deviceUuid);
        intent.putExtra("startDate",strStart);
        intent.putExtra("endDate",strEnd);

        // Back and the right icon are handled before the isLoading check, so they work while a
        // request is open.
        if(v.getId() == R.id.imgBack){
            finish();
            return;
        }else if(v.getId() == R.id.imgRight){
            intent.putExtra("classId",classId);
            // Leading spaces match the way onCreate appends startTime and endTime straight to the
            // date.
            intent.putExtra("startTime"," 00:00:00");
            intent.putExtra("endTime"," 23:59:59");
            intent.putExtra("type", "1");
            intent.setClass(TraceDetailActivity.this,TraceBackActivity.class);
            startActivity(intent);
            return;
        }

        // Every other control waits until GetData has handled the reply.
        if(isLoading){
            Toast.makeText(TraceDetailActivity.this,"正在加载数据请稍等...",Toast.LENGTH_LONG).show();
            return;
        }

        if(v.getId() == R.id.layoutShow){
            if(isShowControl){
                layoutBottom.setVisibility(View.GONE);
            }else{
                layoutBottom.setVisibility(View.VISIBLE);
            }
            isShowControl=!isShowControl;
        }else if(v.getId() == R.id.imgPlay){
            if(pointList.size()>0){
                if(!isPlaying){
                    // After a finished playback the marker sits at the end, so the route is
                    // rebuilt first; after a pause, startMove resumes where the marker stopped.
                    if(isFinish){
                        initMove(pointList,true);
                    }
                    imgPlay.setImageDrawable(getDrawable(R.mipmap.btn_stop));

                    startMove();
                }else{
                    imgPlay.setImageDrawable(getDrawable(R.mipmap.btn_start));

                    stopMove();
                }
                // Flipped after the branch, so isPlaying matches the icon just set.
                isPlaying=!isPlaying;
            }
        }else if(v.getId() == R.id.txtNormal){
            // A speed change is refused during playback; when paused, initMove rebuilds the marker
            // with the new duration and restarts it from the first point.
            if(pointList.size()>0){
                if(!isPlaying){
                    txtNormal.setBackground(getDrawable(R.drawable.bg_red_rounded));
                    txtFast.setBackground(getDrawable(R.drawable.bg_grep_rounded));
                    txtSlow.setBackground(getDrawable(R.drawable.bg_grep_rounded));

                    txtNormal.setTextColor(getResources().getColor(R.color.red));
                    txtFast.setTextColor(getResources().getColor(R.color.light_text));
                    txtSlow.setTextColor(getResources().getColor(R.color.light_text));

                    speed=0;
                    initMove(pointList,true);
                }else{
                    Toast.makeText(TraceDetailActivity.this,"请停止回放再试",Toast.LENGTH_LONG).show();
                }
            }
        }else if(v.getId() == R.id.txtFast){
            // Same as the normal button, with speed 1 for the shortest durations.
            if(pointList.size()>0){
                if(!isPlaying){
                    txtFast.setBackground(getDrawable(R.drawable.bg_red_rounded));
                    txtNormal.setBackground(getDrawable(R.drawable.bg_grep_rounded));
                    txtSlow.setBackground(getDrawable(R.drawable.bg_grep_rounded));

                    txtFast.setTextColor(getResources().getColor(R.color.red));
                    txtNormal.setTextColor(getResources().getColor(R.color.light_text));
                    txtSlow.setTextColor(getResources().getColor(R.color.light_text));

                    speed=1;
                    initMove(pointList,true);
                }else{
                    Toast.makeText(TraceDetailActivity.this,"请停止回放再试",Toast.LENGTH_LONG).show();
                }
            }
        }else if(v.getId() == R.id.txtSlow){
            // Same as the normal button, with speed -1 for the longest durations.
            if (pointList.size() > 0) {
                if (!isPlaying) {
                    txtSlow.setBackground(getDrawable(R.drawable.bg_red_rounded));
                    txtFast.setBackground(getDrawable(R.drawable.bg_grep_rounded));
                    txtNormal.setBackground(getDrawable(R.drawable.bg_grep_rounded));

                    txtSlow.setTextColor(getResources().getColor(R.color.red));
                    txtFast.setTextColor(getResources().getColor(R.color.light_text));
                    txtNormal.setTextColor(getResources().getColor(R.color.light_text));

                    speed = -1;
                    initMove(pointList, true);
                } else {
                    Toast.makeText(TraceDetailActivity.this, "请停止回放再试", Toast.LENGTH_LONG).show();
                }
            }
        }else if(v.getId() == R.id.layoutDate){
            // The chosen date reaches onTimeSelect, which sends a new whole-day query.
            pvTime.show(v);
        }else if(v.getId()== R.id.layoutDetail){
            // The parsed records go through the static listAddr to TraceListActivity, together
            // with the shared extras.
            Gson gsonOut = new Gson();
            listAddr=gsonOut.toJson(list);
            intent.setClass(TraceDetailActivity.this,TraceListActivity.class);
            startActivity(intent);
        }
    }
}
