/*
 * Runs the entry screen shown before sign-in: a three-page ViewPager fed by TabsPagerAdapter, with
 * three dot views that are recolored as pages are selected, and buttons that hand off to
 * LoginActivity or SignUpActivity. A refer-code link opens a dialog that stores a referral code
 * through AppHelper and then opens sign-up. Each hand-off finishes this activity, and Back ends
 * the whole process instead of returning to an earlier screen.
 */
package dalnolio.dalnolio.com.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.TabsPagerAdapter;
import dalnolio.dalnolio.com.utils.AppHelper;

public class LoginMainActivity extends AppCompatActivity {

    private Button loginButton, signupButton;
    /**
     * Indicator dots for pages 0, 1 and 2, recolored by the page listener registered in onCreate.
     */
    private TextView indicatorText1, indicatorText2, indicatorText3;

    /**
     * Builds a dialog that cannot be cancelled, prefilled with whatever code AppHelper already
     * holds, so a saved code can be seen or edited before it is saved again.
     */
    private void showReferCodeDialog() {
        //////// refer Code pop up /////////
        View promptsView = LayoutInflater.from(this).inflate(R.layout.refercode_popup, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final EditText referCode = (EditText) promptsView.findViewById(R.id.referEditText);
        referCode.setText(AppHelper.getReferCode(getApplicationContext()));
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field does nothing beyond the dialog closing on the button
                        // press. A non-empty code is saved and sign-up opens even if saving threw,
                        // because the catch only logs the exception.
                        if (referCode.getText().toString().length() != 0) {
                            try {
                                AppHelper.saveReferCode(referCode.getText().toString(), getApplicationContext());
                                Toast.makeText(getApplicationContext(), "Proceed to Signup to avail your reward", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent i = new Intent(getApplicationContext(), SignUpActivity.class);
                            startActivityForResult(i, 1);
                            // Finishing keeps this entry screen from remaining beneath
                            // SignUpActivity.
                            finish();
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the dialog: nothing is saved and the user
                                // stays on this screen.
                                dialog.cancel();
                            }
                        }
                );

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Cancelable is set to false on both the builder and the dialog, so Back and touches
        // outside do not dismiss it; only OK or Cancel closes it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Sends the signup event, starts SignUpActivity and finishes this screen.
     * overridePendingTransition(0, 0), called right after the start, suppresses the animation for
     * the switch.
     */
    private void setupSignupButton() {
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginMainActivity.this, SignUpActivity.class);
                MunafaApplication.getInstance().sendEvent("Main Login Screen", "Signup by Main Login Screen", "Signup Button");
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 1);
                LoginMainActivity.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The same hand-off as setupSignupButton, but to LoginActivity. Because this screen finishes,
     * LoginActivity's Back reopens it only when LoginActivity is the root of its task.
     */
    private void setupLoginButton() {

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginMainActivity.this, LoginActivity.class);
                MunafaApplication.getInstance().sendEvent("Main Login Screen", "Login by Main Login Screen", "Login Button");
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 1);
                LoginMainActivity.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Back does not return to an earlier screen. The task is moved to the background and this
     * app's own process is ended, which also ends every other activity and any in-memory state
     * held in that process.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        final Typeface openSansRegular = Typeface.createFromAsset(
                getApplicationContext().getAssets(), "OpenSans-Regular_0.ttf");

        indicatorText1 = (TextView) findViewById(R.id.txtView1);
        indicatorText2 = (TextView) findViewById(R.id.txtView2);
        indicatorText3 = (TextView) findViewById(R.id.txtView3);
        TextView haveReferCode = (TextView) findViewById(R.id.haveReferCode);
        haveReferCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReferCodeDialog();
            }
        });
        // Page 0 starts highlighted to match setCurrentItem(0) below, before any page-selection
        // callback has run.
        indicatorText1.setBackgroundResource(R.drawable.circle_cellshape_red);
        final TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            // Positions other than 0, 1 and 2 leave all three dots exactly as they were.
            @Override
            public void onPageSelected(int position) {
                // Highlight the indicator of the selected page
                if (position == 0) {
                    indicatorText1.setBackgroundResource(R.drawable.circle_cellshape_red);
                    indicatorText2.setBackgroundResource(R.drawable.circle_cellshape);
                    indicatorText3.setBackgroundResource(R.drawable.circle_cellshape);

                } else if (position == 1) {
                    indicatorText1.setBackgroundResource(R.drawable.circle_cellshape);
                    indicatorText2.setBackgroundResource(R.drawable.circle_cellshape_red);
                    indicatorText3.setBackgroundResource(R.drawable.circle_cellshape);

                } else if (position == 2) {
                    indicatorText1.setBackgroundResource(R.drawable.circle_cellshape);
                    indicatorText2.setBackgroundResource(R.drawable.circle_cellshape);
                    indicatorText3.setBackgroundResource(R.drawable.circle_cellshape_red);
                }
            }
        });


        loginButton = (Button) findViewById(R.id.login_btn);

        signupButton = (Button) findViewById(R.id.signup_btn);


        loginButton.setTypeface(openSansRegular);

        signupButton.setTypeface(openSansRegular);
        onNewIntent(getIntent());
        // Must come after the findViewById calls above, because both methods attach listeners to
        // loginButton and signupButton.
        setupLoginButton();
        setupSignupButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
