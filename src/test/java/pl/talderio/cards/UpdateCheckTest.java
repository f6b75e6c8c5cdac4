/*
 * Tests the daily check for new cards. A boot broadcast schedules an alarm, and each run of
 * NotificationService that the alarm starts replaces it with a later one, leaving one alarm
 * scheduled. The first check posts notification 4133, which opens MainActivity. Once that
 * notification is cancelled, a second check posts nothing. A third check, whose requests go to a
 * closed proxy port, must still reschedule.
 */
package pl.talderio.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.talderio.cards.notification.NotificationService;

public class UpdateCheckTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the service that the scheduled alarm starts and waits until it has set the next alarm. */
    private void runScheduledCheck() throws Exception {
        // peekNextScheduledAlarm leaves the alarm in the list, unlike getNextScheduledAlarm. The
        // size check at the end therefore shows that the service replaced the alarm rather than
        // adding a second one.
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), check.getComponent().getClassName());
        // The short pause lets the clock move on, so a next alarm computed from the current time
        // falls strictly later than the old one. The strict comparison in the wait below depends
        // on that.
        Thread.sleep(5);
        // Flags are 0 and the start id is 1.
        Robolectric.buildService(NotificationService.class, check).create().startCommand(0, 1);
        // The wait polls for a trigger time later than the old one, not for the service to finish,
        // because that is the only sign that the check has ended.
        waitFor(() -> alarms().peekNextScheduledAlarm().triggerAtTime > alarm.triggerAtTime);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void bootSetsTheAlarmWhoseCheckNotifiesOfNewCardsOnceAndSchedulesTheNextDay() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver's first alarm must lie more than half a day ahead.
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);

        runScheduledCheck();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(4133);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // One minute is subtracted from the one-day bound as slack.
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime >= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY - 60000);

        // Cancelling clears notification 4133. The null result below then shows that the second
        // check posted nothing, rather than finding the first notification still there.
        manager.cancelAll();
        runScheduledCheck();
        assertNull(shadowOf(manager).getNotification(4133));

        // a check that can't reach the server still sets the next day's alarm
        System.setProperty("http.proxyPort", closedPort());
        runScheduledCheck();
    }
}
