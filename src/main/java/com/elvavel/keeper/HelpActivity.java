/*
 * Builds the help screen at runtime. For indices 1 to 11, it looks up string resources by name and
 * appends a bold title view and a body view to helpLayout, in order.
 */
package com.elvavel.keeper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    // region Life Cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        LinearLayout helpLayout = findViewById(R.id.helpLayout);

        // For example, i = 3 looks up help_title3 and help_text3. The index 12 is never reached.
        for (int i = 1; i<12; i++){
            TextView tvTitle = new TextView(this);
            TextView tvText = new TextView(this);
            String title = "help_title" + i;
            String text = "help_text" + i;
            // getIdentifier returns 0 when no resource has that name. The checks below then leave
            // the view empty instead of calling setText(0), which would throw.
            int resIdTitle = getResources().getIdentifier(title, "string", getPackageName());
            int resIdText = getResources().getIdentifier(text, "string", getPackageName());

            if (resIdTitle != 0)
                tvTitle.setText(resIdTitle);

            // setTextSize with a single argument interprets the value as sp.
            tvTitle.setTextSize(18);

            tvTitle.setTypeface(null, Typeface.BOLD);

            tvTitle.setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are in raw pixels, not dp, so the gap looks smaller on dense screens.
            layoutParams.setMargins(15,5,15,10); // left, top, right, bottom
            tvTitle.setLayoutParams(layoutParams);

            if (resIdText != 0)
                tvText.setText(resIdText);

            tvText.setTextSize(14);

            tvText.setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(15,5,15,15); // left, top, right, bottom
            tvText.setLayoutParams(layoutParams2);

            // Both views are added even when their text is missing, so a missing index shows up as
            // an empty pair that still takes up margin space.
            helpLayout.addView(tvTitle);
            helpLayout.addView(tvText);

        }
    }

    // endregion
}
