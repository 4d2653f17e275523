package cn.cyrelio.callmodule;

interface IKeContactDebugListener {
    void onComplete(String result1, String result2, String result3);
}
