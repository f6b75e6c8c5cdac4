package pl.talderio.cards.core.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareManager
{
	/**
	 * Opens the store page of this app's package.
	 */
	public static void rateApp(Activity activity)
	{
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Offers the image file to the apps that take one, through the system chooser.
	 */
	public static void shareFile(Activity activity, File file, String title)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(share, title));
	}
}
