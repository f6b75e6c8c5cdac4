/*
 * STAND-IN for the app's host (an Android phone): `mvn -B test -Dtest=AppStart` starts the app the
 * way a launcher does, under Robolectric, with the greetings stand-in serving it. It waits until
 * the categories and the first category's grid have loaded, prints what the screen shows and
 * saves a picture of it to target/screen.png.
 */
package greetings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.talderio.cards.core.R;
import pl.talderio.cards.core.models.Recommended;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        GreetingsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The device id is a fixed value here, whereas on a phone the system assigns ANDROID_ID
        // itself.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(main, launch).setup().get();

        View drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        AdapterView<?> categories = (AdapterView<?>) drawer.findViewById(R.id.listView);
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridview);
        for (int i = 0; i < 300 && (count(categories) == 0 || count(grid) == 0 || i < 30); i++) {
            // A phone's main looper runs on its own, but under Robolectric it moves only when
            // idled, so each step advances it by 100 ms of clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        System.out.println("Header: " + text(activity, R.id.tvPageTitle) + "  " + text(activity, R.id.tvPageNumber));
        System.out.println("Drawer rows:");
        for (int i = 0; i < count(categories); i++) {
            Object row = categories.getAdapter().getItem(i);
            System.out.println("  " + (row instanceof Recommended ? "recommended app " + ((Recommended) row).Link : row));
        }
        System.out.println("Cards in the grid: " + count(grid));

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }

    private static int count(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
