/*
 * Shows a refer-and-earn screen. onCreate reads the saved token and user id, and only when a token
 * was saved does it request the referral details and attach the click listener to the share, copy
 * and terms views. The response callback fills the shared fields (terms, shareText, point counts,
 * campaign flag) that showTerms, shareReferral and the copy branch of onClick read later. Until
 * the response arrives, those actions see their empty or "0" defaults. A failed request, a parse
 * error or an inactive campaign all show the same paused message and make the three views
 * unclickable.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView referFriendButton,termsButton,startText,codeText;
    private ImageView creativeImage,copyButton;
    /**
     * terms and shareText start empty so showTerms and shareReferral have a value before the
     * response arrives; userId is set in onCreate before loadReferralInfo reads it.
     */
    private String userId,terms="",shareText="";
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private LinearLayout shareLayout;
    /**
     * Starts true but is overwritten from the response, where a missing flag counts as false.
     */
    private boolean campaignActive=true;
    /**
     * Point counts are kept as strings because they are spliced into the share subject and screen
     * text; "0" is used if the response never arrives.
     */
    private String referralPoints="0",friendPoints="0";

    /**
     * Posts the user id while the blocking progress dialog is shown. Only onError and
     * onObjectParsed act; the array and raw-object callbacks are left empty, and both acting paths
     * dismiss the dialog.
     */
    private void loadReferralInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("user", userId);
        AppHelper.showDialog(progressDialog);
        ApiRequests.postJson("https://api.rewards-app.example/referrals", "", "", getApplicationContext(), params, new ApiCallback() {
            @Override
            public void onError(VolleyError volleyError) {
                AppHelper.dismissDialog(progressDialog);
                // A failed request is handled like a paused campaign: the message is shown and the
                // share, copy and terms views are marked unclickable.
                startText.setText("This Campaign is Paused for now.\nWe will let you know when it starts again.");
                copyButton.setClickable(false);
                shareLayout.setClickable(false);
                termsButton.setClickable(false);
            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }

            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onObjectParsed(JSONObject response) {
                try {
                    // A null response skips every update, and the dialog is still dismissed below.
                    if (response != null) {
                        String referCode = response.optString("referCode");
                        String imageUrl = response.optString("imageUrl");
                        String screenDescription = response.optString("screenDescription");
                        shareText = response.optString("shareDescription");
                        terms=response.optString("terms");
                        referralPoints=response.optString("referralPoints");
                        friendPoints=response.optString("friendPoints");
                        // A missing isCampaignActive key reads as false, which sends control to
                        // the paused branch below.
                        campaignActive=response.optBoolean("isCampaignActive",false);
                        // The image view is looked up here rather than in onCreate, then the image
                        // at imageUrl is loaded into it.
                        creativeImage=(ImageView)findViewById(R.id.referCreative);
                        AppHelper.loadImage(getApplicationContext(), imageUrl, creativeImage);

                        // The share text is filled in only when all three placeholders are present
                        if(shareText!=null && !shareText.equals("")) {
                            // Example: "Get {friendPoints} with {code} at {link}" with
                            // friendPoints "50" and referCode "AB12" becomes "Get 50 with AB12 at"
                            // followed by the fixed invite link. If any placeholder is missing,
                            // the text is shared with its braces left in.
                            if(shareText.contains("{friendPoints}") && shareText.contains("{link}") && shareText.contains("{code}")) {
                                shareText = shareText.replace("{friendPoints}", friendPoints);
                                shareText = shareText.replace("{link}","https://invite.rewards-app.example/share");
                                shareText = shareText.replace("{code}",referCode);
                            }
                        }
                        // In the paused case codeText is never set, so the copy branch of onClick
                        // finds nothing to copy.
                        if (!campaignActive) {
                            startText.setText("This Campaign is Paused for now.\nWe will let you know when it starts again.");
                            copyButton.setClickable(false);
                            shareLayout.setClickable(false);
                            termsButton.setClickable(false);
                        } else {
                            codeText.setText(referCode);
                            // startText is replaced only when the description holds
                            // {referralPoints}; otherwise it keeps its layout text.
                            if(screenDescription.contains("{referralPoints}")) {
                                screenDescription = screenDescription.replace("{referralPoints}", referralPoints);
                                startText.setText(screenDescription);
                            }
                        }
                        AppHelper.dismissDialog(progressDialog);
                    }
                    AppHelper.dismissDialog(progressDialog);

                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.dismissDialog(progressDialog);
                    startText.setText("This Campaign is Paused for now.\nWe will let you know when it starts again.");
                    copyButton.setClickable(false);
                    shareLayout.setClickable(false);
                    termsButton.setClickable(false);
                }
            }
        });
    }

    /**
     * Shows the terms text from the last response, which is empty if loadReferralInfo has not
     * completed.
     */
    private void showTerms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReferralActivity.this);
        builder.setTitle("Terms And Condition");
        builder.setMessage(terms);
        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();

        // The dialog's message view can only be found after show(), so restyling comes afterwards.
        // The text size is scaled from 10 on screens reported as "large" and from 6 otherwise.
        TextView desc = (TextView) alert.findViewById(android.R.id.message);
        assert desc != null;
        if (AppHelper.getScreenSize(getApplicationContext()).equalsIgnoreCase("large")) {
            desc.setTextSize(AppHelper.scaleToScreen(getApplicationContext(), 10));
        } else {
            desc.setTextSize(AppHelper.scaleToScreen(getApplicationContext(), 6));
        }
        desc.setTextColor(Color.parseColor("#757575"));
    }

    /**
     * The subject always includes friendPoints, while the body is attached only when shareText is
     * non-empty.
     */
    private void shareReferral(){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Let's Shop Together: Get "+friendPoints+" Reward Points in your Account!");
        if(shareText!=null && !shareText.equals(""))
            shareIntent.putExtra(Intent.EXTRA_TEXT,shareText);
        startActivity(Intent.createChooser(shareIntent, "Share Via"));
    }

    /**
     * Swaps the refer button for the progress bar. After 500 ms it pushes the "Refer Button
     * Clicked" event through the application instance, opens the share chooser and restores the
     * button.
     */
    private void referAndShare() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            referFriendButton.setVisibility(View.GONE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MunafaApplication.getInstance().pushCleverTapEvent("Refer Button Clicked");

                    shareReferral();
                    progressBar.setVisibility(View.GONE);
                    referFriendButton.setVisibility(View.VISIBLE);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            referFriendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When this activity is alone in its task, MainActivity is started before finishing so
        // that screen takes its place.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the views that onCreate registers this listener on.
        switch (view.getId()) {
            case R.id.referralShare:
                referAndShare();
                break;
            case R.id.referralTermsCondition:
                showTerms();
                break;
            case R.id.referralCopy:
                // Copies whatever codeText shows. Nothing happens while it is empty, as it is
                // before the response arrives or when the campaign is paused.
                String code=codeText.getText().toString();

                if(!code.equalsIgnoreCase("")){
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", code);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Referral Code "+code+" Copied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_activity);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SpannableString s = new SpannableString("Refer & Earn");
        // The OpenSansSpan covers the whole title string, from index 0 to its length.
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setTitle(s);
        progressDialog = new ProgressDialog(ReferralActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the inline progress bar used by referAndShare white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        SharedPreferences sharedPreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);

        // "token" and "id" are default markers meaning nothing was saved; the login check below
        // compares against that default.
        String token = sharedPreferences.getString("newToken", "token");
        userId = sharedPreferences.getString("id", "id");
        shareLayout=(LinearLayout)findViewById(R.id.referralShare);
        referFriendButton = (TextView) findViewById(R.id.referFriend);
        copyButton=(ImageView)findViewById(R.id.referralCopy);
        codeText=(TextView)findViewById(R.id.referralCode);
        termsButton=(TextView)findViewById(R.id.referralTermsCondition);
        startText=(TextView)findViewById(R.id.referralStartText);
        // Without a saved token no request is made and no click listeners are attached, so only
        // the toast appears.
        if (!token.equalsIgnoreCase("token")) {
            loadReferralInfo();

            shareLayout.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            termsButton.setOnClickListener(this);
        } else {
            Toast.makeText(getApplicationContext(), "You need to Login to access this feature", Toast.LENGTH_SHORT).show();
        }

        MunafaApplication.getInstance().sendScreenView("Refer & Earn");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow takes the same path as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
