/*
 * Receives the install referrer broadcast, passes it on to the CleverTap receiver, then parses the
 * referrer's query pairs. A referral code, if present, is saved through AppHelper, and when both a
 * source and a campaign are present, trackInstall gathers device and app details with the install
 * date and posts them to the install API. The install date is the package's first install time,
 * read by reflection, or else the APK file's modification time. Every failure is caught and
 * printed, so the broadcast handler never throws.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.clevertap.android.sdk.InstallReferrerBroadcastReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallReferrerReceiver extends CampaignTrackingReceiver {

    /**
     * Returns the value of the first entry that starts with key followed by "=", or an empty
     * string when none does. For ["utm_source=a=b", "utm_medium=c"] and key utm_source, the split
     * limit of 2 keeps the rest whole and yields "a=b".
     */
    private String findParamValue(String key, String query[]) {
        String value = "";
        for (int i = 0; i < query.length; i++) {
            if (query[i].startsWith(key + "=")) {
                String[] keyAndValue = query[i].split("=", 2);
                value = keyAndValue[1];
                return value;
            }
        }
        return value;
    }

    /**
     * Returns the first argument that isn't null, or null when all are; every argument is computed
     * before the call.
     */
    private Date firstNonNullDate(Date... dates) {
        for (Date date : dates) {
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    private void reportInstall(Context context, String deviceID, String deviceBrand, String deviceModel, String deviceOS, String deviceOSVersion,
                               String appVersion, String appVersionCode, String updateDate, String installSource, String installCampaign) {
        final Map<String, String> params = new HashMap<>();
        params.put("deviceID", deviceID);
        params.put("deviceBrand", deviceBrand);
        params.put("deviceModel", deviceModel);
        params.put("deviceOS", deviceOS);
        params.put("deviceOSVersion", deviceOSVersion);
        params.put("appVersion", appVersion);
        params.put("appVersionCode", appVersionCode);
        params.put("updateDate", updateDate);
        params.put("installSource", installSource);
        params.put("installCampaign", installCampaign);

        // All callbacks are empty, so the response and any error are ignored.
        ApiRequests.postJson("https://api.dealsapp.example/appInstalls/", "", "", context, params, new ApiCallback() {
            @Override
            public void onObjectParsed(JSONObject response) {
            }

            @Override
            public void onObjectResponse(JSONObject response) {
            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
            }
        });
    }

    private void handleReferrer(String referer, Context context) {
        String referrer = "";
        try {
            // The whole referrer is URL-decoded before splitting; an unsupported charset ends
            // handling with nothing saved or tracked.
            referrer = URLDecoder.decode(referer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        String utm_source = "";
        String utm_medium = "";
        String utm_campaign = "";
        String referral_code = "";

        if (referrer == null || referrer.equalsIgnoreCase("")) {
        } else {
            // Example: "utm_source%3Dx%26utm_campaign%3Dy" decodes to
            // "utm_source=x&utm_campaign=y", giving source x, campaign y and an empty medium and
            // referral code, so only trackInstall runs.
            String[] queries = referrer.split("&");
            utm_source = findParamValue("utm_source", queries);
            utm_medium = findParamValue("utm_medium", queries);
            utm_campaign = findParamValue("utm_campaign", queries);
            referral_code = findParamValue("referral_code", queries);

            // A failure to save the code is printed and does not stop tracking.
            if (referral_code != null && !referral_code.equalsIgnoreCase("")) {
                try {
                    AppHelper.saveReferCode(referral_code, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!utm_source.equalsIgnoreCase("") && !utm_campaign.equalsIgnoreCase("")) {
                trackInstall(context, utm_source, utm_campaign);
            }
        }
    }

    private Date getApkDate(PackageManager pm, String pkgName) {
        try {
            ApplicationInfo apInfo = pm.getApplicationInfo(pkgName, 0);
            // The modification time of the installed APK file stands in for the install date; a
            // missing file or unknown package gives null.
            File file = new File(apInfo.sourceDir);
            if(file.exists()) {
                long time = file.lastModified();
                return new Date(time);
            } else {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private Date getFirstInstallDate(PackageManager pm, String pkgName) {
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            // The field is read by reflection; any lookup or access failure falls through to null.
            Field field = PackageInfo.class.getField("firstInstallTime");
            long timestamp = field.getLong(pi);
            return new Date(timestamp);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (IllegalAccessException e) {

        } catch (NoSuchFieldException e) {

        } catch (SecurityException e) {

        } catch (IllegalArgumentException e) {

        }
        return null;
    }

    public Date getInstallDate(PackageManager pm, String pkgName) {
        // Both dates are computed, and the first-install time wins when present.
        return firstNonNullDate(getFirstInstallDate(pm, pkgName), getApkDate(pm, pkgName));
    }

    public void trackInstall(Context context, String utm_source, String utm_campaign) {
        try {
            if (utm_campaign != null) {
                // Sets the shared static campaign even if no report is sent afterwards.
                SourceConstants.utmCampaign = utm_campaign;
            }
            // The version code and name are fixed literals here rather than read from the package.
            int versionCode = 59;
            String appVersionCode = versionCode + "";

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            PackageManager pManager = context.getPackageManager();

            Date installDate = getInstallDate(pManager, context.getPackageName());
            // If both install dates are null, formatting throws and the catch below ends tracking
            // without a report.
            String updateDate = formatter.format(installDate);

            String deviceBrand = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceOS = "Android";
            String deviceOSVersion = android.os.Build.VERSION.RELEASE;

            String appVersion = "6.0.0";
            // deviceOS is a non-empty literal, so the check passes whenever androidId is non-null.
            if (!androidId.equals("") || !deviceBrand.equals("") || !deviceModel.equals("") || !deviceOS.equals("") || !deviceOSVersion.equals("")
                    || !appVersion.equals("") || !appVersionCode.equals("")) {
                reportInstall(context, androidId, deviceBrand, deviceModel, deviceOS, deviceOSVersion, appVersion, appVersionCode, updateDate + "", utm_source, utm_campaign);
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A fresh CleverTap receiver gets the same context and intent first, so it sees the
            // referrer whatever happens below.
            new InstallReferrerBroadcastReceiver().onReceive(context, intent);
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null && !referrer.equalsIgnoreCase("")) {
                handleReferrer(referrer, context);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
