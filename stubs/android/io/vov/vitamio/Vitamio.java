// Stand-in for Vitamio's Vitamio class (a native media library): playback goes through android.media.MediaPlayer,
// so there are no native libraries to unpack and it is always ready.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
