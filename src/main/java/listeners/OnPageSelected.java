/*
 * Callback that passes one chosen FacebookProvider.Page to its receiver.
 */
package listeners;

import connections.FacebookProvider;

public interface OnPageSelected {

    public void onPageSelected(FacebookProvider.Page page);

}
