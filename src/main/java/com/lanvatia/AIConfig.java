/*
 * Holds process-wide settings in one eagerly created instance: credentials, file paths, audio
 * format, scoring flags and timeouts. Other code reads it through getInstance. Callers set values
 * either with plain setters or with the with* forms, which return the same instance so calls can
 * be chained. The private constructor fills in the defaults. Clone and Java serialization both
 * throw, so callers cannot obtain a second copy through those routes.
 */
package com.lanvatia;

import com.lanvatia.media.AudioFormat;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 设置接口的配置类
 *
 */
public final class AIConfig {

    static final String TAG = AIConfig.class.getSimpleName();

    /**
     * The instance is created when the class loads, so the constructor defaults are in place
     * before the first getInstance call.
     */
    private static AIConfig instance = new AIConfig();

    private boolean debugEnable;
    private String logPath;
    private String vadRes;

    private String appKey;
    private String secretKey;
    private String userId;

    private String recordFilePath;
    private String syntheFilePath;
    private String downloadFilePath;
    private String resDirectory;

    private String provisionFile;

    private AudioFormat audioFormat;

    /**
     * Kept within 0.5 to 2.0 by setRelaxationFactor, and set to 1.0 by the constructor.
     */
    private float relaxationFactor;
    /**
     * The constructor sets this to 5000, and the setter accepts any value without checks.
     */
    private int translateTimeout;

    //启用修正分数
    private boolean reviseScore;
    private boolean improveScore;
    private boolean androidDebug;

    private String pinyinResourceDictPath;
    private String mutilPinyinResourceDictPath;
    private String chineseResourceDictPath;

    public String getPinyinResourceDictPath() {
        return pinyinResourceDictPath;
    }

    public String getMutilPinyinResourceDictPath() {
        return mutilPinyinResourceDictPath;
    }

    public String getChineseResourceDictPath() {
        return chineseResourceDictPath;
    }

    public void setPinyinResourceDictPath(String pinyinResourceDictPath) {
        this.pinyinResourceDictPath = pinyinResourceDictPath;
    }

    public void setMutilPinyinResourceDictPath(String mutilPinyinResourceDictPath) {
        this.mutilPinyinResourceDictPath = mutilPinyinResourceDictPath;
    }

    public void setChineseResourceDictPath(String chineseResourceDictPath) {
        this.chineseResourceDictPath = chineseResourceDictPath;
    }

    public int getTranslateTimeout() {
        return translateTimeout;
    }

    public void setTranslateTimeout(int translateTimeout) {
        this.translateTimeout = translateTimeout;
    }

    public void setRelaxationFactor(float factor){
        // The value is clamped: for example 0.2 becomes 0.5 and 3.0 becomes 2.0. NaN fails both
        // comparisons and is stored unchanged.
        if (factor < 0.5f)
            factor = 0.5f;

        if (factor > 2.0f)
            factor = 2.0f;

        this.relaxationFactor = factor;
    }

    public float getRelaxationFactor(){
        return relaxationFactor;
    }

    public boolean isReviseScore() {
        return reviseScore;
    }

    public void setReviseScore(boolean reviseScore) {
        this.reviseScore = reviseScore;
    }

    public boolean isAndroidDebug() {
        return androidDebug;
    }

    public void setAndroidDebug(boolean androidDebug) {
        this.androidDebug = androidDebug;
    }

    /**
     * The defaults go through the public setters, so the clamping and null-skip rules also apply
     * here. Revise and improve scoring start on, androidDebug starts off, and the audio format
     * starts as mp3.
     */
    private AIConfig(){
        setReviseScore(true);
        setImproveScore(true);
        setAndroidDebug(false);

        setRelaxationFactor(1.0f);
        setTranslateTimeout(5000);
        setAudioFormat(AudioFormat.mp3);
    }

