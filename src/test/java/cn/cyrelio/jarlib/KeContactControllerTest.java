/*
 * Tests the library as its callers use it, through KeContactController. Each test builds a Host
 * whose phone service is either bound or declared unbindable, runs KeAppInit's install, adds a
 * connect listener, and then checks the controller's return values along with what the
 * KeContactAidlService object recorded. HostSetUp clears the singletons first, so each test's
 * getInstance calls create fresh ones. connection() fires disconnects and reconnects on the
 * binding that the library made.
 */
package cn.cyrelio.jarlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;

import cn.cyrelio.callmodule.IAsyncPutLogsListener;
import cn.cyrelio.callmodule.IKeContactServer;
import cn.cyrelio.callmodule.IRecordCompleteListener;
import cn.cyrelio.callmodule.service.KeContactAidlService;
import cn.cyrelio.jarlib.bean.AutoCallConfigBean;
import cn.cyrelio.jarlib.bean.RecordConfigBean;
import cn.cyrelio.jarlib.conf.KeConstance;
import cn.cyrelio.jarlib.connector.PSTNPhoneAidl;
import cn.cyrelio.jarlib.utils.JsonUtil;

import com.dalbenia.ddp.HostSetUp;
import com.dalbenia.ddp.example.Host;

import org.json.JSONArray;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library as its callers use it: install, then the controller. */
public class KeContactControllerTest extends HostSetUp {

    /**
     * Collects connect events, listener results and debug reports in the order they arrive;
     * several tests compare the whole list, so both order and count matter.
     */
    private final List<String> heard = new ArrayList<>();
    private KeContactController controller;

    /**
     * Replaces the inherited host field before installing; aRemoteExceptionDropsTheServer calls
     * the no-argument form instead, because it first rebinds the component to a failing binder.
     */
    private KeContactAidlService install(boolean withPhone) throws Exception {
        host = new Host(withPhone);
        return install();
    }

    private KeContactAidlService install() {
        KeAppInit.builder().init(host.application).install();
        PSTNPhoneAidl.getInstance(host.application).addListener(new PSTNPhoneAidl.OnConnectListener() {
            @Override
            public void onConnectSuc() {
                heard.add("connected");
            }

            @Override
            public void onConnectError() {
                heard.add("disconnected");
            }
        });
        // The idle runs after addListener, so work that install left queued on the main looper
        // finds the listener in place; several tests expect "connected" as the first entry in
        // heard.
        shadowOf(Looper.getMainLooper()).idle();
        controller = KeContactController.getInstance();
        return host.phone;
    }

    private ServiceConnection connection() {
        // Robolectric keeps the ServiceConnection of each bindService call, and the first one is
        // the library's own binding.
        return shadowOf(host.application).getBoundServiceConnections().get(0);
    }

    @Test
    public void installBindsThePhoneServiceAndADisconnectDropsTheControllersServer() throws Exception {
        install(true);
        PSTNPhoneAidl aidl = PSTNPhoneAidl.getInstance(host.application);
        assertTrue(aidl.getBound());
        assertEquals("stand-in 1.0", controller.getServerVersion());

        connection().onServiceDisconnected(Host.PHONE_SERVICE);
        assertFalse(aidl.getBound());
        KeContactAidlService restarted = new KeContactAidlService();
        // A fresh service object is connected, so the single entry in its received list shows that
        // getServerVersion went to the new binder and not to the one that was dropped.
        connection().onServiceConnected(Host.PHONE_SERVICE, restarted);
        controller.getServerVersion();

        assertEquals(Arrays.asList("connected", "disconnected", "connected"), heard);
        assertEquals(Arrays.asList("getServerVersion() -> stand-in 1.0"), restarted.received);
    }

