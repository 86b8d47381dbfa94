/*
 * Robolectric tests for the checkout screen, which turns a chosen redemption option into a
 * redemption request. open builds the screen from the extras RedeemActivity passes: type, name,
 * minimum and maximum points, option id and optional slabs. type fills a field, and submit enters
 * points, presses checkout and returns the toast it caused. The validation tests check that each
 * option type shows only its own section and refuses bad input without posting. The last test runs
 * from the redeem grid through checkout to the posted body, the reduced balance and the redemption
 * list.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.BackendServer;
import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RedeemCheckoutTest extends AppTestBase {

    @Test
    public void pointsMustBeGivenWithinTheRangeAndAmongTheSlabs() throws Exception {
        signIn("asha@example.com", "asha1234");
        // The wallet option accepts 100 to 1200 points and has no slabs.
        RedeemCheckout wallet = open("Wallet Transfer", "Paytm Wallet", "100", "1200", "1", null);
        type(wallet, R.id.walletMobileEditText, "9876543210");
        // An empty amount is required. 99 is below the minimum and 1201 above the maximum, so both
        // are refused.
        assertEquals("Field Required", submit(wallet, ""));
        assertEquals("Please Enter a valid amount", submit(wallet, "99"));
        assertEquals("Please Enter a valid amount", submit(wallet, "1201"));
        // the live preview: four points make a rupee
        type(wallet, R.id.enterAmount, "403");
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.amountRupee).getVisibility());
        assertEquals("100", text(wallet, R.id.amountRupee));
        // An empty amount hides the preview entirely (GONE) rather than showing zero.
        type(wallet, R.id.enterAmount, "");
        assertEquals(View.GONE, wallet.findViewById(R.id.amountRupee).getVisibility());

        // With slabs, only the listed point values are accepted, even inside the range.
        RedeemCheckout voucher = open("Voucher", "Shopping Voucher", "200", "1200", "4",
                new ArrayList<>(Arrays.asList("200", "400", "1000")));
        // The hint joins the slabs with ", " and also puts it after the last one.
        assertEquals("Enter Points among 200, 400, 1000, ",
                ((TextInputLayout) voucher.findViewById(R.id.textInputLayout)).getHint().toString());
        type(voucher, R.id.voucherEmailEditText, "asha@example.com");
        // 300 lies within 200 to 1200 but is not a slab, so it is refused.
        assertEquals("Please Enter a valid amount", submit(voucher, "300"));
        // None of the refused submits may have reached the server.
        assertNull(server.lastRequest("POST", "/redemptions"));
    }

    @Test
    public void eachTypeShowsItsSectionAndChecksItsFields() throws Exception {
        signIn("asha@example.com", "asha1234");
        // For each option type exactly one of these five sections must be visible.
        int[] sections = {R.id.mobileLayout, R.id.bankTransferLayout, R.id.walletLayout, R.id.voucherLayout, R.id.dthLayout};

        RedeemCheckout mobile = open("Mobile Recharge", "Prepaid Mobile Recharge", "40", "1200", "2", null);
        assertOnlyVisible(mobile, sections, R.id.mobileLayout);
        // With the amount in range, the missing mobile number is reported first.
        assertEquals("Field Required", submit(mobile, "100"));
        // Nine digits are refused and ten pass on to the next field. Further down, eleven digits
        // are refused for the wallet number too.
        type(mobile, R.id.mobileNumberEditText, "987654321");
        assertEquals("Please enter correct phone number", submit(mobile, "100"));
        type(mobile, R.id.mobileNumberEditText, "9876543210");
        assertEquals("Please Enter Recharge Type", submit(mobile, "100"));
        // An empty recharge type has its own message. "pre paid" with a space is answered with
        // "Field Required", and "prepaid" passes on to the operator check.
        type(mobile, R.id.rechargeType, "pre paid");
        assertEquals("Field Required", submit(mobile, "100"));
        type(mobile, R.id.rechargeType, "prepaid");
        assertEquals("Please Enter Operator Name", submit(mobile, "100"));
        type(mobile, R.id.operator, "Airtel");
        assertEquals("Please Enter Operator Circle Name", submit(mobile, "100"));

        RedeemCheckout bank = open("Bank Transfer", "Bank Transfer", "400", "1200", "3", null);
        assertOnlyVisible(bank, sections, R.id.bankTransferLayout);
        type(bank, R.id.accountNumberEditText, "1234567890");
        type(bank, R.id.accountNameEditText, "Asha Verma");
        type(bank, R.id.bankNameEditText, "State Bank");
        type(bank, R.id.bankIfscEditText, "SBIN0000001");
        // Filling these four bank fields still leaves a required field reported.
        assertEquals("Field Required", submit(bank, "400"));

        RedeemCheckout wallet = open("Wallet Transfer", "Paytm Wallet", "100", "1200", "1", null);
        assertOnlyVisible(wallet, sections, R.id.walletLayout);
        type(wallet, R.id.walletMobileEditText, "98765432100");
        assertEquals("Please enter correct phone number", submit(wallet, "100"));

        RedeemCheckout voucher = open("Voucher", "Shopping Voucher", "200", "1200", "4",
                new ArrayList<>(Arrays.asList("200", "400", "1000")));
        assertOnlyVisible(voucher, sections, R.id.voucherLayout);
        // An address without a dot after the domain name fails the email check.
        type(voucher, R.id.voucherEmailEditText, "asha@example");
        assertEquals("Please enter correct email address ", submit(voucher, "200"));

        RedeemCheckout dth = open("DTH Recharge", "DTH Recharge", "100", "1200", "5", null);
        assertOnlyVisible(dth, sections, R.id.dthLayout);
        // Once the DTH subscriber id is filled, the operator name is the next field checked.
        type(dth, R.id.dthSubIdEditText, "300012345");
        assertEquals("Please Enter DTHOperator Name", submit(dth, "100"));

        // No type's failed checks posted a redemption.
        assertNull(server.lastRequest("POST", "/redemptions"));
    }

    @Test
    public void aRedemptionFromTheGridIsPostedAndTakesThePointsOff() throws Exception {
        signIn("asha@example.com", "asha1234");
        // The controller is kept so the grid can be taken through a return to the foreground after
        // checkout.
        ActivityController<RedeemActivity> redeem = Robolectric.buildActivity(RedeemActivity.class).setup();
        final RedeemActivity grid = redeem.get();
        final RecyclerView options = (RecyclerView) grid.findViewById(R.id.recyclerviewComponent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RedeemActivityTest.points(grid).equals("1200") && options.getAdapter().getItemCount() == 6;
            }
        });
        RedeemActivityTest.row(options, "Shopping Voucher").performClick();
        // The voucher's slabs travel as an extra, and the checkout below is built from this very
        // intent.
        Intent intent = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("200", "400", "1000"), intent.getStringArrayListExtra("slabs"));

        final RedeemCheckout checkout = Robolectric.buildActivity(RedeemCheckout.class, intent).setup().get();
        // The option name becomes the screen title.
        assertEquals("Shopping Voucher", checkout.getTitle().toString());
        type(checkout, R.id.voucherEmailEditText, "asha@example.com");
        // 400 is a slab within 200 to 1200, so the request is posted.
        submit(checkout, "400");
        // Checkout finishes only after the server reply, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return checkout.isFinishing();
            }
        });
        assertEquals("We have received your request. We will process it within 48 business Hours.",
                ShadowToast.getTextOfLatestToast());
        BackendServer.Received post = server.lastRequest("POST", "/redemptions");
        JSONObject body = post.json();
        // 400 points at four points per rupee give an amount of "100". The option id "4" and user
        // "101" are sent as strings. extraInfo is a JSON string nested inside the body and holds
        // the voucher email.
        assertEquals("400", body.getString("munafaPoints"));
        assertEquals("100", body.getString("amount"));
        assertEquals("4", body.getString("redemptionOption"));
        assertEquals("101", body.getString("user"));
        assertEquals("Shopping Voucher", body.getString("optionName"));
        assertEquals("asha@example.com", new JSONObject(body.getString("extraInfo")).getString("voucherEmail"));

        // back on the grid, the balance is fetched again
        redeem.pause().stop().restart().start().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RedeemActivityTest.points(grid).equals("800");
            }
        });

        // and the redemption heads the account's redemption list
        Intent list = new Intent(app, TransactionsActivity.class)
                .putExtra("ToolBar Title", "All Redemptions").putExtra("Title", "Redemptions");
        // The extras set the list's toolbar title and the kind of list shown.
        final TransactionsActivity lists = Robolectric.buildActivity(TransactionsActivity.class, list).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rows = (RecyclerView) lists.findViewById(R.id.recyclerView);
                // The list view and its adapter may not exist yet, hence the null checks. The wait
                // needs all three redemptions counted and at least one row laid out.
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3
                        && rows.getChildCount() > 0;
            }
        });
        // The first row must be the voucher redemption just made, showing its 400 points.
        View first = ((RecyclerView) lists.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Shopping Voucher", ((TextView) first.findViewById(R.id.storeName)).getText().toString());
        assertEquals("400", ((TextView) first.findViewById(R.id.accountMunafaPoints)).getText().toString());
    }

    /**
     * The slabs extra is added only when given, so open can build options both with and without
     * slabs.
     */
    private RedeemCheckout open(String type, String name, String min, String max, String id, ArrayList<String> slabs) {
        Intent intent = new Intent(app, RedeemCheckout.class).putExtra("optionType", type).putExtra("optionName", name)
                .putExtra("minValue", min).putExtra("maxValue", max).putExtra("id", id);
        if (slabs != null) {
            intent.putStringArrayListExtra("slabs", slabs);
        }
        return Robolectric.buildActivity(RedeemCheckout.class, intent).setup().get();
    }

    private static void type(RedeemCheckout checkout, int id, String text) {
        ((EditText) checkout.findViewById(id)).setText(text);
    }

    private static String text(RedeemCheckout checkout, int id) {
        return ((TextView) checkout.findViewById(id)).getText().toString();
    }

    /** Enters the points, taps submit and returns the toast it gave (null for none). */
    private static String submit(RedeemCheckout checkout, String points) {
        // Clearing earlier toasts makes a null result mean this submit showed none.
        ShadowToast.reset();
        type(checkout, R.id.enterAmount, points);
        checkout.findViewById(R.id.checkoutBtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sections other than the expected one must be GONE, not merely INVISIBLE.
     */
    private static void assertOnlyVisible(RedeemCheckout checkout, int[] sections, int shown) {
        for (int section : sections) {
            assertEquals(section == shown ? View.VISIBLE : View.GONE, checkout.findViewById(section).getVisibility());
        }
    }
}
