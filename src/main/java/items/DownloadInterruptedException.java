/*
 * Exception whose message is always "Download canceled".
 */
package items;

public class DownloadInterruptedException extends Exception {

    public DownloadInterruptedException() {
        super("Download canceled");
    }

}
