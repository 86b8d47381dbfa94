package dalnolio.dalnolio.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import dalnolio.dalnolio.com.activities.LoginActivity;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.EmptyMarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FragmentDrawerTest extends AppTestBase {

    /** The smallest drawer host: a toolbar, and the drawer fragment in a DrawerLayout's start drawer. */
    public static class Host extends AppCompatActivity implements EmptyMarker {
        FragmentDrawer drawer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            DrawerLayout drawerLayout = new DrawerLayout(this);
            Toolbar toolbar = new Toolbar(this);
            drawerLayout.addView(toolbar, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout drawerFrame = new FrameLayout(this);
            drawerFrame.setId(View.generateViewId());
            drawerLayout.addView(drawerFrame, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
            setContentView(drawerLayout);
            setSupportActionBar(toolbar);
            drawer = new FragmentDrawer();
            getSupportFragmentManager().beginTransaction().add(drawerFrame.getId(), drawer).commitNow();
            drawer.setUp(drawerFrame.getId(), drawerLayout, toolbar);
        }
    }

    @Test
    public void signOutLogsOutClearsTheSessionAndOpensLoginInANewTask() throws Exception {
        JSONObject session = signIn("asha@example.com", "asha1234");
        AppHelper.saveReferCode("ROHAN102", app);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View drawerView = host.drawer.getView();
        assertEquals("Asha", ((TextView) drawerView.findViewById(R.id.textViewUserName)).getText().toString());

        drawerView.findViewById(R.id.signOutText).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags());
        assertTrue(host.isFinishing());
        assertEquals("JWT " + session.getString("token"), server.lastRequest("GET", "/logout").header("authorization"));
        assertEquals(session.getString("refreshToken"), server.lastRequest("GET", "/logout").header("refreshToken"));
        assertTrue(app.getSharedPreferences("UserData", 0).getAll().isEmpty());
        assertEquals("", AppHelper.getReferCode(app));
    }
}
