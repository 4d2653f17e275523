/*
 * Gives the app one shared facade over the remote IKeContactServer for PSTN calling. It covers
 * call state, dialing, answering and hanging up, audio routing and volume, tones and ringing,
 * recording, blocked numbers, intercept data, debug callbacks and log upload. Most public methods
 * pass their arguments to the same-named server method through getAidlServ. getAidlServ caches the
 * proxy that PSTNPhoneAidl returns for the Application held by KeAppInit. In these forwarding
 * methods a RemoteException drops the cached proxy and a NullPointerException is absorbed. The
 * result then falls back to an error code, false or null. getRecordFiles instead queries a content
 * provider directly.
 */
package cn.cyrelio.jarlib;

import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import cn.cyrelio.callmodule.IAsyncPutLogsListener;
import cn.cyrelio.callmodule.IKeContactDebugListener;
import cn.cyrelio.callmodule.IKeContactServer;
import cn.cyrelio.callmodule.IRecordCompleteListener;
import cn.cyrelio.jarlib.base.IContactController;
import cn.cyrelio.jarlib.connector.PSTNPhoneAidl;
import cn.cyrelio.jarlib.listener.DebugInfoListener;

public class KeContactController  implements IContactController {

    /**
     * Cached server proxy shared by every forwarding method; null means not yet fetched, or
     * dropped after a RemoteException or release, and getAidlServ fetches it again on next use.
     */
    private IKeContactServer iKeSipServer;
    private static KeContactController instance;


