package cn.cyrelio.jarlib.base;

import cn.cyrelio.callmodule.IRecordCompleteListener;

/**
 * Contract for the phone control layer, covering blocked numbers, call recording, intercept
 * records, PSTN and wireless calls, and audio. Call it only through the class that implements it.
 */
public interface IContactController {

    /********************AndroidSystemMode start********************/
    /** 屏蔽电话能力 */
    boolean isBlocked(String number);
    /** 增加屏蔽号码 */
    void addBlockedNumber(String number);
    /** 删除屏蔽号码 */
    void deleteBlockedNumber(String number);
    /**
     * 获取拦截号码列表
     * @return 电话号码列表 使用;隔开
     */
    String queryBlockedNumberList();
    /********************AndroidSystemMode end********************/
    /********************RecordMode start********************/
    /**
     * 录音参数设置
     */
    boolean recordSetConfig(String recordConfig);

    /**
     * 录音参数获取
     */
    String recordGetConfig();
    /**
     * 开始录音
     *
     * @param startTime 录音起始时间 格式 yyyy-MM-dd HH:mm:ss
     * @param telNo 录音的电话号码
     * @param callState 电话状态 0:表示电话接入 1：表示电话播出
     * @param cameraId  摄像头id
     */
    void recordStart(String startTime,String telNo,int callState,int cameraId);
    /**
     * 停止录音
     */
    void recordStop(IRecordCompleteListener mRecordCompleteListener);
    /**
     * 获取录音文件
     */
    String getRecordFileList();
    /**
     * 根据ID删除录音文件
     */
    boolean delRecordFileById(String id);

    /**
     * 清空录音文件
     */
    boolean clearRecordFiles();
    /********************RecordMode end********************/

    /********************InterceptTelSmsMode start********************/
    /**
     * 添加拦截电话短信数据
     * @param strNumber 拦截电话短信号码
     */
    void addBlockRecord(String strNumber);

    /**
     * 查询拦截电话短信数据
     * @return strJson
     */
    String queryInterceptTelSmsData();

    /**
     * 删除拦截电话短信数据
     */
    void deleteInterceptTelSmsDataById(int n_id);

    /** 获取服务器版本号 */
    String getServerVersion();
    /********************InterceptTelSmsMode end********************/
    //region	==================Call发起===================

    /**
     * 发起拨号
     * @param number 电话号码
     * @param switchCode 0：表示wire方式上电发起拨号操作  1：表示无线方式上电发起拨号操作
     * @param lineMode 0：android原生call、sip、asr相关。 1：PSTN相关。
     * */
    void startCall(String number, int switchCode, int lineMode);

    /**
     * flash功能，用于实现三线通操作
     * */
    int flash();

    /**
     * PSTN flash功能
     * */
    int pstnRFlash();

    /**
     * 设置PSTN的麦克风状态
     * @param flag true 静音  false  非静音
     */
    int setPSTNMicMute(boolean flag);
    /**
     * 挂断电话
     * */
    int hangUp();

    /**
     * 接听电话
     * */
    int anwserCall();

    /**
     * 获取当前电话状态
     * */
    int getCurrentCallStat();

    /**
     * 发送DTMF号码
     * @param dtmfNumber 发送的号码
     * */
    int sendDtmfNumber(final String dtmfNumber);
    //endregion 拨号，接听，三线通等功能


    /**
     * 设置音量
     */
    int setVolume(int volume);

    /**
     * 切换音频通道
     */
    int changeAudioPath(int audioPath, boolean isHookOff);

    /**
     * 播放提示音
     */
    boolean playTone(int type, int seconds);

    /**
     * 停止提示音
     */
    boolean stopTone();

    /**
     * Starts the ring sound. Pair it with ringStop so the ringing does not keep going.
     */
    void ringPlay();

    void ringStop();

    /**
     * Turns an audio mode on when enable is true and off when it is false. What that mode is
     * depends on the implementation.
     */
    void audioModeSwitch(boolean enable);

    /**
     * Posts a notification for an outgoing dial to the given number.
     */
    void dialNotification(String number);

    /**
     * 添加PSTN未接来电通知
     */
    void addPstnMissedCallNotification(String number);

    /**
     * 获取PSTN配置
     */
    String pstnGetConfig();

    /**
     * 设置PSTN配置
     */
    boolean pstnSetConfig(String sysPbx);

    /**
     *  Answer incoming call.
     */
    void acceptComingCall();

    /**
     *  Reject incoming call.
     */
    void rejectComingCall();

    /**
     * Mutes the in-call voice when enable is true.
     */
    void silentIncallVoice(boolean enable);




    /**
     * Sends DTMF digits on the wireless line. Use sendDtmfNumber for the other line.
     */
    void sendDtmfNumberForWireless(String number);
}
