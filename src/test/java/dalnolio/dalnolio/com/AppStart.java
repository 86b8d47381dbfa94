package dalnolio.dalnolio.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;
import dalnolio.dalnolio.com.activities.SplashScreenActivity;
import dalnolio.dalnolio.com.utils.AppHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend stand-in, points the app at it with
 * api.host, launches SplashScreenActivity, follows every activity the app starts until it settles,
 * prints each one and writes a screenshot of the screen reached.
 * Options: -Dlink=URL opens a deep link; -Daccount=email:password starts signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("api.host", server.url());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            String[] parts = account.split(":", 2);
            JSONObject session = server.signIn(parts[0], parts[1]);
            AppHelper.saveUserData(session.getString("token"), session.getString("refreshToken"),
                    session.getString("id"), session.toString(), app);
        }
        Intent intent = new Intent(app, SplashScreenActivity.class);
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        Activity current = launch(intent);
        // Each activity launched in the loop pushes this deadline 4000 ms further, so the loop
        // only ends after a quiet stretch.
        long settledAt = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < settledAt) {
            // idleFor advances the looper's clock so delayed posts run, while the sleep gives real
            // time to work running on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // An intent with no component, such as a view or share intent, is printed but not
            // launched and does not move the deadline.
            if (next.getComponent() == null) {
                System.out.println("started: " + next);
                continue;
            }
            current = launch(next);
            settledAt = System.currentTimeMillis() + 4000;
        }
        View root = current.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot matches the screen
        // set by the @Config qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/app-start.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("settled on " + current.getClass().getName() + ", screenshot " + out.getAbsolutePath());
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Only intents with a component reach here; setup() takes the activity through create,
        // start and resume before it is returned.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("started: " + type.getName() + " " + intent.getExtras());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
