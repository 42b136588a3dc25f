/*
 * Shows the bundled privacy-policy HTML from the app's assets in a WebView with JavaScript
 * enabled. The back image and the system back action both just finish the activity. The status bar
 * is painted black.
 */
package com.evdetor.earphonedisableheaset;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

public class PrivacyPolicyActivity extends androidx.appcompat.app.AppCompatActivity {
    ImageView backButton;
    WebView policyWebView;

    /**
     * Sends the back image's click through onBackPressed, which here only calls finish.
     */
    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_privacy_policy);
        backButton = (ImageView) findViewById(R.id.backbtnprivacy);
        policyWebView = findViewById(R.id.webView_privacy);
        policyWebView.getSettings().setJavaScriptEnabled(true);
        policyWebView.loadUrl("file:///android_asset/JNGdev_Privacy_Policy.html");
        backButton.setOnClickListener(this::onBackButtonClicked);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#FF000000"));

    }
}
