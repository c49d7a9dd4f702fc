package app.listeners;

/**
 * What a request row reports to its screen.
 */
public interface ResultCallback {

    /**
     * Accept (true) or decline (false) tapped on the row at position for the given panic id.
     */
    void onResult(boolean status, String message, int position);

    /**
     * The row at position was tapped.
     */
    void onStatus(int position);
}
