/*
 * Keeps the running Application in a static field so that the static helpers can reach it, which
 * means every helper needs onCreate to have run first. onCreate also fills StaticValues from the
 * locale and a resource before any manager reads them. tracker() creates the analytics tracker on
 * first use, and because it is synchronized, it creates only one.
 */
package pl.talderio.cards.core;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import pl.talderio.cards.core.managers.PrefsManager;
import pl.talderio.cards.core.utils.StaticValues;

/**
 * The application: sets the values the managers read, counts the starts and holds the tracker.
 */
public class AppBaseContext extends Application
{
	private static AppBaseContext instance;
	private Tracker mTracker;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		StaticValues.Language = Locale.getDefault().getLanguage();
		StaticValues.Application_CategoryId = getResources().getInteger(pl.talderio.cards.cards.R.integer.categoryId);
		PrefsManager.updateRunCount(this);
	}

	public static Context getContext()
	{
		return instance;
	}

	public static synchronized Tracker tracker()
	{
		if (instance.mTracker == null)
			instance.mTracker = GoogleAnalytics.getInstance(instance).newTracker(instance.getString(R.string.ga_trackingId));
		return instance.mTracker;
	}

	public static String getAndroidId()
	{
		return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
