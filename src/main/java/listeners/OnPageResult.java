/*
 * Callback that delivers a page list together with an exception for failures.
 */
package listeners;

import connections.FacebookProvider;

import java.util.ArrayList;

public interface OnPageResult {
    void onPageResult(ArrayList<FacebookProvider.Page> pages, Exception e);
}
