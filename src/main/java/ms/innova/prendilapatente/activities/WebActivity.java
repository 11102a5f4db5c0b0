/*
 * Shows a web page inside the app under a top bar, taking the title from the launching intent's
 * "title" extra and the page from its "url" extra, as SettingsActivity sends them. The shared data
 * holder is resumed while this screen is visible and paused when it is left.
 */
package ms.innova.prendilapatente.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;

public class WebActivity extends PlpActivity implements View.OnClickListener {

    String title;
    String url;
    @Bind(R.id.web_webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking that Application instance is still alive or not
        if (!PlpApplication.getDataHolderInstance()
                           .onCreateActivity(WebActivity.this)) {
            // Settings local Layout
            setContentView(R.layout.activity_web);
            // Arranging incoming data
            if (getIntent() != null) {
                // Without these extras, title and url stay null and are passed on as they are.
                title = getIntent().getStringExtra("title");
                url = getIntent().getStringExtra("url");
            }
            // Creating Top bar
            createTopBar(true, title, false);
            // Setting up webview
            webview.setWebViewClient(new WebViewClient());
            webview.loadUrl(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlpApplication.getDataHolderInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlpApplication.getDataHolderInstance().resume();
    }
}
