package pl.talderio.cards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import greetings.GreetingsServer;

import java.lang.reflect.Field;
import java.net.ResponseCache;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.talderio.cards.core.R;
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
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        server = GreetingsServer.start();
        server.statistics().clear();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    @After
    public void resetSingletons() throws Exception {
        // ButterKnife's debounce turns clicks on again through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Starts the app and waits for the categories and the first category's grid. */
    protected MainActivity launch() throws Exception {
        controller = launcher().setup();
        final MainActivity activity = (MainActivity) controller.get();
        waitFor(() -> drawerList(activity).getCount() > 3 && !cardIds(activity).isEmpty());
        return activity;
    }

    /** A port on which nothing listens: pointing the proxy at it cuts the app off the server. */
    protected static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    protected static ListView drawerList(FragmentActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()
                .findViewById(R.id.listView);
    }

    protected static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gridview);
    }

    /** The ids of the cards in the grid, in its order; none while there is no grid. */
    protected static List<Long> cardIds(Activity activity) {
        GridView grid = grid(activity);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            ids.add(grid.getAdapter().getItemId(i));
        }
        return ids;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(Duration.ofMillis(100), condition);
    }

    protected static void waitFor(Duration step, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