    /**
     * 获取单例
     *
     * @return 配置对象单例
     */
    public static AIConfig getInstance() {
        return instance;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    /**
     * This and the other with* methods call the matching setter and return this, so chained
     * settings all land on the singleton.
     */
    public AIConfig withDebugEnable(boolean debugEnable) {
        setDebugEnable(debugEnable);
        return this;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public AIConfig withLogPath(String logPath) {
        setLogPath(logPath);
        return this;
    }

    public String getVadRes() {
        return vadRes;
    }

    /**
     * Unlike most settings, this one has no chaining form.
     */
    public void setVadRes(String vadRes) {
        this.vadRes = vadRes;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public AIConfig withAppKey(String appKey) {
        setAppKey(appKey);
        return this;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public AIConfig withSecretKey(String secretKey) {
        setSecretKey(secretKey);
        return this;
    }

    public String getProvisionFile() {
        return provisionFile;
    }

    public void setProvisionFile(String provisionFile) {
        this.provisionFile = provisionFile;
    }

    public AIConfig withProvisionFile(String provisionFile) {
        setProvisionFile(provisionFile);
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AIConfig withUserId(String userId) {
        setUserId(userId);
        return this;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public AIConfig withRecordFilePath(String audioFilePath) {
        setRecordFilePath(audioFilePath);
        return this;
    }

    public String getSyntheFilePath() {
        return syntheFilePath;
    }

    public void setSyntheFilePath(String audioFilePath) {
        this.syntheFilePath = audioFilePath;
    }

    public AIConfig withSyntheFilePath(String audioFilePath) {
        setSyntheFilePath(audioFilePath);
        return this;
    }

    /**
     * 是否为mp3音频格式
     */
    public boolean isAudioFormatMp3() {
        return AudioFormat.mp3 == getAudioFormat();
    }

    public boolean isAudioFormatWav() {
        return AudioFormat.wav == getAudioFormat();
    }

    /**
     * The suffix follows getAudioFormat: mp3 gives ".mp3", wav gives ".wav", and any other format
     * gives ".pcm".
     */
    public String getAudioSuffix() {
        if (getAudioFormat() == AudioFormat.mp3) return ".mp3";
        if (getAudioFormat() == AudioFormat.wav) return ".wav";
        return ".pcm";
    }

    public AudioFormat getAudioFormat() {
        // If the field is still null, the getter falls back to mp3, so callers never receive null.
        return audioFormat == null ? AudioFormat.mp3 : audioFormat;
    }

    public void setAudioFormat(AudioFormat audioFormat) {
        // A null argument is ignored and keeps the current format, so null cannot clear a format
        // that was set earlier.
        if (audioFormat == null) return;

        this.audioFormat = audioFormat;
    }

    public AIConfig withAudioFormat(AudioFormat format) {
        setAudioFormat(format);
        return this;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public AIConfig withDownloadFilePath(String downloadFilePath) {
        setDownloadFilePath(downloadFilePath);
        return this;
    }

    public void setResdirectory(String resdirectory) {
        this.resDirectory = resdirectory;
    }

    public String getResDirectory() {
        return resDirectory;
    }

    public AIConfig withResDirectory(String resDirectory) {
        // The public setter is spelled setResdirectory, while the getter and this method use
        // ResDirectory.
        setResdirectory(resDirectory);
        return this;
    }

    public void setImproveScore(boolean improveScore) {
        this.improveScore = improveScore;
    }

    /**
     * This is the reader for improveScore, and it keeps its spelling as declared.
     */
    public boolean getImproveScroe() {
        return  this.improveScore;
    }

    public AIConfig withImproveScroe(boolean improveScore) {
        setImproveScore(improveScore);
        return this;
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Writing the object to a stream always fails with NotSerializableException.
     */
    private void writeObject(ObjectOutputStream out) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be serialized");
    }

    /**
     * Reading from a stream also always fails, so no copy can be rebuilt that way.
     */
    private void readObject(ObjectInputStream in) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be deserialized");
    }

    @Override
    public String toString() {
        // Unless androidDebug is true, this returns the default Object text and no field values.
        if (!isAndroidDebug())
            return super.toString();

        // In debug mode the text has one quoted field per line, including appKey, secretKey and
        // userId. The string is concatenated as is, so a null field shows as null inside the
        // quotes.
        return "{" + "\n" +
                "\"appKey\":\"" + appKey + "\"" + "\n" +
                "\"secretKey\":\"" + secretKey + "\"" + "\n" +
                "\"userId\":\"" + userId + "\"" + "\n" +
                "\"isDebugEnable\":\"" + debugEnable + "\"" + "\n" +
                "\"logPath\":\"" + logPath + "\"" + "\n" +
                "\"provisionFile\":\"" + provisionFile + "\"" + "\n" +
                "\"downloadFilePath\":\"" + downloadFilePath + "\"" + "\n" +
                "\"recordFilePath\":\"" + recordFilePath + "\"" + "\n" +
                "}";
    }

}
