/*
 * Shows a web page in a given WebView with a spinner dialog while it loads. The constructor only
 * stores its arguments; setup must run first, since it creates the dialog that loadUrl shows,
 * configures the view and then loads the stored URL. Followed links are routed back through
 * loadUrl, and page progress reaching 100 closes the dialog.
 */
package com.cytevia.oocllite.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytevia.oocllite.R;

public class WebPageLoader {
    private Context context;
    private String url = null;
    private ProgressDialog progressDialog;
    private WebView webView;

    public WebPageLoader(Context context, String url, WebView webView) {
        this.context = context;
        this.url = url;
        this.webView = webView;
    }

    private void loadUrl(String url) {
        progressDialog.show();
        webView.loadUrl(url);
    }

    public void setup() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.loading));

        // JavaScript is enabled, and zoom plus wide-viewport overview mode let pages laid out for
        // a wide screen be shown zoomed out to fit.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: and mailto: links are handed to the dialer or an email app instead of the
                // WebView.
                if (url.startsWith("tel:")) {
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else if (url.startsWith("mailto:")) {
                    context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else {
                    loadUrl(url);
                }
                // Returning true tells the WebView not to load the link itself; ordinary links
                // were already loaded by loadUrl above, which also shows the dialog again.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressDialog.dismiss();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        loadUrl(url);
    }

}
