// Stand-in for the cast companion library's Utils, which no registry here serves: fromMediaInfo
// writes a MediaInfo into a Bundle under exactly the keys that
// LocalPlayerActivityExt.toMediaInfo reads back.
package com.google.sample.castcompanionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

public class Utils {

    public static Bundle fromMediaInfo(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        MediaMetadata md = info.getMetadata();
        if (md != null) {
            bundle.putString(MediaMetadata.KEY_TITLE, md.getString(MediaMetadata.KEY_TITLE));
            bundle.putString(MediaMetadata.KEY_SUBTITLE, md.getString(MediaMetadata.KEY_SUBTITLE));
            bundle.putString(MediaMetadata.KEY_STUDIO, md.getString(MediaMetadata.KEY_STUDIO));
            ArrayList<String> images = new ArrayList<String>();
            for (WebImage image : md.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putStringArrayList("images", images);
        }
        bundle.putString("movie-urls", info.getContentId());
        bundle.putString("content-type", info.getContentType());
        bundle.putInt("stream-type", info.getStreamType());
        if (info.getCustomData() != null) {
            bundle.putString("custom-data", info.getCustomData().toString());
        }
        return bundle;
    }
}
