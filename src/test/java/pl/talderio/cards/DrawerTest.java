/*
 * Checks the drawer of MainActivity: the category rows and the recommended-app rows after them,
 * loading and retrying a category's cards, the recommended page and the quit dialog. The drawer
 * and the network move only while the main looper runs, so each step waits with waitFor. The
 * server is cut off by pointing the http.proxyPort system property at a closed port, and the saved
 * value is set back afterwards.
 */
package pl.talderio.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.talderio.cards.core.R;
import pl.talderio.cards.core.models.Recommended;
import pl.talderio.cards.fragments.CategoryFragment;

public class DrawerTest extends AppTestBase {

    /**
     * The fragment in the navigation_drawer slot is a CategoryFragment, and isDrawerOpen is read
     * from it.
     */
    private static CategoryFragment drawer(MainActivity activity) {
        return (CategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /** The drawer moves only while it is drawn: run its animation until it settles open or closed. */
    private static void waitForDrawer(final MainActivity activity, final boolean open) throws Exception {
        final DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            layout.computeScroll();
            return drawer(activity).isDrawerOpen() == open;
        });
    }

    @Test
    public void headerButtonOpensDrawerAndPickedCategoryShowsItsCardsByRn() throws Exception {
        final MainActivity activity = launch();
        waitForDrawer(activity, false);
        // The header button opens the drawer; choosing row 1 closes it and shows that category's
        // cards, 202 before 201, back on page 1/3.
        activity.findViewById(R.id.btnShowNavigator).performClick();
        waitForDrawer(activity, true);

        shadowOf(drawerList(activity)).performItemClick(1);
        waitForDrawer(activity, false);
        waitFor(() -> cardIds(activity).equals(Arrays.asList(202L, 201L)));
        assertEquals("1/3", text(activity, R.id.tvPageNumber));

        // Row 2 is a category with no cards: the empty-list text shows and the grid has no items.
        shadowOf(drawerList(activity)).performItemClick(2);
        waitFor(() -> activity.findViewById(R.id.tvEmptyList).getVisibility() == View.VISIBLE);
        assertEquals(0, grid(activity).getCount());
    }

    @Test
    public void failedDownloadsShowErrorViewsAndTheDrawerRetriesOnTap() throws Exception {
        // Kept so that the proxy port can be set back once the server should be reachable again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", closedPort());
        controller = launcher().setup();
        final MainActivity activity = (MainActivity) controller.get();
        final View error = activity.findViewById(R.id.ll_download_error);
        // With no server, the error view shows and the loading view is hidden.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.llLoading).getVisibility());

        System.setProperty("http.proxyPort", port);
        // Tapping the error view retries, after which the first category fills the grid with three
        // cards and its row reads Flowers (3).
        error.performClick();
        waitFor(() -> cardIds(activity).size() == 3);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Flowers (3)", drawerList(activity).getItemAtPosition(0).toString());

        System.setProperty("http.proxyPort", closedPort());
        shadowOf(drawerList(activity)).performItemClick(1);
        // A category that fails to load shows the reload view and leaves the grid empty.
        waitFor(() -> activity.findViewById(R.id.viewReload).getVisibility() == View.VISIBLE);
        assertTrue(cardIds(activity).isEmpty());
        // the failed category is asked for again when the screen comes back
        System.setProperty("http.proxyPort", port);
        controller.pause().resume();
        waitFor(() -> cardIds(activity).equals(Arrays.asList(202L, 201L)));
        // a category loaded once is served from memory
        System.setProperty("http.proxyPort", closedPort());
        shadowOf(drawerList(activity)).performItemClick(0);
        waitFor(() -> cardIds(activity).size() == 3);
        System.setProperty("http.proxyPort", port);
    }

    @Test
    public void recommendedAppsFollowTheCategoriesAndOpenTheirLinks() throws Exception {
        MainActivity activity = launch();
        ListView rows = drawerList(activity);
        // Five rows: the categories at positions 0 to 2, then the recommended apps from position
        // 3; tapping one opens its link through a view intent.
        assertEquals(5, rows.getCount());
        assertTrue(rows.getItemAtPosition(3) instanceof Recommended);
        shadowOf(rows).performItemClick(4);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://apps.example/mothers-day", browser.getDataString());

        // The recommended button starts ActivityWebPage, where the first child of the content view
        // is the WebView it loads the address into.
        activity.findViewById(R.id.btnRecomended).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        ActivityWebPage web = Robolectric.buildActivity(ActivityWebPage.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://greetings.example/app", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void quitDialogOffersRateOnlyInTheFirstThreeRunsAndQuitFinishes() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On the first run, the neutral button opens the store page for the app's package and
        // finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.create_cards.womensday", store.getDataString());
        assertTrue(activity.isFinishing());

        // Each call runs the application's onCreate again, counting another start and taking the
        // count past the first three runs.
        for (int i = 0; i < 3; i++) {
            app.onCreate();
        }
        activity = launch();
        activity.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Past the third run the neutral button is hidden and back alone does not finish the
        // activity; the positive button does.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
