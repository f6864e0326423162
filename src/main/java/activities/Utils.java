/*
 * Static helpers shared by the activities. They read preferences from the default
 * SharedPreferences, show toasts and progress dialogs while swallowing their own failures, and
 * turn a download entry into a Cast media Bundle. Others open a share chooser or redirect to
 * FBActivity. None of them keep state: each call reads preferences or the active Facebook session
 * afresh.
 */
package activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import fb.video.down.R;

import fragments.DownloadSectionFragment;

public class Utils {

    /**
     * Returns false when the preference was never set.
     */
    public static boolean showVideoCount(Activity context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("show_friend_video_number", false);
    }

    /**
     * Like the other picture-quality getters, this returns the stored string unparsed and falls
     * back to "2" when the preference is unset.
     */
    public static String getFriendPicQuality(Activity context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("friend_pic_quality", "2");
    }

    public static String getPagePicQuality(Activity context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("page_pic_quality", "2");
    }

    public static String getVideoPicQuality(Activity context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("video_pic_quality", "2");
    }

    /**
     * A null context or message shows nothing, and any exception from creating or showing the
     * toast is dropped.
     */
    public static void showMessage(Activity context, String message) {
        if (context == null || message == null) {
            return;
        }
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception ignore) {

        }
    }

    /**
     * The toast reads as the localized error prefix, a space, then the exception's message. A null
     * exception throws inside the try and is caught, so nothing is shown, just as when the message
     * is null.
     */
    public static void showErrorMessage(Activity context, Exception e) {
        try {
            if (context == null || e.getLocalizedMessage() == null) {
                return;
            }
            String msgTxt = context.getString(R.string.error) + " ";
            Toast.makeText(context, msgTxt + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

        } catch (Exception ignore) {

        }
    }

    /**
     * Builds movie-type metadata with one image taken from imgUrl. The stream is declared buffered
     * and of type video/mp4 whatever the URL actually serves.
     */
    private static MediaInfo buildMediaInfo(String title, String subTitle, String studio, String url,
                                            String imgUrl, String bigImageUrl) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, studio);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));

        Log.e("TAGZ", "TITLE = --------------> " + title);
        Log.e("TAGZ", "DESC = --------------> " + studio);
        Log.e("TAGZ", "URL = --------------> " + url);

        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * Maps title to title, an empty string to the subtitle, description to studio, url to the
     * content URL and thumbnail to the image. The cast companion library then flattens the
     * MediaInfo into a Bundle.
     */
    public static Bundle fromDownloadInfo(DownloadSectionFragment.DownloadInfo downloadInfo) {
        return com.google.sample.castcompanionlibrary.utils.Utils.fromMediaInfo(buildMediaInfo(downloadInfo.title,
                "", downloadInfo.description, downloadInfo.url, downloadInfo.thumbnail, downloadInfo.thumbnail_large));
    }

    /**
     * Exceptions, including those from a null dialog, are swallowed, so callers can dismiss
     * without checking first.
     */
    public static void dismissDialog(Dialog progressDialog) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * The dialog is already showing when it is returned, and one flag governs both back-key and
     * touch-outside cancellation.
     */
    public static ProgressDialog createProgressDialog(Activity context, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    public static ProgressDialog createProgressDialog(Activity context) {
        return createProgressDialog(context, true);
    }

    /**
     * Sends a plain-text ACTION_SEND whose body embeds the app's package name, wrapped in a
     * chooser titled with share_app.
     */
    public static void share(Activity context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "Best Download Video @ https://play.google.com/store/apps/details?id=" + context.getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        if (context != null)
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_app)));
    }

    /**
     * Starts the login screen when there is no session or the session is not open. It returns at
     * once without waiting for the login to finish.
     */
    public static void checkFacebookSession(Activity context) throws Exception {
        if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
            Intent intent = new Intent(context, FBActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
