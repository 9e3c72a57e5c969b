package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solbenix.syberapp.R;

/**
 * Shows the page of extra "url" (AboutUs: FAQ, privacy policy) under the toolbar title of extra
 * "title".
 */
public class WebViewContent extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_content);

        Intent intent = getIntent();
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(intent.getStringExtra("title"));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        // The navigation icon acts as Back and closes this screen.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        WebView webView = findViewById(R.id.webview);
        // Links of the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loaded after setWebViewClient, so redirects of this first page also stay in the WebView.
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
