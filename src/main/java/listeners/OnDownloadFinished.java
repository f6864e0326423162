package listeners;

/**
 * One callback serves both outcomes; a null argument means no error.
 */
public interface OnDownloadFinished {

    /**
     * Fired when the download process is finished
     *
     * @param e Error if applicable or null
     */
    public void onDownloadFinished(Exception e);

}