    /**
     * Lazily creates the single controller with double-checked locking; the controller holds no
     * connection until its first forwarding call.
     */
    public static KeContactController getInstance() {
        if (instance == null) {
            synchronized (KeContactController.class) {
                if (instance == null) {
                    instance = new KeContactController();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the cached proxy, or asks PSTNPhoneAidl for one when the cache is empty. A null
     * answer is not cached, so the caller's method call on it throws the NullPointerException the
     * handlers expect, and the next call tries again.
     */
    private IKeContactServer getAidlServ() {
        if (iKeSipServer == null) {
            // Relies on KeAppInit having been installed with an Application; otherwise getInit
            // returns null and that null is passed on to PSTNPhoneAidl.
            iKeSipServer = PSTNPhoneAidl.getInstance(KeAppInit.getInstance().getInit()).getPSTNAidlInterface();
        }
        return iKeSipServer;
    }

    /**
     * Int-returning methods share this shape: the server's value on success, -1001 after a
     * RemoteException, and -1002 after a NullPointerException. For example, if getAidlServ returns
     * null, the call on it throws and the method returns -1002.
     */
    @Override
    public int getCurrentCallStat() {
        int stat;

        try {
            stat = getAidlServ().getCurrentCallStat();
        } catch (RemoteException e) {
            e.printStackTrace();
            // Dropping the proxy makes getAidlServ fetch a fresh one next time instead of reusing
            // a failed connection.
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            // Unlike the RemoteException branch, this leaves the cache as it is and prints
            // nothing.
            stat = -1002;
        }

        return stat;
    }


    @Override
    public int setPSTNMicMute(boolean mute) {
        int stat;
        try {
            stat = getAidlServ().setPSTNMicMute(mute);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            stat = -1002;
        }

        return stat;
    }

    @Override
    public int flash() {
        int stat;
        try {
            stat = getAidlServ().flash();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            stat = -1002;
        }

        return stat;
    }

    @Override
    public int pstnRFlash() {
        int stat;
        try {
            stat = getAidlServ().pstnRFlash();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            stat = -1002;
        }

        return stat;
    }

    @Override
    public int changeAudioPath(int audioPath, boolean isHookOff) {
        int stat;
        try {
            stat = getAidlServ().changeAudioPath(audioPath, isHookOff);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            stat = -1002;
        }

        return stat;
    }

    @Override
    public int sendDtmfNumber(String number) {
        int stat;
        try {
            stat = getAidlServ().sendDtmfNumber(number);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            stat = -1002;
        }

        return stat;
    }

    @Override
    public void dialNotification(String sipNum) {
        try {
            getAidlServ().dialNotification(sipNum);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }


    @Override
    public int hangUp() {
        int stat;
        try {
            stat = getAidlServ().hangUp();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            stat = -1002;
        }

        return stat;
    }

    @Override
    public int anwserCall() {
        int stat;

        try {
            stat = getAidlServ().anwserCall();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            stat = -1002;
        }

        return stat;
    }

    @Override
    public int setVolume(int volume) {
        int stat;

        try {
            stat = getAidlServ().setVolume(volume);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
            stat = -1001;
        }catch (NullPointerException e){
            stat = -1002;
        }

        return stat;
    }


    /**
     * 设置Pstn配置
     */
    @Override
    public boolean pstnSetConfig(String sysPbx){
        boolean res = false;

        try {
            res = getAidlServ().pstnSetConfig(sysPbx);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
        }

        return res;
    }

    @Override
    public String pstnGetConfig() {
        String sysPbx = null;
        try {
            sysPbx = getAidlServ().pstnGetConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
        }

        return sysPbx;
    }

    @Override
    public void rejectComingCall() {
        try {
            getAidlServ().rejectComingCall();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void acceptComingCall() {
        try {
            getAidlServ().acceptComingCall();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void silentIncallVoice(boolean isMute) {
        try {
            getAidlServ().silentIncallVoice(isMute);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void audioModeSwitch(boolean isHandfree) {
        try {
            getAidlServ().audioModeSwitch(isHandfree);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void startCall(String outgoingNumber, int type, int videoType) {
        try {
            getAidlServ().startCall(outgoingNumber, type, videoType);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean playTone(int code, int time) {
        boolean flag = false;

        try {
            flag = getAidlServ().playTone(code, time);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
        }

        return flag;
    }

    @Override
    public boolean stopTone() {
        boolean flag = false;


        try {
            flag = getAidlServ().stopTone();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
        }

        return flag;
    }


    @Override
    public void ringPlay() {
        try {
            getAidlServ().ringPlay();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void ringStop() {
        try {
            getAidlServ().ringStop();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean recordSetConfig(String recordInfo) {
        boolean flag = false;


        try {
            flag = getAidlServ().recordSetConfig(recordInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
        }

        return flag;
    }

    @Override
    public String recordGetConfig() {
        String recordInfo = null;


        try {
            recordInfo = getAidlServ().recordGetConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
        }

        return recordInfo;
    }

    @Override
    public String getRecordFileList() {
        String recordInfo = null;
        try {
            recordInfo = getAidlServ().getRecordFileList();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
        }
        return recordInfo;
    }



    /**
     * 根据参数查询录音文件信息
     *
     * @param uri           录音文件的 URI
     * @param projection    返回的字段名称
     * @param selection     查询条件
     * @param selectionArgs 查询参数
     * @param sortOrder     排序方式
     * @return 录音文件数据
     */
    public Cursor getRecordFiles(String uri,
                                 String[] projection,
                                 String selection,
                                 String[] selectionArgs,
                                 String sortOrder){
        return KeAppInit.getInstance().getInit().getContentResolver().query(Uri.parse(uri),projection,selection,selectionArgs,sortOrder);
    }

    /**
     * 删除id对应的录音文件
     */
    @Override
    public boolean delRecordFileById(String id) {
        boolean res = false;
        try {
            res = getAidlServ().delRecordFileById(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        } catch (NullPointerException e) {
        }
        return res;
    }

    /**
     * 清空录音文件
     */
    @Override
    public boolean clearRecordFiles() {
        boolean res = false;
        try {
            res = getAidlServ().clearRecordFiles();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        } catch (NullPointerException e) {
        }
        return res;
    }

    @Override
    public void recordStart(String number, String name, int type, int callCome) {
        try {
            getAidlServ().recordStart(number,name,type,callCome);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void recordStop(IRecordCompleteListener listener) {
        try {
            getAidlServ().recordStop(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void addBlockedNumber(String blockedNum) {
        try {
            getAidlServ().addBlockedNumber(blockedNum);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void deleteBlockedNumber(String blockedNum) {
        try {
            getAidlServ().deleteBlockedNumber(blockedNum);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public String queryBlockedNumberList() {
        String blockedNumbers = null;
        try {
            blockedNumbers = getAidlServ().queryBlockedNumberList();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
        }
        return blockedNumbers;
    }

    @Override
    public String queryInterceptTelSmsData() {
        String interceptTelSmsData= null;
        try {
            interceptTelSmsData=getAidlServ().queryInterceptTelSmsData();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer=null;
        }catch (NullPointerException e){

        }
        return interceptTelSmsData;
    }

    @Override
    public void deleteInterceptTelSmsDataById(int id) {
        try {
            getAidlServ().deleteInterceptTelSmsDataById(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer=null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isBlocked(String number) {
        boolean isOk = false;
        try {
            isOk = getAidlServ().isBlocked(number);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer=null;
        }catch (NullPointerException e){
        }
        return isOk;
    }

    @Override
    public void addBlockRecord(String number) {
        try {
            getAidlServ().addBlockRecord(number);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void sendDtmfNumberForWireless(String number) {
        try {
            getAidlServ().sendDtmfNumberForWireless(number);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void addPstnMissedCallNotification(String remoteAddress) {
        try {
            getAidlServ().addPstnMissedCallNotification(remoteAddress);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public String getServerVersion() {
        String serverVersion = null;
        try {
            serverVersion = getAidlServ().getServerVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        } catch (NullPointerException e) {
        }
        return serverVersion;
    }

    /**
     * 打开调试模式
     *
     * @param infoListener
     */
    public void openDebugListener(final DebugInfoListener infoListener) {
        try {
            getAidlServ().openDebug(new IKeContactDebugListener.Stub() {
                @Override
                public void onComplete(String result1, String result2, String result3) throws RemoteException {
                    if (infoListener != null) {
                        infoListener.onInfo(result1, result2, result3);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not annotated as an interface override; it forwards like the others and returns null on any
     * caught failure.
     */
    public String getIncomingNumberLocation(String incomingNumber) {
        String result = null;
        try {
            result = getAidlServ().getIncomingNumberLocation(incomingNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        } catch (NullPointerException e) {
        }

        return result;
    }

    /**
     * Uploads logs without a completion listener by passing null to the three-argument form.
     */
    public void asyncPutLogs(String tag, String time) {
        asyncPutLogs(tag, time, null);
    }

    /**
     * listener may be null, as the two-argument overload passes it, and is forwarded unchanged to
     * the server.
     */
    public void asyncPutLogs(String tag, String time, IAsyncPutLogsListener listener) {
        try {
            getAidlServ().asyncPutLogs(tag, time, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            iKeSipServer = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * 释放服务
     */
    public void release(){
        iKeSipServer = null;
    }
}
