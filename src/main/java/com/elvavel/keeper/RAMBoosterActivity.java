/*
 * Shows a one-tap memory booster screen. Tapping the booster card creates a RAMBooster, scans for
 * processes and cleans them. It then animates a rocket away and reveals a result card with used,
 * available and total RAM. Control runs from the click to startScan, from the scan listener's
 * onFinished to startClean, and from the clean listener's onFinished to showBoostResult. usedRam
 * is the only value carried from the scan stage to the result; the available and total figures
 * shown come from the clean stage.
 */
package com.elvavel.keeper;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ram.speed.booster.RAMBooster;
import com.ram.speed.booster.interfaces.CleanListener;
import com.ram.speed.booster.interfaces.ScanListener;
import com.ram.speed.booster.utils.ProcessInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RAMBoosterActivity extends AppCompatActivity {

    CardView boosterCard;
    ImageView rocketImage;
    TextView resultText;
    TextView ramValuesText;

    LinearLayout animationLayout;
    TextView ramUsedText;
    CardView resultCard;

    /**
     * Set from the scan figures before cleaning, so the shown used value can differ from total
     * minus the available figure beside it. Example: the scan reports total 4.0 and available 1.0,
     * giving used 3.0. The clean then reports available 1.5, so the card shows 3.0 used beside 1.5
     * of 4.0.
     */
    double usedRam;

    /**
     * Created on each tap and cleared once cleaning finishes. It holds the scan and clean
     * listeners that call back into this activity.
     */
    private RAMBooster ramCleaner;
    AnimationDrawable rocketAnimation;

    /**
     * Posts to the UI thread because it changes views and is called from the clean callback. The
     * rocket's frame animation stops first. The rocket then moves 150 px right and 550 px up over
     * one second, and fillAfter keeps it at its end position.
     */
    private void showBoostResult(final double availableRAM, final double totalRAM) {
        runOnUiThread(new Runnable() {
            public void run() {
                rocketAnimation.stop();
                float currentRocketLocationX = rocketImage.getTranslationX();
                float currentRocketLocationY = rocketImage.getTranslationY();
                TranslateAnimation anim = new TranslateAnimation(currentRocketLocationX, currentRocketLocationX + 150, currentRocketLocationY, currentRocketLocationY - 550);
                anim.setDuration(1000);
                anim.setFillAfter(true);
                anim.setFillEnabled(true);
                rocketImage.startAnimation(anim);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only after the rocket has moved does the booster card slide 550 px down,
                        // the animation layout disappear and the result texts fill in.
                        float currentBoosterLocationX = boosterCard.getTranslationX();
                        float currentBoosterLocationY = boosterCard.getTranslationY();
                        TranslateAnimation anim = new TranslateAnimation(currentBoosterLocationX, currentBoosterLocationX, currentBoosterLocationY, currentBoosterLocationY + 550);
                        anim.setDuration(1000);
                        anim.setFillAfter(true);
                        anim.setFillEnabled(true);
                        boosterCard.startAnimation(anim);
                        animationLayout.setVisibility(View.GONE);
                        resultText.setText(R.string.optimization_complete);
                        // usedRam holds the used figure (total less available) from the scan.
                        ramUsedText.setText(String.format(getString(R.string.used), usedRam));
                        ramValuesText.setText(String.format(getString(R.string.available), availableRAM, totalRAM));
                        resultCard.setVisibility(View.VISIBLE);
                        // The card is made visible but fully transparent and scaled to zero, then
                        // grows and fades to full size over 300 ms.
                        resultCard.setAlpha(0);
                        resultCard.setScaleX(0);
                        resultCard.setScaleY(0);
                        resultCard.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
                    }
                });


            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ram_booster);

        rocketImage = findViewById(R.id.imgRocket);
        ramUsedText = findViewById(R.id.tvRamResult);
        ramValuesText = findViewById(R.id.tvRamValues);
        resultText = findViewById(R.id.tvResultOk);
        resultCard = findViewById(R.id.cvBoostResult);
        // INVISIBLE rather than GONE keeps the card's space in the layout, so revealing it later
        // does not shift other views.
        resultCard.setVisibility(View.INVISIBLE);

        // The drawable must be a frame AnimationDrawable, or the cast on the next line throws
        // ClassCastException. The same instance is started when the scan begins and stopped in
        // showBoostResult.
        rocketImage.setImageDrawable(getResources().getDrawable(R.drawable.rocketani));
        rocketAnimation = (AnimationDrawable) rocketImage.getDrawable();
        animationLayout = findViewById(R.id.aniLay);
        boosterCard = findViewById(R.id.cvRamBooster);

        boosterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled at once so further taps cannot start a second scan and clean. Nothing
                // in this class turns it back on.
                boosterCard.setClickable(false);

                ramCleaner = new RAMBooster(RAMBoosterActivity.this);

                ramCleaner.setDebug(true);

                ramCleaner.setScanListener(new ScanListener() {
                    @Override
                    public void onStarted() {
                        Log.d("RAMBooster", "Scan started");
                        rocketAnimation.start();
                        try {
                            // Sleeps 5000 ms inside the scan-start callback while the rocket
                            // animates, holding whichever thread delivered the callback for that
                            // time.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished(final double availableRAM, double totalRAM, List<ProcessInfo> processesToClean) {
                        Log.d("RAMBooster", String.format(Locale.US, "Scan finished, available RAM: %.2fGB, total RAM: %.2fGB", availableRAM, totalRAM));
                        // Stored for the result screen.
                        usedRam = totalRAM - availableRAM;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                        // Process names are gathered only for the debug log line.
                        List<String> processesNamesFounded = new ArrayList<String>();
                        for (ProcessInfo process : processesToClean) {
                            processesNamesFounded.add(process.getProcessName());
                        }
                        Log.d("RAMBooster", String.format(Locale.US, "Going to clean founded processes: %s", Arrays.toString(processesNamesFounded.toArray())));
                        // Starting the clean from the scan callback chains the two stages. The
                        // clean's result arrives in the clean listener set below.
                        ramCleaner.startClean();
                    }
                });

                ramCleaner.setCleanListener(new CleanListener() {
                    @Override
                    public void onStarted() {
                        Log.d("RAMBooster", "Clean started");
                    }

                    @Override
                    public void onFinished(double availableRAM, double totalRAM) {
                        Log.d("RAMBooster", String.format(Locale.US, "Clean finished, available RAM: %.2fGB, total RAM: %.2fGB", availableRAM, totalRAM));
                        showBoostResult(availableRAM, totalRAM);
                        // Dropping the reference ends this boost; the next tap would build a new
                        // instance.
                        ramCleaner = null;
                    }
                });

                // Both listeners are registered before the scan starts, so the scan's callbacks
                // reach them.
                ramCleaner.startScan(true);

            }
        });


    }
}
