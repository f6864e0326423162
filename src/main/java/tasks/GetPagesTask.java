/*
 * Loads the user's pages in the background, using the page picture quality setting, and reports
 * the list, or a null list with the stored exception, to an OnPageResult listener from
 * onPostExecute.
 */
package tasks;

import activities.Utils;

import android.app.Activity;
import android.os.AsyncTask;

import connections.FacebookProvider;

import fb.video.down.R;

import java.io.IOException;
import java.util.ArrayList;

import listeners.OnPageResult;

public class GetPagesTask extends AsyncTask<String, Void, ArrayList<FacebookProvider.Page>> {
    private OnPageResult listener;
    private Exception exception;
    private Activity activity;

    public GetPagesTask(Activity activity, OnPageResult listener) {
        this.listener = listener;
        this.activity = activity;
    }

    protected ArrayList<FacebookProvider.Page> doInBackground(String... params) {
        try {
            // The session check runs first, so any exception it throws skips the fetch and is
            // passed to the listener.
            Utils.checkFacebookSession(activity);
            FacebookProvider provider = new FacebookProvider();

            String picQuality = Utils.getPagePicQuality(activity);

            return provider.getPages(picQuality);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is replaced by a generic localized connection error message.
            this.exception = new Exception(activity.getString(R.string.connection_error));
        } catch (Exception e) {
            e.printStackTrace();
            this.exception = e;
        }

        return null;
    }

    protected void onPostExecute(ArrayList<FacebookProvider.Page> result) {
        // Runs on the main thread after doInBackground, so the listener can update views directly.
        listener.onPageResult(result, exception);
    }
}
