/*
 * Callback that receives the file paths of a finished recording.
 */
package cn.cyrelio.jarlib.base;

public interface RecordCompleteListener {

    /**
     * 录音成功的返回信息
     */
    void onComplete(String audioFile, String amrFilePath);
}
