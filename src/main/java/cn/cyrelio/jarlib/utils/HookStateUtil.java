package cn.cyrelio.jarlib.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the handset's hook state, which the phone keeps in the system settings.
 */
public class HookStateUtil {

    /**
     * "inner" or "outside" while the handset is off hook; anything else, or null, while it is on hook.
     */
    public static final String HOOK_STATE = "hook_state";

    /**
     * Null until the setting is written, as by Host.hook.
     */
    public static String queryHookState(Context context) {
        return Settings.System.getString(context.getContentResolver(), HOOK_STATE);
    }
}
