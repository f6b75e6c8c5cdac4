package pl.talderio.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.talderio.cards.core.R;
import pl.talderio.cards.core.managers.PrefsManager;
import pl.talderio.cards.fragments.CategoryFragment;
import pl.talderio.cards.notification.NotificationService;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensDrawerCountsTheRunAndSetsTheDailyAlarm() throws Exception {
        long before = System.currentTimeMillis();
        ActivityController<? extends Activity> controller = launcher().create();
        MainActivity activity = (MainActivity) controller.get();

        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertTrue(drawer instanceof CategoryFragment);
        assertTrue(((CategoryFragment) drawer).isDrawerOpen());
        controller.start().postCreate(null).resume().visible();
        assertEquals(1, PrefsManager.getRunCount(activity));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertEquals(NotificationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(alarm.triggerAtTime >= before + AlarmManager.INTERVAL_DAY);
    }
}
