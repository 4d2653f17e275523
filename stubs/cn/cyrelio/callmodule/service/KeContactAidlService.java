/*
 * Stand-in for the phone: the desk phone's own service (package cn.cyrelio.kecontacts), which the
 * library binds to over AIDL. There is no phone here, so this keeps the line's state in memory,
 * answers from what it was given and holds, and prints each call it receives with its answer.
 */
package cn.cyrelio.callmodule.service;

import android.os.RemoteException;

import cn.cyrelio.callmodule.IAsyncPutLogsListener;
import cn.cyrelio.callmodule.IKeContactDebugListener;
import cn.cyrelio.callmodule.IKeContactServer;
import cn.cyrelio.callmodule.IRecordCompleteListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeContactAidlService extends IKeContactServer.Stub {

    /** Call states, as getCurrentCallStat reports them. */
    public static final int IDLE = 0;
    public static final int RINGING = 1;
    public static final int OFFHOOK = 2;

    /** Every call received, as "method(args) -> answer". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public int callState = IDLE;
    public String number;
    public int line;
    public String dtmf = "";
    public boolean micMute;
    public boolean voiceSilent;
    public int volume;
    public int audioPath;
    public boolean handsFree;
    public boolean tonePlaying;
    public boolean ringing;
    public int flashes;
    public final List<String> notifications = new ArrayList<>();
    public final List<String> logs = new ArrayList<>();
    private String pstnConfig;
    private String recordConfig;
    private final Set<String> blocked = new LinkedHashSet<>();
    private final List<JSONObject> intercepts = new ArrayList<>();
    private final List<JSONObject> recordings = new ArrayList<>();
    private JSONObject recording;
    private int nextId = 1;
    private IKeContactDebugListener debugListener;
    private final Map<String, String> areas = new LinkedHashMap<>();

    public KeContactAidlService() {
        areas.put("010", "北京");
        areas.put("021", "上海");
        areas.put("020", "广东广州");
        areas.put("0755", "广东深圳");
        areas.put("028", "四川成都");
    }

    private synchronized <T> T answer(T result, String method, Object... args) {
        log(method, args, true, String.valueOf(result));
        return result;
    }

    private synchronized void done(String method, Object... args) {
        log(method, args, false, null);
    }

    /** Keeps and prints the call, and reports it to the debug listener when one is open. */
    private void log(String method, Object[] args, boolean answers, String result) {
        String call = method + "(" + Arrays.toString(args).replaceAll("^\\[|\\]$", "") + ")"
                + (answers ? " -> " + result : "");
        received.add(call);
        System.out.println("phone: " + call);
        if (debugListener != null) {
            try {
                debugListener.onComplete(method, Arrays.toString(args), result);
            } catch (RemoteException e) {
                debugListener = null;
            }
        }
    }

    /** Recordings that are finished, as rows: _id, fname, path, number. */
    public synchronized List<JSONObject> recordings() {
        return new ArrayList<>(recordings);
    }

    private static JSONObject row(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    @Override
    public synchronized int getCurrentCallStat() {
        return answer(callState, "getCurrentCallStat");
    }

    @Override
    public synchronized int setPSTNMicMute(boolean mute) {
        micMute = mute;
        return answer(0, "setPSTNMicMute", mute);
    }

    /** A flash on the line: only during a call. */
    private int flashLine(String method) {
        if (callState != OFFHOOK) {
            return answer(-1, method);
        }
        flashes++;
        return answer(0, method);
    }

    @Override
    public synchronized int flash() {
        return flashLine("flash");
    }

    @Override
    public synchronized int pstnRFlash() {
        return flashLine("pstnRFlash");
    }

    @Override
    public synchronized int changeAudioPath(int path, boolean isHookOff) {
        if (path != 0 && path != 1) {
            return answer(0, "changeAudioPath", path, isHookOff);
        }
        audioPath = path;
        handsFree = isHookOff;
        return answer(1, "changeAudioPath", path, isHookOff);
    }

    @Override
    public synchronized int sendDtmfNumber(String digits) {
        dtmf += digits;
        return answer(0, "sendDtmfNumber", digits);
    }

    @Override
    public synchronized void dialNotification(String sipNum) {
        notifications.add("dial " + sipNum);
        done("dialNotification", sipNum);
    }

    @Override
    public synchronized int hangUp() {
        if (callState == IDLE) {
            return answer(0, "hangUp");
        }
        callState = IDLE;
        return answer(1, "hangUp");
    }

    @Override
    public synchronized int anwserCall() {
        if (callState == OFFHOOK) {
            return answer(0, "anwserCall");
        }
        callState = OFFHOOK;
        return answer(1, "anwserCall");
    }

    @Override
    public synchronized int setVolume(int level) {
        if (level < 0 || level > 15) {
            return answer(-1, "setVolume", level);
        }
        volume = level;
        return answer(0, "setVolume", level);
    }

    @Override
    public synchronized boolean pstnSetConfig(String sysPbx) {
        pstnConfig = sysPbx;
        return answer(true, "pstnSetConfig", sysPbx);
    }

    @Override
    public synchronized String pstnGetConfig() {
        return answer(pstnConfig, "pstnGetConfig");
    }

    @Override
    public synchronized void rejectComingCall() {
        callState = IDLE;
        done("rejectComingCall");
    }

    @Override
    public synchronized void acceptComingCall() {
        callState = OFFHOOK;
        done("acceptComingCall");
    }

    @Override
    public synchronized void silentIncallVoice(boolean isMute) {
        voiceSilent = isMute;
        done("silentIncallVoice", isMute);
    }

    @Override
    public synchronized void audioModeSwitch(boolean isHandfree) {
        handsFree = isHandfree;
        done("audioModeSwitch", isHandfree);
    }

    @Override
    public synchronized void startCall(String outgoingNumber, int type, int videoType) {
        number = outgoingNumber;
        line = type;
        callState = OFFHOOK;
        done("startCall", outgoingNumber, type, videoType);
    }

    @Override
    public synchronized boolean playTone(int code, int time) {
        tonePlaying = true;
        return answer(true, "playTone", code, time);
    }

    @Override
    public synchronized boolean stopTone() {
        boolean was = tonePlaying;
        tonePlaying = false;
        return answer(was, "stopTone");
    }

    @Override
    public synchronized void ringPlay() {
        ringing = true;
        done("ringPlay");
    }

    @Override
    public synchronized void ringStop() {
        ringing = false;
        done("ringStop");
    }

    @Override
    public synchronized boolean recordSetConfig(String recordInfo) {
        recordConfig = recordInfo;
        return answer(true, "recordSetConfig", recordInfo);
    }

    @Override
    public synchronized String recordGetConfig() {
        return answer(recordConfig, "recordGetConfig");
    }

    @Override
    public synchronized String getRecordFileList() {
        return answer(new JSONArray(recordings).toString(), "getRecordFileList");
    }

    @Override
    public synchronized boolean delRecordFileById(String id) {
        for (JSONObject file : recordings) {
            if (file.optString("_id").equals(id)) {
                return answer(recordings.remove(file), "delRecordFileById", id);
            }
        }
        return answer(false, "delRecordFileById", id);
    }

    @Override
    public synchronized boolean clearRecordFiles() {
        recordings.clear();
        return answer(true, "clearRecordFiles");
    }

    @Override
    public synchronized void recordStart(String telNo, String name, int type, int callCome) {
        int id = nextId++;
        String fileName = telNo + "_" + id + ".amr";
        recording = row("_id", id, "fname", fileName, "path", "/sdcard/record/" + fileName, "number", telNo);
        done("recordStart", telNo, name, type, callCome);
    }

    @Override
    public synchronized void recordStop(IRecordCompleteListener listener) throws RemoteException {
        JSONObject done = recording;
        recording = null;
        if (done != null) {
            recordings.add(done);
            if (listener != null) {
                listener.onComplete(done.optString("path"), done.optString("fname"));
            }
        }
        done("recordStop", done == null ? "nothing recording" : done.optString("fname"));
    }

    @Override
    public synchronized void addBlockedNumber(String blockedNum) {
        blocked.add(blockedNum);
        done("addBlockedNumber", blockedNum);
    }

    @Override
    public synchronized void deleteBlockedNumber(String blockedNum) {
        blocked.remove(blockedNum);
        done("deleteBlockedNumber", blockedNum);
    }

    @Override
    public synchronized String queryBlockedNumberList() {
        return answer(String.join(";", blocked), "queryBlockedNumberList");
    }

    @Override
    public synchronized String queryInterceptTelSmsData() {
        return answer(new JSONArray(intercepts).toString(), "queryInterceptTelSmsData");
    }

    @Override
    public synchronized void deleteInterceptTelSmsDataById(int id) {
        intercepts.removeIf(record -> record.optInt("id") == id);
        done("deleteInterceptTelSmsDataById", id);
    }

    @Override
    public synchronized boolean isBlocked(String telNo) {
        return answer(blocked.contains(telNo), "isBlocked", telNo);
    }

    @Override
    public synchronized void addBlockRecord(String telNo) {
        intercepts.add(row("id", nextId++, "number", telNo, "time", System.currentTimeMillis()));
        done("addBlockRecord", telNo);
    }

    @Override
    public synchronized void sendDtmfNumberForWireless(String digits) {
        dtmf += digits;
        done("sendDtmfNumberForWireless", digits);
    }

    @Override
    public synchronized void addPstnMissedCallNotification(String remoteAddress) {
        notifications.add("missed " + remoteAddress);
        done("addPstnMissedCallNotification", remoteAddress);
    }

    @Override
    public synchronized String getServerVersion() {
        return answer("stand-in 1.0", "getServerVersion");
    }

    @Override
    public synchronized void openDebug(IKeContactDebugListener listener) {
        done("openDebug");
        debugListener = listener;
    }

    @Override
    public synchronized String getIncomingNumberLocation(String incomingNumber) {
        for (Map.Entry<String, String> area : areas.entrySet()) {
            if (incomingNumber != null && incomingNumber.startsWith(area.getKey())) {
                return answer(area.getValue(), "getIncomingNumberLocation", incomingNumber);
            }
        }
        return answer((String) null, "getIncomingNumberLocation", incomingNumber);
    }

    @Override
    public synchronized void asyncPutLogs(String tag, String time, IAsyncPutLogsListener listener) throws RemoteException {
        logs.add(tag + " " + time);
        done("asyncPutLogs", tag, time);
        if (listener != null) {
            listener.onComplete();
        }
    }
}
