/*
 * Shared constants: numeric codes for audio path and line type, broadcast action names for hook,
 * call, line, wireless and PSTN states, and the content URIs of the recording provider.
 */
package cn.cyrelio.jarlib.conf;

public class KeConstance {

    /**
     * The audio-path codes and the line codes both use 0 and 1, so AUDIO_PATH_PSTN equals PSTN and
     * AUDIO_PATH_ANDROID equals WIRELESS, matching lineMode 0 and 1 in startCall.
     */
    public static final int AUDIO_PATH_ANDROID = 0;

    public static final int AUDIO_PATH_PSTN = 1;

    public static final int PSTN = 1;//PSTN

    public static final int WIRELESS = 0;//无线

    public static final String BROADCAST_HOOK_STATE = "pstn_hook_state";

    public static final String BROADCAST_CALL_STATE = "pstn_call_state";

    public static final String BROADCAST_LINE_STATE = "pstn_line_state";

    public static final String BROADCAST_WIRELESS_IDLE_STATE = "cn.cyrelio.wireless.idle";//无线待机状态

    public static final String BROADCAST_WIRELESS_RING_STATE = "com.android.incomingcall.wireless";//无线呼入状态

    public static final String BROADCAST_WIRELESS_ACTIVE_STATE = "com.call.state.active";//无线通话状态

    public static final String BROADCAST_WIRELESS_OUTGONING_STATE = "com.android.outgoingcall.wireless";//无线呼出状态

    public static final String BROADCAST_WIRELESS_OFFHOOK_STATE = "cn.cyrelio.wireless.offhook";//无线摘机状态

    public static final String BROADCAST_PSTN_INCOMING = "cn.cyrelio.pstndial.call.incoming";//PSTN呼入状态

    public static final String BROADCAST_PSTN_INCOMING_NUMBER = "cn.cyrelio.pstndial.call.incomingnumber";//PSTN呼入（来电）客户端号码

    public static final String BROADCAST_PSTN_INCOMING_CANCEL = "cn.cyrelio.pstndial.call.incomingcancel";//PSTN呼入取消状态


    /**
     * Both URIs name the same provider authority and choose the table through the table query
     * parameter.
     */
    public final static String recordFileUriPath="content://cn.cyrelio.common.record.RecordFileProvider/?table=r_recordfiles";
    public final static String recordLogUriPath="content://cn.cyrelio.common.record.RecordFileProvider/?table=r_recordlog";

}
