package pl.talderio.cards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.squareup.picasso.Picasso;

import greetings.GreetingsServer;

import java.lang.reflect.Field;
import java.net.ResponseCache;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.talderio.cards.core.managers.CategoryItemsManager;
import pl.talderio.cards.core.managers.CategoryManager;
import pl.talderio.cards.core.managers.SingletonCardDetails;

/**
 * Runs each test against the greetings stand-in, with the app's singletons fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GreetingsServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = GreetingsServer.start();
        server.statistics().clear();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {Picasso.class, CategoryManager.class, CategoryItemsManager.class,
                SingletonCardDetails.class}) {
            Field field = type.getDeclaredField(type == Picasso.class ? "singleton" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ResponseCache.setDefault(null);
    }

    /** The activity that the manifest's launcher intent names, not yet created. */
    protected ActivityController<? extends Activity> launcher() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent);
    }

    protected MainActivity launch() throws Exception {
        return (MainActivity) launcher().setup().get();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
