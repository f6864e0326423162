/*
 * Callback that passes one chosen FacebookProvider.Friend to its receiver.
 */
package listeners;

import connections.FacebookProvider;

public interface OnFriendSelected {

    public void onFriendSelected(FacebookProvider.Friend friend);

}
