/*
 * Shows an agreement page in a WebView and holds the user there until the agree button is tapped.
 * The TOU_ACTION intent extra picks the path: false records agreement acceptance through a form
 * post, and true submits a terms-of-use acceptance as JSON. onCreate measures the status bar first
 * because initViews sizes the toolbar from it. Both paths close the screen with a result code
 * through hostActivity.
 */
package com.cytevia.oocllite.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.cytevia.oocllite.R;
import com.cytevia.oocllite.androidlib.base.BaseActivity;
import com.cytevia.oocllite.app.AppUtil;
import com.cytevia.oocllite.callback.ResultCallback;
import com.cytevia.oocllite.model.entity.Agreement;
import com.cytevia.oocllite.model.entity.TouRequest;
import com.cytevia.oocllite.model.entity.TouRequestUser;
import com.cytevia.oocllite.model.repository.NetWorkOperateRepository;
import com.cytevia.oocllite.urls.ApiUrls;
import com.cytevia.oocllite.util.DensityUtil;
import com.cytevia.oocllite.util.ErrorHandler;
import com.cytevia.oocllite.util.PreferenceHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class AcceptActivity extends BaseActivity {

    RelativeLayout toolbarLayout;

    TextView agreeButton;

    /**
     * Set to this activity in onCreate before initViews; the submit methods and callbacks resolve
     * content and finish through it.
     */
    BaseActivity hostActivity;

    ProgressBar progressBar;

    WebView webView;

    NetWorkOperateRepository repository;

    /**
     * Status bar height in pixels, read once in onCreate; it stays 0 if the system dimension is
     * not found.
     */
    float statusBarHeight;

    /**
     * Read once from the TOU_ACTION extra, default false, and checked on every agree tap.
     */
    boolean isTouAction;


    private void initViews() {

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);

        agreeButton = findViewById(R.id.agreement_agree_button);

        toolbarLayout = findViewById(R.id.toolbar_layout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        // Toolbar height is the status bar plus 44 dp, converted back to pixels. If the
        // conversions scale by density, then at density 3 a 72 px status bar is 24 dp, plus 44
        // gives 68 dp, or 204 px.
        params.height = (int) DensityUtil.dpToPx(this, DensityUtil.pxToDp(this, statusBarHeight) + 44);
        toolbarLayout.setLayoutParams(params);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden once a page finishes and is never shown again here.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // No-cache mode applies only above JELLY_BEAN_MR2, so from API 19 on every load goes to
        // the network.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // 加载需要显示的网页

        webView.loadUrl(ApiUrls.getCookieUrl());

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTouAction) {
                    submitTouAgreement();
                } else {
                    acceptAgreement();
                }
            }
        });
    }

    /**
     * Sends an acceptance record as a form post, with the Android device ID, entry type
     * ANDROID_OOCL and indicator 1. Its callback handles nothing.
     */
    private void acceptAgreement() {
        repository = new NetWorkOperateRepository();
        // set request
        Agreement agreement = new Agreement();
        agreement.setAgreeIndicator(1);
        agreement.setEntryType("ANDROID_OOCL");
        String androidId = Settings.Secure.getString(hostActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

        agreement.setDeviceId(androidId);
        // Create request params
        String requestJson = new Gson().toJson(agreement);

        repository.formPost(hostActivity, ApiUrls.getAgreementUrl(), requestJson, null, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });

        // These steps run as soon as the post is issued, not in a callback, so the stored flag,
        // result 10002 and finish do not depend on the server's reply.
        PreferenceHelper.getInstance().putBoolean("HAS_ACCEPTED_AGREEMENT", true);
        setResult(10002);
        hostActivity.finish();

    }

    /**
     * Builds a terms-of-use acceptance from the stored USER_ID and TOU_VER preferences and posts
     * it as a UTF-8 JSON body with appKey and applicationId headers.
     */
    private void submitTouAgreement() {
        repository = new NetWorkOperateRepository();
        String userId = PreferenceHelper.getInstance().getString("USER_ID");
        String touVersion = PreferenceHelper.getInstance().getString("TOU_VER");
        TouRequest request = new TouRequest(new TouRequestUser(userId), "TOU_OOCLLITE", touVersion, "TOU_OOCLLITE_MOBILE");
        String requestJson = new Gson().toJson(request);
        RequestBody requestBody = RequestBody.create(MediaType.
                parse("application/json; charset=utf-8"), requestJson);
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appKey", "YOUR_APP_KEY");
        requestHeaders.put("applicationId", "YOUR_APPLICATION_ID");

        repository.jsonPost(ApiUrls.getTouAcceptanceUrl(), requestBody, requestHeaders, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object object) {
                // Success and error both set result 10003 and close the screen, so the caller
                // cannot tell the outcome from the code.
                setResult(10003);
                hostActivity.finish();
            }

            @Override
            public void onError(Throwable throwable) {
                setResult(10003);
                hostActivity.finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Looks up the platform status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, so the method returns 0 instead of reading a missing resource.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarHeight = getStatusBarHeight(this);

        isTouAction = getIntent().getBooleanExtra("TOU_ACTION", false);

        repository = new NetWorkOperateRepository();

        // Any throwable from inflating or wiring the views goes to ErrorHandler instead of
        // escaping onCreate, and in that case the status bar is left as it is.
        try {
            setContentView(R.layout.activity_accept);
            hostActivity = this;
            initViews();
            AppUtil.setStatusBarTransparent(this);
        } catch (Throwable throwable) {
            ErrorHandler.handleException(this, throwable);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the screen cannot be left without agreeing;
            // other keys get default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
