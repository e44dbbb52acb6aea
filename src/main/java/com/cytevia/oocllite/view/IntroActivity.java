/*
 * Plays a three-page intro from one Lottie animation, stepping through frame ranges as the next
 * button is tapped. pageIndex is shared by the click handler, which advances it, and by the
 * animator listener, which restyles the controls for that page when its segment ends. Controls are
 * hidden while a segment plays, so taps cannot overlap playback. Finishing posts an
 * IntroFinishedEvent on the default EventBus before closing, and the back key is ignored.
 */
package com.cytevia.oocllite.view;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cytevia.oocllite.R;
import com.cytevia.oocllite.app.AppUtil;
import com.cytevia.oocllite.model.IntroFinishedEvent;

import org.greenrobot.eventbus.EventBus;

public class IntroActivity extends Activity {

    int pageIndex = 0;

    /**
     * End frames of the page segments: page 0 plays frames 0 to 141, page 1 plays 141 to 481 and
     * page 2 plays 481 to 791.
     */
    int[] frameMarkers = new int[] {
            141, 481, 791, 840
    };

    Button skipButton;

    TextView nextButton;

    ImageButton arrowButton;

    LottieAnimationView animationView;

    /**
     * Limits playback to one segment and starts it; an index past the array end does nothing.
     */
    public void playPageAnimation(int index) {

        if (index < frameMarkers.length) {
            if (index == 0) {
                animationView.setMinAndMaxFrame(0, frameMarkers[index]);
            } else {
                animationView.setMinAndMaxFrame(frameMarkers[index - 1], frameMarkers[index]);
            }
            animationView.playAnimation();
        }

    }

    public void finishIntro() {

        // The event goes out before finish, so any subscriber learns that the intro is done.
        EventBus.getDefault().post(new IntroFinishedEvent());

        finish();
    }

    @Override
    public void onBackPressed() {
        // Not calling super swallows the back key, so the intro closes only through finishIntro.
        Log.v("intro_dev", "back");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        AppUtil.setStatusBarTransparent(this);

        skipButton = findViewById(R.id.skip_button);
        arrowButton = findViewById(R.id.arrow_button);

        nextButton = findViewById(R.id.next_button);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onNextButtonClick(nextButton);
            }
        });

        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("data.json");

        playPageAnimation(pageIndex);

        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("lottietest", "onAnimationStart");
                skipButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                arrowButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                Log.d("lottietest", "onAnimationEnd");

                // The skip button appears only after page 1; pages 0 and 2 keep it hidden.
                if (pageIndex == 1) {
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.INVISIBLE);
                }

                if (pageIndex == 0) {
                    arrowButton.setImageDrawable(getResources().getDrawable(R.drawable.shape_arrow_down));
                } else {
                    arrowButton.setImageDrawable(getResources().getDrawable(R.drawable.shape_arrow_up));
                }

                arrowButton.setVisibility(View.VISIBLE);

                // Page 0 shows 1 / 3 in white; page 1 shows 2 / 3 and page 2 shows GET STARTED,
                // both in the same red.
                switch (pageIndex) {
                    case 0:
                        nextButton.setText((pageIndex + 1) + " / 3");
                        nextButton.setTextColor(Color.WHITE);
                        break;
                    case 1:
                        nextButton.setText((pageIndex + 1) + " / 3");
                        nextButton.setTextColor(Color.argb(255, 214, 50, 70));
                        break;
                    case 2:
                        nextButton.setText("GET STARTED");
                        nextButton.setTextColor(Color.argb(255, 214, 50, 70));
                        break;
                }
                nextButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d("lottietest", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.d("lottietest", "onAnimationRepeat");
            }
        });

    }

    /**
     * Advances while pageIndex is below 2 and plays the next segment. On page 2 the intro ends,
     * which is why that page's label reads GET STARTED. The view argument is not used.
     */
    public void onNextButtonClick(View view) {

        Log.d("lottietest", "onNextButtonClick");

        if (pageIndex < 2) {

            pageIndex += 1;
            playPageAnimation(pageIndex);
        } else if (pageIndex == 2){
            finishIntro();
        }


    }

    /**
     * Ends the intro from any page without playing further segments.
     */
    public void onSkipButtonClick(View view) {

        Log.d("lottietest", "onSkipButtonClick");
        finishIntro();
    }
}
