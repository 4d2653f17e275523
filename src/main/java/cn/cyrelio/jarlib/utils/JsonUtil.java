package cn.cyrelio.jarlib.utils;

import com.google.gson.Gson;

/**
 * Turns the config beans into the JSON strings that the phone service takes.
 */
public class JsonUtil {

    /**
     * One Gson serves every call; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static String toString(Object object) {
        return GSON.toJson(object);
    }
}
