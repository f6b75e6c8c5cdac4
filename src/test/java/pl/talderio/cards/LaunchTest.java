/*
 * Launches MainActivity through the launcher's intent and checks its first screen and start-up
 * work. The category drawer must be open as soon as the activity is created. Its rows list each
 * category with a count, and the first row is checked. The grid must show that category's cards in
 * the expected order, under the header title and page number. The launch must also store a run
 * count of one and schedule an alarm that starts NotificationService at least a day later.
 */
package pl.talderio.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.talderio.cards.core.R;
import pl.talderio.cards.core.managers.PrefsManager;
import pl.talderio.cards.fragments.CategoryFragment;
import pl.talderio.cards.notification.NotificationService;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensDrawerListsCategoriesShowsFirstGridCountsTheRunAndSetsTheAlarm() throws Exception {
        // The clock is read before create(), so the lower bound checked at the end holds however
        // long the launch takes.
        long before = System.currentTimeMillis();
        ActivityController<? extends Activity> controller = launcher().create();
        final MainActivity activity = (MainActivity) controller.get();

        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertTrue(drawer instanceof CategoryFragment);
        // This is asserted after create() alone, before start and resume, so the drawer is already
        // open when the activity is first built.
        assertTrue(((CategoryFragment) drawer).isDrawerOpen());
        controller.start().postCreate(null).resume().visible();
        // The rows and cards are checked only once the grid's adapter reports items. Reading them
        // straight after resume could find the lists still empty.
        waitFor(() -> grid(activity).getCount() > 0);

        ListView rows = drawerList(activity);
        assertEquals(Arrays.asList("Flowers (3)", "Wishes (2)", "Poems (0)"), Arrays.asList(
                rows.getItemAtPosition(0).toString(), rows.getItemAtPosition(1).toString(), rows.getItemAtPosition(2).toString()));
        assertEquals(0, rows.getCheckedItemPosition());
        // The expected ids are in grid order, not sorted by id.
        assertEquals(Arrays.asList(102L, 103L, 101L), cardIds(activity));
        assertEquals("Choose a card", text(activity, R.id.tvPageTitle));
        assertEquals("1/3", text(activity, R.id.tvPageNumber));

        // The test starts from empty preferences, so one launch must leave the count at exactly
        // one.
        assertEquals(1, PrefsManager.getRunCount(activity));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertEquals(NotificationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm must fire no sooner than a full day after the moment taken before the launch.
        assertTrue(alarm.triggerAtTime >= before + AlarmManager.INTERVAL_DAY);
    }
}
