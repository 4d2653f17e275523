/*
 * Holds call-recording settings: whether to record calls automatically, upload recordings and
 * auto-delete them, where to store them, and after how many days. It is filled either by setters
 * or from RecordConfigBuilder, whose build() passes itself to the copying constructor.
 */
package cn.cyrelio.jarlib.bean;

public class RecordConfigBean {
    /**
     * autoRecordinCall 是否自动录制通话
     * upRecord 是否自动上传录音
     * autoDelRecord 是否自动删除录音
     * recordStoragePath 录音存放地址
     * autoDelDays 自动删除录音周期，默认30天
     */
    private boolean autoRecordinCall;
    private boolean upRecord;
    private boolean autoDelRecord;
    private String recordStoragePath;
    /**
     * The 30-day default holds only for the no-arg constructor; the builder's autoDelDays starts
     * at 0, so a bean built without setAutoDelDays gets 0.
     */
    private int autoDelDays=30;
    public RecordConfigBean(){}
    /**
     * Copies all five builder fields through the setters without checks, so a null storage path
     * stays null.
     */
    public RecordConfigBean(RecordConfigBuilder recordConfigBuilder){
        setAutoRecordinCall(recordConfigBuilder.autoRecordinCall);
        setUpRecord(recordConfigBuilder.upRecord);
        setAutoDelRecord(recordConfigBuilder.autoDelRecord);
        setRecordStoragePath(recordConfigBuilder.recordStoragePath);
        setAutoDelDays(recordConfigBuilder.autoDelDays);
    }
    public static RecordConfigBuilder newRecordConfigBuilder(){
        return new RecordConfigBuilder();
    }
    public boolean isAutoRecordinCall() {
        return autoRecordinCall;
    }

    public void setAutoRecordinCall(boolean autoRecordinCall) {
        this.autoRecordinCall = autoRecordinCall;
    }

    public boolean isUpRecord() {
        return upRecord;
    }

    public void setUpRecord(boolean upRecord) {
        this.upRecord = upRecord;
    }

    public boolean isAutoDelRecord() {
        return autoDelRecord;
    }

    public void setAutoDelRecord(boolean autoDelRecord) {
        this.autoDelRecord = autoDelRecord;
    }

    public String getRecordStoragePath() {
        return recordStoragePath;
    }

    public void setRecordStoragePath(String recordStoragePath) {
        this.recordStoragePath = recordStoragePath;
    }

    public int getAutoDelDays() {
        return autoDelDays;
    }

    public void setAutoDelDays(int autoDelDays) {
        this.autoDelDays = autoDelDays;
    }

    @Override
    public String toString() {
        // recordStoragePath is quoted in the output, so a null path prints as 'null'.
        return "RecordConfigBean{" +
                "autoRecordinCall=" + autoRecordinCall +
                ", upRecord=" + upRecord +
                ", autoDelRecord=" + autoDelRecord +
                ", recordStoragePath='" + recordStoragePath + '\'' +
                ", autoDelDays=" + autoDelDays +
                '}';
    }
}
