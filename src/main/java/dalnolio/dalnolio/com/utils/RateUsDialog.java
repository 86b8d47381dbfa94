/*
 * Shows a rating prompt whose buttons record the user's choice in the supplied preferences editor,
 * send an analytics event through the application instance and dismiss the dialog. onCreate
 * inflates the layout, loads an icon font for the close glyph from a shared cache, presets the
 * star bar to five and registers this dialog as click listener for four views. onClick then
 * branches on the clicked view id. Rate Now and Never Show set the "dontshowagain" flag, while
 * Later and Close clear the editor instead. Rate Now also opens the store listing, falling back to
 * a web link.
 */
package dalnolio.dalnolio.com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;

/**
 * Dialog to display Rate Us message
 */

public class RateUsDialog extends Dialog implements android.view.View.OnClickListener {
    private Activity activity;
    public Typeface typeface;
    /**
     * Static, so a typeface loaded from assets is shared by every dialog instance in the process;
     * it holds at most 12 entries, keyed by name.
     */
    private static android.support.v4.util.LruCache<String, Typeface> typefaceCache = new android.support.v4.util.LruCache<String, Typeface>(12);
    /**
     * May be null; saveDontShowAgain and the Rate Now and Never Show branches check for that
     * before writing.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Constructor Class for RateUsDialog
     * @param activity Activity on which dialog is Created
     * @param prefsEditor Preference Editor to save key to whether to show the dialog
     */
    public RateUsDialog(Activity activity,SharedPreferences.Editor prefsEditor) {
        super(activity);
        this.activity = activity;
        this.prefsEditor = prefsEditor;
    }

    /**
     * Stores preference to ignore dialog box from happening again
     */
    public void saveDontShowAgain() {
        // With a null editor nothing is stored; commit writes the flag synchronously.
        if(prefsEditor != null){
            prefsEditor.putBoolean("dontshowagain", true);
            prefsEditor.commit();
        }
    }

    /**
     * Takes user to Play Store of particular application
     */
    public void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop, so older devices get just the
        // other two flags; NO_HISTORY keeps the store page off the back stack once the user leaves
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rateNowBtn:

                if(prefsEditor != null){
                    prefsEditor.putBoolean("dontshowagain", true);
                    prefsEditor.commit();
                }
                // The flag is committed before leaving for the store, so the prompt stays
                // suppressed even if the user never comes back to the app.
                openPlayStore();
                MunafaApplication.getInstance().sendEvent("Rating App PopUp","Rating Button","");
                dismiss();
                break;
            case R.id.neverShowBtn:
                if(prefsEditor != null){
                    prefsEditor.putBoolean("dontshowagain", true);
                    prefsEditor.commit();
                }
                dismiss();
                MunafaApplication.getInstance().sendEvent("Rating App PopUp","Never Show Again  Button","");
                break;
            case R.id.notNowBtn:
                // clear() on an Editor removes every value in this preferences file when
                // committed, not only the flag, so "dontshowagain" is reset and the prompt can
                // appear again later.
                prefsEditor.clear();
                prefsEditor.commit();
                MunafaApplication.getInstance().sendEvent("Rating App PopUp","Later Button","");
                dismiss();
                break;
            // Only closeLayout gets a listener, not the closeIcon glyph inside it, so a tap
            // anywhere in that area lands in this case.
            case R.id.closeLayout:
                prefsEditor.clear();
                prefsEditor.commit();
                MunafaApplication.getInstance().sendEvent("Rating App PopUp","Close Button","");
                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_us_dialog);
        TextView rateNowButton = (TextView) findViewById(R.id.rateNowBtn);
        TextView closeDialog = (TextView) findViewById(R.id.closeIcon);
        LinearLayout closeLayout = (LinearLayout) findViewById(R.id.closeLayout);
        TextView notNowButton = (TextView) findViewById(R.id.notNowBtn);
        TextView neverShowAgainButton = (TextView) findViewById(R.id.neverShowBtn);
        // The cache is checked first so createFromAsset, which reads the font file, runs only
        // while no entry for "FONTELLO" is cached.
        typeface = typefaceCache.get("FONTELLO");
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fontello.ttf");
            typefaceCache.put("FONTELLO", typeface);
        }
        closeDialog.setTypeface(typeface);

        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setRating(5F);
        // SRC_ATOP tints only the drawable's visible pixels, so the star shapes keep their
        // outline.
        ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#c82254"), PorterDuff.Mode.SRC_ATOP);
        rateNowButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        notNowButton.setOnClickListener(this);
        neverShowAgainButton.setOnClickListener(this);
    }
}
