/*
 * Builds a vertical LinearLayout with a caller-supplied header above a ListView fed by the
 * caller's adapter, and animates that layout into and out of a parent ViewGroup. The constructor
 * only stores references, and the setters fill in colour, duration, heights, an optional list
 * animation and callbacks. buildViews then creates the views and must run before expand or
 * collapse, which otherwise meet null container and listView fields. expand attaches the container
 * and grows it while it fades in; collapse hides the list, shrinks and fades the container, and
 * detaches it when the animation ends.
 */
package com.cytevia.expandmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytevia.expandmenu.animation.ExpandAnimation;
import com.cytevia.expandmenu.animation.ShrinkAnimation;
import com.cytevia.expandmenu.callback.ExpandCallback;
import com.cytevia.expandmenu.util.ScreenUtils;

public class ExpandMenu {

    private Context context;

    //view that will be expand and shrink
    private LinearLayout container;

    //content list view in the container view
    private ListView listView;

    //view's height when expanding starts and collapsing ends
    private int fullHeight;

    //view's height when collapsing starts and expanding ends
    private int startHeight;

    //view's background color
    private int backgroundColor;

    //put your list adapter
    private BaseAdapter adapter;

    //view's animation duration
    private int duration;

    //list view's animation
    private Animation listAnimation;

    //expand callback
    private ExpandCallback expandListener;

    //collapse callback
    private ExpandCallback collapseListener;

    //parent the container is added to
    private ViewGroup parent;

    //first child of container
    private View header;

    /**
     * Only keeps the references, so no view exists until buildViews runs; header later becomes the
     * container's first child, so it must not already have a parent.
     */
    public ExpandMenu(Context context, ViewGroup parentView, View header, BaseAdapter adapter) {
        this.context = context;
        this.parent = parentView;
        this.header = header;
        this.adapter = adapter;
    }

    public void collapse() {
        // ShrinkAnimation takes (view, end, start), so the height runs from startHeight to
        // fullHeight; with both left at the default screen height, only the alpha changes, from 1
        // to 0.
        Animation shrinkAnim = new ShrinkAnimation(container, fullHeight, startHeight);
        shrinkAnim.setDuration(duration);
        // The list is hidden at once rather than faded, so only the container background and
        // header fade during the shrink.
        listView.setVisibility(View.INVISIBLE);
        container.startAnimation(shrinkAnim);
        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaching here is what ends the menu; expand re-adds the same container, so
                // collapse followed by expand reuses the views built once.
                parent.removeView(container);
                if (collapseListener != null)
                    collapseListener.onFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Zero means "not set" for both heights and the duration: unset heights become
     * ScreenUtils.getScreenHeight(context) and an unset duration becomes 100. The background
     * colour is read only here, so setBackgroundColor must come first. Later non-zero heights or
     * durations still take effect, because expand and collapse read the fields on every call.
     */
    public void buildViews() {
        if (startHeight == 0)
            startHeight = ScreenUtils.getScreenHeight(context);
        if (fullHeight == 0)
            fullHeight = ScreenUtils.getScreenHeight(context);
        if (duration == 0)
            duration = 100;

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(backgroundColor);
        container.addView(header);

        listView = new ListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDividerHeight(0);
        // The list starts invisible; expand shows it and collapse hides it again.
        listView.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);
        container.addView(listView);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setListAnimation(Animation listAnimation) {
        this.listAnimation = listAnimation;
    }

    public void setFullHeight(int fullHeight) {
        this.fullHeight = fullHeight;
    }

    public void setStartHeight(int startHeight) {
        this.startHeight = startHeight;
    }

    public void setExpandListener(ExpandCallback listener) {
        this.expandListener = listener;
    }

    public void setCollapseListener(ExpandCallback listener) {
        this.collapseListener = listener;
    }

    /**
     * Removing before adding keeps a repeated expand from adding the container twice, since
     * addView rejects a view that already has a parent. ExpandAnimation takes (view, end, start),
     * so the height runs from fullHeight to startHeight while alpha rises from 0 to 1.
     */
    public void expand() {
        parent.removeView(container);
        parent.addView(container);
        container.getLayoutParams().height = fullHeight;
        listView.setVisibility(View.VISIBLE);
        Animation animation = new ExpandAnimation(container, startHeight, fullHeight);
        animation.setDuration(duration);
        container.startAnimation(animation);
        // With a list animation, onFinished follows the end of that animation instead of the
        // container's, so the expand listener waits for whatever list animation was supplied.
        if (listAnimation != null) {
            listView.startAnimation(listAnimation);
            listAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (expandListener != null)
                        expandListener.onFinished();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (expandListener != null)
                        expandListener.onFinished();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
