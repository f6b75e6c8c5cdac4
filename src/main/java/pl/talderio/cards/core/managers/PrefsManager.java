/*
 * Stores a launch counter and the default card text and signature in one private SharedPreferences
 * file. The run-count methods take a Context and do nothing or return 0 without one. The card text
 * methods use the context from AppBaseContext instead.
 */
package pl.talderio.cards.core.managers;

import android.content.Context;
import android.content.SharedPreferences;

import pl.talderio.cards.core.AppBaseContext;

public class PrefsManager
{
	/**
	 * All four values share this one file.
	 */
	private static final String SHARE_RUN_INFO = "ShareRunInfo";
	private static final String SHARE_RUN_COUNT = "ShareRunCount";
	private static final String SHARE_DEFAULT_CARD_TEXT = "ShareCardText";
	private static final String SHARE_DEFAULT_CARD_SIGN = "ShareCardSing";

	public static void updateRunCount(Context context)
	{
		if (context != null)
		{
			SharedPreferences pref = context.getSharedPreferences(SHARE_RUN_INFO, Context.MODE_PRIVATE);
			int count = pref.getInt(SHARE_RUN_COUNT, 0);
			count++;
			// Reads, adds one and writes back, and commit writes before returning. A stored 3
			// becomes 4; with nothing stored the count starts from 0, so the first call stores 1.
			pref.edit().putInt(SHARE_RUN_COUNT, count).commit();
		}
	}

	/**
	 * Returns 0 when there is no context or nothing has been stored yet.
	 */
	public static int getRunCount(Context context)
	{
		if (context != null)
			return context.getSharedPreferences(SHARE_RUN_INFO, Context.MODE_PRIVATE).getInt(SHARE_RUN_COUNT, 0);
		else
			return 0;
	}

	public static String getDefaultCardText()
	{
		// Returns an empty string until updateDefaultCardText saves a text.
		return AppBaseContext.getContext().getSharedPreferences(SHARE_RUN_INFO, Context.MODE_PRIVATE).getString(SHARE_DEFAULT_CARD_TEXT, "");
	}

	public static String getDefaultCardSign()
	{
		return AppBaseContext.getContext().getSharedPreferences(SHARE_RUN_INFO, Context.MODE_PRIVATE).getString(SHARE_DEFAULT_CARD_SIGN, "");
	}

	public static void updateDefaultCardText(String text)
	{
		Context context = AppBaseContext.getContext();
		if (context != null)
		{
			SharedPreferences pref = context.getSharedPreferences(SHARE_RUN_INFO, Context.MODE_PRIVATE);
			// commit writes before returning; with no context nothing is saved.
			pref.edit().putString(SHARE_DEFAULT_CARD_TEXT, text).commit();
		}
	}

	public static void updateDefaultCardSign(String text)
	{
		Context context = AppBaseContext.getContext();
		if (context != null)
		{
			SharedPreferences pref = context.getSharedPreferences(SHARE_RUN_INFO, Context.MODE_PRIVATE);
			pref.edit().putString(SHARE_DEFAULT_CARD_SIGN, text).commit();
		}
	}
}
