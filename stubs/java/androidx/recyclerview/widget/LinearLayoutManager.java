/*
 * Stand-in for androidx.recyclerview's LinearLayoutManager (an AAR that can't be had here): a
 * vertical list is all the RecyclerView stand-in lays out, so this only reports on it.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {

    public static final int VERTICAL = RecyclerView.VERTICAL;

    RecyclerView recyclerView;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.getLastVisiblePosition();
    }

    public int getItemCount() {
        return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
    }
}
