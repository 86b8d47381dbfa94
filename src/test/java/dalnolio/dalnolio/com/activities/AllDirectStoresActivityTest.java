/*
 * Opens the list of direct stores and waits until the adapter holds four tiles and the third one
 * (position 2) is laid out. It then checks the name on that tile and that tapping it starts
 * DealListingActivity in "store" mode, with the store's slug as StoreName and its display name as
 * Title.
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

public class AllDirectStoresActivityTest extends AppTestBase {

    @Test
    public void listsTheStoresThatHaveDealsAndATapOpensTheirDeals() throws Exception {
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(AllDirectStoresActivity.class).setup().get()
                .findViewById(R.id.storesRecyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewHolderForAdapterPosition is null until position 2 is laid out, so the
                // count check alone would let the reads below race the layout.
                return list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(2) != null;
            }
        });
        View tile = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("FlyHigh", ((TextView) tile.findViewById(R.id.productName)).getText().toString());

        tile.performClick();
        Intent next = nextStarted();
        assertEquals(DealListingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("store", next.getStringExtra("ActivityType"));
        // StoreName carries the lower-case form "flyhigh", while Title keeps the display form
        // "FlyHigh", so these two extras must not be swapped.
        assertEquals("flyhigh", next.getStringExtra("StoreName"));
        assertEquals("FlyHigh", next.getStringExtra("Title"));
    }
}
