package interfaces;

/**
 * Implemented by fragments that react to the user's back action.
 */
public interface BackableFragment {
    /**
     * Method called when user perform a back action
     */
    public boolean onBackPressed();
}
