/*
 * Hosts a two-page ViewPager whose tabs use custom views, with IamLoyalFragment on page 0 and
 * TrusteesContact on page 1. On creation the activity registers itself with MyApplication. It
 * reads the intent extra "Tab" to choose the opening page and "menu" to decide what happens on
 * back. It then attaches a listener that logs each tab selection through SOSFirebaseEvent. Going
 * back leads to HomeActivity unless the screen was opened with menu=true.
 */
package ixrotix.sos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ixrotix.sos.Fragment.IamLoyalFragment;
import ixrotix.sos.Fragment.TrusteesContact;
import ixrotix.sos.R;
import ixrotix.sos.application.MyApplication;
import ixrotix.sos.common.SOSFirebaseEvent;

public class AddLoyelActivity extends AppCompatActivity {

    TabLayout mTabLayoutMain;
    /**
     * Set from the "menu" intent extra; false when the extra is absent, which makes onBackPressed
     * start HomeActivity.
     */
    boolean isFromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        MyApplication.getInstance().setCurrentActivity(this);

        ViewPager viewPager = findViewById(R.id.view_pager2);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

        if (viewPager != null) {
            viewPager.setAdapter(adapter);
        }

        mTabLayoutMain = findViewById(R.id.tab_layout2);

        if (mTabLayoutMain != null) {
            mTabLayoutMain.setupWithViewPager(viewPager);
            Intent intent = getIntent();
            // -1 marks a missing extra and leaves the pager on page 0; for example Tab=1 opens the
            // TrusteesContact page.
            int tabIndex = intent.getIntExtra("Tab",-1);

            isFromMenu = intent.getBooleanExtra("menu",false);

            if(tabIndex!= -1){
                viewPager.setCurrentItem(tabIndex);
            }

            // Gives each tab the inflated custom_tab2 view; this is the only source of tab text,
            // since getPageTitle returns null.
            for (int i = 0; i < mTabLayoutMain.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayoutMain.getTabAt(i);
                if (tab != null) {
                    View v = adapter.getTabView(i);
                    tab.setCustomView(v);
                }
            }
            // The listener is attached only after the starting page is set, so the opening page
            // logs no event; its custom view is put into the selected state here so it is styled
            // as selected from the start.
            TabLayout.Tab tab = mTabLayoutMain.getTabAt(viewPager.getCurrentItem());
            tab.getCustomView().setSelected(true);

            mTabLayoutMain.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    String tabName= "";
                    String title="";
                    // Position 0 logs the imloyal string; any other position, which with two pages
                    // means 1, logs the tructees string, passed as both name and title.
                    if (tab.getPosition() == 0) {
                        tabName = getResources().getString(R.string.imloyal);
                        title = getResources().getString(R.string.imloyal);

                    } else {
                        tabName = getResources().getString(R.string.tructees);
                        title = getResources().getString(R.string.tructees);
                    }
                    SOSFirebaseEvent.menuButtonClick(tabName, title);
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * Creates a new fragment for each requested position and builds the custom tab views;
     * PAGE_COUNT, mTabsTitle and getItem must list the pages in the same order.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public final int PAGE_COUNT = 2;

        /**
         * Titles are read from the activity's resources when the adapter is constructed and
         * indexed by page position.
         */
        private final String[] mTabsTitle = {
                getResources().getString(R.string.imloyal),
                getResources().getString(R.string.tructees)
        };

        public View getTabView(int position) {
            // Inflated with no parent because TabLayout attaches the view itself through
            // setCustomView.
            View v = LayoutInflater.from(AddLoyelActivity.this).inflate(R.layout.custom_tab2, null);
            TextView tv = v.findViewById(R.id.title);
            tv.setText(mTabsTitle[position]);
            return v;
        }

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0 and 1 fall through to null; getCount keeps the pager inside
            // that range.
            switch (position) {
                case 0:
                    return new IamLoyalFragment();

                case 1:
                    return new TrusteesContact();
            }
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed has already finished this screen; when it was not opened from the
        // menu, HomeActivity is started so the user lands there.
        if(!isFromMenu)
        {
            Intent intent = new Intent(AddLoyelActivity.this,HomeActivity.class);
            startActivity(intent);
            finish();
        }

    }
}
