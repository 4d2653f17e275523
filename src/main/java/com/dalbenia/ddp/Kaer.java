/*
 * A Cordova plugin that connects a web page to a desk phone's PSTN line and its wireless (4G)
 * calling through KeContactController, and uses an AMap location client to set up regional
 * dialing. execute routes each action string to a private handler. Most call handlers parse a JSON
 * argument, run the controller call on Cordova's thread pool, and answer on that action's own
 * callback. init sets mApplication and controller, applies the recording config and registers a
 * broadcast receiver. It also keeps its callback open as an event channel, mCallbackInit, which
 * the receiver and the location listener reuse for every later event. Handlers that touch
 * controller or mApplication rely on init having run, since only init assigns them.
 */
package com.dalbenia.ddp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.cyrelio.common.bean.StartCallBean;
import cn.cyrelio.jarlib.KeAppInit;
import cn.cyrelio.jarlib.KeContactController;
import cn.cyrelio.jarlib.bean.AutoCallConfigBean;
import cn.cyrelio.jarlib.bean.RecordConfigBean;
import cn.cyrelio.jarlib.conf.KeConstance;
import cn.cyrelio.jarlib.connector.PSTNPhoneAidl;
import cn.cyrelio.jarlib.utils.HookStateUtil;
import cn.cyrelio.jarlib.utils.JsonUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kaer extends CordovaPlugin {
    private static final String TAG = "kaer";
    private Activity mActivity = null;
    /**
     * Kept open because every result goes out with keepCallback set. callbackSuccess and
     * callbackError always write here, so any path that reaches them before init would find it
     * null.
     */
    private CallbackContext mCallbackInit = null;
    /**
     * A one-shot slot set by getLocation and cleared after the listener replies once. A second
     * getLocation before a fix arrives replaces the earlier context, and the earlier one is never
     * answered.
     */
    private CallbackContext mCallbackLocation = null;

    /**
     * Created once in registerReceivers and registered on the application context. It stays null
     * until init runs, which is what onDestroy checks.
     */
    private BroadcastReceiver broadcastReceiver;

    private Application mApplication = null;
    private KeContactController controller;

    private AMapLocationClient mLocationClient = null;

    /**
     * Written by init and by setAutoDialZero, and read only when the listener builds the dialing
     * config. A change made after the last fix therefore takes effect only on the next successful
     * location result.
     */
    private boolean autoDialZero = false;
    /**
     * Holds the last successful fix and starts empty. An empty province or city makes the listener
     * send a config without region fields.
     */
    private String province = "";
    private String city = "";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Builds the location client on the application context and attaches the listener, but
        // does not start locating. Locating starts only from getLocation, or from init when
        // autoDialZero is true.
        super.initialize(cordova, webView);
        Log.e(TAG, "initialize:");
        mActivity = this.cordova.getActivity();
        Context context = mActivity.getApplicationContext();

        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(mLocationListener);

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        mLocationClient.setLocationOption(mLocationOption);
    }

    @Override
    public void onDestroy() {
        // The receiver exists only after init, so the null check covers a plugin destroyed before
        // init. It is unregistered from mApplication, the same context registerReceivers used.
        if (broadcastReceiver != null) {
            mApplication.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returns true for each recognised action and false for unknown ones. setInternet, exit,
        // setAutoDialZero, playRing, switchNavigationBar and keepScreenOn send nothing back on
        // their own callbackContext, and getLocation answers later from the listener.
        try {
            // 初始化并注册广播监听
            if (action.equals("init")) {
                // getString throws JSONException when the argument is missing, and the catch below
                // turns that into an error reply and a false return.
                String jsonStr = args.getString(0);
                this.init(jsonStr, callbackContext);
                return true;
            }
            // 获取当前状态
            if (action.equals("getStatus")) {
                this.getStatus(callbackContext);
                return true;
            }
            // 拨打电话
            if (action.equals("startCall")) {
                String jsonStr = args.getString(0);
                this.startCall(jsonStr, callbackContext);
                return true;
            }
            if (action.equals("dtmfCall")) {         // DTMF(二次拨号)
                String jsonStr = args.getString(0);
                this.dtmfCall(jsonStr, callbackContext);
                return true;
            }
            // 接听来电
            if (action.equals("anwserCall")) {
                // Handlers compare the model string with "PSTN" ignoring case, and any other value
                // selects the wireless path.
                String model = args.getString(0);
                this.anwserCall(model, callbackContext);
                return true;
            }
            if (action.equals("hangUp")) {  // 挂断
                String model = args.getString(0);
                this.hangUp(model, callbackContext);
                return true;
            }
            if (action.equals("muteCall")) {      // 静音
                String jsonStr = args.getString(0);
                this.muteCall(jsonStr, callbackContext);
                return true;
            }
            // 免提
            if (action.equals("handsFreeCall")) {
                String jsonStr = args.getString(0);
                this.handsFreeCall(jsonStr, callbackContext);
                return true;
            }
            // 振铃播放（打开或关闭），KeContactController的ringPlay、ringStop
            if (action.equals("playRing")) {
                // getBoolean accepts a JSON boolean or the strings "true"/"false"; anything else
                // throws and is reported by the catch below.
                boolean bRing = args.getBoolean(0);
                this.playRing(bRing, callbackContext);
                return true;
            }
            //导航栏的显示和隐藏											直接发广播
            if (action.equals("switchNavigationBar")) {
                boolean bSwitch = args.getBoolean(0);
                this.switchNavigationBar(bSwitch, callbackContext);
                return true;
            }
            // 屏幕常亮
            if (action.equals("keepScreenOn")) {
                boolean bKeep = args.getBoolean(0);
                this.keepScreenOn(bKeep, callbackContext);
                return true;
            }
            // 按键音的播放和停止
            if (action.equals("playTone")) {
                String jsonStr = args.getString(0);
                this.playTone(jsonStr, callbackContext);
                return true;
            }
            //无线的声音调节											1.直接调用android 的方法
            //											2.setVolume  pstn的音量调节
            if (action.equals("setVolume")) {
                String jsonStr = args.getString(0);
                this.setVolume(jsonStr, callbackContext);
                return true;
            }
            if (action.equals("setInternet")) {
                // Only opens the system wireless settings screen; no result is sent.
                Intent netInfoIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                mActivity.startActivity(netInfoIntent);
                return true;
            }
            if (action.equals("getRecordFiles")) {
                this.getRecordFiles(callbackContext);
                return true;
            }
            // 退出
            if (action.equals("exit")) {
                // Sends the same three broadcasts as switchNavigationBar(true): show the
                // navigation bar, show the status bar and allow the pull-down panel.
                Intent show_navigation_bar = new Intent("com.kaer.action.WHETHER_SHOW_NAVIGATION");
                show_navigation_bar.putExtra("show_navigation_bar", true);
                mActivity.sendBroadcast(show_navigation_bar);

                Intent show_status_bar = new Intent("com.kaer.action.WHETHER_SHOW_STATUSBAR");
                show_status_bar.putExtra("show_status_bar", true);
                mActivity.sendBroadcast(show_status_bar);

                Intent open_panel_enabled = new Intent("com.kaer.action.OPEN_PANEL_ENABLED");
                open_panel_enabled.putExtra("open_panel_enabled", true); // 允许下拉状态栏
                mActivity.sendBroadcast(open_panel_enabled);

                return true;
            }
            // 监听定位
            if (action.equals("getLocation")) {
                // Stopping before starting restarts the client, so a request always triggers a
                // fresh fix. The stored callback is answered by mLocationListener.
                mLocationClient.stopLocation();
                mLocationClient.startLocation();
                mCallbackLocation = callbackContext;
                return true;
            }
            // 设置是否自动加拨零
            if (action.equals("setAutoDialZero")) {
                // Only stores the flag and does not push a new config. The controller sees the new
                // value on the next location result.
                Log.e(TAG, "自动加拨0参数：" + args.getBoolean(0));
                autoDialZero = args.getBoolean(0);
                Log.e(TAG, "自动加拨0设置：" + autoDialZero);
                return true;
            }

        } catch (RuntimeException | JSONException e) {
            // Exceptions thrown on this thread land here, for example a missing argument, or a
            // null controller in a synchronous handler such as getStatus before init. They become
            // an error on this action's callback. Exceptions inside thread-pool runnables are not
            // caught here.
            cbErrorMsg("异常！" + e.toString(), callbackContext);
        } catch (Exception e) {
            cbErrorMsg("异常！" + e.toString(), callbackContext);
        }
        // Also reached after an exception is caught, so Cordova sees false even though an error
        // reply was already sent.
        return false;
    }

    /**
     * Builds the library, reads the recording and zero-prefix options, registers the broadcast
     * receiver, and ends with an "init succeeded" result on the kept callback.
     */
    private void init(String jsonStr, CallbackContext callbackContext) {
        // KeAppInit init
        Log.e(TAG, "插件init:" + jsonStr);
        mApplication = mActivity.getApplication();
        mCallbackInit = callbackContext;

        // install runs on the pool while init continues, so controller is fetched on the next line
        // without waiting for install to finish.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                KeAppInit.builder().init(mApplication).install();
            }
        });
        controller = KeContactController.getInstance();

        try {
            // 设置录音配置
            JSONObject json = new JSONObject(jsonStr);
            // Defaults when keys are absent: autoDelRecord false, autoDelDays 15, autoDialZero
            // false. For example, {"autoDelRecord":true} gives a 15-day deletion config.
            boolean autoDelRecord = json.optBoolean("autoDelRecord", false);
            int autoDelDays = json.optInt("autoDelDays", 15);
            autoDialZero = json.optBoolean("autoDialZero", false);
            // When autoDelRecord is false, no recording config is sent at all.
            if (autoDelRecord) {
                RecordConfigBean configBean = RecordConfigBean.newRecordConfigBuilder()
                        .setAutoDelRecord(autoDelRecord)
                        .setAutoDelDays(autoDelDays).build();
                final String recordConfig = JsonUtil.toString(configBean);
                // 服务绑定后再设置录音配置
                PSTNPhoneAidl aidl = PSTNPhoneAidl.getInstance(mApplication);
                PSTNPhoneAidl.OnConnectListener listener = new PSTNPhoneAidl.OnConnectListener() {
                    @Override
                    public void onConnectSuc() {
                        controller.recordSetConfig(recordConfig);
                    }

                    @Override
                    public void onConnectError() {
                    }
                };
                aidl.addListener(listener);
                if (aidl.getBound()) {
                    listener.onConnectSuc();
                }
                // Because the init callback is kept open, the JS side receives this message and
                // then the final "init succeeded" message.
                callbackSuccessMsg("已开启自动录音");
            }
            // Starting location here is what makes the listener push a dialing config. With
            // autoDialZero false, init pushes none until getLocation is called.
            if (autoDialZero) {
                mLocationClient.stopLocation();
                mLocationClient.startLocation();
            }
        } catch (JSONException e) {
            // A bad JSON string only produces an error on the init callback. init still registers
            // the receiver and then reports success.
            e.printStackTrace();
            callbackErrorMsg(e.toString());
        }

        // A repeated init reuses the existing receiver instead of registering a second one.
        if (broadcastReceiver == null) {
            registerReceivers();
        }

        JSONObject json = new JSONObject();
        try {
            Log.e(TAG, "初始化成功");
            json.put("msg", "初始化成功");
            callbackSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "初始化失败！");
            callbackErrorMsg("初始化失败！" + e.toString());
        }
    }

    /**
     * 定位监听
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Runs for each fix. On success it updates province and city and, once init has set
        // controller, sends a fresh AutoCallConfigBean to the controller. It then answers a
        // pending getLocation once. A null loc is ignored and no reply is sent.
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
                if (loc.getErrorCode() == 0) {
                    int locationType = loc.getLocationType();
                    Double latitude = loc.getLatitude();
                    Double longitude = loc.getLongitude();
                    province = loc.getProvince();
                    city = loc.getCity();
                    Log.e(TAG, "省份：" + province);
                    Log.e(TAG, "城市：" + city);
                    Log.e(TAG, "自动加拨0：" + autoDialZero);
                    // Before init there is no controller and no init callback, so only the
                    // getLocation reply below is sent.
                    if (controller == null) {
                        // init 之前没有 controller 和 init 回调，只回复定位
                    } else if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                        // Both branches use the same fixed timing values; only this one adds
                        // province and city. For example, a fix with province "" falls to the else
                        // branch and the library gets no region to compare numbers against.
                        AutoCallConfigBean callConfigBean = AutoCallConfigBean.newAutoCallConfigBuild()
                                .setDialingNumberInterval(180)
                                .setFlashInterval(1000)
                                .setInterRegional_Zero(autoDialZero)
                                .setOutLineNumber(null)
                                .setOutLineInterval(1000)
                                .setShortNumberLength(4)
                                .setProvince(province)
                                .setCity(city).build();
                        // pstnSetConfig receives the bean serialised to a JSON string. The message
                        // after it goes to mCallbackInit, which is set whenever controller is,
                        // because init assigns both.
                        controller.pstnSetConfig(JsonUtil.toString(callConfigBean));
                        callbackSuccessMsg("已设置异地拨号加拨0");
                    } else {
                        AutoCallConfigBean callConfigBean = AutoCallConfigBean.newAutoCallConfigBuild()
                                .setDialingNumberInterval(180)
                                .setFlashInterval(1000)
                                .setInterRegional_Zero(autoDialZero)
                                .setOutLineNumber(null)
                                .setOutLineInterval(1000)
                                .setShortNumberLength(4).build();
                        controller.pstnSetConfig(JsonUtil.toString(callConfigBean));
                        callbackSuccessMsg("未设置异地拨号加拨0");
                    }
                    // Only a getLocation call sets this, so fixes requested by init change the
                    // config without producing a location reply.
                    if (mCallbackLocation != null){
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("locationType", locationType);
                            jo.put("latitude", latitude);
                            jo.put("longitude", longitude);
                            jo.put("province", province);
                            jo.put("city", city);

                        } catch (JSONException e) {
                            jo = null;
                            e.printStackTrace();
                        }
                        Log.e("定位成功:",jo.toString());
                        mCallbackLocation.success(jo);
                        // Clearing the slot keeps the reply one-shot, so later fixes do not reach
                        // a callback that has already been answered.
                        mCallbackLocation = null;
                    }

                } else {
                    // 显示错误信息
                    Log.e(TAG, "定位失败错误码:" + loc.getAdCode());
                    // On failure province, city and the controller config stay as they were. Only
                    // a pending getLocation caller is told, with an error object holding adCode,
                    // errorInfo and msg.
                    Log.e(TAG, "定位失败信息:" + loc.getErrorInfo());
                    if (mCallbackLocation != null){
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("adCode", loc.getAdCode());
                            jo.put("errorInfo", loc.getErrorInfo());
                            jo.put("msg", "定位失败");

                        } catch (JSONException e) {
                            jo = null;
                            e.printStackTrace();
                        }
                        mCallbackLocation.error(jo);
                        mCallbackLocation = null;
                    }
                }
            }
        }
    };

    /**
     * Every event from the receiver handlers and the location listener comes through here.
     * keepCallback lets the one JS callback from init receive any number of results.
     */
    private void callbackSuccess(JSONObject jsonObject) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
        pluginResult.setKeepCallback(true); // Keep callback
        mCallbackInit.sendPluginResult(pluginResult);
    }

    private void callbackSuccessMsg(String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", msg);
            callbackSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are also sent with keepCallback, so an error does not close the event channel and
     * later events still arrive.
     */
    private void callbackError(JSONObject jsonObject) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, jsonObject);
        pluginResult.setKeepCallback(true); // Keep callback
        mCallbackInit.sendPluginResult(pluginResult);
    }

    private void callbackErrorMsg(String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", msg);
            callbackError(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike callbackSuccess, this does not set keepCallback, so it is the final reply for that
     * single action.
     */
    private void cbSuccess(JSONObject json, CallbackContext callbackContext) {
        callbackContext.success(json);
    }

    private void cbError(JSONObject json, CallbackContext callbackContext) {
        callbackContext.error(json);
    }

    /**
     * Wraps the text as {"msg": text}. A JSONException here is only printed, and the caller gets
     * no reply.
     */
    private void cbSuccessMsg(String msg, CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", msg);
            cbSuccess(json, callbackContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same wrapper for error replies, so that error payloads carry a "msg" key like success
     * payloads.
     */
    private void cbErrorMsg(String msg, CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", msg);
            cbError(json, callbackContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 下面是各种状态的回调
    private void registerReceivers() {
        // Only call state, hook state, PSTN incoming number and cancel, wireless incoming number,
        // wireless idle and line online are forwarded to JS. The remaining actions are only
        // logged. HOOK_ON and HOOK_OFF have no case in the switch, so they do nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pstn_call_state"); //pstn线路状态的广播
        intentFilter.addAction("pstn_line_state"); //线路状态改变
        intentFilter.addAction("pstn_hook_state"); //手柄状态
        intentFilter.addAction("cn.cyrelio.pstndial.call.incomingnumber"); //pstn来电的号码，广播的extra中的数据
        intentFilter.addAction("cn.cyrelio.pstndial.call.incomingcancel");// pstn对方已挂断
        intentFilter.addAction("cn.cyrelio.pstndial.call.incoming");// pstn来电
        intentFilter.addAction("com.android.incomingcall.wireless"); //wireless来电的号码，广播的extra中的数据
        intentFilter.addAction("cn.cyrelio.wireless.idle");//无线空闲
        intentFilter.addAction("cn.cyrelio.wireless.offhook");//无线offhook
        intentFilter.addAction("com.call.state.active");//无线来电接通
        intentFilter.addAction("com.android.outgoingcall.wireless");//无线外拨

        intentFilter.addAction("cn.cyrelio.pstn.online"); //pstn 上线
        intentFilter.addAction("com.android.PhoneWinowManager.HOOK_ON"); //手柄打开
        intentFilter.addAction("com.android.PhoneWinowManager.HOOK_OFF"); //手柄关闭
        intentFilter.addAction("cn.cyrelio.wireless.hangup");//无线挂断

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "action:" + intent.getAction());
                switch (intent.getAction()) {
                    case "pstn_call_state":
                        Log.e(TAG, ":state:{}" + intent.getIntExtra("state", -1));
                        // A broadcast without the extra yields -1, which is forwarded unchanged as
                        // CALL_STATE.
                        int cState = intent.getIntExtra("state", -1);
                        callState(cState);
                        break;
                    case "pstn_line_state":
                        Log.e(TAG, "linestate:state:{}" + intent.getStringExtra("state"));
                        break;
                    case "pstn_hook_state":
                        Log.e(TAG, "hookstate:state:{}" + intent.getIntExtra("state", -1));
                        // The same -1 default applies, but hookState forwards only 0 and 1, so a
                        // missing extra produces no event.
                        int state = intent.getIntExtra("state", -1);
                        hookState(state);
                        break;
                    case "cn.cyrelio.pstndial.call.incomingnumber":
                        Log.e(TAG, "pstn_incom_number:state:{}" + intent.getStringExtra("incomingNumber"));

                        String incomingNumber = intent.getStringExtra("incomingNumber");
                        pstnIncomingNumber(incomingNumber);
                        break;
                    case "cn.cyrelio.pstndial.call.incomingcancel":
                        Log.e(TAG, "pstn_incom_cancel: 对方已挂机");
                        ringOff("PSTN");
                        break;
                    case "cn.cyrelio.pstndial.call.incoming":
                        // Only logged; the caller's number reaches JS through the separate
                        // incomingnumber broadcast.
                        StartCallBean callBean = intent.getExtras().getParcelable("data");
                        Log.e(TAG, "收到Pstn来电: ringring:state:{}" + callBean.toString());
                        break;
                    //4g来电
                    case "com.android.incomingcall.wireless":
                        Log.e(TAG, "4G来电:wireless_ring:state:{}" + intent.getStringExtra("incomingNumber"));

                        String incomingNumber4g = intent.getStringExtra("incomingNumber");
                        wirelessIncomingNumber(incomingNumber4g);
                        break;
                    case "cn.cyrelio.wireless.idle":
                        int calltype = intent.getIntExtra("type", 0);
                        Log.e(TAG, "wireless_idle  calltype = " + calltype);
                        // Idle is reported as a far-end hang-up on the wireless model whatever the
                        // type extra holds; calltype only goes to the log.
                        ringOff("WIRELESS");
                        break;
                    case "cn.cyrelio.wireless.offhook":
                        Log.e(TAG, "wireless_offhook");
                        break;
                    case "com.call.state.active":
                        Log.e(TAG, "wireless_active");
                        break;
                    case "com.android.outgoingcall.wireless":
                        Log.e(TAG, "wireless_outgoing,number:{}" + intent.getStringExtra("outgoingNumber"));
                        break;
                    case "cn.cyrelio.pstn.online":
                        // A missing extra reads as 0 and is forwarded as ONLINE_STATE 0.
                        int type = intent.getIntExtra("online", 0);
                        Log.d(TAG, "online" + type);
                        onlineState(type);
                        break;
                    //无线挂断
                    case "cn.cyrelio.wireless.hangup":
                        Log.d(TAG, "hangup");
                        break;
                }
            }
        };
        // Registering on the application context keeps the receiver alive until onDestroy
        // unregisters it. mApplication is set by init before this call.
        mApplication.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 获取通话状态
     */
    private void getStatus(CallbackContext callbackContext) {
        // The controller's integer state is sent as a string in msg. For example, 2 becomes
        // {"msg":"2"}.
        int result = controller.getCurrentCallStat();
        cbSuccessMsg("" + result, callbackContext);
    }

    /**
     * 线路上线变化
     *
     * @param type
     */
    private void onlineState(int type) {
        // Forwards the online extra as ONLINE_STATE on the kept init callback.
        try {
            JSONObject json = new JSONObject();
            json.put("ONLINE_STATE", type);
            json.put("msg", "线路上线变化，值：" + type);
            callbackSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackErrorMsg("线路上线变化！" + e.toString());
        }
    }

    /**
     * 线路状态变化
     *
     * @param state
     */
    private void callState(int state) {
        // Forwards the raw PSTN call state as CALL_STATE, including -1 when the broadcast has no
        // extra.
        try {
            JSONObject json = new JSONObject();
            json.put("CALL_STATE", state);
            json.put("msg", "线路状态变化，值：" + state);
            callbackSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackErrorMsg("线路状态广播失败！" + e.toString());
        }
    }

    /**
     * 手柄被拿起放下
     *
     * @param state 0 拿起，1 放下
     */
    private void hookState(int state) {
        try {
            JSONObject json = new JSONObject();
            // Only 0 (picked up) and 1 (put down) produce an event; any other value is dropped
            // without a reply.
            if (state == 0) {
                Log.e(TAG, "手柄拿起");
                json.put("HOOK_STATE", state);
                json.put("msg", "手柄拿起。 值：" + state);
                callbackSuccess(json);
            } else if (1 == state) {
                Log.e(TAG, "手柄放下");
                json.put("HOOK_STATE", state);
                json.put("msg", "手柄放下 保持免提，值：" + state);
                callbackSuccess(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackErrorMsg("手柄广播失败！" + e.toString());
        }
    }

    /**
     * 对方已挂断
     */
    private void ringOff(String type) {
        // "model" and "off" carry the same value, "PSTN" or "WIRELESS", so JS can read whichever
        // key it expects.
        try {
            JSONObject json = new JSONObject();
            json.put("model", type);
            json.put("off", type);
            json.put("msg", "对方挂断");
            callbackSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackErrorMsg("挂断失败！" + e.toString());
        }
    }

    /**
     * 线路来电号码
     *
     * @param incomingNumber
     */
    private void pstnIncomingNumber(String incomingNumber) {
        //非零号码
        String regex = "^0*$";

        // ^0*$ matches the empty string and strings made only of zeros, and those numbers are
        // dropped. For example, "" and "000" are dropped, while "0101234" is forwarded.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(incomingNumber);

        if (!matcher.matches()) {
            try {
                Log.e(TAG, "PSTN来电" + incomingNumber);
                JSONObject json = new JSONObject();
                // INCOMING_NUMBER and incomingNumber carry the same value, with model set to
                // "PSTN" so JS can tell the line apart.
                json.put("INCOMING_NUMBER", incomingNumber);
                json.put("model", "PSTN");
                json.put("incomingNumber", incomingNumber);
                json.put("msg", "线路来电。号码：：" + incomingNumber);
                callbackSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackErrorMsg("线路来电失败！" + e.toString());
            }
        }
    }

    /**
     * 4G来电号码
     *
     * @param incomingNumber
     */
    private void wirelessIncomingNumber(String incomingNumber) {
        //非零号码
        String regex = "^0*$";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(incomingNumber);

        // Uses the same all-zero filter as the PSTN handler, so an empty or "0000" wireless number
        // produces no event.
        if (!matcher.matches()) {
            try {
                Log.e(TAG, "Wireless来电" + incomingNumber);
                JSONObject json = new JSONObject();
                // WIRELESS_RING_STATE holds the number itself, with the same value repeated under
                // incomingNumber.
                json.put("WIRELESS_RING_STATE", incomingNumber);
                json.put("model", "WIRELESS");
                json.put("incomingNumber", incomingNumber);
                json.put("msg", "4G来电。号码：：" + incomingNumber);
                callbackSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackErrorMsg("4G来电失败！" + e.toString());
            }
        }
    }


    /**
     * 拨打电话
     *
     * @param jsonStr
     * @param callbackContext
     */
    private void startCall(String jsonStr, CallbackContext callbackContext) {
        // Without a "model" key nothing is dialled and no reply is sent. outgoingNumber defaults
        // to the empty string when absent.
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("model")) {
                final String model = json.optString("model", "PSTN");
                final String outgoingNumber = json.optString("outgoingNumber");

                String rst = HookStateUtil.queryHookState(mApplication);

                // When the handset is not picked up (the hook state is neither "inner" nor
                // "outside"), isHookOff is added to the same JSON and hands-free is switched on
                // first. Its reply on this callbackContext is the only reply startCall sends,
                // because the dial result is not reported.
                if (!"inner".equals(rst) && !"outside".equals(rst)) {
                    json.put("isHookOff", true);
                    handsFreeCall(json.toString(), callbackContext);    //拨打电话前先要免提
                }

                // The dial runs on the pool. A "PSTN" model, in any case, uses the PSTN line, and
                // any other model uses wireless.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if ("PSTN".equalsIgnoreCase(model)) {
                            controller.startCall(outgoingNumber, KeConstance.PSTN, 0);
                        } else {
                            controller.startCall(outgoingNumber, KeConstance.WIRELESS, 0);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cbErrorMsg("拨打电话失败！" + e.toString(), callbackContext);
        }
    }

    /**
     * DTMF(二次拨号)
     */
    private void dtmfCall(String jsonStr, CallbackContext callbackContext) {
        // Follows the same rules as startCall: "model" is required, hands-free is switched on
        // first when the handset is not picked up, and the digits come from "number" (empty when
        // absent).
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("model")) {

                final String model = json.optString("model", "PSTN");
                final String number = json.optString("number");

                String rst = HookStateUtil.queryHookState(mApplication);

                if (!"inner".equals(rst) && !"outside".equals(rst)) {
                    json.put("isHookOff", true);
                    handsFreeCall(json.toString(), callbackContext);    //拨号前先要免提
                }

                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if ("PSTN".equalsIgnoreCase(model)) {
                            // The PSTN path and the wireless path each use their own controller
                            // method to send DTMF digits.
                            controller.sendDtmfNumber(number);
                        } else {
                            controller.sendDtmfNumberForWireless(number);      //无线二次拨号发送DTMF码
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cbErrorMsg("二次拨号失败！" + e.toString(), callbackContext);
        }
    }

    /**
     * 接听来电
     */
    private void anwserCall(final String model, CallbackContext callbackContext) {
        // Runs on the calling thread, unlike most handlers. On PSTN the controller returns 1 for
        // success. The wireless path reports success without checking any result.
        if ("PSTN".equalsIgnoreCase(model)) {
            int result = controller.anwserCall();
            if (1 != result) {
                cbErrorMsg("接听来电失败！", callbackContext);
            } else {
                cbSuccessMsg("接听来电成功！", callbackContext);
            }
        } else {
            controller.acceptComingCall();
            cbSuccessMsg("接听来电成功！", callbackContext);
        }
    }

    /**
     * 挂断电话
     */
    private void hangUp(final String model, final CallbackContext callbackContext) {
        // The PSTN path treats 1 as success. The wireless path calls rejectComingCall and always
        // reports success.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if ("PSTN".equalsIgnoreCase(model)) {
                    int result = controller.hangUp();
                    if (1 != result) {
                        cbErrorMsg("挂断失败!", callbackContext);
                    } else {
                        cbSuccessMsg("挂断成功！", callbackContext);
                    }
                } else {
                    controller.rejectComingCall();
                    cbSuccessMsg("挂断成功！", callbackContext);
                }
            }
        });
    }

    /**
     * 静音
     *
     * @param jsonStr
     * @param callbackContext
     */
    private void muteCall(String jsonStr, CallbackContext callbackContext) {
        // "model" is required, otherwise no reply is sent. Note that the PSTN mute result counts 0
        // as success, the reverse of the 1-means-success rule used by anwserCall, hangUp and
        // handsFreeCall.
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("model")) {
                final String model = json.optString("model", "PSTN");
                // A missing isMute turns mute on. Passing false unmutes, but the reply text still
                // says mute succeeded.
                final boolean isMute = json.optBoolean("isMute", true); // 默认是开启静音

                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if ("PSTN".equalsIgnoreCase(model)) {
                            int result = controller.setPSTNMicMute(isMute);
                            if (result != 0) {
                                cbErrorMsg("静音失败！", callbackContext);
                            } else {
                                cbSuccessMsg("静音成功！", callbackContext);
                            }
                        } else {
                            controller.silentIncallVoice(isMute);
                            cbSuccessMsg("静音成功！", callbackContext);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cbErrorMsg("静音失败！" + e.toString(), callbackContext);
        }
    }

    /**
     * 免提
     *
     * @param jsonStr
     * @param callbackContext
     */
    private void handsFreeCall(String jsonStr, CallbackContext callbackContext) {
        // isHookOff defaults to false. PSTN passes it straight to changeAudioPath and expects 1.
        // Wireless passes the inverse, so isHookOff false calls audioModeSwitch(true).
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("model")) {
                final String model = json.optString("model", "PSTN");
                final boolean isHookOff = json.optBoolean("isHookOff", false); // 是否摘机

                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if ("PSTN".equalsIgnoreCase(model)) {
                            int result = controller.changeAudioPath(KeConstance.AUDIO_PATH_PSTN, isHookOff);
                            if (1 != result) {
                                cbErrorMsg("免提失败！", callbackContext);
                            } else {
                                cbSuccessMsg("免提成功！", callbackContext);
                            }
                        } else {
                            controller.audioModeSwitch(!isHookOff);
                            cbSuccessMsg("免提成功！", callbackContext);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cbErrorMsg("免提失败！" + e.toString(), callbackContext);
        }
    }

    /**
     * PSTN振铃播放停止
     *
     * @param bRing
     * @param callbackContext
     */
    private void playRing(final boolean bRing, CallbackContext callbackContext) {
        // Runs the ring control on the pool and sends no reply on callbackContext.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (bRing) {
                    controller.ringPlay();
                } else {
                    controller.ringStop();
                }
            }
        });
    }

    /**
     * 切换导航栏
     *
     * @param bSwitch
     * @param callbackContext
     */
    private void switchNavigationBar(boolean bSwitch, CallbackContext callbackContext) {
        // 显示或隐藏底部导航条
        Intent show_navigation_bar = new Intent("com.kaer.action.WHETHER_SHOW_NAVIGATION");
        // The navigation bar and the pull-down panel follow bSwitch, while the status bar is
        // always shown. For example, false hides the navigation bar and blocks pull-down but
        // leaves the status bar visible.
        show_navigation_bar.putExtra("show_navigation_bar", bSwitch); //控制是否显示底部导航条
        mActivity.sendBroadcast(show_navigation_bar);

        Intent show_status_bar = new Intent("com.kaer.action.WHETHER_SHOW_STATUSBAR");
        show_status_bar.putExtra("show_status_bar", true); //控制是否显示头部状态栏
        mActivity.sendBroadcast(show_status_bar);

        Intent open_panel_enabled = new Intent("com.kaer.action.OPEN_PANEL_ENABLED");
        open_panel_enabled.putExtra("open_panel_enabled", bSwitch); //控制是否允许、禁止下拉状态栏
        mActivity.sendBroadcast(open_panel_enabled);
    }

    /**
     * 常亮屏幕
     *
     * @param bKeep
     * @param callbackContext
     */
    private void keepScreenOn(final boolean bKeep, CallbackContext callbackContext) {
        // 窗口标志只能在主线程修改
        mActivity.runOnUiThread(new Runnable() {
            // Adds or clears FLAG_KEEP_SCREEN_ON on the activity window. The flag holds only while
            // that window is showing, and no reply is sent.
            @Override
            public void run() {
                if (bKeep) {
                    mActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    mActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * 按键音的播放和停止
     *
     * @param jsonStr
     * @param callbackContext
     */
    private void playTone(String jsonStr, CallbackContext callbackContext) {
        // Unlike the call handlers, this needs no "model" key. A missing "play" key means stop,
        // and duration defaults to -1 and is passed through unchanged. Only a JSON parse error
        // produces a reply.
        try {
            JSONObject json = new JSONObject(jsonStr);
            final boolean play = json.optBoolean("play", false);
            final int duration = json.optInt("duration", -1);

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (play) {
                        controller.playTone(1, duration);
                    } else {
                        controller.stopTone();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            cbErrorMsg("播放按键音失败！" + e.toString(), callbackContext);
        }
    }

    /**
     * 调节音量
     *
     * @param jsonStr
     * @param callbackContext
     */
    private void setVolume(String jsonStr, CallbackContext callbackContext) {
        // volume defaults to 7. On PSTN the controller result counts 0 as success. On wireless the
        // value is capped at the voice-call stream maximum; for example, 9 with a maximum of 5
        // sets 5. Flags 0 show no volume UI.
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("model")) {
                final String model = json.optString("model", "PSTN");
                final int volume = json.optInt("volume", 7);

                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if ("PSTN".equalsIgnoreCase(model)) {
                            int result = controller.setVolume(volume);
                            if (result != 0) {
                                cbErrorMsg("设置音量失败！", callbackContext);
                            } else {
                                cbSuccessMsg("设置音量成功！", callbackContext);
                            }
                        } else {
                            AudioManager mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

                            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, Math.min(volume, maxVolume), 0);
                            cbSuccessMsg("设置音量成功！", callbackContext);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cbErrorMsg("设置音量失败！" + e.toString(), callbackContext);
        }
    }


    /**
     * 获取录音文件
     */
    private void getRecordFiles(CallbackContext callbackContext) {
        // Queries the recording provider's r_recordfiles table and collects the "fname" column of
        // each row in cursor order. An empty cursor still succeeds, with an empty "files" array
        // and the count 0 in msg.
        JSONObject json = new JSONObject();
        Cursor cursor = controller.getRecordFiles("content://cn.cyrelio.common.record.RecordFileProvider/?table=r_recordfiles",
                null, null, null, null);
        if (cursor != null) {
            ArrayList<String> files = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String fileName =
                        cursor.getString(cursor.getColumnIndex("fname"));
                files.add(fileName);
            }
            try {
                json.put("files", new JSONArray(files));
                json.put("msg", files.size() + "条录音文件");
                cbSuccess(json, callbackContext);
            } catch (JSONException e) {
                e.printStackTrace();
                cbErrorMsg("获取录音文件失败!" + e.toString(), callbackContext);
            } finally {
                // Closing in finally releases the cursor whether the JSON reply succeeds or fails.
                cursor.close();
            }
        } else {
            // Only a null cursor from the provider reaches this branch; an empty result is
            // reported as success above.
            cbErrorMsg("没有录音文件!", callbackContext);
        }
    }

}
