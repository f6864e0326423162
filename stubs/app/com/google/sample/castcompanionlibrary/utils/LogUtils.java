// Stand-in for the cast companion library's LogUtils, which no registry here serves: error logging.
package com.google.sample.castcompanionlibrary.utils;

import android.util.Log;

public class LogUtils {

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
