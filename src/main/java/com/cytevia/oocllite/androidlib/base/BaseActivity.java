package com.cytevia.oocllite.androidlib.base;

import android.os.Bundle;

import c.a.g_2;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.e_2;

/**
 * Sends each lifecycle event to lifecycleSubject. CREATE, START and RESUME go out after super;
 * PAUSE, STOP and DESTROY go out before super. Subscribers therefore react before the framework
 * tears the activity down.
 */
abstract public class BaseActivity extends SupportActivity {

    private final c.a.u.a_2 lifecycleSubject = c.a.u.a_2.G();
    private e_2[] fragments = new e_2[5];

    public final g_2 getLifecycle() {
        return lifecycleSubject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(b.e.a.c.a_2.CREATE);
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(b.e.a.c.a_2.DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(b.e.a.c.a_2.PAUSE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(b.e.a.c.a_2.RESUME);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(b.e.a.c.a_2.START);
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(b.e.a.c.a_2.STOP);
        super.onStop();
    }
}
