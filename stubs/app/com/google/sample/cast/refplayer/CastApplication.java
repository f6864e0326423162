// Stand-in for the cast sample's CastApplication, which no registry here serves: it hands out the
// one cast manager, a stand-in that is never connected.
package com.google.sample.cast.refplayer;

import android.content.Context;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

public class CastApplication {

    private static VideoCastManager castManager;

    public static synchronized VideoCastManager getCastManager(Context context) {
        if (castManager == null) {
            castManager = new VideoCastManager();
        }
        return castManager;
    }
}
