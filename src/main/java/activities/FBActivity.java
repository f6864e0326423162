/*
 * Login screen that asks Facebook for video, friend and like read permissions and moves on to
 * MainActivity once a session is open. At creation, a stored session is reopened only if it
 * already holds user_likes. Otherwise its token is cleared so the login button starts fresh. Both
 * the reopen callback and onActivityResult, which receives the login button's result, lead into
 * handleSessionOpened, which greets the user and starts MainActivity.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import fb.video.down.R;

import java.util.Arrays;

public class FBActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        Settings.setPlatformCompatibilityEnabled(true);

        LoginButton authButton = (LoginButton) findViewById(R.id.login_button);
        authButton.setReadPermissions(Arrays.asList("user_videos", "user_friends", "friends_videos", "user_likes"));

        if (Session.getActiveSession() != null) {
            // A stored session without user_likes is not reused; the else branch wipes its token
            // instead.
            if (hasPermission("user_likes")) {
                Session.openActiveSession(this, true, new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if (exception != null) {
                            items.Utils.showErrorMessage(FBActivity.this, exception);
                            return;
                        } else {
                            handleSessionOpened();
                        }
                    }
                });
            } else {
                Session.getActiveSession().closeAndClearTokenInformation();
            }
        }
    }

    /**
     * Linear scan of the active session's granted permissions, returning false when that list is
     * null. It needs a non-null active session, because it reads it without a check.
     */
    private boolean hasPermission(String permission) {
        boolean exist = false;
        if (Session.getActiveSession().getPermissions() != null) {
            for (String p : Session.getActiveSession().getPermissions()) {
                if (p.equals(permission)) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * The greeting request runs asynchronously, so its toast may appear after MainActivity starts.
     * Navigation depends only on isOpened, not on the request's result.
     */
    protected void handleSessionOpened() {
        Session session = Session.getActiveSession();
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user != null) {
                    items.Utils.showMessage(FBActivity.this, String.format(getString(R.string.hello), user.getName()));
                }
            }
        });
        request.executeAsync();

        if (session.isOpened()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception, such as a missing active session, is swallowed, and the user stays on
        // this screen.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            handleSessionOpened();
        } catch (Exception ignore) {
        }
    }

}
