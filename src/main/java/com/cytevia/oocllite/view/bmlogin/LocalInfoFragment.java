/*
 * Shows local information in two bridge WebViews stacked inside a ScrollableLayout. The top one,
 * 0.7 × screen width high, loads the local_info page and reports through
 * OOCLiteUpdateLocalInfoLink what the bottom one should show: a news list, a no-data page or an
 * http(s) link. The layout scrolls the top view away up to its height, then passes scroll checks
 * and leftover flings to the bottom view. Both WebViews are built once and re-parented on each
 * onCreateView. The host passes data through sendLocalInfoData before pushing this fragment, and
 * leaving through back resets both pages.
 */
package com.cytevia.oocllite.view.bmlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cytevia.javascriptbridgeapis.BridgeAPIsWebview;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.app.AppUtil;
import com.cytevia.oocllite.util.ErrorHandler;
import com.cytevia.oocllite.view.CommonPushWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import me.yokeyword.fragmentation.SupportFragment;
import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.ScrollableLayout;

@SuppressLint("ValidFragment")
public class LocalInfoFragment extends SupportFragment {
    /**
     * Set by the Context constructor or by onAttach; used to build the WebViews and open
     * activities.
     */
    private Context context;
    /**
     * Both WebViews belong to the fragment rather than its view; attachWebViews moves them into
     * each new layout.
     */
    private BridgeAPIsWebview topWebView;
    private BridgeAPIsWebview bottomWebView;
    private ImageView backButton;
    private ProgressBar progressBar;
    private ScrollableLayout scrollableLayout;

