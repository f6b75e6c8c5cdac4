/*
 * Builds a WebView in code as the whole content of the screen, with no layout resource, and loads
 * the address held in StaticValues once, in onCreate.
 */
package pl.talderio.cards;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import pl.talderio.cards.core.utils.StaticValues;

/**
 * Shows the server's page of recommended apps.
 */
public class ActivityWebPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(StaticValues.ServerAdsAndRecommendedApiAddress);
    }
}
