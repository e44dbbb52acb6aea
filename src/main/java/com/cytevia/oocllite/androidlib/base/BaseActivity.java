/*
 * Republishes each Android lifecycle callback as an ActivityEvent on a BehaviorSubject that
 * lifecycle() exposes. CREATE, START and RESUME are emitted after the super call, while PAUSE,
 * STOP and DESTROY are emitted before it, so subscribers hear of teardown while the activity is
 * still in the matching state.
 */
package com.cytevia.oocllite.androidlib.base;

import android.os.Bundle;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

abstract public class BaseActivity extends SupportActivity {

    /**
     * BehaviorSubject replays the latest event to each new subscriber, so a subscriber that joins
     * after onResume still receives RESUME at once.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private SupportFragment[] fragments = new SupportFragment[5];

    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }
}
