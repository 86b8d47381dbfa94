/*
 * Opens the category list and waits until the adapter reports seven categories and row 3 has been
 * laid out. It then checks the label of that row and that tapping it starts DealListingActivity in
 * "category" mode. The same category name is passed as both the CategoryName filter and the Title.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;

public class AllCategoriesActivityTest extends AppTestBase {

    @Test
    public void listsTheCategoriesAndATapOpensTheirDeals() throws Exception {
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(AllCategoriesActivity.class).setup().get()
                .findViewById(R.id.categoryRecyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed. The count can reach seven before row 3 is bound, and
                // findViewHolderForAdapterPosition returns null for a position that has not been
                // laid out yet, so the reads below would throw.
                return list.getAdapter().getItemCount() == 7 && list.findViewHolderForAdapterPosition(3) != null;
            }
        });
        TextView name = (TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.name);
        assertEquals("Food & Grocery", name.getText().toString());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(DealListingActivity.class.getName(), next.getComponent().getClassName());
        // ActivityType selects how DealListingActivity filters its deals. Here it is "category",
        // and the store tests pass "store".
        assertEquals("category", next.getStringExtra("ActivityType"));
        assertEquals("Food & Grocery", next.getStringExtra("CategoryName"));
        assertEquals("Food & Grocery", next.getStringExtra("Title"));
    }
}
