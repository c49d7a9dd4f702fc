/*
 * Checks EndlessScrollListener on a RecyclerView with a vertical LinearLayoutManager. The adapter
 * reads its item count from the rows field, so the test can grow the list between scrolls. An
 * anonymous subclass records each page that onLoadMore is asked for. Nothing is asked during the
 * first layout. Reaching the end twice asks for page 2 only once. After rows grows from 20 to 40
 * and the adapter is notified, reaching the end twice more asks for page 3 only once.
 */
package app.location;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    /**
     * The item count the adapter reports. A change reaches the list only after
     * notifyDataSetChanged.
     */
    private int rows = 20;

    @Test
    public void theNextPageIsAskedForOnceUntilItsRowsArrive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // A fixed 100 px height makes 20 rows taller than the screen, so the list has an
                // end to scroll to.
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        };
        List<Integer> pagesAskedFor = new ArrayList<>();
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pagesAskedFor.add(page);
            }
        });
        activity.setContentView(list);
        // Runs the first layout; the listener must not ask for a page just because the list was
        // laid out.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(), pagesAskedFor);

        scrollToEnd(list);
        // A second pass at the end still gives a single request for page 2: no new rows have
        // arrived to allow another one.
        scrollToEnd(list);
        assertEquals(List.of(2), pagesAskedFor);

        // Twenty new rows arrive, which lets the next scroll to the end ask for page 3.
        rows = 40;
        adapter.notifyDataSetChanged();
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(List.of(2, 3), pagesAskedFor);
    }

    private static void scrollToEnd(RecyclerView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
    }
}
