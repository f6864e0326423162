// Stand-in for Facebook's sign-in, a service that can't be reached here: it leaves an access token
// with the given permissions in the SDK's own token cache, as a finished login does, and no
// session active, so the app's own code reopens the session from that cache.
package host;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;

public class SignInStub {

    public static void signIn(Context app, String... permissions) {
        AccessToken token = AccessToken.createFromExistingAccessToken("stand-in-token", null, null,
                AccessTokenSource.TEST_USER, Arrays.asList(permissions));
        Session session = Session.openActiveSessionWithAccessToken(app, token, null);
        session.close();
        Session.setActiveSession(null);
    }
}