    public LocalInfoFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the empty-constructor path builds and configures the WebViews here; the Context
        // constructor has already set context, so this block is skipped.
        if (this.context == null) { // recreated by the system through the empty constructor
            this.context = context;
            topWebView = new BridgeAPIsWebview(context);
            bottomWebView = new BridgeAPIsWebview(context);
            initWebViews();
        }
    }

    /**
     * A Throwable while building the WebViews goes to ErrorHandler and leaves them null.
     */
    public LocalInfoFragment(Context context) {
        this.context = context;
        try {
            topWebView = new BridgeAPIsWebview(context);
            bottomWebView = new BridgeAPIsWebview(context);
        } catch (Throwable e) {
            ErrorHandler.handleException(context, e);
        }
    }

    /**
     * Loads local_info again in the top view and an empty URL in the bottom one.
     */
    private void resetPages() {
        loadLocalInfo();
    }

    public static LocalInfoFragment newInstance(Context context) {
        return new LocalInfoFragment(context);
    }

    /**
     * Shared by both WebViews: clears cache and history, disables saved passwords and form data,
     * enables DOM storage, and injects the log configuration last.
     */
    private void configureWebView(BridgeAPIsWebview webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.getJavaScriptEnabled();
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.requestFocus(View.FOCUS_DOWN);
        settings.setDomStorageEnabled(true);
        AppUtil.injectLogConfig(context, webView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bm_local_info, container, false);

        backButton = view.findViewById(R.id.iv_localinfo_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting before pop means the next opening starts from local_info with an empty
                // bottom view.
                resetPages();
                pop();
            }
        });

        progressBar = view.findViewById(R.id.loading);

        scrollableLayout = view.findViewById(R.id.scrollableLayout);
        // Whether the content can still scroll is decided by the bottom WebView's own scroll
        // position.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
              return bottomWebView.canScrollVertically(direction);
            }
        });

        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
                // A fling that runs past the layout's range continues in the bottom WebView as a
                // vertical fling with value y.
                bottomWebView.flingScroll(0, y);
            }
        });

        Log.v("jdoe", "city info onCreateView");
        attachWebViews(view);

        return view;
    }

    /**
     * Installed only when an external http(s) link is loaded; bridge pages hide the progress bar
     * through OOCLiteDismissProgressBar instead.
     */
    private class LocalInfoWebViewClient extends BridgeWebViewClient {
        public LocalInfoWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        resetPages();
        // Resets both pages, then leaves back handling to the default.
        return super.onBackPressedSupport();
    }

    public void attachWebViews(View view)
    {
        // A View can have only one parent, so each WebView is detached from the previous layout
        // before being added again.
        if(topWebView.getParent() != null) {
            ((ViewGroup)topWebView.getParent()).removeView(topWebView);
        }

        if(bottomWebView.getParent() != null) {
            ((ViewGroup)bottomWebView.getParent()).removeView(bottomWebView);
        }

        // With a screen width of 1080 px, topHeight is 756 px, which is also the maximum scroll,
        // so the top view can scroll fully out of sight.
        int topHeight = (int)(0.7 * AppUtil.getScreenWidth(context));
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topHeight);
        topWebView.setLayoutParams(topParams);
        scrollableLayout.addView(topWebView);

        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bottomWebView.setLayoutParams(bottomParams);
        scrollableLayout.addView(bottomWebView);
        scrollableLayout.setMaxScrollY(topHeight);
    }

    public void initWebViews() {
        configureWebView(topWebView);
        // Only the top view gets the common bridge APIs; the bottom view gets just the two
        // handlers below.
        topWebView.registerApisHandler();

        configureWebView(bottomWebView);
        String url = AppUtil.getWebUrl("ooclite-bm-info") + "?page=local_info";
        topWebView.loadUrl(url);

        //hide progress bar handler
        bottomWebView.registerHandler("OOCLiteDismissProgressBar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                progressBar.setVisibility(View.GONE);
            }
        });

        //open news page
        bottomWebView.registerHandler("OOCLitePushNewsPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.v("jdoe", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String title = jsonObject.getString("newsTitle");
                    String link = jsonObject.getString("newsURL");
                    Bundle extras = new Bundle();
                    extras.putString("url", link);
                    extras.putString("title", title);
                    Intent intent = new Intent(context, CommonPushWebViewActivity.class);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Each key is read separately, so a missing key stays "" instead of aborting the whole
        // message.
        topWebView.registerHandler("OOCLiteUpdateLocalInfoLink", new BridgeHandler() {
            @SuppressLint("LongLogTag")
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.v("OOCLiteUpdateLocalInfoLink", data);
                String updateLink = "";
                String infoType = "";
                String countryCode = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    try {
                        updateLink = jsonObject.getString("updateLink");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        infoType = jsonObject.getString("infoType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        countryCode = jsonObject.getString("countryCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // "news" (any case) loads local_news with countryCode as params; for
                    // {"infoType":"news","countryCode":"HK"} that is
                    // ...?page=local_news&params=HK.
                    if (infoType.equalsIgnoreCase("news"))
                    {
                        String url = AppUtil.getWebUrl("ooclite-bm-info") + "?page=local_news&params=" + countryCode;
                        bottomWebView.loadUrl(url);
                    }
                    else
                    {
                        // Otherwise "no data" loads the no_data page; any other updateLink is
                        // loaded only if it is an http or https URL, and if not, the handler
                        // returns before scrolling or showing progress.
                        if (updateLink.equalsIgnoreCase("no data"))
                        {
                            String url = AppUtil.getWebUrl("ooclite-bm-info") + "?page=no_data";
                            bottomWebView.loadUrl(url);
                        } else {
                            if (!isWebLink(updateLink)) {
                                return;
                            }
                            bottomWebView.loadUrl(updateLink);
                            bottomWebView.setWebViewClient(new LocalInfoWebViewClient(bottomWebView));
                        }
                    }

                    // The new content starts at the top, with the progress bar shown until the
                    // page finishes or sends OOCLiteDismissProgressBar.
                    bottomWebView.setScrollY(0);
                    progressBar.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static boolean isWebLink(String link) {
        // The scheme is compared case-insensitively; a string with no scheme, such as "", gives a
        // null scheme and false.
        String scheme = Uri.parse(link).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void loadLocalInfo()
    {
        String url = AppUtil.getWebUrl("ooclite-bm-info") + "?page=local_info";
        topWebView.loadUrl(url);
        // An empty URL is loaded into the bottom view so it shows no earlier content.
        bottomWebView.loadUrl("");
    }

    public void sendLocalInfoData(String data)
    {
        // Passes the raw string to the top page's OOCLiteGetLocalInfoPageData bridge handler and
        // expects no reply.
        topWebView.callHandler("OOCLiteGetLocalInfoPageData", data, null);
    }
}
