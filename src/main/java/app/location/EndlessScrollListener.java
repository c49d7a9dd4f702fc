package app.location;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the last rows come into view. The caller loads page 1 itself, so the
 * first request is for page 2; no page is asked for again until more rows have arrived.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows may still be below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 1;
    private static final int FIRST_PAGE = 1;

    private final LinearLayoutManager layoutManager;
    private int currentPage = FIRST_PAGE;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // An emptied list was cleared, as a refresh does: start again. Rows that were only
        // removed, as accept and decline do, keep the pages loaded so far.
        if (totalItemCount < previousTotalItemCount) {
            if (totalItemCount == 0) {
                currentPage = FIRST_PAGE;
                loading = true;
            }
            previousTotalItemCount = totalItemCount;
        }
        // The page asked for has arrived once the row count grows.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && totalItemCount > 0
                && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
