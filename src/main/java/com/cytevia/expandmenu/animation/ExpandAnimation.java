/*
 * On each frame, sets the view's layout height by linear interpolation from startHeight to
 * endHeight, sets its alpha to the interpolated time so it fades in, and requests a new layout.
 */
package com.cytevia.expandmenu.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {

    View view;

    final int endHeight;

    int startHeight;

    /**
     * The end height comes before the start height in the parameter list.
     */
    public ExpandAnimation(View v, int endH, int startH) {
        view = v;
        endHeight = endH;
        startHeight = startH;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: startHeight 200, endHeight 800 and interpolatedTime 0.5 give 200 + 600 × 0.5 =
        // 500; the cast truncates fractions.
        int newheight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().height = newheight;
        view.setAlpha(interpolatedTime);
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Returning true tells the framework that this animation changes the view's bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
