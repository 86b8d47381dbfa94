/*
 * Shows the update prompt opened by SplashScreenActivity. The isMinorVersion extra decides what
 * cancel does. For an optional update it resets the launch counter and continues to login or
 * MainActivity; otherwise it quits the app the same way back does. The update button opens the
 * app's store listing and falls back to the web listing when no store app handles the market link.
 */
package dalnolio.dalnolio.com.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;

public class UpdateAppActivity extends AppCompatActivity {

    /**
     * True only when the intent carries isMinorVersion=true; stays false for forced updates.
     */
    private boolean minorVersion = false;

    /**
     * Same token routing as the splash screen's navigateNext but with no delay; each branch
     * finishes this screen after starting the target.
     */
    private void routeAfterUpdate() {

        final SharedPreferences tokenPreferences = getSharedPreferences("UserData", 0);
        final String newToken = tokenPreferences.getString("newToken", "token");

        Thread thread = new Thread()  {
            public void run() {

                synchronized (this) {

                    // An empty token and the fallback "token" go to login; any other token opens
                    // MainActivity.
                    switch (newToken) {

                        case "":

                            Intent loginIntent = new Intent(UpdateAppActivity.this, LoginMainActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(loginIntent, 1);
                            finish();
                            break;

                        case "token":

                            Intent loginIntent1 = new Intent(UpdateAppActivity.this, LoginMainActivity.class);
                            loginIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(loginIntent1, 1);
                            finish();
                            break;

                        default:

                            Intent i = new Intent(UpdateAppActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(i, 1);
                            finish();
                            break;
                    }
                }
            }
        };thread.start();
    }

    /**
     * Back sends the task to the background and then kills the process, so the prompt cannot be
     * skipped this way.
     */
    @Override
    public void onBackPressed() {

        this.moveTaskToBack(true);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app);

        LinearLayout cancelLayout = (LinearLayout)findViewById(R.id.cancelLayout);
        LinearLayout updateLayout = (LinearLayout)findViewById(R.id.updateLayout);
        TextView cancelText = (TextView)findViewById(R.id.canceltext);

        Intent intent = getIntent();

        if (intent != null){

            minorVersion = intent.getBooleanExtra("isMinorVersion", false);
        }

        // Only optional updates relabel cancel with the notnow string; forced updates keep the
        // layout's text.
        if (minorVersion == true) {

            cancelText.setText(getString(R.string.notnow));
        }

        assert cancelLayout != null;
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (minorVersion == true) {

                    SharedPreferences sharedPreferences = getSharedPreferences("appLaunches", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Resetting to 1 makes the splash prompt again on the third launch after this
                    // one: it reads 1 and 2 and navigates, then reads 3 and shows this screen.
                    editor.putLong("launch_count", 1);
                    editor.apply();

                    routeAfterUpdate();

                } else {

                    // A forced update cannot be dismissed; cancel exits like back.
                    onBackPressed();
                }
            }
        });

        assert updateLayout != null;
        updateLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The market scheme targets an installed store app. Without one, startActivity
                // throws ActivityNotFoundException and the Play web page opens instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(goToMarket);

                } catch (ActivityNotFoundException e) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }
}
