/*
 * Callback for a video fetch; the fragments treat a non-null exception as failure, otherwise a
 * non-null list.
 */
package listeners;

import items.Video;

import java.util.ArrayList;

public interface OnVideoResult {
    void onVideoResult(ArrayList<Video> videos, Exception e);
}
