/*
 * Runs the Kaer plug-in's getLocation against AMap and then against locations the test supplies,
 * checking the line config the plug-in derives from a fix. The first request goes to the real
 * client and is waited for until it fails. The plug-in's listener is then detached from the client
 * by reflection, and fixes are handed to it directly. Each fix is checked through three things:
 * the config string the phone service last received through pstnSetConfig, the getLocation answer,
 * and the last message on the init or re-init callback.
 */
package com.dalbenia.ddp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/**
 * AMap answers one location request a process, so this is the only test that asks it for one.
 */
public class KaerLocationTest extends HostSetUp {

    @Test
    public void getLocationPassesOnAmapsFailureAndSetsTheDialConfigFromAFix() throws Exception {
        String initId = init(true, "{}");
        String failed = host.exec("getLocation", "[]");
        // Polls up to 100 settle rounds for AMap's answer and stops as soon as a callback arrives.
        for (int round = 0; round < 100 && host.callbacksFor(failed).isEmpty(); round++) {
            host.settle();
        }
        JSONObject failure = only(failed, ERROR);
        assertEquals("定位失败", failure.getString("msg"));
        assertTrue(failure.getString("errorInfo"), failure.getString("errorInfo").startsWith("缺少定位权限"));
        // A failed request still carries adCode, as an empty string.
        assertEquals("", failure.getString("adCode"));

        // No fix can be had here: from now on the test hands the plug-in's listener the locations.
        Kaer kaer = (Kaer) host.webView.getPluginManager().getPlugin("Kaer");
        Field client = Kaer.class.getDeclaredField("mLocationClient");
        client.setAccessible(true);
        ((AMapLocationClient) client.get(kaer)).unRegisterLocationListener(kaer.mLocationListener);

        host.exec("setAutoDialZero", "[true]");
        String located = host.exec("getLocation", "[]");
        kaer.mLocationListener.onLocationChanged(fix("上海市", "上海市"));
        host.settle();
        // With setAutoDialZero true, a fix in a named province and city is sent to the service
        // with interRegional_Zero true plus that province and city.
        JSONObject config = lastConfig();
        assertTrue(config.getBoolean("interRegional_Zero"));
        assertEquals("上海市", config.getString("province"));
        assertEquals("上海市", config.getString("city"));
        JSONObject location = only(located, OK);
        assertEquals(31.2, location.getDouble("latitude"), 0);
        assertEquals(121.5, location.getDouble("longitude"), 0);
        assertEquals(1, location.getInt("locationType"));
        assertEquals("上海市", location.getString("city"));
        // The message about dialling 0 goes to init's callback, not to the getLocation callback.
        assertEquals("已设置异地拨号加拨0", lastMsg(initId));

        host.exec("setAutoDialZero", "[false]");
        // The re-init turns autoDialZero back on after setAutoDialZero false, and its id now
        // receives the config messages.
        String reinit = host.exec("init", "[\"{\\\"autoDialZero\\\":true}\"]");
        kaer.mLocationListener.onLocationChanged(fix("", ""));
        host.settle();
        config = lastConfig();
        assertTrue(config.getBoolean("interRegional_Zero"));
        // A fix with empty province and city still sets interRegional_Zero but leaves both keys
        // out. The re-init callback then gets the "not set" message.
        assertFalse(config.has("province") || config.has("city"));
        assertEquals("未设置异地拨号加拨0", lastMsg(reinit));
    }

    private static AMapLocation fix(String province, String city) {
        AMapLocation location = new AMapLocation("");
        // Error code 0 makes this a successful fix. Type 1 and the coordinates are the values the
        // test expects back.
        location.setErrorCode(0);
        location.setLocationType(1);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        location.setProvince(province);
        location.setCity(city);
        return location;
    }

    private JSONObject lastConfig() throws Exception {
        List<String> received = host.phone.received;
        String call = received.get(received.size() - 1);
        // The service's last call must be pstnSetConfig, so the config read back is the one the
        // fix just caused.
        assertTrue(call, call.startsWith("pstnSetConfig("));
        return new JSONObject(host.phone.pstnGetConfig());
    }

    private String lastMsg(String initId) throws Exception {
        List<com.dalbenia.ddp.example.Host.Callback> callbacks = host.callbacksFor(initId);
        // Returns the msg of the newest callback on that id.
        return new JSONObject(callbacks.get(callbacks.size() - 1).message).getString("msg");
    }
}
