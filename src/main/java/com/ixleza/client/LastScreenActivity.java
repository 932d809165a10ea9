/*
 * Shows a five-second countdown and then leaves through the back action, setting a custom font on
 * five labels each time the activity starts. Elapsed seconds are kept in a static counter, so a
 * recreated activity continues with only the time left.
 */
package com.ixleza.client;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.TextView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_last_screen)
public class LastScreenActivity extends Activity {

    @ViewById(R.id.time_display)
    protected TextView countdownDisplay;

    @ViewById(R.id.textView1)
    protected TextView textView1;

    @ViewById(R.id.textView2)
    protected TextView textView2;

    @ViewById(R.id.textView3)
    protected TextView textView3;

    @ViewById(R.id.textView4)
    protected TextView textView4;

    @ViewById(R.id.textView5)
    protected TextView textView5;

    /**
     * constants. Number of milliseconds between ticks.
     */
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Static, so it outlives a rebuilt activity, and the new timer only runs the remaining time.
     * After 2 ticks it runs 5000 - 2000 = 3000 ms. A screen opened anew (no saved state) starts
     * again from 0.
     */
    protected static int ticks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (savedInstanceState == null) {
            ticks = 0;
        }
        // Create the timer
        new CountDownTimer(5 * MILLIS_PER_SECOND - (ticks * MILLIS_PER_SECOND), MILLIS_PER_SECOND) {
            // The remaining milliseconds are cut to whole seconds by integer division, so 3400
            // shows 3. Each tick also adds one to the shared elapsed count.
            public void onTick(long millisUntilFinished) {
                countdownDisplay.setText("" + millisUntilFinished / MILLIS_PER_SECOND);
                ticks++;
            }

            public void onFinish() {
                // Leaves the screen the same way a back press would once the remaining time runs
                // out.
                LastScreenActivity.this.onBackPressed();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The typeface is loaded from assets on every start and applied to all five labels;
        // Typeface.createFromAsset throws if the file cannot be found.
        String custom_font = "fonts/ComicRelief.ttf";

        Typeface typeface = Typeface.createFromAsset(getAssets(), custom_font);
        textView1.setTypeface(typeface);
        textView2.setTypeface(typeface);
        textView3.setTypeface(typeface);
        textView4.setTypeface(typeface);
        textView5.setTypeface(typeface);
    }

    public void exit() {
        this.moveTaskToBack(true);
        this.onDestroy();
        System.exit(0);
    }

}
