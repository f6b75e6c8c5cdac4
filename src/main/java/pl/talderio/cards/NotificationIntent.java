/*
 * Opens a file path passed in its extras in an image viewer and finishes at once, so it never
 * shows a screen of its own. A missing or empty path just closes it.
 */
package pl.talderio.cards;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class NotificationIntent extends Activity {

    public final static String ARGS_URL_TO_FILE = "urltofile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String urlToFile = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(ARGS_URL_TO_FILE)) {
            urlToFile = extras.getString(ARGS_URL_TO_FILE, "");
        }

        if (!TextUtils.isEmpty(urlToFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path is treated as a local file and turned into a file URI with a generic image
            // type, so any image viewer can handle it.
            Uri uri = Uri.fromFile(new File(urlToFile));
            intent.setDataAndType(uri, "image/*");
            startActivity(intent);
        }

        finish();
    }
}