    @Test
    public void whileUnboundItBindsAgainEveryTwoSeconds() throws Exception {
        install(false);
        // The retries run on this handler's looper, which the test idles along with the main
        // looper.
        Looper retries = PSTNPhoneAidl.getInstance(host.application).getHandler().getLooper();

        // Traced: one binding right after install, two after 2000 ms, three after 4000 ms; heard
        // stays empty because no connect or error callback fires.
        for (int binds = 1; binds <= 3; binds++) {
            assertEquals(binds, shadowOf(host.application).getBoundServiceConnections().size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            shadowOf(retries).idle();
        }
        assertFalse(PSTNPhoneAidl.getInstance(host.application).getBound());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void blockedNumbers() throws Exception {
        install(true);

        controller.addBlockedNumber("13800001111");
        controller.addBlockedNumber("02150001234");
        assertTrue(controller.isBlocked("13800001111"));
        // The list is joined with ';' in the order the numbers were added, and after a delete the
        // single remaining number has no separator.
        assertEquals("13800001111;02150001234", controller.queryBlockedNumberList());
        controller.deleteBlockedNumber("13800001111");
        assertFalse(controller.isBlocked("13800001111"));
        assertEquals("02150001234", controller.queryBlockedNumberList());
    }

    @Test
    public void interceptRecords() throws Exception {
        install(true);

        controller.addBlockRecord("13800001111");
        controller.addBlockRecord("02150001234");
        JSONArray records = new JSONArray(controller.queryInterceptTelSmsData());
        assertEquals("13800001111", records.getJSONObject(0).getString("number"));
        // The id comes from the first record, the first number added, so deleting it leaves only
        // the second.
        controller.deleteInterceptTelSmsDataById(records.getJSONObject(0).getInt("id"));

        records = new JSONArray(controller.queryInterceptTelSmsData());
        assertEquals(1, records.length());
        assertEquals("02150001234", records.getJSONObject(0).getString("number"));
    }

    @Test
    public void recordingConfigFilesAndTheProvider() throws Exception {
        install(true);
        String config = JsonUtil.toString(RecordConfigBean.newRecordConfigBuilder()
                .setAutoRecordinCall(true).setAutoDelDays(30).build());
        assertTrue(controller.recordSetConfig(config));
        // The test expects back exactly the string that was set, byte for byte.
        assertEquals(config, controller.recordGetConfig());

        controller.recordStart("02150001234", "front desk", 1, 0);
        controller.recordStop(new IRecordCompleteListener.Stub() {
            @Override
            public void onComplete(String path, String fileName) {
                heard.add(path + " " + fileName);
            }
        });
        // Index 1 is used because index 0 holds "connected".
        assertEquals("/sdcard/record/02150001234_1.amr 02150001234_1.amr", heard.get(1));
        JSONArray files = new JSONArray(controller.getRecordFileList());
        assertEquals(1, files.length());
        // This reads through the RecordFileProvider that Host registered with the phone service;
        // try-with-resources closes the cursor.
        try (Cursor cursor = controller.getRecordFiles(KeConstance.recordFileUriPath, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("02150001234_1.amr", cursor.getString(cursor.getColumnIndex("fname")));
        }

        assertTrue(controller.delRecordFileById(files.getJSONObject(0).getString("_id")));
        // A second delete with the same id must return false.
        assertFalse(controller.delRecordFileById(files.getJSONObject(0).getString("_id")));
        assertEquals("[]", controller.getRecordFileList());
        assertTrue(controller.clearRecordFiles());
    }

    @Test
    public void pstnDialConfig() throws Exception {
        install(true);
        String config = JsonUtil.toString(AutoCallConfigBean.newAutoCallConfigBuild()
                .setInterRegional_Zero(true).setProvince("上海市").setCity("上海市").build());

        assertTrue(controller.pstnSetConfig(config));
        assertEquals(config, controller.pstnGetConfig());
    }

    @Test
    public void lineExtrasReachTheService() throws Exception {
        KeContactAidlService phone = install(true);

        // flash returns -1 before any call and 0 once startCall has run; together with pstnRFlash
        // that makes the two flashes counted below.
        assertEquals(-1, controller.flash());
        controller.startCall("02150001234", 1, 0);
        assertEquals(0, controller.flash());
        assertEquals(0, controller.pstnRFlash());
        controller.dialNotification("8001");
        controller.addPstnMissedCallNotification("02150001234");
        // Only KeConstance.AUDIO_PATH_PSTN is expected to return 1; path 7 returns 0, yet
        // hands-free is still expected on.
        assertEquals(1, controller.changeAudioPath(KeConstance.AUDIO_PATH_PSTN, true));
        assertEquals(0, controller.changeAudioPath(7, true));
        assertEquals(0, controller.sendDtmfNumber("12"));
        controller.sendDtmfNumberForWireless("3");

        assertEquals(2, phone.flashes);
        assertEquals(Arrays.asList("dial 8001", "missed 02150001234"), phone.notifications);
        assertTrue(phone.handsFree);
        // Both the ordinary and the wireless DTMF sends add to the same string: "12" then "3"
        // gives "123".
        assertEquals("123", phone.dtmf);
    }

    @Test
    public void serviceInformationAndDebugReports() throws Exception {
        KeContactAidlService phone = install(true);

        assertEquals("上海", controller.getIncomingNumberLocation("02150001234"));
        assertNull(controller.getIncomingNumberLocation("13800001111"));
        // Each report carries the method name, its argument list and its result. The report for
        // the first asyncPutLogs comes before that call's "logs put", and the call without a
        // listener is reported too.
        controller.openDebugListener((what, args, result) -> heard.add(what + " " + args + " " + result));
        controller.getServerVersion();
        controller.asyncPutLogs("kaer", "2026-12-13", new IAsyncPutLogsListener.Stub() {
            @Override
            public void onComplete() {
                heard.add("logs put");
            }
        });
        controller.asyncPutLogs("kaer", "2026-12-14");

        assertEquals(Arrays.asList("connected", "getServerVersion [] stand-in 1.0",
                "asyncPutLogs [kaer, 2026-12-13] null", "logs put", "asyncPutLogs [kaer, 2026-12-14] null"), heard);
        assertEquals(Arrays.asList("kaer 2026-12-13", "kaer 2026-12-14"), phone.logs);
    }

    @Test
    public void withoutTheServiceMethodsAnswerTheirNoServerValues() throws Exception {
        install(false);

        // Without a server, hangUp answers -1002, isBlocked answers false and getServerVersion
        // answers null; ringPlay has no result and only has to return without throwing.
        assertEquals(-1002, controller.hangUp());
        assertFalse(controller.isBlocked("13800001111"));
        assertNull(controller.getServerVersion());
        controller.ringPlay();
    }

    @Test
    public void aRemoteExceptionDropsTheServer() throws Exception {
        Binder binder = new Binder();
        // The proxy answers asBinder with the binder and throws RemoteException for every other
        // method.
        IKeContactServer failing = (IKeContactServer) Proxy.newProxyInstance(IKeContactServer.class.getClassLoader(),
                new Class<?>[]{IKeContactServer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    throw new RemoteException("the phone service died");
                });
        // attachInterface makes the binder's queryLocalInterface return the proxy, so the library
        // calls the proxy directly.
        binder.attachInterface(failing, IKeContactServer.class.getName());
        host = new Host(true);
        // This replaces the working service that Host(true) bound with the failing binder.
        shadowOf(host.application).setComponentNameAndServiceForBindService(Host.PHONE_SERVICE, binder);
        install();
        KeContactAidlService restarted = new KeContactAidlService();

        // A RemoteException makes hangUp answer -1001, which differs from the -1002 it answers
        // when there is no server.
        assertEquals(-1001, controller.hangUp());
        assertNull(controller.getIncomingNumberLocation("02150001234"));
        connection().onServiceConnected(Host.PHONE_SERVICE, restarted);
        controller.asyncPutLogs("kaer", "2026-12-13");
        // After the reconnect, the call reaches the new service.
        assertEquals(Arrays.asList("asyncPutLogs(kaer, 2026-12-13)"), restarted.received);
    }
}
