/*
 * Opens the list of all stores and waits until the adapter holds five rows and the row at position
 * 1 exists. It then checks the store name and points text on that row, and that tapping it starts
 * DealListingActivity in "store" mode. In the intent, the lower-case slug goes to StoreName and
 * the display name goes to Title.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;

public class AllStoresActivityTest extends AppTestBase {

    @Test
    public void listsTheStoresAndATapOpensTheirDeals() throws Exception {
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(AllStoresActivity.class).setup().get()
                .findViewById(R.id.storesRecyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts of the condition matter: the adapter count can be right before the
                // row at position 1 has a bound view holder.
                return list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("MegaMart", ((TextView) row.findViewById(R.id.storeName)).getText().toString());
        // The points line wraps the store's rate in fixed words, so 4 for this store shows as
        // "Upto 4% Munafa Points".
        assertEquals("Upto 4% Munafa Points", ((TextView) row.findViewById(R.id.munafaPoints)).getText().toString());

        row.performClick();
        Intent next = nextStarted();
        assertEquals(DealListingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("store", next.getStringExtra("ActivityType"));
        // The filter key is the lower-case slug "megamart", not the name shown on the row.
        assertEquals("megamart", next.getStringExtra("StoreName"));
        assertEquals("MegaMart", next.getStringExtra("Title"));
    }
}
