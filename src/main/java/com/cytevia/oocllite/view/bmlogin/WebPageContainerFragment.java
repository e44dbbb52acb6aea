/*
 * Wraps a CommonWebViewFragment as a child fragment so a tab can show one web page. showPage must
 * run before onCreateView: it creates the child and starts its page load. onCreateView then makes
 * that child the root unless one is already present. onPageSelected runs login and main-page
 * checks for the shipment page and the submenu animation for the others.
 */
package com.cytevia.oocllite.view.bmlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytevia.oocllite.R;
import com.cytevia.oocllite.fragmentation.BaseBackFragment;

@SuppressLint("ValidFragment")
public class WebPageContainerFragment extends BaseBackFragment {
    private Context context;
    private CommonWebViewFragment webViewFragment;
    private String pageName;

    public WebPageContainerFragment() {
    }

    public static WebPageContainerFragment newInstance(Context context) {
        return new WebPageContainerFragment(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bm_webpage_container, container, false);

        // Skipped when the child is already present, so it is not added twice.
        if (findChildFragment(CommonWebViewFragment.class) == null) {
            loadRootFragment(R.id.fl_webpage_container, webViewFragment);
        }

        return view;
    }

    public void showPage(String page) {
        pageName = page;
        webViewFragment = CommonWebViewFragment.newInstance(context);
        webViewFragment.loadPage(page);
    }

    public void reloadPage()
    {
        webViewFragment.reloadPage();
    }

    public void onPageSelected() {
        if (pageName.equals("ooclite-bm-shipment"))
        {
            webViewFragment.checkLoginToken();
            webViewFragment.checkMainPageLoaded();
        }
        else
            webViewFragment.playSubmenuAnimation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private WebPageContainerFragment(Context context)
    {
        this.context = context;
    }
}
