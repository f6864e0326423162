// Stand-in for the cast companion library's VideoCastManager. A cast device is a device, and there
// is none here: this manager is never connected, so the player always plays locally.
package com.google.sample.castcompanionlibrary.cast;

public class VideoCastManager {

    public boolean isConnected() {
        return false;
    }
}
