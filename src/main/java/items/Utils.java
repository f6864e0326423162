/*
 * Static helpers for showing a long Toast, writing info logs under one fixed tag, and opening a
 * share chooser.
 */
package items;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import fb.video.down.R;

public class Utils {

    private static final String TAG = "facebook.video.download";

    /**
     * Does nothing when either the activity or the text is null.
     */
    public static void showMessage(Activity ctx, String msg) {
        if(ctx != null && msg != null) {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void log(String msg){
        Log.i(TAG, msg);
    }
    /**
     * Display an exception message to the user
     *
     * @param e Exception
     */
    public static void showErrorMessage(Activity ctx, Exception e) {
        // Skips the toast when the activity is null or the exception has no localized message.
        if(ctx != null && e.getLocalizedMessage() != null) {
            Toast.makeText(ctx, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Show a share intent
     */
    public static void share(Activity activity) {
        // Sends plain text ending with the app's package name through ACTION_SEND. The chooser is
        // titled with the share_app string, so the user picks the target app.
        if (activity == null)
            return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Videobook @ https://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_app)));
    }
}
