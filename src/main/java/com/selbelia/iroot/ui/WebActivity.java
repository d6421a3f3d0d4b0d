/*
 * Hosts one WebView under a title bar with a back arrow. onCreate wires the views, enables
 * JavaScript, keeps navigation inside the WebView, copies each page title into txtTitle and loads
 * the intent's "url" extra. The arrow finishes the screen outright, unlike the system back key,
 * which first walks the page history.
 */
package com.selbelia.iroot.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelia.iroot.BaseActivity;
import com.selbelia.iroot.R;

/**
 * 网页界面：显示 intent 中 "url" 的页面
 */
public class WebActivity extends BaseActivity {

    WebView webView;
    ImageView imgBack;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        imgBack = findViewById(R.id.imgBack);
        txtTitle = findViewById(R.id.txtTitle);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for each page that reports a title, so the bar follows navigation.
                txtTitle.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // The system back key steps back through the page history first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
