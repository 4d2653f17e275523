package com.dalbenia.ddp;

import static org.junit.Assert.assertEquals;

import cn.cyrelio.jarlib.KeAppInit;
import cn.cyrelio.jarlib.KeContactController;
import cn.cyrelio.jarlib.connector.PSTNPhoneAidl;

import com.dalbenia.ddp.example.Host;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** The start's host for each test, with the library's singletons cleared between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSetUp {

    /**
     * Statuses are compared as ordinals, the form the callback message carries.
     */
    protected static final int OK = PluginResult.Status.OK.ordinal();
    protected static final int ERROR = PluginResult.Status.ERROR.ordinal();

    protected Host host;

    @Before
    public void clearSingletons() throws Exception {
        // Clears the library's singletons so each test's install binds against its own Host. These
        // field names must match the classes.
        for (Field field : new Field[]{KeAppInit.class.getDeclaredField("instance"),
                PSTNPhoneAidl.class.getDeclaredField("mInstance"),
                KeContactController.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the host and has the page call init; returns init's callback id. */
    protected String init(boolean withPhone, String json) throws Exception {
        host = new Host(withPhone);
        // init takes a one-element array holding the JSON config as a string.
        return host.exec("init", new org.json.JSONArray().put(json).toString());
    }

    /** The one callback that the page got for an exec, as JSON. */
    protected JSONObject only(String callbackId, int status) throws Exception {
        List<Host.Callback> callbacks = host.callbacksFor(callbackId);
        // On failure, the message lists every callback received.
        assertEquals(callbacks.toString(), 1, callbacks.size());
        assertEquals(status, callbacks.get(0).status);
        // The callback's message must be JSON object text.
        return new JSONObject(callbacks.get(0).message);
    }
}
