/*
 * Collects recording settings in public fields with chainable setters; build() copies them into a
 * new RecordConfigBean.
 */
package cn.cyrelio.jarlib.bean;

public class RecordConfigBuilder {
    public boolean autoRecordinCall;
    public boolean upRecord;
    public boolean autoDelRecord;
    public String recordStoragePath;
    /**
     * Starts at 0, not the bean's 30, because it has no initializer; the booleans start false and
     * the path starts null.
     */
    public int autoDelDays;

    public RecordConfigBuilder setAutoRecordinCall(boolean autoRecordinCall) {
        this.autoRecordinCall = autoRecordinCall;
        return this;
    }

    public RecordConfigBuilder setUpRecord(boolean upRecord) {
        this.upRecord = upRecord;
        return this;
    }

    public RecordConfigBuilder setAutoDelRecord(boolean autoDelRecord) {
        this.autoDelRecord = autoDelRecord;
        return this;
    }

    public RecordConfigBuilder setRecordStoragePath(String recordStoragePath) {
        this.recordStoragePath = recordStoragePath;
        return this;
    }

    /**
     * Returns this so setters chain, as in setAutoDelRecord(true).setAutoDelDays(7).build().
     */
    public RecordConfigBuilder setAutoDelDays(int autoDelDays) {
        this.autoDelDays = autoDelDays;
        return this;
    }

    public RecordConfigBean build(){
        return new RecordConfigBean(this);
    }
}
