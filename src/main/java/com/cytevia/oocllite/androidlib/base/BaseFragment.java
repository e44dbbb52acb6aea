package com.cytevia.oocllite.androidlib.base;

import android.app.Activity;
import android.os.Bundle;

import b.e.a.c.b_2;

import c.a.g_2;

/**
 * Unlike BaseActivity, every event, including PAUSE, STOP and DESTROY, is emitted after the super
 * call.
 */
public class BaseFragment extends me.yokeyword.fragmentation.e_2 {
    private final c.a.u.a_2 lifecycleSubject = c.a.u.a_2.G();
    private long lastTime = 0;

    @Override
    public boolean a() {
        // When z().n0() is above 1, X1() runs; otherwise System.exit(0) ends the whole process.
        // Either way true is returned.
        if (z().n0()  > 1 ) {
            X1();
        } else {
            System.exit(0);
        }
        return true;
    }

    public g_2 getLifecycle() {
        return lifecycleSubject;
    }

    @Override
    public void w0(Activity activity) {
        super.w0(activity);
        lifecycleSubject.onNext(b_2.ATTACH);
    }

    @Override
    public void A0(Bundle savedInstanceState) {
        super.A0(savedInstanceState);
        lifecycleSubject.onNext(b_2.CREATE);
    }

    @Override
    public void F0() {
        super.F0();
        lifecycleSubject.onNext(b_2.DESTROY);
    }

    @Override
    public void H0() {
        super.H0();
        lifecycleSubject.onNext(b_2.DESTROY_VIEW);
    }

    @Override
    public void I0() {
        super.I0();
        lifecycleSubject.onNext(b_2.DETACH);
    }

    @Override
    public void Q0() {
        super.Q0();
        lifecycleSubject.onNext(b_2.PAUSE);
    }

    @Override
    public void V0() {
        super.V0();
        lifecycleSubject.onNext(b_2.RESUME);
    }

    @Override
    public void X0() {
        super.X0();
        lifecycleSubject.onNext(b_2.START);
    }

    @Override
    public void Y0() {
        super.Y0();
        lifecycleSubject.onNext(b_2.STOP);
    }
}
