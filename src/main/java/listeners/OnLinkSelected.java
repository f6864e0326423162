/*
 * Extends Serializable so implementations can be stored in a Bundle; receives the chosen
 * DownloadInfo and its position.
 */
package listeners;

import fragments.DownloadSectionFragment;

import java.io.Serializable;

public interface OnLinkSelected extends Serializable {

    void onLinkSelected(int position, DownloadSectionFragment.DownloadInfo link);
}
