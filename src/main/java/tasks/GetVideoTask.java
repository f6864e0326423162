/*
 * Fetches a video list in the background from one of five sources and reports it to an
 * OnVideoResult listener. The setters choose the source and must be called before the task is
 * executed, because doInBackground reads the fields only once. Errors are kept in a field and
 * handed to the listener with a null result in onPostExecute.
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

public class GetVideoTask extends AsyncTask<String, Void, ArrayList<Video>> {
    private OnVideoResult listener;
    private FacebookProvider.Page page;
    private FacebookProvider.Friend friend;
    private boolean isTagged;
    private Exception exception;
    private Activity activity;

    public GetVideoTask(Activity activity, OnVideoResult listener) {
        this.listener = listener;
        this.activity = activity;
        // Videos the user owns, not tagged ones, are the default.
        isTagged = false;
    }

    public void setFriend(FacebookProvider.Friend friend) {
        this.friend = friend;
    }

    public void setPage(FacebookProvider.Page page) {
        this.page = page;
    }

    public void setIsTagged(boolean isTagged) {
        this.isTagged = isTagged;
    }

    protected ArrayList<Video> doInBackground(String... params) {
        try {
            Utils.checkFacebookSession(activity);


            FacebookProvider provider = new FacebookProvider();
            String videoPicQuality = Utils.getVideoPicQuality(activity);
            ArrayList<Video> videos = null;
            // A friend takes precedence over a page, so if both are set only the friend's videos
            // are fetched. Here isTagged chooses between the friend's tagged videos and the
            // friend's own videos.
            if (friend != null) {
                if (isTagged)
                    videos = provider.getFriendTaggedVideo(friend, videoPicQuality);
                else
                    videos = provider.getFriendVideo(friend, videoPicQuality);
            } else if (page != null) {
                // isTagged has no effect for a page.
                videos = provider.getPageVideo(page, videoPicQuality);
            } else {
                // With neither a friend nor a page set, the current user's own or tagged videos
                // are fetched, depending on isTagged.
                if (isTagged)
                    videos = provider.getMyTaggedVideo(videoPicQuality);
                else
                    videos = provider.getMyVideo(videoPicQuality);
            }

            return videos;
        } catch (IOException e) {
            e.printStackTrace();
            this.exception = new Exception(activity.getString(R.string.connection_error));
        } catch (Exception e) {
            e.printStackTrace();
            this.exception = e;
        }

        // Only reached after an exception, so the listener sees a null list together with that
        // exception.
        return null;
    }

    protected void onPostExecute(ArrayList<Video> result) {
        listener.onVideoResult(result, exception);
    }
}
