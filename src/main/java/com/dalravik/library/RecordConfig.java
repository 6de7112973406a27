/*
 * Mutable recording settings shared by the capture thread and the encoders, with setters that
 * return this so calls can be chained. Defaults are mono, 16000 Hz, microphone input and a bitrate
 * of 0.
 */
package com.dalravik.library;

import android.media.MediaRecorder;

import com.dalravik.library.util.AudioUtils;

public class RecordConfig {
    int channels = 1;
    int sampleRate = 16000;
    /**
     * 0 means no bitrate chosen yet; setSampleRate() fills it in.
     */
    int bitrate = 0;
    int bitsPerSample = 16;
    int audioSource = MediaRecorder.AudioSource.MIC;

    public int getChannels() {
        return channels;
    }

    public RecordConfig setAudioSource(int audioSource) {
        this.audioSource = audioSource;
        return this;
    }

    public int getAudioSource() {
        return audioSource;
    }

    /**
     * 设置音频通道多少 1通道，2为双通道
     */
    public RecordConfig setChannels(int channels) {
        this.channels = channels;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 设置采样率
     */
    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;

        // A bitrate set earlier is kept; otherwise one is derived from the rate. setBitrate()
        // called later always replaces it.
        if (this.bitrate == 0) {
            this.bitrate = AudioUtils.bitrateFor(sampleRate);
        }
        return this;
    }

    public RecordConfig setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public RecordConfig setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
        return this;
    }
}
