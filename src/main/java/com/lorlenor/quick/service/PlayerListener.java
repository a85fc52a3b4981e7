/*
 * Receives playback progress from Mp3Service once per second.
 */
package com.lorlenor.quick.service;

public interface PlayerListener {
    /**
     * Lengths and positions arrive both as raw milliseconds and as mm:ss strings.
     */
    void onSeekChanged(int totalLengthInt, String totalLengthStr, String currentTimeStr, int currentPosition);
}
