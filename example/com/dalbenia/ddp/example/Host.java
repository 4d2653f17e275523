/*
 * The host side of the start, on Robolectric: an Activity running Cordova's real CordovaWebViewImpl
 * on its SystemWebViewEngine, with Kaer registered from plugin.xml's feature as an app's config.xml
 * has it, and the phone's stand-ins from stubs/ bound. The page is played by calling the bridge as
 * cordova.js does. The tests reuse it.
 */
package com.dalbenia.ddp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Xml;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;

import cn.cyrelio.callmodule.service.KeContactAidlService;
import cn.cyrelio.common.bean.StartCallBean;
import cn.cyrelio.common.record.RecordFileProvider;
import cn.cyrelio.jarlib.conf.KeConstance;
import cn.cyrelio.jarlib.utils.HookStateUtil;

import com.google.gson.Gson;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the page, the phone and the device for one run; each instance starts its own bridge thread
 * and thread pool.
 */
public class Host {

    /** The phone's service, as PSTNPhoneAidl binds it. */
    public static final ComponentName PHONE_SERVICE =
            new ComponentName("cn.cyrelio.kecontacts", "cn.cyrelio.callmodule.service.KeContactAidlService");

    /** One statement of what the EvalBridgeMode hands the page. */
    private static final Pattern JS_CALLBACK =
            Pattern.compile("cordova\\.callbackFromNative\\('([^']*)',(?:true|false),(\\d+),\\[(.*?)\\],(true|false)\\);");

    /** What the page's cordova.callbackFromNative gets. */
    public static class Callback {
        public final String id;
        public final int status;
        public final boolean keep;
        public final String message;

        Callback(String id, int status, boolean keep, String message) {
            this.id = id;
            this.status = status;
            this.keep = keep;
            this.message = message;
        }

        @Override
        public String toString() {
            return "callback " + id + " status=" + status + " keep=" + keep + " " + message;
        }
    }

    public final Application application = RuntimeEnvironment.getApplication();
    public final KeContactAidlService phone = new KeContactAidlService();
    public final Activity activity;
    public final CordovaWebViewImpl webView;
    /**
     * Synchronized because callbacks arrive on the bridge thread and from evaluateJavascript;
     * callbacksFor locks it to iterate.
     */
    public final List<Callback> callbacks = Collections.synchronizedList(new ArrayList<Callback>());
    /** A WebView's JavaBridge thread, which has a looper of its own. */
    private final HandlerThread bridge = new HandlerThread("JavaBridge");
    /**
     * Cast so settle can read the active count and the queue, which ExecutorService does not
     * expose.
     */
    private final ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    private final ExposedJsApi jsApi;
    /**
     * The bridge secret from the gap_init prompt; every jsApi.exec must pass it.
     */
    private final int secret;
    private final List<Intent> deviceBroadcasts = new ArrayList<>();
    /**
     * Gives callback ids Kaer1, Kaer2, and so on, in exec order.
     */
    private int nextCallbackId;
    /**
     * How far newBroadcasts has read Robolectric's broadcast list; it only grows.
     */
    private int broadcastsShown;

    /**
     * @param withPhone whether the phone's service and recordings provider are there to be bound
     */
    public Host(boolean withPhone) throws Exception {
        // The binding is set up before the activity and Cordova start, so a bind made during
        // start-up already finds it.
        if (withPhone) {
            shadowOf(application).setComponentNameAndServiceForBindService(PHONE_SERVICE, phone);
            Robolectric.setupContentProvider(RecordFileProvider.class, RecordFileProvider.AUTHORITY).phone = phone;
        } else {
            // Makes bindService fail, so tests can watch the plug-in run without a phone.
            shadowOf(application).declareComponentUnbindable(PHONE_SERVICE);
        }
        // Must run before exec posts to its looper.
        bridge.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        ConfigXmlParser config = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        // Read relative to the working directory, so runs must start where plugin.xml lies.
        xml.setInput(new FileReader("plugin.xml"));
        config.parse(xml);

        // The script is never run; its callbackFromNative statements are parsed into callbacks
        // instead.
        SystemWebView view = new SystemWebView(activity) {
            @Override
            public void evaluateJavascript(String js, ValueCallback<String> callback) {
                Matcher matcher = JS_CALLBACK.matcher(js);
                while (matcher.find()) {
                    // Groups are taken out of order to fit received's parameters: id, status,
                    // keep, message.
                    received(matcher.group(1), matcher.group(2), "true".equals(matcher.group(4)), matcher.group(3));
                }
            }
        };
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity, threadPool);
        webView = new CordovaWebViewImpl(new SystemWebViewEngine(view, config.getPreferences()));
        webView.init(cordova, config.getPluginEntries(), config.getPreferences());
        cordova.onCordovaInit(webView.getPluginManager());

