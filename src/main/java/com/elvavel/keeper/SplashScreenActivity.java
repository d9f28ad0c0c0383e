/*
 * Shows a Lottie splash animation and fades it out over 2.2 seconds. It then opens
 * ConfirmationActivity and closes itself with a zoom transition.
 */
package com.elvavel.keeper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;

public class SplashScreenActivity extends AppCompatActivity {

    @BindView(R.id.splashView)
    LottieAnimationView splashView;

    /**
     * When the fade ends, the view is hidden, the next screen is started and this one is finished.
     * Because it is finished, Back from ConfirmationActivity does not return here.
     */
    private void animateSplashOut() {
        splashView.animate().alpha(0).setDuration(2200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                splashView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(SplashScreenActivity.this, ConfirmationActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Placed inside finish so any call to finish uses the zoom enter and exit animations
        // instead of the default transition.
        overridePendingTransition(R.anim.animate_zoom_enter, R.anim.animate_zoom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Must run before animateSplashOut, which uses splashView and needs the binding to have
        // filled it in.
        ButterKnife.bind(this);

        animateSplashOut();
    }
}
