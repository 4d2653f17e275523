/*
 * Collects auto-call settings in public fields with chainable setters, then build() turns them
 * into an AutoCallConfigBean.
 */
package cn.cyrelio.jarlib.bean;

public class AutoCallConfigBuilder {
    /**
     * The bean's constructor reads these public fields directly; their defaults mirror the bean's,
     * so unset values come out the same.
     */
    public String outLineNumber ="";
    public int outLineInterval =400;
    public int flashInterval=400;
    public int shortNumberLength=4;
    public int dialingNumberInterval=180;
    public boolean interRegional_Zero= false;// default false
    public String province;
    public String city;

    /**
     * Each setter returns this so calls can chain; setting a field twice keeps the last value.
     */
    public AutoCallConfigBuilder setOutLineNumber(String outLineNumber) {
        this.outLineNumber = outLineNumber;
        return this;
    }

    public AutoCallConfigBuilder setOutLineInterval(int outLineInterval) {
        this.outLineInterval = outLineInterval;
        return this;
    }

    public AutoCallConfigBuilder setFlashInterval(int flashInterval) {
        this.flashInterval = flashInterval;
        return this;
    }

    public AutoCallConfigBuilder setShortNumberLength(int shortNumberLength) {
        this.shortNumberLength = shortNumberLength;
        return this;
    }

    public AutoCallConfigBuilder setDialingNumberInterval(int dialingNumberInterval) {
        this.dialingNumberInterval = dialingNumberInterval;
        return this;
    }

    public AutoCallConfigBuilder setInterRegional_Zero(boolean interRegional_Zero) {
        this.interRegional_Zero = interRegional_Zero;
        return this;
    }

    public AutoCallConfigBuilder setProvince(String province) {
        this.province = province;
        return this;
    }

    public AutoCallConfigBuilder setCity(String city) {
        this.city = city;
        return this;
    }

    /**
     * Creates a new bean from the current fields; the builder can then be changed and built again
     * without affecting beans already built.
     */
    public AutoCallConfigBean build(){
        return new AutoCallConfigBean(this);
    }
}
