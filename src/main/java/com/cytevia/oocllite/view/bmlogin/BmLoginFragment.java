/*
 * Hosts the web login page inside a reusable BridgeAPIsWebview and turns the page's bridge calls
 * into app actions. The WebView is created once per fragment instance, either in the Context
 * constructor or, after the system recreates the fragment, in onAttach. attachWebView then moves
 * it into each newly inflated layout, so the page state survives view recreation.
 * registerBridgeHandlers configures the WebView, loads the login URL and wires handlers for
 * opening the menu, login success, external links, dismissing the keyboard and Keycloak sign-in.
 * Login completion pops the fragment and posts EventBus events, while setKeycloakLogin switches
 * both the page's login type and what closing the page does.
 */
package com.cytevia.oocllite.view.bmlogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cytevia.javascriptbridgeapis.BridgeAPIsWebview;
import com.cytevia.javascriptbridgeapis.callback.CloseCallback;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.app.AppUtil;
import com.cytevia.oocllite.event.LoginFinishedEvent;
import com.cytevia.oocllite.event.LoginSuccessEvent;
import com.cytevia.oocllite.model.StringHolder;
import com.cytevia.oocllite.util.ErrorHandler;
import com.cytevia.oocllite.util.FileUtils;
import com.cytevia.oocllite.util.PreferenceHelper;
import com.cytevia.oocllite.model.repository.NetWorkOperateRepository;
import com.cytevia.oocllite.view.MainActivity;
import com.cytevia.oocllite.view.login.LoginConstants;
import com.cytevia.oocllite.view.login.b.LoginProviderFactory;
import com.cytevia.oocllite.view.login.b.LoginType;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BmLoginFragment extends SupportFragment {

    /**
     * Outlives the fragment's view: onCreateView reattaches this same instance, so anything loaded
     * or registered on it carries over between views. It stays null if creation failed in the
     * Context constructor.
     */
    private BridgeAPIsWebview webView;
    private Context context;
    private NetWorkOperateRepository repository;
    /**
     * Set on the first 100% progress report and never reset, so later reloads, including
     * reloadLoginUrl, do not post the page-loaded event again.
     */
    private Boolean pageLoaded = false;
    /**
     * False until setKeycloakLogin is called. It decides whether the menu is shown after
     * OOCLiteMCMenuOpen.
     */
    private boolean usesKeycloak;
    
    public BmLoginFragment() {
    }

    /**
     * A null context means the empty constructor was used, so the WebView, repository and bridge
     * handlers are built here. When the Context constructor ran first, this whole block is
     * skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) { // recreated by the system through the empty constructor
            this.context = context;
            webView = new BridgeAPIsWebview(context);
            repository = new NetWorkOperateRepository();
            registerBridgeHandlers();
        }
    }

    /**
     * Builds the WebView and repository eagerly. Any Throwable while creating the WebView is
     * reported through ErrorHandler and leaves webView null, while the repository is still
     * created.
     */
    public BmLoginFragment(Context context) {
        this.context = context;
        try {
            webView = new BridgeAPIsWebview(context);
        } catch (Throwable e) {
            ErrorHandler.handleException(context, e);
        }
        repository = new NetWorkOperateRepository();
    }

    public static BmLoginFragment newInstance(Context context, Activity activity) {
        return new BmLoginFragment(context);
    }

    private void closeSelf() {
        pop();
    }

    /**
     * Applied before the first load: file URLs cannot reach other file or universal origins,
     * general file and content access stay on, and DOM storage is on. Cache and history are
     * cleared, and passwords and form data are not saved. It ends by registering the library's API
     * handlers on the WebView.
     */
    private void configureWebView(BridgeAPIsWebview webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.getJavaScriptEnabled();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.requestFocus(View.FOCUS_DOWN);
        webSettings.setDomStorageEnabled(true);
        FileUtils.readAssetText(context, "logConfig.json");
        webView.registerApisHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bm_fragment_login, container, false);
        attachWebView(view);
        return view;
    }

    /**
     * Undoes the secure flag set in attachWebView. The cast requires the host activity to be
     * MainActivity.
     */
    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).clearSecureFlag();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always consumes Back by returning true, so Back never pops the fragment. The WebView's
     * lifecycle handler is invoked instead, and the page decides what happens.
     */
    @Override
    public boolean onBackPressedSupport() {
        webView.registerLifeCycleHandler();
        return true;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }
    
    /**
     * Pops this fragment before posting LoginFinishedEvent. LOGIN_SUCCESS posts LoginSuccessEvent
     * first, so subscribers receive success and then finished.
     */
    public void finishLogin() {
        closeSelf();
        EventBus.getDefault().post(new LoginFinishedEvent());
    }

    public void attachWebView(View view) {
        LinearLayout container = view.findViewById(R.id.main_container);
        // A View can have only one parent, and addView throws if the reused WebView is still
        // inside a previous layout, so it is detached first.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // The WebView fills main_container in both directions. The params are then copied into a
        // LinearLayout.LayoutParams that keeps the same MATCH_PARENT sizes.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(webView.getLayoutParams());
        params = new LinearLayout.LayoutParams(params);
        webView.setLayoutParams(params);
        container.addView(webView);
        // Sets the secure flag while the login page is shown, and onDestroy clears it. The cast
        // requires MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.setSecureFlag();
    }

    /**
     * Settings are applied before loadUrl. The BridgeWebViewClient is installed so that messages
     * from the page reach the handlers registered below.
     */
    public void registerBridgeHandlers() {
        configureWebView(webView);
        webView.loadUrl(AppUtil.getWebUrl("ooclite-bm-login"));
        webView.setWebViewClient(new LoginWebViewClient(webView));
        webView.registerHandler("OOCLiteMCMenuOpen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                closeSelf();
                // In Keycloak mode only the fragment closes. Otherwise the menu of MainActivity,
                // cast from the stored context, is shown as well.
                if (!usesKeycloak) {
                    ((MainActivity) context).showMenu();
                }
            }
        });
        webView.registerHandler("LOGIN_SUCCESS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                EventBus.getDefault().post(new LoginSuccessEvent());
                finishLogin();
            }
        });
        webView.registerHandler("LOGIN_FORGET", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Only data beginning with http, which includes https, is opened in an external
                // app through ACTION_VIEW. Anything else is dropped without answering the
                // callback.
                if (!data.startsWith("http") && !data.startsWith("https")) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(data));
                startActivity(intent);
            }
        });
        webView.registerHandler("DISMISS_KEYBOARD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                hideSoftInput();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Announce the login page only once, on its first full load
                if (newProgress == 100) {
                    if (!pageLoaded) {
                        EventBus.getDefault().post(new StringHolder("ooclite-bm-login"));
                        pageLoaded = true;
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.registerHandler("OPEN_BROWSER", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (!data.startsWith("http") && !data.startsWith("https")) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(data));
                startActivity(intent);
            }
        });
        // Expects JSON carrying the hint under LoginConstants.IDP_HINT_KEY. It configures the
        // KEYCLOAK provider for "prod" and hands it the bridge callback, so the provider answers
        // the page. If the JSON or the key is missing, the JSONException is only printed and the
        // page gets no reply.
        webView.registerHandler("OOCLiteKeycloakLoginPage", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction callback) {
                Log.v("jordan", data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    String idpHint = jsonObject.getString(LoginConstants.IDP_HINT_KEY);
                    LoginType type = LoginType.KEYCLOAK;
                    LoginProviderFactory.getProvider(type).configure(getActivity(), "prod");
                    LoginProviderFactory.getProvider(type).login(getActivity(), idpHint, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs after every handler and client is in place, using the stored context.
        AppUtil.injectLogConfig(context, webView);
    }

    /**
     * True when a non-empty USER_TOKEN is stored. A missing value counts as empty, so it returns
     * false.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(PreferenceHelper.getInstance().getString("USER_TOKEN"));
    }

    public void reloadLoginUrl() {
        webView.loadUrl(AppUtil.getWebUrl("ooclite-bm-login"));
    }

    /**
     * Both overrides defer fully to BridgeWebViewClient, which keeps the bridge's URL handling in
     * place.
     */
    private class LoginWebViewClient extends BridgeWebViewClient {

        public LoginWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Needs a non-null webView. It sends the page "1" for Keycloak or "0" otherwise through
     * UPDATE_LOGIN_TYPE, with no reply callback, and picks the close behaviour. Keycloak mode pops
     * this fragment, while the other mode moves the whole task to the background without finishing
     * it.
     */
    public void setKeycloakLogin(boolean usesKeycloak) {
        this.usesKeycloak = usesKeycloak;
        if (usesKeycloak) {
            this.webView.callHandler("UPDATE_LOGIN_TYPE", "1", null);
        } else {
            this.webView.callHandler("UPDATE_LOGIN_TYPE", "0", null);
        }
        if (this.usesKeycloak) {
            this.webView.setCloseListener(new CloseCallback() {
                @Override
                public void close() {
                    closeSelf();
                }
            });
        } else {
            this.webView.setCloseListener(new CloseCallback() {
                @Override
                public void close() {
                    getActivity().moveTaskToBack(false);
                }
            });
        }
    }
}
