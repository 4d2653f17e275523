/*
 * Holds dial settings for automatic calls: an outside-line number, several intervals, a
 * short-number length, a zone flag, and a province and city. Values come either from the defaults
 * here plus setters, or from AutoCallConfigBuilder, whose build() calls the builder-taking
 * constructor to copy all eight fields.
 */
package cn.cyrelio.jarlib.bean;

public class AutoCallConfigBean {
    /**
     * These defaults match the builder's field defaults, so a bean from the no-arg constructor and
     * one from an untouched builder hold the same values; province and city start null in both.
     */
    private String outLineNumber ="";
    private int outLineInterval =400;
    private int flashInterval=400;
    private int shortNumberLength=4;
    private int dialingNumberInterval=180;
    private boolean interRegional_Zero =false;// default false
    private String province;
    private String city;

    public AutoCallConfigBean(){}
    /**
     * Copies each builder field through its setter with no checks, so a null outLineNumber or a
     * negative interval from the builder is stored as given.
     */
    public AutoCallConfigBean(AutoCallConfigBuilder builder){
        setOutLineNumber(builder.outLineNumber);
        setDialingNumberInterval(builder.dialingNumberInterval);
        setFlashInterval(builder.flashInterval);
        setInterRegional_Zero(builder.interRegional_Zero);
        setOutLineInterval(builder.outLineInterval);
        setShortNumberLength(builder.shortNumberLength);
        setProvince(builder.province);
        setCity(builder.city);
    }

    /**
     * Returns a new builder on each call; for example,
     * newAutoCallConfigBuild().setFlashInterval(600).build() gives flashInterval 600 and keeps
     * outLineInterval at 400.
     */
    public static AutoCallConfigBuilder newAutoCallConfigBuild(){
        return new AutoCallConfigBuilder();
    }

    public String getOutLineNumber() {
        return outLineNumber;
    }

    public int getOutLineInterval() {
        return outLineInterval;
    }

    public int getFlashInterval() {
        return flashInterval;
    }

    public int getShortNumberLength() {
        return shortNumberLength;
    }

    public int getDialingNumberInterval() {
        return dialingNumberInterval;
    }

    public void setOutLineNumber(String outLineNumber) {
        this.outLineNumber = outLineNumber;
    }

    public void setOutLineInterval(int outLineInterval) {
        this.outLineInterval = outLineInterval;
    }

    public void setFlashInterval(int flashInterval) {
        this.flashInterval = flashInterval;
    }

    public void setShortNumberLength(int shortNumberLength) {
        this.shortNumberLength = shortNumberLength;
    }

    public void setDialingNumberInterval(int dialingNumberInterval) {
        this.dialingNumberInterval = dialingNumberInterval;
    }

    public boolean isInterRegional_Zero() {
        return interRegional_Zero;
    }

    public void setInterRegional_Zero(boolean interRegional_Zero) {
        this.interRegional_Zero = interRegional_Zero;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        // String fields are quoted, so a null province prints as province='null'.
        return "AutoCallConfigBean{" +
                "outLineNumber='" + outLineNumber + '\'' +
                ", outLineInterval=" + outLineInterval +
                ", flashInterval=" + flashInterval +
                ", shortNumberLength=" + shortNumberLength +
                ", dialingNumberInterval=" + dialingNumberInterval +
                ", interRegional_Zero=" + interRegional_Zero +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
