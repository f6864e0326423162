package listeners;

import items.Video;

/**
 * Callback for a chosen video; the fragments open LinksFragment for it.
 */
public interface OnVideoSelected {

    public void onVideoSelected(Video video);

}
