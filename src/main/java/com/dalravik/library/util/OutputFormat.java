package com.dalravik.library.util;

public enum OutputFormat {
    THREE_GPP(".3gp"),
    FLAC(".flac"),
    M4A(".m4a"),
    MP3(".mp3"),
    OGG(".ogg"),
    WAV(".wav");

    /**
     * Includes the leading dot, ready to append to a file name.
     */
    public String extension;

    OutputFormat(String ext) {
        extension = ext;
    }
}
