/*
 * Plain holder for the three display strings of one encoder choice: its title, subtitle and
 * size-per-minute estimate.
 */
package com.quasavia.voicerecording.entities;

public class EncoderOption {

    public String title;
    public String subtitle;
    public String size;

    public EncoderOption(String title, String subtitle, String size) {
        this.title = title;
        this.subtitle = subtitle;
        this.size = size;
    }
}
