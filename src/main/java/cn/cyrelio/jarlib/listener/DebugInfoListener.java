package cn.cyrelio.jarlib.listener;

/**
 * Receives the debug reports that the phone service sends after openDebugListener.
 */
public interface DebugInfoListener {

    /**
     * 调试信息
     */
    void onInfo(String result1, String result2, String result3);
}
