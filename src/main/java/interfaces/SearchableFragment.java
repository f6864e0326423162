package interfaces;

/**
 * Implemented by fragments that filter their content by a user query.
 */
public interface SearchableFragment {

    /**
     * Method called when the user perform a search action
     *
     * @param query Search string
     */
    public void search(String query);
}
