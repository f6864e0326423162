package fb.video.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.FBActivity;
import activities.MainActivity;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

import host.Host;
import host.SignInStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tasks.GetFriendsTask;

public class SignInTest extends AppTest {

    @Test
    public void savedSessionWithLikesGreetsAndOpensMainScreen() {
        SignInStub.signIn(app, "user_friends", "user_likes");
        FBActivity login = Robolectric.buildActivity(FBActivity.class).setup().get();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Hello Alice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSessionWithoutLikesIsClearedAndLoginStays() {
        SignInStub.signIn(app, "user_friends");
        FBActivity login = Robolectric.buildActivity(FBActivity.class).setup().get();

        assertNull(shadowOf(login).getNextStartedActivity());
        Session.setActiveSession(null);
        assertNull(Session.openActiveSessionFromCache(app));
    }

    @Test
    public void taskWithoutOpenSessionOpensLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = {false};
        new GetFriendsTask(activity, (friends, e) -> done[0] = true).execute();
        Host.waitUntil(() -> done[0]);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
