/*
 * Hosts one bridge-enabled WebView that loads the web page named by pageName and maps the page's
 * JavaScript bridge calls to native actions: opening activities, showing the login drawer,
 * changing language, signing out and fetching a client-credentials token. loadPage sets pageName,
 * configures the WebView through initWebView and starts the load; a WebChromeClient then posts a
 * StringHolder event the first time progress reaches 100. The WebView is created once and moved
 * into each newly inflated layout, so the loaded page survives view recreation. EventBus
 * registration runs from onCreateView to onDestroyView, so login and sign-out events reach the
 * page only while a view exists. Most behaviour branches on pageName values such as
 * "ooclite-bm-shipment" and "ooclite-bm-setting".
 */
package com.cytevia.oocllite.view.bmlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.cytevia.javascriptbridgeapis.callback.MessageCallback;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.app.AppUtil;
import com.cytevia.oocllite.event.LanguageChangedEvent;
import com.cytevia.oocllite.event.LoginSuccessEvent;
import com.cytevia.oocllite.event.SignOutEvent;
import com.cytevia.oocllite.model.StringHolder;
import com.cytevia.oocllite.model.entity.ToDoTaskDoc;
import com.cytevia.oocllite.util.ErrorHandler;
import com.cytevia.oocllite.util.PreferenceHelper;
import com.cytevia.oocllite.view.CommonPushWebViewActivity;
import com.cytevia.oocllite.view.MainActivity;
import com.cytevia.oocllite.view.ToDoListOpenFileOnWebviewActivity;
import com.cytevia.oocllite.view.login.d.KeycloakApi;
import com.cytevia.oocllite.view.login.c.KeycloakAuthService;
import com.cytevia.oocllite.view.login.e.ApiLogUtil;
import com.cytevia.oocllite.view.login.e.RetrofitClient;
import com.cytevia.oocllite.view.login.b.LoginProviderFactory;
import com.cytevia.oocllite.view.login.b.LoginType;

