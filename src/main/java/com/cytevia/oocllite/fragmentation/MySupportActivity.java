package com.cytevia.oocllite.fragmentation;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.cytevia.oocllite.androidlib.base.BaseActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.d_2;

public class MySupportActivity extends BaseActivity implements me.yokeyword.fragmentation.b_2 {
	final d_2 delegate = new d_2(this);

	@Override
	public d_2 d() {
		return delegate;
	}

	@Override
	public FragmentAnimator b() {
		return delegate.n();
	}

	@Override
	public FragmentAnimator o() {
		return delegate.f();
	}

	@Override
	public void a() {
		delegate.l();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate.m(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		delegate.o();
		super.onDestroy();
	}

	public void startFragment(me.yokeyword.fragmentation.c_2 targetFragment){
		delegate.t(targetFragment);
	}
	public void loadRootFragment(me.yokeyword.fragmentation.c_2 rootFragment){
		delegate.r(rootFragment);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		delegate.p(savedInstanceState);
	}
	public void loadMultipleRootFragment(int containerId, int showPosition, me.yokeyword.fragmentation.c_2... toFragments) {
		delegate.j(containerId, showPosition, toFragments);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics metrics = res.getDisplayMetrics();

		// Forces fontScale to 1, so the system font size setting does not scale sp text in this
		// activity.
		if (config.fontScale !=1) { //1 means normal size
			config.fontScale = 1;
			// On API 17 and later, the Resources of a new configuration context are returned.
			// Older releases update the existing Resources in place.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Context context = createConfigurationContext(config);
				res = context.getResources();
				// With fontScale 1, scaledDensity equals density. At a density of 3.0, 14sp
				// renders as 14dp, which is 42px.
				metrics.scaledDensity = metrics.density * config.fontScale;
			} else {
				res.updateConfiguration(config, metrics);
			}
		}
		return res;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If delegate.d(ev) returns true, super.dispatchTouchEvent is skipped and the views never
		// see the event.
		return delegate.d(ev) || super.dispatchTouchEvent(ev);
	}
}
