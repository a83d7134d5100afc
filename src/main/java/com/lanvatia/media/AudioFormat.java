package com.lanvatia.media;

/**
 * The format a recording is saved in.
 */
public enum AudioFormat {
    mp3, wav
}
