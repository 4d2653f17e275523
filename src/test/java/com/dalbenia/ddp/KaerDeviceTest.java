/*
 * Checks the Kaer plug-in's device actions through the test Host. Each test calls init first, then
 * one action via host.exec. Some effects are read from the phone object host.phone. Others are
 * read from the Host itself: the broadcasts it caught, the window flag, the voice call volume, and
 * the activity started on the Robolectric application.
 */
package com.dalbenia.ddp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import cn.cyrelio.jarlib.KeContactController;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class KaerDeviceTest extends HostSetUp {

    @Test
    public void playRingStartsAndStopsTheRing() throws Exception {
        init(true, "{}");

        host.exec("playRing", "[true]");
        assertTrue(host.phone.ringing);
        host.exec("playRing", "[false]");
        assertFalse(host.phone.ringing);
    }

    @Test
    public void playToneStartsOrStopsTheTone() throws Exception {
        init(true, "{}");

        host.exec("playTone", "[\"{\\\"play\\\":true}\"]");
        host.exec("playTone", "[\"{\\\"play\\\":false}\"]");

        // playTone with play true calls playTone(1, -1). stopTone then reports true because a tone
        // was playing.
        assertEquals(Arrays.asList("playTone(1, -1) -> true", "stopTone() -> true"), host.phone.received);
    }

    @Test
    public void setVolumeSetsTheLinesVolume() throws Exception {
        init(true, "{}");

        assertEquals("设置音量成功！", only(host.exec("setVolume",
                "[\"{\\\"model\\\":\\\"PSTN\\\",\\\"volume\\\":5}\"]"), OK).getString("msg"));
        // 5 lies within the 0 to 15 range the service accepts.
        assertEquals(5, host.phone.volume);
        // 99 is outside that range, so the service returns -1 and the plug-in answers with the
        // failure message.
        assertEquals("设置音量失败！", only(host.exec("setVolume",
                "[\"{\\\"model\\\":\\\"PSTN\\\",\\\"volume\\\":99}\"]"), ERROR).getString("msg"));

        assertEquals("设置音量成功！", only(host.exec("setVolume",
                "[\"{\\\"model\\\":\\\"WIRELESS\\\",\\\"volume\\\":1}\"]"), OK).getString("msg"));
        // The WIRELESS volume does not go to the phone service; it is read back through
        // host.voiceCallVolume.
        assertEquals(1, host.voiceCallVolume());
    }

    @Test
    public void switchNavigationBarTellsTheSystemBars() throws Exception {
        init(true, "{}");
        // Drains the broadcasts sent so far, so the next call returns only those caused by the
        // action.
        host.newBroadcasts();

        host.exec("switchNavigationBar", "[false]");

        assertBars(false, host.newBroadcasts());
    }

    @Test
    public void exitShowsTheSystemBarsAgain() throws Exception {
        init(true, "{}");
        host.newBroadcasts();

        host.exec("exit", "[]");

        assertBars(true, host.newBroadcasts());
    }

    private static void assertBars(boolean shown, List<Intent> sent) {
        // Exactly three broadcasts, in this order. The navigation bar and panel flags follow
        // shown, while the status bar extra is true in both tests.
        assertEquals(3, sent.size());
        assertEquals("com.kaer.action.WHETHER_SHOW_NAVIGATION", sent.get(0).getAction());
        // The default !shown makes a missing extra fail the check instead of passing.
        assertEquals(shown, sent.get(0).getBooleanExtra("show_navigation_bar", !shown));
        assertEquals("com.kaer.action.WHETHER_SHOW_STATUSBAR", sent.get(1).getAction());
        assertTrue(sent.get(1).getBooleanExtra("show_status_bar", false));
        assertEquals("com.kaer.action.OPEN_PANEL_ENABLED", sent.get(2).getAction());
        assertEquals(shown, sent.get(2).getBooleanExtra("open_panel_enabled", !shown));
    }

    @Test
    public void keepScreenOnSetsTheWindowFlagFromTheBridgeThread() throws Exception {
        init(true, "{}");

        String id = host.exec("keepScreenOn", "[true]");
        // The flag is already set when exec returns, and the action sends no callback.
        assertTrue(host.keepScreenOn());
        assertTrue(host.callbacksFor(id).isEmpty());
        host.exec("keepScreenOn", "[false]");
        assertFalse(host.keepScreenOn());
    }

    @Test
    public void setInternetOpensTheWirelessSettings() throws Exception {
        init(true, "{}");

        host.exec("setInternet", "[]");

        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(host.application).getNextStartedActivity().getAction());
    }

    @Test
    public void getRecordFilesListsTheRecordingsAsAJsonArray() throws Exception {
        init(true, "{}");
        // One finished recording, with service id 1, so its file name is number + "_1.amr".
        KeContactController.getInstance().recordStart("02150001234", "front desk", 1, 0);
        KeContactController.getInstance().recordStop(null);

        JSONObject answer = only(host.exec("getRecordFiles", "[]"), OK);

        assertEquals("02150001234_1.amr", answer.getJSONArray("files").getString(0));
        assertEquals("1条录音文件", answer.getString("msg"));
    }

    @Test
    public void getRecordFilesWithoutTheProviderIsAnError() throws Exception {
        // With init(false, ...) the recordings cannot be listed, and the answer is the "no
        // recording files" error.
        init(false, "{}");

        assertEquals("没有录音文件!", only(host.exec("getRecordFiles", "[]"), ERROR).getString("msg"));
    }
}
