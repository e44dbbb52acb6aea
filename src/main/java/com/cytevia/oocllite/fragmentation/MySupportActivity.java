/*
 * An activity base that gives fragment navigation and back handling to a SupportActivityDelegate.
 * It forwards the lifecycle, touch and back events to that delegate so the delegate can manage the
 * fragments it loads. It also keeps text at the normal font scale whatever the system setting is.
 */
package com.cytevia.oocllite.fragmentation;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.cytevia.oocllite.androidlib.base.BaseActivity;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MySupportActivity extends BaseActivity implements ISupportActivity {
	/**
	 * One delegate per activity, created with the instance, so every forwarding method and
	 * lifecycle call works on the same fragment state.
	 */
	final SupportActivityDelegate delegate = new SupportActivityDelegate(this);

	@Override
	public SupportActivityDelegate getSupportDelegate() {
		return delegate;
	}

	@Override
	public FragmentAnimator onCreateFragmentAnimator() {
		return delegate.onCreateFragmentAnimator();
	}

	@Override
	public FragmentAnimator getFragmentAnimator() {
		return delegate.getFragmentAnimator();
	}

	@Override
	public void onBackPressedSupport() {
		delegate.onBackPressedSupport();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The delegate is torn down before super.onDestroy, while the activity is still in its
		// destroy phase.
		delegate.onDestroy();
		super.onDestroy();
	}

	public void startFragment(ISupportFragment targetFragment){
		delegate.start(targetFragment);
	}
	public void loadRootFragment(ISupportFragment rootFragment){
		// The root fragment goes into the window's content view, so no layout container is needed.
		delegate.loadRootFragment(android.R.id.content, rootFragment);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		delegate.onPostCreate(savedInstanceState);
	}
	public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
		delegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics metrics = res.getDisplayMetrics();

		// For example, a system font scale of 1.3 is reset to 1, so sp-sized text is drawn at the
		// same size it would have at normal scale.
		if (config.fontScale !=1) { //1 means normal size
			config.fontScale = 1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// On API 17 and above, the resources come from a context built with the changed
				// configuration. scaledDensity is set to density times 1, so sp matches dp.
				Context context = createConfigurationContext(config);
				res = context.getResources();
				metrics.scaledDensity = metrics.density * config.fontScale;
			} else {
				res.updateConfiguration(config, metrics);
			}
		}
		return res;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If delegate.dispatchTouchEvent(ev) returns true, super.dispatchTouchEvent is skipped and the views never
		// see the event.
		return delegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}
}
