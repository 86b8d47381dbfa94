/*
 * Handles taps on push notifications and on their buttons. notificationOpened reads the stored
 * user's email and the push's extra data into instance fields, then either opens a share chooser
 * for the item or calls routeToScreen, which builds an Intent from those same fields. The fields
 * live on the handler and each open overwrites them, so routeToScreen must only run after they are
 * filled. Routing also writes static fields in SourceConstants. Every exception from parsing or
 * starting an activity is caught and printed, not thrown back to the SDK.
 */
package dalnolio.dalnolio.com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import dalnolio.dalnolio.com.activities.CompareSingleActivity;
import dalnolio.dalnolio.com.activities.DealListingActivity;
import dalnolio.dalnolio.com.activities.DealsSingleActivity;
import dalnolio.dalnolio.com.activities.SplashScreenActivity;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.SourceConstants;

import org.json.JSONObject;

public class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Used to read preferences and start activities; it may not be an Activity, which is why every
     * started Intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    private String storeName;
    private String label, category, titleSlug;
    private String activityType;
    private String categoryName;
    /**
     * Kept from the last successful read, so if the stored profile can't be parsed, the previous
     * open's email (or null) is used.
     */
    private String email;
    private String utmCampaign;
    private String directLink;

    public NotificationActionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        OSNotificationAction.ActionType action = result.action.type;

        // Read the stored user's email
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        // With no saved profile the default is plain text, not JSON, so the JSONObject constructor
        // throws and email keeps its previous value.
        String userData = sharedPreferences.getString("UserData", "userData");
        try {
            JSONObject baseJsonObject = new JSONObject(userData);
            email = baseJsonObject.getString("email");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Payload fields used for routing
        try {
            if (data != null) {
                // optString gives an empty string for an absent key and the text "null" for a JSON
                // null, so these fields are never null after this block.
                category = data.optString("category");
                titleSlug = data.optString("titleSlug");
                label = data.optString("label");
                activityType = data.optString("activityType");
                storeName = data.optString("storeName");
                categoryName = data.optString("categoryName");
                utmCampaign = data.optString("utm_campaign");
                directLink = data.optString("directLink");
            } else {
                // A push with no data names no screen, and the fields above still hold an
                // earlier push's values.
                return;
            }

            // A button press (ActionTaken) is told apart from a plain tap on the body; only the
            // share_id and view_id buttons do anything, and any other button id is ignored.
            if (action == OSNotificationAction.ActionType.ActionTaken) {
                if (result.action.actionID.equalsIgnoreCase("share_id")) {
                    // Share text is built only for the two single-item categories, matched here
                    // without regard to case; any other category under share_id opens nothing.
                    if (category.equalsIgnoreCase("COMPARESINGLE")) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "It is worth buying to save extra money.");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "\nShop & earn Cashback on every purchase.\n" +
                                "Check out this amazing Product.\n\n" + "https://www.dealsapp.example" +
                                "/p/" + titleSlug + "/ \n");
                        // The chooser is what gets started, so it needs the new-task flag as well
                        // as the inner send intent.
                        Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(shareIntent);
                    } else if (category.equalsIgnoreCase("DEALSINGLE")) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "It is worth buying to save extra money.");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "\nShop & earn Cashback on every purchase.\n" +
                                "Check out this amazing Deal.\n\n" + "https://www.dealsapp.example" + "/deals/" + titleSlug + "/ \n");
                        Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(shareIntent);
                    }
                } else if (result.action.actionID.equalsIgnoreCase("view_id")) {
                    routeToScreen();
                }
            } else {
                routeToScreen();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the screen matching the notification's category
    private void routeToScreen() {
        Intent intent = null;
        // These static values stay set after this call and are visible app-wide.
        SourceConstants.appName = "app";
        SourceConstants.platformName = "notification";
        // The campaign is copied only when it holds real text; an empty value or the text "null"
        // leaves any earlier campaign in place.
        if (utmCampaign != null && !utmCampaign.equalsIgnoreCase("null") && !utmCampaign.equalsIgnoreCase("")) {
            SourceConstants.utmCampaign = utmCampaign;
        }
        // Unlike the share branch, these case labels match exactly, so a category of "dealsingle"
        // shares under share_id but routes to the splash screen.
        switch (category) {
            case "DEALLISTING":
                intent = new Intent(context, DealListingActivity.class);
                // An activityType other than the three labels adds no Title extra, but
                // ActivityType is still passed on.
                switch (activityType) {
                    case "category":
                        intent.putExtra("CategoryName", categoryName);
                        intent.putExtra("Title", AppHelper.capitalizeWords(categoryName));
                        break;
                    case "store":
                        intent.putExtra("StoreName", storeName);
                        intent.putExtra("Title", AppHelper.capitalizeWords(storeName));
                        break;
                    case "all":
                        intent.putExtra("Title", "All Deals");
                        break;
                }
                intent.putExtra("ActivityType", activityType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

            case "DEALSINGLE":
                intent = new Intent(context, DealsSingleActivity.class);
                intent.putExtra("Title", label);
                intent.putExtra("TitleSlug", titleSlug);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

            case "COMPARESINGLE":
                intent = new Intent(context, CompareSingleActivity.class);
                intent.putExtra("TitleSlug", titleSlug);
                intent.putExtra("Label", label);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

            case "DIRECT LINK":
                String text = "";
                // The placeholder value "email" counts as no email, so the {{email}} token is then
                // replaced with an empty string.
                if (email != null && !email.equalsIgnoreCase("email")) {
                    text = email;
                }
                if (directLink != null && directLink.contains("{{email}}")) {
                    // Every occurrence is replaced, e.g. "...?u={{email}}" with email a@b becomes
                    // "...?u=a@b".
                    directLink = directLink.replace("{{email}}", text);
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directLink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

            case "UPDATE AVAILABLE":
                intent = new Intent(Intent.ACTION_VIEW);
                // A market: details URI for this app's own package opens its store listing.
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:
                // Anything else, including the empty category of a push without that key,
                // relaunches the app; REORDER_TO_FRONT brings an existing splash instance forward
                // instead of stacking a new one.
                intent = new Intent(context, SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

}
