package cn.cyrelio.callmodule;

import cn.cyrelio.callmodule.IAsyncPutLogsListener;
import cn.cyrelio.callmodule.IKeContactDebugListener;
import cn.cyrelio.callmodule.IRecordCompleteListener;

interface IKeContactServer {
    int getCurrentCallStat();
    int setPSTNMicMute(boolean mute);
    int flash();
    int pstnRFlash();
    int changeAudioPath(int audioPath, boolean isHookOff);
    int sendDtmfNumber(String number);
    void dialNotification(String sipNum);
    int hangUp();
    int anwserCall();
    int setVolume(int volume);
    boolean pstnSetConfig(String sysPbx);
    String pstnGetConfig();
    void rejectComingCall();
    void acceptComingCall();
    void silentIncallVoice(boolean isMute);
    void audioModeSwitch(boolean isHandfree);
    void startCall(String outgoingNumber, int type, int videoType);
    boolean playTone(int code, int time);
    boolean stopTone();
    void ringPlay();
    void ringStop();
    boolean recordSetConfig(String recordInfo);
    String recordGetConfig();
    String getRecordFileList();
    boolean delRecordFileById(String id);
    boolean clearRecordFiles();
    void recordStart(String number, String name, int type, int callCome);
    void recordStop(IRecordCompleteListener listener);
    void addBlockedNumber(String blockedNum);
    void deleteBlockedNumber(String blockedNum);
    String queryBlockedNumberList();
    String queryInterceptTelSmsData();
    void deleteInterceptTelSmsDataById(int id);
    boolean isBlocked(String number);
    void addBlockRecord(String number);
    void sendDtmfNumberForWireless(String number);
    void addPstnMissedCallNotification(String remoteAddress);
    String getServerVersion();
    void openDebug(IKeContactDebugListener listener);
    String getIncomingNumberLocation(String incomingNumber);
    void asyncPutLogs(String tag, String time, IAsyncPutLogsListener listener);
}
