package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;

// Shows the product or company page whose address comes in "h5url"; back steps back through its pages.
public class ProductVebViewAcitivity extends BaseSwipeBackActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_webview);
        webView = (WebView) findViewById(R.id.product_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("h5url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
