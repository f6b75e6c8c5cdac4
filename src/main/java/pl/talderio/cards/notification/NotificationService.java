/*
 * Checks once a day whether new cards exist and posts a notification if so. runNewAlarm sets a
 * one-shot wake-up alarm a day ahead that starts this service. onStartCommand runs TaskCheckUpdate
 * with the categoryId resource. In the background it compares the server's last update time with
 * the last check time kept in SharedPreferences, and a newer update is published to the UI thread,
 * which posts the notification. When the task ends it schedules the next alarm and stops the
 * service, so each run starts the next.
 */
package pl.talderio.cards.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.talderio.cards.MainActivity;
import pl.talderio.cards.cards.R;
import pl.talderio.cards.core.AppBaseContext;

import retrofit.RetrofitError;

public class NotificationService extends Service {

	/**
	 * One day in milliseconds.
	 */
	private static long ALARM_DELAY = AlarmManager.INTERVAL_DAY;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		int categoryId = getResources().getInteger(R.integer.categoryId);

		new TaskCheckUpdate(this).execute(categoryId);
		// The system will not recreate the service after killing it, so checks are driven only by
		// the alarm.
		return Service.START_NOT_STICKY;
	}

	public static void runNewAlarm(final Context context) {

		Calendar calendar = Calendar.getInstance();
		int categoryId = context.getResources().getInteger(R.integer.categoryId);
		// The request code appends the digits 312 to categoryId, so 7 gives 7312, and because it
		// never changes, FLAG_UPDATE_CURRENT lets each new alarm replace the pending one instead
		// of stacking.
		int alarmId = Integer.parseInt(categoryId + "312");
		Intent intent = new Intent(context, NotificationService.class);

		PendingIntent pintent = PendingIntent.getService(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// set fires once, so the daily repeat depends on onPostExecute calling runNewAlarm again.
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_DELAY, pintent);

	}

	private class TaskCheckUpdate extends AsyncTask<Integer, Boolean, Boolean> {

		private Context context;

		private static final String SHARE_UPDATE_INFO = "share_update_info";

		private static final String SHARE_LAST_CHECK = "share_last_check_date";

		public TaskCheckUpdate(Context context) {
			this.context = context;

		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean result = false;

			final String language = getLanguage();
			final String deviceId = getDeviceId();
			final CheckUpdateManager manager = new CheckUpdateManager();
			ChechUpdateResponse resp = null;
			try {
				resp = manager.checkUpdate(language, params[0], deviceId);
			} catch (RetrofitError ex) {
				// No network or a server error counts as a failed check.
			}
			if (resp == null)
				result = false;
			else {

				Date lastUpdateDate = null;

				try {
					// Seconds become milliseconds, so "1000" gives 1,000,000 ms, and a null or
					// unparsable value falls back to 10000 ms.
					long lastUpdate = Long.parseLong(resp.mLastDate) * 1000;
					lastUpdateDate = new Date(lastUpdate);
				} catch (Exception ex) {
					lastUpdateDate = new Date(10000);
				}

				final long zeroTime = new Date(0).getTime();
				SharedPreferences pref = context.getSharedPreferences(SHARE_UPDATE_INFO, Context.MODE_PRIVATE);
				// With no stored check the default is the epoch, so any update time, including the
				// 10000 ms fallback, triggers a notification on the first successful check.
				long lastTimeLong = pref.getLong(SHARE_LAST_CHECK, zeroTime);
				Date lastCheckDate = new Date(lastTimeLong);

				if (lastUpdateDate.after(lastCheckDate)) {
					// publishProgress hands the flag to onProgressUpdate on the UI thread, where
					// the notification is built.
					publishProgress(true);

				}

				SharedPreferences.Editor edit = pref.edit();
				// The check time is stored after every reply, notified or not, and commit writes
				// synchronously, which is fine on this background thread.
				edit.putLong(SHARE_LAST_CHECK, new Date().getTime());
				edit.commit();

				result = true;

			}

			return result;
		}

		private String getDeviceId() {
			return AppBaseContext.getAndroidId();
		}

		private String getLanguage() {
			Locale locale = Locale.getDefault();
			return locale.getLanguage();
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);

			if (values != null && values[0]) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(pl.talderio.cards.core.R.drawable.ic_launcher)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(getString(pl.talderio.cards.core.R.string.notification_new_cards));
				
				mBuilder.setAutoCancel(true);
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mBuilder.setSound(alarmSound);
				

				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(context, MainActivity.class);
				// Tapping the notification opens MainActivity, and setAutoCancel then removes it.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotifyMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// Builds the notification and issues it.
				mNotifyMgr.notify(4133, mBuilder.build());

			}

		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// Every run, whether the check failed or not, schedules the next alarm before the
			// service stops itself.
			NotificationService.runNewAlarm(context);
			stopSelf();
		}
	}

}
