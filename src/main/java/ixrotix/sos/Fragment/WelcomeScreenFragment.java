/*
 * Builds one page of an intro tutorial from a layout resource id passed in the fragment arguments.
 * newInstance stores the id, and onCreateView inflates that layout. For seven known screen
 * layouts, onCreateView then sets a background drawable chosen by whether the default locale's
 * display language is "English". The seventh screen also gets a button that ends the tutorial
 * through the hosting IntroActivity. Any other layout id is inflated unchanged.
 */
package ixrotix.sos.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import ixrotix.sos.Activity.IntroActivity;
import ixrotix.sos.R;

public class WelcomeScreenFragment extends Fragment {

    /**
     * Argument key that newInstance writes and onCreateView reads back.
     */
    static final String LAYOUT_ID = "layoutId";

    /**
     * The id travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment, so a plain constructor call would leave no layout to inflate.
     */
    public static WelcomeScreenFragment newInstance(int layoutId) {
        WelcomeScreenFragment pane = new WelcomeScreenFragment();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        pane.setArguments(args);
        return pane;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without the argument the default -1 is not a valid layout id and inflation fails, so
        // instances must come from newInstance.
        ViewGroup rootView = (ViewGroup) inflater.inflate(getArguments().getInt(LAYOUT_ID, -1), container, false);

        // Each screen is checked on its own; since the layout ids differ, at most one block runs
        // for a given page.
        if (getArguments().getInt(LAYOUT_ID, -1)== R.layout.fragment_screen1) {
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.welcome_fragment);
            // getDisplayLanguage names the language in the default locale itself, so only an
            // English locale yields "English"; every other language, not just Hebrew, gets the _iw
            // drawable.
            if(Locale.getDefault().getDisplayLanguage().equals("English")) {
                layout.setBackground(getResources().getDrawable(R.drawable.screen1_en));
            } else {
                layout.setBackground(getResources().getDrawable(R.drawable.screen1_iw));
            }
        }

        if (getArguments().getInt(LAYOUT_ID, -1)== R.layout.fragment_screen2) {
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.welcome_fragment2);
            if(Locale.getDefault().getDisplayLanguage().equals("English")) {
                layout.setBackground(getResources().getDrawable(R.drawable.screen2_en));
            } else {
                layout.setBackground(getResources().getDrawable(R.drawable.screen2_iw));
            }
        }

        if (getArguments().getInt(LAYOUT_ID, -1)== R.layout.fragment_screen3) {
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.welcome_fragment3);
            if(Locale.getDefault().getDisplayLanguage().equals("English")) {
                layout.setBackground(getResources().getDrawable(R.drawable.screen3_en));
            } else {
                layout.setBackground(getResources().getDrawable(R.drawable.screen3_iw));
            }
        }

        if (getArguments().getInt(LAYOUT_ID, -1)== R.layout.fragment_screen4) {
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.welcome_fragment4);
            if(Locale.getDefault().getDisplayLanguage().equals("English")) {
                layout.setBackground(getResources().getDrawable(R.drawable.screen4_en));
            } else {
                layout.setBackground(getResources().getDrawable(R.drawable.screen4_iw));
            }
        }

        if (getArguments().getInt(LAYOUT_ID, -1)== R.layout.fragment_screen5) {
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.welcome_fragment5);
            if(Locale.getDefault().getDisplayLanguage().equals("English")) {
                layout.setBackground(getResources().getDrawable(R.drawable.screen5_en));
            } else {
                layout.setBackground(getResources().getDrawable(R.drawable.screen5_iw));
            }
        }

        if (getArguments().getInt(LAYOUT_ID, -1)== R.layout.fragment_screen6) {
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.welcome_fragment6);
            if(Locale.getDefault().getDisplayLanguage().equals("English")) {
                layout.setBackground(getResources().getDrawable(R.drawable.screen6_en));
            } else {
                layout.setBackground(getResources().getDrawable(R.drawable.screen6_iw));
            }
        }

        if (getArguments().getInt(LAYOUT_ID, -1)== R.layout.fragment_screen7) {
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.welcome_fragment7);
            // The last screen also swaps the button image to match the chosen language.
            ImageView lets_begin = (ImageView)rootView.findViewById(R.id.img_lets_begin);

            if(Locale.getDefault().getDisplayLanguage().equals("English")) {
                layout.setBackground(getResources().getDrawable(R.drawable.screen7_en));
                lets_begin.setImageDrawable(getResources().getDrawable(R.drawable.intro_7_lets_begin));
            } else {
                layout.setBackground(getResources().getDrawable(R.drawable.screen7_iw));
                lets_begin.setImageDrawable(getResources().getDrawable(R.drawable.intro_7_lets_begin_iw));
            }

            lets_begin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("done", "lets begin");
                    // The check skips the call after the fragment is detached; the cast assumes
                    // the host is IntroActivity and throws ClassCastException otherwise.
                    if(getActivity() != null) {
                        ((IntroActivity) getActivity()).endTutorial();
                    }
                }
            });
        }

        return rootView;
    }
}
