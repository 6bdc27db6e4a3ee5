/*
 * A plain holder for camera control values: sixteen int controls and three boolean auto modes,
 * each with setters that store the value as given. The class does no checking and no conversion
 * between the values, so whatever is stored is exactly what a reader gets back later.
 */
package com.taltavik.athome.avs.otg.bean;

/**
 * The UVC camera's control values when the camera opened; "reset" puts the seek bars back to them.
 */
public class VideoParamBean {
    /**
     * Raw control values as the camera reported them; there is no range check, and a control that
     * is never set keeps the int default of 0.
     */
    private int brightness;
    private int contrast;
    private int hue;
    private int saturation;
    private int sharpness;
    private int gamma;
    private int whiteBlance;
    private int backLight;
    private int gain;
    private int exposure;
    /**
     * Focus, zoom, pan, tilt and roll are plain ints like the picture controls; nothing here links
     * them to one another or to the auto flags below.
     */
    private int focus;
    private int zoom;
    private int pan;
    private int tilt;
    private int roll;
    /**
     * Stored as an int like the other controls; the class does not turn it into any frequency.
     */
    private int powerlineFrequency;
    /**
     * These default to false until set. Unlike the int controls, they have setters but no getters
     * in this class.
     */
    private boolean autoWhiteBlance;
    private boolean autoFocus;
    private boolean autoExposure;

    /**
     * Each getter returns the field unchanged, so a value read here is the exact value last passed
     * to its setter.
     */
    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getGamma() {
        return gamma;
    }

    public void setGamma(int gamma) {
        this.gamma = gamma;
    }

    public int getWhiteBlance() {
        return whiteBlance;
    }

    public void setWhiteBlance(int whiteBlance) {
        this.whiteBlance = whiteBlance;
    }

    public int getBackLight() {
        return backLight;
    }

    public void setBackLight(int backLight) {
        this.backLight = backLight;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getPan() {
        return pan;
    }

    public void setPan(int pan) {
        this.pan = pan;
    }

    public int getTilt() {
        return tilt;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public int getRoll() {
        return roll;
    }

    public void setRoll(int roll) {
        this.roll = roll;
    }

    public int getPowerlineFrequency() {
        return powerlineFrequency;
    }

    public void setPowerlineFrequency(int powerlineFrequency) {
        this.powerlineFrequency = powerlineFrequency;
    }

    public void setAutoWhiteBlance(boolean autoWhiteBlance) {
        this.autoWhiteBlance = autoWhiteBlance;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setAutoExposure(boolean autoExposure) {
        this.autoExposure = autoExposure;
    }
}
