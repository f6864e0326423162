/*
 * Loads the friend list in the background and hands it, or the failure, to an OnFriendsResult
 * listener on the main thread. doInBackground reads two display settings through Utils and asks a
 * new FacebookProvider for the friends. Any exception is stored in a field, and onPostExecute
 * passes that field to the listener along with the result.
 */
package tasks;

import activities.Utils;

import android.app.Activity;
import android.os.AsyncTask;

import connections.FacebookProvider;

import fb.video.down.R;

import java.io.IOException;
import java.util.ArrayList;

import listeners.OnFriendsResult;

public class GetFriendsTask extends AsyncTask<String, Void, ArrayList<FacebookProvider.Friend>> {
    private OnFriendsResult listener;
    /**
     * Set only in the catch blocks, so it stays null when the fetch succeeds.
     */
    private Exception exception;
    private Activity activity;

    public GetFriendsTask(Activity activity, OnFriendsResult listener) {
        this.listener = listener;
        this.activity = activity;
    }

    protected ArrayList<FacebookProvider.Friend> doInBackground(String... params) {
        try {
            Utils.checkFacebookSession(activity);

            boolean showVideoCount = Utils.showVideoCount(activity);
            String picQuality = Utils.getFriendPicQuality(activity);

            FacebookProvider provider = new FacebookProvider();
            return provider.getFriends(showVideoCount, picQuality);
        } catch (IOException e) {
            e.printStackTrace();
            // Network failures reach the listener as a new Exception with the localized connection
            // error text, not as the raw IOException.
            this.exception = new Exception(activity.getString(R.string.connection_error));
        } catch (Exception e) {
            e.printStackTrace();
            this.exception = e;
        }

        // Reached only after a caught exception, so the listener then gets a null list with a
        // non-null exception.
        return null;
    }

    protected void onPostExecute(ArrayList<FacebookProvider.Friend> result) {
        listener.onFriendsResult(result, exception);
    }
}
