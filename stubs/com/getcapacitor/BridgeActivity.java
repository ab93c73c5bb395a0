// Stand-in for Capacitor's bridge activity, the host runtime of the app's web layer, which no
// registry here serves. It only builds the bridge view, a WebView, as the content view: no web
// app and no plugins are loaded.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Extends plain Activity, whereas Capacitor's BridgeActivity extends AppCompatActivity and builds
 * a Bridge that loads the bundled web assets into its WebView.
 */
public class BridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new WebView(this));
    }
}
