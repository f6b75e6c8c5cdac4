/*
 * On any broadcast it receives, it schedules the next update-check alarm through
 * NotificationService, so checks resume.
 */
package pl.talderio.cards.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationService.runNewAlarm(context);
	}
}
