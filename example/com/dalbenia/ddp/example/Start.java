/*
 * The start: runs the plug-in in its host (see Host) and plays the page, the device and the
 * library's other callers from a commands file, or standard input when none is given:
 *   ACTION [json args]          the page's cordova.exec(ok, err, "Kaer", ACTION, args)
 *   broadcast ACTION {extras}   the device sends a broadcast
 *   hook VALUE                  the device's hook state
 *   controller METHOD args...   a caller of the library calls KeContactController.METHOD
 * After each line it prints the callbacks, what the phone's stand-in received, and what the
 * device shows. Robolectric runs it through JUnit's runner; it is not a test.
 */
package com.dalbenia.ddp.example;

import android.database.Cursor;
import android.database.DatabaseUtils;

import cn.cyrelio.callmodule.IAsyncPutLogsListener;
import cn.cyrelio.callmodule.IRecordCompleteListener;
import cn.cyrelio.jarlib.KeContactController;
import cn.cyrelio.jarlib.listener.DebugInfoListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class Start {

    public static void main(String[] args) {
        // A property, since Robolectric loads Session's classes again in its own class loader.
        System.setProperty("start.commands", args.length > 0 ? args[0] : "-");
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only if the session ran without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        @Test
        public void run() throws Exception {
            Host host = new Host(true);
            String commands = System.getProperty("start.commands");
            BufferedReader in = new BufferedReader("-".equals(commands)
                    ? new InputStreamReader(System.in) : new FileReader(commands));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // A limit of 3 keeps the JSON after the second word whole, spaces included.
                String[] words = line.split("\\s+", 3);
                try {
                    if (words[0].equals("broadcast")) {
                        host.broadcast(words[1], new JSONObject(words.length > 2 ? words[2] : "{}"));
                    } else if (words[0].equals("hook")) {
                        host.hook(words[1]);
                    } else if (words[0].equals("controller")) {
                        // Split without a limit, so each controller argument is one word and
                        // cannot hold spaces.
                        String[] args = line.split("\\s+");
                        // Skips "controller" and the method name.
                        Object value = controller(words[1], Arrays.copyOfRange(args, 2, args.length));
                        host.settle();
                        System.out.println("returned: " + (value instanceof Cursor
                                ? DatabaseUtils.dumpCursorToString((Cursor) value) : value));
                    } else {
                        // All text after the action is the args, or "" when there are none.
                        host.exec(words[0], line.substring(words[0].length()).trim());
                    }
                } catch (Exception e) {
                    // Reflection wraps the method's own exception, so its cause is printed. A
                    // failed line does not stop the run.
                    System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
                host.show();
            }
            // Answers that come late still show: AMap's location answer takes up to 40 s of the device's clock.
            System.out.println("> (end of commands)");
            // 20 rounds of 3 s give 60 s of device clock, past the 40 s location answer.
            for (int round = 0; round < 20; round++) {
                host.settle();
            }
            host.show();
        }
    }

    /** Calls the KeContactController method of that name and arity; "null" passes null. */
    static Object controller(String name, String[] args) throws Exception {
        // The first method with that name and arity wins. getMethods has no fixed order, so
        // same-arity overloads may resolve either way.
        for (Method method : KeContactController.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = argument(types[i], args[i]);
            }
            return method.invoke(KeContactController.getInstance(), values);
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** For a listener parameter, whatever the word, a listener that prints what it gets. */
    private static Object argument(Class<?> type, String word) {
        if (type == IRecordCompleteListener.class) {
            return new IRecordCompleteListener.Stub() {
                @Override
                public void onComplete(String path, String fileName) {
                    System.out.println("listener: onComplete(" + path + ", " + fileName + ")");
                }
            };
        } else if (type == IAsyncPutLogsListener.class) {
            return new IAsyncPutLogsListener.Stub() {
                @Override
                public void onComplete() {
                    System.out.println("listener: onComplete()");
                }
            };
        } else if (type == DebugInfoListener.class) {
            return (DebugInfoListener) (result1, result2, result3) ->
                    System.out.println("listener: onInfo(" + result1 + ", " + result2 + ", " + result3 + ")");
        } else if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        // Other parameter types get the word as a String. For a type not handled above, invoke
        // will fail.
        return "null".equals(word) ? null : word;
    }
}
