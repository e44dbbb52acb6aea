/*
 * Hosts the main screen and chooses at start between the first-run path and the launch flow. On
 * first run the intro ends with an IntroFinishedEvent, which opens the agreement screen, and a
 * result code of 10002 then starts ModuleUpdater, as an earlier acceptance does directly. Progress
 * arrives as IntHolder events and the end as a LaunchFinishedEvent, which builds the page
 * fragments once and hides the launch layout. The pages array, currentPage and the stored
 * current_operate_module preference are kept in step by onLaunchFinished and selectPage.
 */
package com.cytevia.oocllite.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytevia.applogger.AppLogger;
import com.cytevia.expandmenu.ExpandMenu;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.event.LanguageChangedEvent;
import com.cytevia.oocllite.fragmentation.BaseBackFragment;
import com.cytevia.oocllite.fragmentation.MySupportActivity;
import com.cytevia.oocllite.model.LaunchFinishedEvent;
import com.cytevia.oocllite.model.IntHolder;
import com.cytevia.oocllite.model.IntroFinishedEvent;
import com.cytevia.oocllite.urls.ApiUrls;
import com.cytevia.oocllite.util.CrashReportHandler;
import com.cytevia.oocllite.util.ModuleUpdater;
import com.cytevia.oocllite.util.PreferenceHelper;
import com.cytevia.oocllite.view.bmlogin.BmLoginFragment;
import com.cytevia.oocllite.view.bmlogin.LocalInfoFragment;
import com.cytevia.oocllite.view.bmlogin.WebPageContainerFragment;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: the intro and the agreement at the first start, then the launch flow
 * (ModuleUpdater), then the module pages with the login drawer, the local-info overlay and the
 * menu that switches pages.
 */
public class MainActivity extends MySupportActivity implements BaseBackFragment.OnBackToFirstListener {

    /**
     * Order matters: an index into this array is the page index used by pages, selectPage and the
     * menu, and the last entry is the one refreshSettingsTab reloads.
     */
    public static final String[] PAGES = {"ooclite-bm-shipment", "ooclite-bm-schedules",
            "ooclite-bm-tracking", "ooclite-bm-info", "ooclite-bm-setting"};

    private final WebPageContainerFragment[] pages = new WebPageContainerFragment[PAGES.length];
    private int currentPage = 0;
    private BmLoginFragment drawerFragment;
    private LocalInfoFragment overlayFragment;
    private ExpandMenu menu;
    private View launchLayout;
    private ProgressBar launchProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        launchLayout = findViewById(R.id.launch_layout);
        launchProgress = findViewById(R.id.launch_progress);

        // Installed early in onCreate, so later failures on any thread without its own handler
        // reach CrashReportHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());
        AppLogger.getInstance(this).setOceanStoreUrl(ApiUrls.getApiLogUrl());
        // Registered before the launch flow starts so none of its events are missed; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        // A stored HAS_ACCEPTED_AGREEMENT of true skips the intro and the agreement and starts the
        // launch flow at once.
        if (PreferenceHelper.getInstance().getBoolean("HAS_ACCEPTED_AGREEMENT")) {
            ModuleUpdater.create(this).start();
        } else {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntroFinished(IntroFinishedEvent event) {
        startActivityForResult(new Intent(this, AcceptActivity.class), 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10002, from any request, starts the launch flow; any other result
        // leaves the screen on its launch layout.
        if (resultCode == 10002) {
            ModuleUpdater.create(this).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchProgress(IntHolder progress) {
        launchProgress.setProgress(progress.value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchFinished(LaunchFinishedEvent event) {
        // A second LaunchFinishedEvent returns here, so the pages are built only once.
        if (pages[0] != null) {
            return;
        }
        for (int i = 0; i < PAGES.length; i++) {
            pages[i] = WebPageContainerFragment.newInstance(this);
            pages[i].showPage(PAGES[i]);
        }
        // Called for their side effect: the drawer and the overlay are created and set up here
        // rather than on first use.
        getDrawerFragment();
        getOverlayFragment();
        // All five pages go into fl_container with currentPage shown and the rest hidden;
        // selectPage later switches between them.
        loadMultipleRootFragment(R.id.fl_container, currentPage, pages);
        PreferenceHelper.getInstance().putString("current_operate_module", PAGES[currentPage]);
        launchLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChanged(LanguageChangedEvent event) {
        // Pages not yet built are skipped; getDrawerFragment creates the drawer if it is missing,
        // so the login page always reloads.
        for (WebPageContainerFragment page : pages) {
            if (page != null) {
                page.reloadPage();
            }
        }
        getDrawerFragment().reloadLoginUrl();
    }

    public void selectPage(int index) {
        // The old page is hidden before currentPage changes, since its index is needed here; index
        // must be 0 to 4 and the pages must already be built.
        getSupportDelegate().showHideFragment(pages[index], pages[currentPage]);
        currentPage = index;
        PreferenceHelper.getInstance().putString("current_operate_module", PAGES[index]);
        pages[index].onPageSelected();
    }

    public void showMenu() {
        // The menu is built on the first call only and reused; later calls just expand it.
        if (menu == null) {
            TextView header = new TextView(this);
            header.setText(R.string.menu_close);
            header.setPadding(32, 32, 32, 32);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.collapse();
                }
            });
            menu = new ExpandMenu(this, findViewById(R.id.main_layout), header,
                    new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PAGES) {
                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            View item = super.getView(position, convertView, parent);
                            // The listener is set each time a row is drawn, so a reused row view
                            // gets the listener for its new position.
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    menu.collapse();
                                    // Collapses before switching; tapping row 2 collapses the menu
                                    // and shows ooclite-bm-tracking.
                                    selectPage(position);
                                }
                            });
                            return item;
                        }
                    });
            menu.setBackgroundColor(Color.WHITE);
            menu.buildViews();
        }
        menu.expand();
    }

    public BmLoginFragment getDrawerFragment() {
        if (drawerFragment == null) {
            drawerFragment = BmLoginFragment.newInstance(this, this);
            drawerFragment.registerBridgeHandlers();
        }
        return drawerFragment;
    }

    public LocalInfoFragment getOverlayFragment() {
        if (overlayFragment == null) {
            overlayFragment = LocalInfoFragment.newInstance(this);
            overlayFragment.initWebViews();
        }
        return overlayFragment;
    }

    public void refreshSettingsTab() {
        // Reloads the last page, ooclite-bm-setting; it needs the pages built by onLaunchFinished
        // first.
        pages[PAGES.length - 1].reloadPage();
    }

    public void setSecureFlag() {
        // FLAG_SECURE keeps the window's content out of screenshots until clearSecureFlag removes
        // it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void clearSecureFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void registerPushDevice() {
        JPushInterface.init(this);
        String userId = PreferenceHelper.getInstance().getString("USER_ID");
        // The alias is set only when a USER_ID is stored; 1 is the sequence number that comes back
        // with the operation's result.
        if (!TextUtils.isEmpty(userId)) {
            JPushInterface.setAlias(this, 1, userId);
        }
    }

    @Override
    public void onBackToFirst() {
        // Going back past the first fragment moves the task to the background instead of
        // finishing, so the built pages survive.
        moveTaskToBack(false);
    }
}
