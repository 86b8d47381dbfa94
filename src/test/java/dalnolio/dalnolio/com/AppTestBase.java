package dalnolio.dalnolio.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import dalnolio.dalnolio.com.activities.TransactionsActivity;
import dalnolio.dalnolio.com.utils.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for each test and points the app at it with api.host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("api.host", server.url());
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    @After
    public void stopServer() {
        System.clearProperty("api.host");
        server.stop();
    }

    /** Signs in at the stand-in and stores the session as the app's sign-in does. */
    protected JSONObject signIn(String email, String password) throws Exception {
        JSONObject session = server.signIn(email, password);
        AppHelper.saveUserData(session.getString("token"), session.getString("refreshToken"),
                session.getString("id"), session.toString(), app);
        return session;
    }

    /** Runs the main looper (and the time it waits for) until the condition holds, or fails after 10 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts. */
    protected Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Runs the action with System.exit trapped and checks that it left the app: task to back, process killed, exit(0). */
    protected void assertLeavesApp(Activity activity, Runnable action) {
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
        } catch (SecurityException exited) {
            // the exit the action asked for
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Opens one account list as AccountActivity does and waits until its rows or its no-results view show. */
    protected Activity openList(String category) throws Exception {
        Intent intent = new Intent(app, TransactionsActivity.class)
                .putExtra("ToolBar Title", category).putExtra("Title", category);
        final Activity activity = Robolectric.buildActivity(TransactionsActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
                View none = activity.findViewById(R.id.noResultsFound);
                return list != null && (list.getChildCount() > 0 || none.getVisibility() == View.VISIBLE);
            }
        });
        return activity;
    }
}
