/*
 * Drives the Kaer Cordova plug-in's call actions through the test Host, going by the plug-in's
 * answers and by what the phone object host.phone recorded. Each test first calls init from
 * HostSetUp and keeps the id it returns. It then sends actions with host.exec or device broadcasts
 * with host.broadcast. Callbacks are read per call id, and answers to broadcasts land on init's
 * id. Most tests check the JSON msg of a callback together with the service calls listed in
 * host.phone.received.
 */
package com.dalbenia.ddp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.cyrelio.callmodule.service.KeContactAidlService;

import com.dalbenia.ddp.example.Host;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class KaerCallsTest extends HostSetUp {

    @Test
    public void initAnswersOnItsKeptCallbackAndTheServiceHoldsTheRecordConfig() throws Exception {
        String id = init(true, "{\"autoDelRecord\":true}");

        List<Host.Callback> callbacks = host.callbacksFor(id);
        // With autoDelRecord set, init answers twice on the same id: first the recording message,
        // then the init message.
        assertEquals(2, callbacks.size());
        assertEquals("已开启自动录音", new JSONObject(callbacks.get(0).message).getString("msg"));
        assertEquals("初始化成功", new JSONObject(callbacks.get(1).message).getString("msg"));
        // Both callbacks are kept, which is what lets later broadcast events still reach init's
        // callback.
        assertTrue(callbacks.get(0).keep && callbacks.get(1).keep);
        // The service keeps the config string exactly as it was sent, so autoDelDays 15 was added
        // by the plug-in; the test only gave autoDelRecord.
        JSONObject config = new JSONObject(host.phone.recordGetConfig());
        assertTrue(config.getBoolean("autoDelRecord"));
        assertEquals(15, config.getInt("autoDelDays"));
    }

    @Test
    public void initWithBrokenJsonGivesTheJsonErrorThenStillInitializes() throws Exception {
        String id = init(true, "{autoDelRecord");

        // A config that cannot be parsed gives an ERROR callback carrying the JSONException text
        // first, and init still sends its success message after it.
        List<Host.Callback> callbacks = host.callbacksFor(id);
        assertEquals(ERROR, callbacks.get(0).status);
        assertTrue(callbacks.get(0).message, callbacks.get(0).message.contains("JSONException"));
        assertEquals("初始化成功", new JSONObject(callbacks.get(1).message).getString("msg"));
    }

    @Test
    public void phoneEventsReachInitsCallback() throws Exception {
        String id = init(true, "{}");
        // With an empty config, init sends no record config to the service.
        assertFalse(host.phone.received.toString().contains("recordSetConfig"));

        // Each broadcast action maps to its own key in the answer: here state 2 comes back as
        // CALL_STATE 2.
        assertEquals(2, event(id, "pstn_call_state", "{\"state\":2}").getInt("CALL_STATE"));
        assertEquals(0, event(id, "pstn_hook_state", "{\"state\":0}").getInt("HOOK_STATE"));
        assertEquals(1, event(id, "pstn_hook_state", "{\"state\":1}").getInt("HOOK_STATE"));
        // Hook state 2 produces no callback; only 0 and 1 are passed on.
        assertEquals(null, event(id, "pstn_hook_state", "{\"state\":2}"));
        // A real incoming number on the PSTN line is passed on with model PSTN.
        JSONObject pstn = event(id, "cn.cyrelio.pstndial.call.incomingnumber", "{\"incomingNumber\":\"02150001234\"}");
        assertEquals("02150001234", pstn.getString("INCOMING_NUMBER"));
        assertEquals("PSTN", pstn.getString("model"));
        // "0000" is dropped, and so is the wireless "0" below.
        assertEquals(null, event(id, "cn.cyrelio.pstndial.call.incomingnumber", "{\"incomingNumber\":\"0000\"}"));
        assertEquals("PSTN", event(id, "cn.cyrelio.pstndial.call.incomingcancel", "{}").getString("off"));
        assertEquals("13800001111", event(id, "com.android.incomingcall.wireless",
                "{\"incomingNumber\":\"13800001111\"}").getString("WIRELESS_RING_STATE"));
        assertEquals(null, event(id, "com.android.incomingcall.wireless", "{\"incomingNumber\":\"0\"}"));
        assertEquals("WIRELESS", event(id, "cn.cyrelio.wireless.idle", "{}").getString("off"));
        assertEquals(1, event(id, "cn.cyrelio.pstn.online", "{\"online\":1}").getInt("ONLINE_STATE"));

        // This action with callDialType gets no callback; its fields only show up in the log under
        // the tag kaer.
        assertEquals(null, event(id, "cn.cyrelio.pstndial.call.incoming", "{\"incomingNumber\":\"01012345\",\"callDialType\":2}"));
        String logged = ShadowLog.getLogsForTag("kaer").toString();
        assertTrue(logged, logged.contains("incomingNumber='01012345'") && logged.contains("callDialType=2"));
    }

    /** The device's broadcast; what init's callback got for it, or null for nothing. */
    private JSONObject event(String initId, String action, String extras) throws Exception {
        // Count init's callbacks before the broadcast so that the one it causes can be found at
        // index before.
        int before = host.callbacksFor(initId).size();
        host.broadcast(action, new JSONObject(extras));
        List<Host.Callback> callbacks = host.callbacksFor(initId);
        // A broadcast may add at most one callback, so a second answer fails here instead of being
        // missed.
        assertTrue(action, callbacks.size() <= before + 1);
        return callbacks.size() == before ? null : new JSONObject(callbacks.get(before).message);
    }

    @Test
    public void getStatusGivesTheServicesCallState() throws Exception {
        init(true, "{}");
        // The service reports RINGING (1), and getStatus passes it on as the string "1".
        host.phone.callState = KeContactAidlService.RINGING;

        assertEquals("1", only(host.exec("getStatus", "[]"), OK).getString("msg"));
    }

    @Test
    public void startCallOnHookGoesHandsFreeToo() throws Exception {
        init(true, "{}");

        // The action argument is a JSON string inside a JSON array, hence the double escaping.
        String id = host.exec("startCall", "[\"{\\\"model\\\":\\\"PSTN\\\",\\\"outgoingNumber\\\":\\\"02150001234\\\"}\"]");

        // PSTN dialling while on hook answers with the hands-free message and makes two service
        // calls: changeAudioPath(1, true) and startCall with line type 1.
        assertEquals("免提成功！", only(id, OK).getString("msg"));
        // Both run on Cordova's thread pool, in either order.
        assertEquals(new HashSet<>(Arrays.asList("changeAudioPath(1, true) -> 1", "startCall(02150001234, 1, 0)")),
                new HashSet<>(host.phone.received));
    }

    @Test
    public void startCallOffHookDialsTheWirelessLineAtOnce() throws Exception {
        init(true, "{}");
        // After hook("inner"), a WIRELESS call goes straight to startCall with type 0 and gets no
        // callback at all.
        host.hook("inner");

        String id = host.exec("startCall", "[\"{\\\"model\\\":\\\"WIRELESS\\\",\\\"outgoingNumber\\\":\\\"13800001111\\\"}\"]");

        assertTrue(host.callbacksFor(id).isEmpty());
        assertEquals(Arrays.asList("startCall(13800001111, 0, 0)"), host.phone.received);
    }

    @Test
    public void dtmfCallSendsDigitsOnTheChosenLine() throws Exception {
        init(true, "{}");
        host.hook("outside");

        host.exec("dtmfCall", "[\"{\\\"model\\\":\\\"PSTN\\\",\\\"number\\\":\\\"12\\\"}\"]");
        host.exec("dtmfCall", "[\"{\\\"model\\\":\\\"WIRELESS\\\",\\\"number\\\":\\\"#9\\\"}\"]");

        // PSTN digits go to sendDtmfNumber and WIRELESS digits to sendDtmfNumberForWireless, so
        // dtmf collects both: "12" + "#9" = "12#9".
        assertEquals(Arrays.asList("sendDtmfNumber(12) -> 0", "sendDtmfNumberForWireless(#9)"), host.phone.received);
        assertEquals("12#9", host.phone.dtmf);
    }

    @Test
    public void anwserCallAnswersByLine() throws Exception {
        init(true, "{}");

        // The first PSTN answer moves the call from IDLE to OFFHOOK (the service returns 1,
        // success). The second finds OFFHOOK and returns 0, giving the failure message.
        assertEquals("接听来电成功！", only(host.exec("anwserCall", "[\"PSTN\"]"), OK).getString("msg"));
        assertEquals("接听来电失败！", only(host.exec("anwserCall", "[\"PSTN\"]"), ERROR).getString("msg"));
        assertEquals("接听来电成功！", only(host.exec("anwserCall", "[\"WIRELESS\"]"), OK).getString("msg"));
        // WIRELESS goes to acceptComingCall, which is the third recorded call.
        assertEquals("acceptComingCall()", host.phone.received.get(2));
    }

    @Test
    public void hangUpHangsUpByLine() throws Exception {
        init(true, "{}");
        // OFFHOOK is set first, so the first hangUp returns 1 and leaves the line IDLE. The second
        // then returns 0, which gives the failure message.
        host.phone.callState = KeContactAidlService.OFFHOOK;

        assertEquals("挂断成功！", only(host.exec("hangUp", "[\"PSTN\"]"), OK).getString("msg"));
        assertEquals("挂断失败!", only(host.exec("hangUp", "[\"PSTN\"]"), ERROR).getString("msg"));
        assertEquals("挂断成功！", only(host.exec("hangUp", "[\"WIRELESS\"]"), OK).getString("msg"));
        // WIRELESS uses rejectComingCall, which returns nothing, and the plug-in reports success.
        assertEquals("rejectComingCall()", host.phone.received.get(2));
    }

    @Test
    public void muteCallMutesByLine() throws Exception {
        init(true, "{}");

        assertEquals("静音成功！", only(host.exec("muteCall", "[\"{\\\"model\\\":\\\"PSTN\\\"}\"]"), OK).getString("msg"));
        assertEquals("静音成功！", only(host.exec("muteCall",
                "[\"{\\\"model\\\":\\\"WIRELESS\\\",\\\"isMute\\\":false}\"]"), OK).getString("msg"));
        // Without isMute the PSTN line is muted (true); WIRELESS passes isMute false through to
        // silentIncallVoice.
        assertEquals(Arrays.asList("setPSTNMicMute(true) -> 0", "silentIncallVoice(false)"), host.phone.received);
    }

    @Test
    public void handsFreeCallSwitchesAudioByLine() throws Exception {
        init(true, "{}");

        assertEquals("免提成功！", only(host.exec("handsFreeCall", "[\"{\\\"model\\\":\\\"PSTN\\\"}\"]"), OK).getString("msg"));
        assertEquals("免提成功！", only(host.exec("handsFreeCall",
                "[\"{\\\"model\\\":\\\"WIRELESS\\\",\\\"isHookOff\\\":true}\"]"), OK).getString("msg"));
        // PSTN without isHookOff calls changeAudioPath(1, false), while WIRELESS with isHookOff
        // true ends in audioModeSwitch(false).
        assertEquals(Arrays.asList("changeAudioPath(1, false) -> 1", "audioModeSwitch(false)"), host.phone.received);
    }

    @Test
    public void callControlWithoutThePhoneServiceEndsInItsError() throws Exception {
        init(false, "{}");

        // With init(false, ...), hangUp ends in the same failure message as a refused hang-up.
        assertEquals("挂断失败!", only(host.exec("hangUp", "[\"PSTN\"]"), ERROR).getString("msg"));
    }

    @Test
    public void anActionKaerDoesNotKnowIsInvalid() throws Exception {
        init(true, "{}");

        // "dial" is not one of the plug-in's actions, so the callback status is the ordinal of
        // INVALID_ACTION.
        String id = host.exec("dial", "[]");

        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.callbacksFor(id).get(0).status);
    }
}
