/*
 * Republishes each fragment lifecycle callback as a FragmentEvent on a BehaviorSubject exposed by
 * lifecycle(), and overrides back handling for the fragmentation library. Unlike BaseActivity,
 * every event here, teardown ones included, is emitted after the super call. Back presses either
 * pop a child fragment or end the process.
 */
package com.cytevia.oocllite.androidlib.base;

import android.app.Activity;
import android.os.Bundle;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class BaseFragment extends me.yokeyword.fragmentation.SupportFragment {
    /**
     * Holds the latest event and replays it to each new subscriber; the subject never receives
     * onComplete, so subscribers stay attached until they dispose themselves, even after DETACH.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    private long lastTime = 0;

    @Override
    public boolean onBackPressedSupport() {
        // When the child back stack holds more than 1 entry, popChild() runs; otherwise
        // System.exit(0) ends the whole process.
        // Either way true is returned.
        if (getChildFragmentManager().getBackStackEntryCount()  > 1 ) {
            popChild();
        } else {
            System.exit(0);
        }
        return true;
    }

    /**
     * Hands out the subject typed as an Observable, so callers subscribe through this static type
     * but cannot push events into it.
     */
    public Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // ATTACH comes from the Activity overload of onAttach only; it is emitted after super so
        // the fragment is already attached when subscribers react.
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lifecycleSubject.onNext(FragmentEvent.DETACH);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleSubject.onNext(FragmentEvent.STOP);
    }
}
