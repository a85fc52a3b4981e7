// Stand-in for Google Play services' GoogleCloudMessaging (push is not rebuilt): register makes a token on
// the device, without network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
