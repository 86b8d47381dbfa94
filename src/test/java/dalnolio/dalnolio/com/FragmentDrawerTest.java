package dalnolio.dalnolio.com;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.activities.AccountActivity;
import dalnolio.dalnolio.com.activities.AllCategoriesActivity;
import dalnolio.dalnolio.com.activities.AllStoresActivity;
import dalnolio.dalnolio.com.activities.DealListingActivity;
import dalnolio.dalnolio.com.activities.DrawerWebView;
import dalnolio.dalnolio.com.activities.EarnMunafaPoints;
import dalnolio.dalnolio.com.activities.LoginActivity;
import dalnolio.dalnolio.com.activities.MainActivity;
import dalnolio.dalnolio.com.activities.MainCategoryActivity;
import dalnolio.dalnolio.com.activities.RedeemVoucherActivity;
import dalnolio.dalnolio.com.activities.ReferralActivity;
import dalnolio.dalnolio.com.utils.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentDrawerTest extends AppTestBase {

    /** The drawer's view in a freshly opened home screen. */
    private View openDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.findViewById(R.id.fragment_navigation_drawer);
    }

    @Test
    public void headerShowsTheSignedInUserOrLoginSignUp() throws Exception {
        View drawer = openDrawer();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.loginSignUp).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.accountButton).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.signOutText).getVisibility());

        signIn("asha@example.com", "asha1234");
        drawer = openDrawer();
        assertEquals("Asha", ((TextView) drawer.findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals(View.GONE, drawer.findViewById(R.id.loginSignUp).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.accountButton).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.signOutText).getVisibility());
    }

    @Test
    public void signedInItemsOpenTheirScreens() throws Exception {
        signIn("asha@example.com", "asha1234");
        View drawer = openDrawer();
        // Each row is a view id, the expected activity class, then pairs of extra name and
        // expected value; the deals row, six entries long, checks "ActivityType" = "all" and
        // "Title" = "All Deals", while two-entry rows check only the class.
        Object[][] items = {
                {R.id.accountButton, AccountActivity.class},
                {R.id.earnMunafaPoints, EarnMunafaPoints.class},
                {R.id.referrerLayout, ReferralActivity.class},
                {R.id.redeemCodeLayout, RedeemVoucherActivity.class},
                {R.id.electronics, MainCategoryActivity.class, "Category", "electronics"},
                {R.id.appliances, MainCategoryActivity.class, "Category", "appliances"},
                {R.id.homefurniture, MainCategoryActivity.class, "Category", "home-and-furniture"},
                {R.id.personalcare, MainCategoryActivity.class, "Category", "personal-health"},
                {R.id.menfashion, MainCategoryActivity.class, "Category", "men-fashion"},
                {R.id.womenfashion, MainCategoryActivity.class, "Category", "women-fashion"},
                {R.id.kidsfashion, MainCategoryActivity.class, "Category", "kids-toys-and-fashion"},
                {R.id.dealsLayout, DealListingActivity.class, "ActivityType", "all", "Title", "All Deals"},
                {R.id.categoryLayout, AllCategoriesActivity.class},
                {R.id.storesLayout, AllStoresActivity.class},
        };
        for (Object[] item : items) {
            drawer.findViewById((Integer) item[0]).performClick();
            // nextStarted() removes the intent from the queue, so each pass of the loop sees only
            // the intent its own click started.
            Intent next = nextStarted();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            for (int i = 2; i < item.length; i += 2) {
                assertEquals(item[i + 1], next.getStringExtra((String) item[i]));
            }
        }

        // Rating and sharing start implicit intents, so they are checked by action and data rather
        // than by class.
        drawer.findViewById(R.id.rateThisApp).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=dalnolio.dalnolio.com", store.getDataString());

        drawer.findViewById(R.id.sharethisApp).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent sits inside the chooser as EXTRA_INTENT, and its text must carry the
        // store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=dalnolio.dalnolio.com"));
    }

    @Test
    public void signedOutItemsNeedSignInAndLoginSignUpOpensSignIn() throws Exception {
        View drawer = openDrawer();
        for (int id : new int[]{R.id.earnMunafaPoints, R.id.referrerLayout, R.id.redeemCodeLayout}) {
            // The count is taken per item, so waitFor waits for this click's toast and not an
            // earlier one; final lets the anonymous Callable read it.
            final int before = ShadowToast.shownToastCount();
            drawer.findViewById(id).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() > before;
                }
            });
            assertEquals("You need to Login to access this feature", ShadowToast.getTextOfLatestToast());
            // A null here means the queue is empty, so the locked item started no screen.
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        drawer.findViewById(R.id.loginSignUp).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The mask checks that CLEAR_TOP is set while allowing any other flags, unlike the exact
        // comparison after sign-out.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void helpGroupsExpandOneAtATimeAndOpenTheirPages() throws Exception {
        View drawer = openDrawer();
        ExpandableListView groups = (ExpandableListView) drawer.findViewById(R.id.expandableListView);
        // The height in the layout params is compared, so expanding a group must enlarge the
        // list's set height, not only its content.
        int collapsedHeight = groups.getLayoutParams().height;

        clickRow(groups, 0);  // About Company
        assertTrue(groups.isGroupExpanded(0));
        assertTrue(groups.getLayoutParams().height > collapsedHeight);
        // Flat positions count visible rows: About Company is 0 and its four children are 1 to 4,
        // so Need Help is 5; after About Company collapses, Need Help moves to 1 and its second
        // child to 3.
        clickRow(groups, 5);  // Need Help, below the four children of About Company
        assertTrue(groups.isGroupExpanded(1));
        assertFalse(groups.isGroupExpanded(0));

        clickRow(groups, 3);  // Need Help > FAQ
        Intent next = nextStarted();
        assertEquals(DrawerWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("faq", next.getStringExtra("name"));
        assertEquals("FAQ", next.getStringExtra("title"));
    }

    /** Clicks the list row at a flat position once the list has laid out its rows. */
    private static void clickRow(ExpandableListView list, int position) {
        // Idling lets the list rebuild its rows after an expand or collapse; getChildAt takes an
        // index among the rows on screen, hence the first visible position is subtracted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void signOutLogsOutClearsTheSessionAndOpensLoginInANewTask() throws Exception {
        JSONObject session = signIn("asha@example.com", "asha1234");
        // A refer code is stored too, so the test can check that sign-out clears it along with the
        // session.
        AppHelper.saveReferCode("ROHAN102", app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.signOutText).performClick();
        Intent next = nextStarted();
        // Other screens may start before the sign-in screen, so intents are skipped until
        // LoginActivity's; waitFor fails the test if it never comes.
        while (!LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        // The flags must be exactly these three, so the sign-in screen opens in a new task with
        // the old one cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags());
        assertTrue(home.isFinishing());
        // The logout call must carry the stored token after "JWT " in authorization, and the
        // refresh token in its own header.
        assertEquals("JWT " + session.getString("token"), server.lastRequest("GET", "/logout").header("authorization"));
        assertEquals(session.getString("refreshToken"), server.lastRequest("GET", "/logout").header("refreshToken"));
        // The UserData preferences must be empty, and the refer code must read back as an empty
        // string.
        assertTrue(app.getSharedPreferences("UserData", 0).getAll().isEmpty());
        assertEquals("", AppHelper.getReferCode(app));
    }
}
