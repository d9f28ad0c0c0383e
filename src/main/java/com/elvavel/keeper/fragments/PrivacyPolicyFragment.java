/*
 * Builds the privacy policy page at run time inside the layout's confirmationLayout: a bold title,
 * an info text with tappable links, then one paragraph per string resource named privacy_policy1
 * to privacy_policy59. Each text is looked up by resource name, so a missing name leaves its
 * TextView empty instead of failing. The Agree button asks the host ConfirmationActivity to go to
 * page 1.
 */
package com.elvavel.keeper.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavel.keeper.ConfirmationActivity;
import com.elvavel.keeper.R;

public class PrivacyPolicyFragment extends Fragment {

    /**
     * Only the most recent TextView of each kind stays referenced; after the loop, paragraphText
     * holds the privacy_policy59 view.
     */
    private TextView titleText, paragraphText, infoText;

    public PrivacyPolicyFragment() {
    }

    /**
     * Casts the host activity, so this works only inside a ConfirmationActivity; any other host
     * throws ClassCastException.
     */
    @OnClick(R.id.btnAgree) void agreeBtnClick(){
        ((ConfirmationActivity)getActivity()).navigateToPage(1,true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        ButterKnife.bind(this, root);

        LinearLayout linearLayout = root.findViewById(R.id.confirmationLayout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object with margins in pixels is shared by every added TextView, so
        // changing it changes all of them.
        layoutParams.setMargins(15, 5, 15, 15);

        titleText = new TextView(requireContext());
        // getIdentifier returns 0 when no string has that name; the check keeps setText from being
        // called with 0, which would throw.
        int title = getResources().getIdentifier("welcome_to_keeper", "string", getActivity().getPackageName());
        if (title != 0) {
            titleText.setText(title);
        }
        titleText.setTextSize(22);
        titleText.setPadding(0, 32, 0, 0);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);

        infoText = new TextView(requireContext());
        int info = getResources().getIdentifier("pp_info_text", "string", getActivity().getPackageName());
        if (info != 0) {
            infoText.setText(info);
        }

        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        infoText.setTextSize(16);

        titleText.setLayoutParams(layoutParams);
        infoText.setLayoutParams(layoutParams);

        linearLayout.addView(titleText);
        linearLayout.addView(infoText);

        // Runs for i = 1 to 59, giving privacy_policy1 through privacy_policy59; each view is
        // added even when its string is missing.
        for (int i = 1; i < 60; i++) {

            paragraphText = new TextView(requireContext());

            String name = "privacy_policy" + i;
            int pp = getResources().getIdentifier(name, "string", getActivity().getPackageName());
            if (pp != 0) {
                paragraphText.setText(pp);
            }

            // These paragraphs contain links that must be clickable
            if (name.equals("privacy_policy12") ||
                    name.equals("privacy_policy13") ||
                    name.equals("privacy_policy24") ||
                    name.equals("privacy_policy27") ||
                    name.equals("privacy_policy34") ||
                    name.equals("privacy_policy58")) {

                paragraphText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            paragraphText.setTextSize(14);
            paragraphText.setGravity(Gravity.LEFT);
            paragraphText.setLayoutParams(layoutParams);
            linearLayout.addView(paragraphText);
        }

        return root;
    }
}
