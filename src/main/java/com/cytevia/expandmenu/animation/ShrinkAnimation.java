/*
 * On each frame, moves the view's layout height linearly from startHeight toward endHeight, fades
 * the view out by setting alpha to one minus the interpolated time, and requests a new layout.
 */
package com.cytevia.expandmenu.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShrinkAnimation extends Animation {

    View view;

    final int endHeight;

    int startHeight;

    /**
     * As in ExpandAnimation, the end height is passed before the start height.
     */
    public ShrinkAnimation(View view, int endHeight, int startHeight) {
        this.view = view;
        this.endHeight = endHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: startHeight 800, endHeight 200 and interpolatedTime 0.25 give 800 − 600 × 0.25
        // = 650; if endHeight is the larger value, the height grows instead.
        int newHeight = (int) (startHeight - (startHeight - endHeight) * interpolatedTime);
        view.setAlpha(1.0f - interpolatedTime);

        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
