package pl.talderio.cards;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pl.talderio.cards.core.R;

/**
 * Base of the app's activities; isTablet comes from a resource that a tablet layout overrides.
 */
public class BaseActivity extends FragmentActivity {

    protected boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }
}
