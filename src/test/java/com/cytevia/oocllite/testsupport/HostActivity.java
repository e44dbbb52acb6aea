package com.cytevia.oocllite.testsupport;

import com.cytevia.oocllite.androidlib.base.BaseActivity;

/** A plain BaseActivity to host the code under test: Robolectric.buildActivity(HostActivity.class).setup(). */
public class HostActivity extends BaseActivity {
}
