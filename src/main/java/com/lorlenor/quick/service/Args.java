/*
 * Intent extra keys written by GlobalFunctions and read by Mp3Service.onHandleIntent.
 */
package com.lorlenor.quick.service;

public class Args {
    public static final String MUSIC_ACTION = "musicAction";
    public static final String SONG_POSITION = "songPosition";
}