        // cordova.js: bridgeSecret = +prompt('', 'gap_init:' + nativeToJsBridgeMode), with EVAL_BRIDGE (3).
        JsPromptResult prompt = new JsPromptResult(result -> { });
        // The engine's chrome client answers the gap_init prompt with the bridge secret and
        // switches to bridge mode 3.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///android_asset/www/index.html", "", "gap_init:3", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        // The name under which the engine registers its ExposedJsApi.
        jsApi = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
    }

    private void received(String id, String status, boolean keep, String message) {
        Callback callback = new Callback(id, Integer.parseInt(status), keep, message);
        callbacks.add(callback);
        System.out.println(callback);
    }

    /**
     * The page's cordova.exec(ok, err, "Kaer", action, args), called on the bridge thread as a
     * WebView calls it. Returns the callback id.
     */
    public String exec(String action, String args) throws InterruptedException {
        String callbackId = "Kaer" + (++nextCallbackId);
        CountDownLatch done = new CountDownLatch(1);
        // Runs on the bridge thread as a WebView would. The finally counts the latch down even
        // when exec throws, so await always returns.
        new Handler(bridge.getLooper()).post(() -> {
            try {
                // Messages already queued for the page come back as exec's return value, so they
                // are decoded here too.
                decodePacked(jsApi.exec(secret, "Kaer", action, callbackId, args));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                done.countDown();
            }
        });
        done.await();
        // Lets results that plug-ins post to the main looper or the thread pool reach the page
        // before returning.
        settle();
        return callbackId;
    }

    /** The messages that exec returns to cordova.js, packed as "LENGTH MESSAGE" one after another. */
    private void decodePacked(String packed) {
        int at = 0;
        // A '*' ends the packed messages, and decoding stops there. A null or empty string gives
        // no callbacks.
        while (packed != null && at < packed.length() && packed.charAt(at) != '*') {
            int space = packed.indexOf(' ', at);
            // For "5 hello" at 0, space is 1 and end is 1 + 1 + 5 = 7, so the message is "hello".
            int end = space + 1 + Integer.parseInt(packed.substring(at, space));
            String message = packed.substring(space + 1, end);
            at = end;
            // (S|F) keep status ' ' callbackId ' ' payload
            int first = message.indexOf(' ');
            int second = message.indexOf(' ', first + 1);
            String payload = message.substring(second + 1);
            // One-letter type prefixes become JSON text. Any other payload, such as an object or
            // array, passes unchanged.
            switch (payload.charAt(0)) {
                case 't': payload = "true"; break;
                case 'f': payload = "false"; break;
                case 'N': payload = "null"; break;
                case 'n': payload = payload.substring(1); break;
                case 's': payload = JSONObject.quote(payload.substring(1)); break;
                default: break;
            }
            received(message.substring(first + 1, second), message.substring(2, first), message.charAt(1) == '1', payload);
        }
    }

    /** The callbacks that the page got for one exec. */
    public List<Callback> callbacksFor(String callbackId) {
        List<Callback> found = new ArrayList<>();
        // Iterating a synchronized list needs its lock.
        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                if (callback.id.equals(callbackId)) {
                    found.add(callback);
                }
            }
        }
        return found;
    }

    /** The device sends a broadcast; the incoming call's StartCallBean crosses a Parcel on the way. */
    public void broadcast(String action, JSONObject extras) throws Exception {
        Intent intent = new Intent(action);
        // The incoming call's bean is written to a Parcel and read back, so the receiver gets what
        // a real broadcast would deliver. Gson maps the extras' keys onto the bean's fields.
        if (KeConstance.BROADCAST_PSTN_INCOMING.equals(action)) {
            StartCallBean bean = new Gson().fromJson(extras.toString(), StartCallBean.class);
            Parcel parcel = Parcel.obtain();
            bean.writeToParcel(parcel, 0);
            // Rewinds the parcel; otherwise reading starts past the data.
            parcel.setDataPosition(0);
            intent.putExtra("data", StartCallBean.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        } else {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                // Ints and booleans keep their type. Everything else, including longs, doubles and
                // nested JSON, goes in as its string form.
                if (value instanceof Integer) {
                    intent.putExtra(key, (int) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (boolean) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        }
        // Remembered so that newBroadcasts can leave out the device's own broadcasts.
        deviceBroadcasts.add(intent);
        application.sendBroadcast(intent);
        settle();
    }

    /** The device's hook state, where HookStateUtil reads it. */
    public void hook(String state) {
        Settings.System.putString(application.getContentResolver(), HookStateUtil.HOOK_STATE, state);
    }

    /**
     * Lets the device's clock run three seconds in small steps, with the main looper and Cordova's
     * thread pool finishing their work at each step.
     */
    public void settle() throws InterruptedException {
        // 30 steps of 100 ms make 3 s of device clock. The 10 ms sleep lets pool threads pick up
        // new work before the drain check.
        for (int step = 0; step < 30; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            while (threadPool.getActiveCount() > 0 || !threadPool.getQueue().isEmpty()) {
                Thread.sleep(1);
            }
        }
        // Runs what became due at the final time without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcasts that the plug-in sent (not the device's own) since the last call. */
    public List<Intent> newBroadcasts() {
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        List<Intent> found = new ArrayList<>();
        for (; broadcastsShown < sent.size(); broadcastsShown++) {
            if (!deviceBroadcasts.contains(sent.get(broadcastsShown))) {
                found.add(sent.get(broadcastsShown));
            }
        }
        return found;
    }

    public boolean keepScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    public int voiceCallVolume() {
        return ((AudioManager) application.getSystemService(Application.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    /** Prints what the device shows: broadcasts, started activities, the screen and the volume. */
    public void show() {
        for (Intent intent : newBroadcasts()) {
            StringBuilder extras = new StringBuilder();
            Bundle bundle = intent.getExtras();
            // getExtras is null when the intent has no extras.
            for (String key : bundle == null ? Collections.<String>emptySet() : bundle.keySet()) {
                extras.append(' ').append(key).append('=').append(bundle.get(key));
            }
            System.out.println("device: broadcast " + intent.getAction() + extras);
        }
        Intent started;
        // getNextStartedActivity removes what it returns, so each activity prints once.
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            System.out.println("device: activity started " + started.getAction());
        }
        System.out.println("device: keepScreenOn=" + keepScreenOn() + " voiceCallVolume=" + voiceCallVolume());
    }
}