import me.yokeyword.fragmentation.SupportFragment;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CommonWebViewFragment extends SupportFragment {
    /**
     * Created once, by the Context constructor or by attachWebView, and kept for the fragment's
     * lifetime rather than the view's; attachWebView re-parents it into each new layout.
     */
    private BridgeAPIsWebview webView;
    /**
     * Page key passed to AppUtil.getWebUrl and compared with equals by onResume, the bridge
     * handlers and the event subscribers; it is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    String pageName;
    /**
     * Set by newInstance or onAttach; several handlers cast it to MainActivity.
     */
    Context context;
    /**
     * Set to "ooclite" before each download and sent with the document to the file viewer
     * activity.
     */
    public String savePath = "";
    /**
     * Guards the one-time StringHolder post; loadPage and reloadPage reset it so each new load
     * announces itself once.
     */
    Boolean pageLoaded = false;

    public CommonWebViewFragment() {
    }

    /**
     * The Context constructor builds the WebView eagerly; callers then call loadPage before the
     * view exists, as WebPageContainerFragment.showPage does.
     */
    public static CommonWebViewFragment newInstance(Context context) {
        CommonWebViewFragment fragment = new CommonWebViewFragment(context);
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context; // recreated by the system through the empty constructor
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no page was set directly, so a pageName given through loadPage before
        // creation takes precedence over saved state.
        if (pageName == null && savedInstanceState != null) {
            pageName = savedInstanceState.getString("pageName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pageName", pageName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bm_webview, container, false);

        // The WebView must be in the layout before checkLoginToken, which may push the login
        // fragment on top of this one.
        attachWebView(view);

        // Paired with the unregister in onDestroyView; EventBus rejects a second register of the
        // same subscriber, so the pairing has to stay.
        EventBus.getDefault().register(this);

        checkLoginToken();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        Log.i("CommonWebView", "onResume: " + pageName);
        // Every resume of the settings page asks MainActivity to register the device for push
        // messages.
        if (pageName.equals("ooclite-bm-setting"))
        {
            MainActivity activity = (MainActivity)getActivity();
            activity.registerPushDevice();
        }
        super.onResume();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press so this fragment is not popped; the press is
        // handed to the WebView's lifecycle handler instead.
        webView.registerLifeCycleHandler();
        return true;
    }

    public void showLoginPage()
    {
        // Only the settings page requests the Keycloak login mode; the drawer fragment is pushed
        // only when its isLoggedIn reports false.
        BmLoginFragment fragment = ((MainActivity)this.context).getDrawerFragment();
        if (pageName.equals("ooclite-bm-setting"))
            fragment.setKeycloakLogin(true);
        else
            fragment.setKeycloakLogin(false);
        if (fragment != null && fragment.isLoggedIn() == false)
            this.start(fragment);
    }

    public void checkMainPageLoaded() {
        // Only the shipment page receives the CHECK_MOC_MAIN_PAGE_LOAD bridge call; for other
        // pages this does nothing.
        if (pageName.equals("ooclite-bm-shipment"))
            webView.callHandler("CHECK_MOC_MAIN_PAGE_LOAD", null, null);
    }

    public void checkLoginToken() {
        // For the shipment page, a missing or empty USER_TOKEN preference opens the login page;
        // this runs on view creation and whenever the shipment tab is selected.
        if (pageName.equals("ooclite-bm-shipment")) {
            String userToken = PreferenceHelper.getInstance().getString("USER_TOKEN");
            if (userToken == null || userToken.length() == 0) {
                showLoginPage();
            }
        }
    }

    public void attachWebView(View view) {
        LinearLayout webviewLayout = view.findViewById(R.id.ll_webview_layout);

        // Normally already built by the Context constructor; this branch covers the
        // empty-constructor path, and loadPage then uses the pageName restored in onCreate.
        if (webView == null) {
            webView = new BridgeAPIsWebview(context);
            loadPage(pageName);
        }

        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLayoutParams);
        // Copying through MarginLayoutParams keeps the MATCH_PARENT size in a
        // LinearLayout.LayoutParams with zero margins.
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(webView.getLayoutParams());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
        webView.setLayoutParams(layoutParams);

        // A View can have only one parent, so the WebView is detached from the previous layout
        // first; otherwise addView would throw IllegalStateException.
        if(webView.getParent() != null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
        }
        webviewLayout.addView(webView);
    }

    public void loadPage(String pageName) {
        Log.v("jdoe", "load url: " + pageName);
        // pageName is stored before initWebView, because the handlers registered there read it
        // when the page calls them.
        this.pageName = pageName;
        initWebView();
        String url = AppUtil.getWebUrl(pageName);
        webView.loadUrl(url);

        // Reset before the new chrome client is installed; progress callbacks for the new load
        // arrive later.
        pageLoaded = false;
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For progress reports of 30, 80, 100 and 100, only the first 100 posts
                // StringHolder(pageName); later ones are skipped until loadPage or reloadPage
                // resets the flag.
                if(newProgress==100 && !pageLoaded)
                {
                    EventBus.getDefault().post(new StringHolder(pageName));
                    pageLoaded = true;
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.getJavaScriptEnabled();
        settings.setTextZoom(100);

        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Cache and history are cleared on every loadPage, so each page starts without the
        // previous page's history.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.requestFocus(View.FOCUS_DOWN);
        settings.setDomStorageEnabled(true);

        // Above API 18 the pages are always loaded without the web cache
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // Registers the bridge library's common APIs before the page-specific handlers below.
        webView.registerApisHandler();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
        {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        else {
            // Older versions only have the setter through reflection
            try
            {
                // getMethod throws NoSuchMethodException instead of returning null; every
                // reflection failure is only logged, and setup continues.
                Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
                if(m != null)
                    m.invoke(webView.getSettings(),false);
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        // CommonWebViewClient extends BridgeWebViewClient, so bridge message handling stays in
        // place.
        webView.setWebViewClient(new CommonWebViewClient(webView));

        webView.setCloseListener(new CloseCallback() {

            @Override
            public void close() {
                // Closing from the page sends the whole task to the background instead of
                // finishing the activity.
                getActivity().moveTaskToBack(false);
            }
        });
        webView.setDownListener(new MessageCallback() {

            @Override
            public void onMessage(JSONObject paraData) {
                Log.v("jdoe", "download request received");
                try {
                    savePath = "ooclite";
                    // Expects {"data":{"id","extension","name","uploadedTime","URL","token"}}; any
                    // missing key throws JSONException, which is logged, and no activity is
                    // started.
                    JSONObject item = paraData.getJSONObject("data");
                    ToDoTaskDoc entity = new ToDoTaskDoc();
                    String id =  item.getString("id");
                    String extension = item.getString("extension");
                    String name = item.getString("name");
                    String uploadTime = item.getString("uploadedTime");
                    String url= item.getString("URL");
                    String token= item.getString("token");

                    entity.setId(id);
                    entity.setExtension(extension);
                    entity.setName(name);
                    entity.setUploadedTime(uploadTime);
                    entity.setURL(url);
                    entity.setToken(token);

                    Intent intent = new Intent(context, ToDoListOpenFileOnWebviewActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("savefilepath", savePath);
                    data.putSerializable("todotaskdoc", entity);

                    intent.putExtras(data);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("OOCLiteMCMenuOpen", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                ((MainActivity)context).showMenu();
                if (pageName.equals("ooclite-bm-tracking"))
                {
                }
                else if (pageName.equals("ooclite-bm-schedules"))
                {
                }
                else if (pageName.equals("ooclite-bm-info"))
                {
                }
                else if (pageName.equals("ooclite-bm-shipment"))
                {
                }
                else if (pageName.equals("ooclite-bm-setting"))
                {
                }
            }

        });

        webView.registerHandler("UPDATE_LANGUAGE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // notify listeners of the language change
                EventBus.getDefault().post(new LanguageChangedEvent());
                // data is the language value the page sends, passed as-is to AppUtil.setLanguage.
                AppUtil.setLanguage(context, data);
            }
        });

        webView.registerHandler("OPEN_BROWSER", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only strings beginning with "http" (which includes "https") are opened, in an
                // external app through ACTION_VIEW; anything else is ignored.
                if (!data.startsWith("http") && !data.startsWith("https"))
                {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data));
                startActivity(intent);
            }
        });

        webView.registerHandler("LOGIN_ACTION", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showLoginPage();
                // When called from the shipment page, MainActivity also refreshes the settings tab
                // after the login page is shown.
                if (pageName.equals("ooclite-bm-shipment"))
                {
                    MainActivity activity = (MainActivity)getActivity();
                    activity.refreshSettingsTab();
                }
            }
        });

        webView.registerHandler("SHOW_KEYBOARD", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        //open local info page
        webView.registerHandler("OOCLitePushLocalInfoPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.v("jdoe", data);
                // The overlay LocalInfoFragment gets the raw string for its top page before it is
                // pushed onto the stack.
                MainActivity activity = (MainActivity)context;
                LocalInfoFragment fragment = activity.getOverlayFragment();
                fragment.sendLocalInfoData(data);
                start(fragment);
            }
        });

        webView.registerHandler("OOCLitePushCommonPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.v("jdoe", data);
                try {
                    // Expects JSON with "title" and "url", passed on as extras of the same names;
                    // malformed JSON is logged and nothing opens.
                    JSONObject jsonObject = new JSONObject(data);
                    String title = jsonObject.getString("title");
                    String link = jsonObject.getString("url");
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

        webView.registerHandler("SIGN_OUT", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page's sign-out becomes an app-wide SignOutEvent; onSignOutEvent below
                // forwards it back only to the shipment page.
                EventBus.getDefault().post(new SignOutEvent());
            }
        });

        webView.registerHandler("OOCLiteGetToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The KEYCLOAK provider is initialised with "prod" before
                // KeycloakAuthService.config supplies the client id and secret for the
                // client_credentials grant.
                LoginProviderFactory.getProvider(LoginType.KEYCLOAK).init(getActivity(), "prod");

                KeycloakApi keycloakApi = RetrofitClient.getInstance().getRetrofit().create(KeycloakApi.class);
                Call<ResponseBody> call = keycloakApi.requestGrant(KeycloakAuthService.config.getClient_id(), KeycloakAuthService.config.getClient_secret(), "client_credentials", "One-Emission-Platform");
                long requestTime = System.currentTimeMillis();
                // Logged once when the request is queued, using the request time for both
                // timestamps.
                ApiLogUtil.logApiCall(getActivity(), "Call Keycloak Token API", requestTime, "_undefined", requestTime, "200", "");
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // The page's callback receives the body for code 200, the error body
                            // for other codes, or the exception message if reading the body fails;
                            // onFailure sends the failure message.
                            if (response.code() == 200) {
                                function.onCallBack(response.body().string());
                                Log.i("asmith", "onResponse: call Client Token");
                            } else {
                                function.onCallBack(response.errorBody().string());
                                Log.i("asmith", "onBodyError: call Client Token");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            function.onCallBack(e.getMessage());
                            Log.i("asmith", "onError: call Client Token");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.i("asmith", "onFailure: call Client Token");
                        function.onCallBack(t.getMessage());
                    }
                });
            }
        });

        // Runs after every handler is registered, as the last step of each initWebView.
        AppUtil.injectLogConfig(context, webView);
    }

    /**
     * Reloads the same URL without calling initWebView again, so the existing handlers and chrome
     * client stay; resetting pageLoaded lets the chrome client post StringHolder again.
     */
    public void reloadPage()
    {
        String url = AppUtil.getWebUrl(pageName);
        webView.loadUrl(url);
        pageLoaded = false;
    }

    /**
     * Both overrides only delegate to BridgeWebViewClient, so the base behaviour is kept.
     */
    private class CommonWebViewClient extends BridgeWebViewClient {
        public CommonWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {

            super.onReceivedClientCertRequest(view, request);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view,url);
        }
    }

    public void playSubmenuAnimation() {
        // Only the schedules page receives the showSubmenuAnimation bridge call.
        if (pageName.equals("ooclite-bm-schedules"))
            webView.callHandler("showSubmenuAnimation", null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent loginSuccessEvent) {
        // The shipment page gets LOGIN_SUCCESS without data, and the soft keyboard is hidden one
        // second later on the main thread.
        if (pageName.equals("ooclite-bm-shipment"))
        {
            webView.callHandler("LOGIN_SUCCESS", null, null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSoftInput();
                }
            }, 1000);
        }
        if (pageName.equals("ooclite-bm-setting"))
        {
            String userid = PreferenceHelper.getInstance().getString("USER_ID");
            // The settings page is told only when a non-empty USER_ID is stored, and receives that
            // id as data.
            if (!TextUtils.isEmpty(userid)) {
                webView.callHandler("LOGIN_SUCCESS", userid, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignOutEvent(SignOutEvent signOutEvent) {
        if (pageName.equals("ooclite-bm-shipment"))
        {
            webView.callHandler("SIGN_OUT", null, null);
        }
    }

    /**
     * Builds the WebView eagerly; any Throwable is passed to ErrorHandler and leaves webView null,
     * and attachWebView then creates it.
     */
    public CommonWebViewFragment(Context context) {
        try
        {
            webView = new BridgeAPIsWebview(context);
        } catch (Throwable e) {
            ErrorHandler.handleException(context, e);
        }
    }
}
