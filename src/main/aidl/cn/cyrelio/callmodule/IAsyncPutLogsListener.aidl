package cn.cyrelio.callmodule;

interface IAsyncPutLogsListener {
    /** Called once the logs have been put. */
    void onComplete();
}
