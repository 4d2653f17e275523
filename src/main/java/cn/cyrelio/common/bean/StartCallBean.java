/*
 * Holds the parameters of a call: the numbers, a display name, type codes and several flags. It
 * flattens them into a Parcel so they can cross process boundaries. writeToParcel and
 * CREATOR.createFromParcel must handle the eleven fields in exactly the same order and with the
 * same types, because a Parcel carries no field names. Each boolean travels as one byte, 1 for
 * true and 0 for false. The remaining members are plain getters and setters over the fields.
 */
package cn.cyrelio.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StartCallBean implements Parcelable {
    private String autodialNumber;//自动拨号号码
    private String outgoingNumber;//拨出号码
    private boolean needDialingProgress;//是否需要显示拨号中效果
    private boolean isflashredial;//是否是重拨
    private boolean isFromQYTXL;//是否从本地通讯录发起的呼叫
    private String  incomingNumber;//呼入号码
    private int videoType = 0; // 视频呼叫类型，默认 0
    private int     incoming_type;//来电方式
    private String  dial_name;//拨出名称
    private int     callDialType;//呼叫类型
    private boolean needAutoAnswer = false; //是否自动接听


    /**
     * CREATOR builds from this constructor, so every field starts at its Java default (null, 0 or
     * false, with videoType explicitly 0) before the parcel values are assigned.
     */
    public StartCallBean() {
    }

    protected StartCallBean(Parcel in) {
        autodialNumber = in.readString();
        outgoingNumber = in.readString();
        isflashredial = in.readByte() != 0;
        isFromQYTXL = in.readByte() != 0;
        needDialingProgress = in.readByte() != 0;
        videoType = in.readInt();
        incomingNumber = in.readString();
        incoming_type = in.readInt();
        dial_name = in.readString();
        callDialType = in.readInt();
        needAutoAnswer = in.readByte() != 0;
    }

    /**
     * Reads in writeToParcel's order: autodialNumber, outgoingNumber, then the int videoType, then
     * the flags isflashredial, needDialingProgress and isFromQYTXL, then incomingNumber,
     * incoming_type, dial_name, callDialType and needAutoAnswer.
     */
    public static final Creator<StartCallBean> CREATOR = new Creator<StartCallBean>() {
        @Override
        public StartCallBean createFromParcel(Parcel in) {
            StartCallBean bean = new StartCallBean();
            bean.autodialNumber = in.readString();
            bean.outgoingNumber = in.readString();
            bean.videoType = in.readInt();
            // Any nonzero byte decodes as true; writeToParcel writes only 1 or 0, so a flag set to
            // true is written as 1 and read back as true.
            bean.isflashredial = in.readByte() != 0;
            bean.needDialingProgress = in.readByte() != 0;
            bean.isFromQYTXL = in.readByte() != 0;
            bean.incomingNumber = in.readString();
            bean.incoming_type = in.readInt();
            bean.dial_name = in.readString();
            bean.callDialType = in.readInt();
            bean.needAutoAnswer = in.readByte() != 0;
            return bean;
        }

        @Override
        public StartCallBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcel needs when it reads a
            // typed array of these objects.
            return new StartCallBean[size];
        }
    };

    public String getAutodialNumber() {
        return autodialNumber;
    }

    public void setAutodialNumber(String autodialNumber) {
        this.autodialNumber = autodialNumber;
    }

    public String getOutgoingNumber() {
        return outgoingNumber;
    }

    public void setOutgoingNumber(String outgoingNumber) {
        this.outgoingNumber = outgoingNumber;
    }

    public boolean isNeedDialingProgress() {
        return needDialingProgress;
    }

    public void setNeedDialingProgress(boolean needDialingProgress) {
        this.needDialingProgress = needDialingProgress;
    }

    public boolean isIsflashredial() {
        return isflashredial;
    }

    public void setIsflashredial(boolean isflashredial) {
        this.isflashredial = isflashredial;
    }

    public boolean isFromQYTXL() {
        return isFromQYTXL;
    }

    public void setFromQYTXL(boolean fromQYTXL) {
        isFromQYTXL = fromQYTXL;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getCallDialType() {
        return callDialType;
    }

    public void setCallDialType(int callDialType) {
        this.callDialType = callDialType;
    }

    public boolean isNeedAutoAnswer() {
        return needAutoAnswer;
    }

    public void setNeedAutoAnswer(boolean needAutoAnswer) {
        this.needAutoAnswer = needAutoAnswer;
    }

    @Override
    public String toString() {
        // Lists incomingNumber, dial_name and incoming_type in a different order from the parcel
        // layout; this string plays no part in parceling.
        return "StartCallBean{" +
                "autodialNumber='" + autodialNumber + '\'' +
                ", outgoingNumber='" + outgoingNumber + '\'' +
                ", incomingNumber='" + incomingNumber + '\'' +
                ", dial_name='" + dial_name + '\'' +
                ", incoming_type=" + incoming_type +
                ", needDialingProgress=" + needDialingProgress +
                ", isflashredial=" + isflashredial +
                ", isFromQYTXL=" + isFromQYTXL +
                ", videoType=" + videoType +
                ", callDialType=" + callDialType +
                ", needAutoAnswer=" + needAutoAnswer +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the parceled values, which are all
        // strings, ints and bytes.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(autodialNumber);
        dest.writeString(outgoingNumber);
        // videoType goes third, ahead of the three flag bytes, so the reader must take an int
        // before reading any flag.
        dest.writeInt(videoType);
        dest.writeByte((byte) (isflashredial ? 1 : 0));
        dest.writeByte((byte) (needDialingProgress ? 1 : 0));
        dest.writeByte((byte) (isFromQYTXL ? 1 : 0));
        dest.writeString(incomingNumber);
        dest.writeInt(incoming_type);
        dest.writeString(dial_name);
        dest.writeInt(callDialType);
        dest.writeByte((byte) (needAutoAnswer ? 1 : 0));
    }

    public String getIncomingNumber() {
        return incomingNumber;
    }

    public void setIncomingNumber(String incomingNumber) {
        this.incomingNumber = incomingNumber;
    }

    public String getDial_name() {
        return dial_name;
    }

    public void setDial_name(String dial_name) {
        this.dial_name = dial_name;
    }

    public int getIncoming_type() {
        return incoming_type;
    }

    public void setIncoming_type(int incoming_type) {
        this.incoming_type = incoming_type;
    }
}
