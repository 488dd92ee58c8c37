/*
 * Runs the first-start tutorial as a ViewPager of WelcomeScreenFragment pages, one per layout in
 * SCREENS, supplied by a FragmentPagerAdapter.
 */
package ixrotix.sos.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import ixrotix.sos.Fragment.WelcomeScreenFragment;
import ixrotix.sos.R;

/**
 * First-start tutorial: seven WelcomeScreenFragment pages; "let's begin" on the last one calls
 * endTutorial. SplashActivity opens it only on the first start.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * The page count and order come from this array, so adding a layout here adds a page.
     */
    private static final int[] SCREENS = {R.layout.fragment_screen1, R.layout.fragment_screen2,
            R.layout.fragment_screen3, R.layout.fragment_screen4, R.layout.fragment_screen5,
            R.layout.fragment_screen6, R.layout.fragment_screen7};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ViewPager pager = (ViewPager) findViewById(R.id.intro_pager);
        pager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Opens whatever screen SplashActivity.nextScreen picks, then finishes so back does not return
     * to the tutorial.
     */
    public void endTutorial() {
        startActivity(SplashActivity.nextScreen(this));
        finish();
    }

    private class IntroPagerAdapter extends FragmentPagerAdapter {

        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount() - 1, so it always indexes SCREENS.
            return WelcomeScreenFragment.newInstance(SCREENS[position]);
        }

        @Override
        public int getCount() {
            return SCREENS.length;
        }
    }
}
