/*
 * Fetches the videos of the stream in the background, without reading any settings, and passes the
 * list, or a null list with the error, to an OnVideoResult listener in onPostExecute.
 */
package tasks;

import activities.Utils;

import android.app.Activity;
import android.os.AsyncTask;

import connections.FacebookProvider;

import fb.video.down.R;

import items.Video;

import java.io.IOException;
import java.util.ArrayList;

import listeners.OnVideoResult;

public class StreamTask extends AsyncTask<String, Void, ArrayList<Video>> {
    private OnVideoResult listener;
    private Exception exception;
    private Activity activity;

    public StreamTask(Activity activity, OnVideoResult listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * The params are ignored, so execute can be called without arguments.
     */
    protected ArrayList<Video> doInBackground(String... params) {
        try {
            Utils.checkFacebookSession(activity);
            FacebookProvider provider = new FacebookProvider();

            return provider.getStreamVideos();
        } catch (IOException e) {
            e.printStackTrace();
            // Connection failures surface as the localized connection error message, not as the
            // original IOException.
            this.exception = new Exception(activity.getString(R.string.connection_error));
        } catch (Exception e) {
            e.printStackTrace();
            this.exception = e;
        }

        return null;
    }

    protected void onPostExecute(ArrayList<Video> result) {
        listener.onVideoResult(result, exception);
    }
}
