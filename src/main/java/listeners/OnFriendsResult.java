/*
 * Callback that delivers a friends list together with an exception for failures.
 */
package listeners;

import connections.FacebookProvider;

import java.util.ArrayList;

public interface OnFriendsResult {

    void onFriendsResult(ArrayList<FacebookProvider.Friend> friends, Exception e);
}
