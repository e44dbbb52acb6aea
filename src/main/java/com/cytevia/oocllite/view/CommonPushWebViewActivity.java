/*
 * Displays a URL and title passed as intent extras in a WebView, under a toolbar with a back
 * button. initViews configures the WebView and loads the page. It also installs a chrome client
 * that hides the spinner at full progress and a view client that keeps untargeted navigations in
 * place while handing tapped links to other apps. onCreate inflates the layout before initViews
 * because every view is looked up from it.
 */
package com.cytevia.oocllite.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytevia.oocllite.R;
import com.cytevia.oocllite.app.AppUtil;
import com.cytevia.oocllite.util.DensityUtil;

public class CommonPushWebViewActivity extends Activity {

    ProgressBar progressBar;

    WebView webView;

    RelativeLayout toolbarLayout;

    ImageView backButton;

    TextView titleView;

    private void initViews() {
        webView = findViewById(R.id.webview);
        titleView = findViewById(R.id.title);
        progressBar = findViewById(R.id.progress_bar);

        toolbarLayout = findViewById(R.id.toolbar_layout);

        RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        // Here AppUtil.statusBarHeight is added to 44 and the sum is converted from dp to pixels
        // as a whole.
        toolbarParams.height = (int) DensityUtil.dpToPx(this,AppUtil.statusBarHeight + 44);
        toolbarLayout.setLayoutParams(toolbarParams);

        // Selecting the title lets a TextView marquee scroll when its layout asks for marquee
        // ellipsizing.
        titleView.setSelected(true);

        progressBar.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Fixes text scaling at 100 percent so the system font size does not enlarge page text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        Bundle bundle = getIntent().getExtras();

        // Without extras nothing is loaded, the title keeps its layout text and the spinner stays
        // visible.
        if (bundle != null){
            String url = bundle.getString("url");
            String title = bundle.getString("title");

            webView.loadUrl(url);
            titleView.setText(title);
        }

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final progress report hides the bar; partial progress leaves it shown.
                if (100 == newProgress) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The hit test reports what the user last touched. A null extra means no link
                // target, such as a redirect or a script navigation, so the URL loads in this
                // WebView.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // 没有点击目标时在当前页面加载，否则交给外部应用打开
                if (hitTestResult.getExtra() == null) {
                    view.loadUrl(url);
                    return true;
                }else {
                    // Touched links open through ACTION_VIEW in whichever app handles them; if
                    // none does, the exception is printed and the page stays. Returning true on
                    // both paths means the WebView never loads a URL on its own.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_push_webview);


        initViews();

        AppUtil.setStatusBarTransparent(this);

    }

}
