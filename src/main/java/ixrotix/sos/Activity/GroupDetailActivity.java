/*
 * Shows a group's screen as a swipeable pager with tabs, driven by the launching intent's group
 * name, id, owner flag and optional starting tab. onCreate reads those extras, attaches
 * MyPagerAdapter to the pager, links the tab strip to it, then replaces each tab's view with an
 * inflated custom title. The owner flag, shared by the activity and its inner adapter, sets both
 * the page count and the fragment on each page: owners get a TabGroupAddFragment page and a
 * TabGroupOperationFragment page, others only the latter.
 */
package ixrotix.sos.Activity;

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

import ixrotix.sos.Fragment.TabGroupAddFragment;
import ixrotix.sos.Fragment.TabGroupOperationFragment;
import ixrotix.sos.R;
import ixrotix.sos.application.MyApplication;

public class GroupDetailActivity extends AppCompatActivity {

    String groupName = "";
    String groupId = "";
    /**
     * Must be set before the adapter is asked for pages or tabs, since getCount, getItem and
     * getTabView all branch on it.
     */
    Boolean isOwner;
    TabLayout mTabLayoutMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        MyApplication.getInstance().setCurrentActivity(this);

        if (getIntent() != null) {
            groupName = getIntent().getStringExtra("Group_Name");
            groupId = getIntent().getStringExtra("groupId");
            // Defaults to false when the extra is absent, so such a launch shows only the single
            // operation page.
            isOwner = getIntent().getBooleanExtra("isOwner", false);
        }

        ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager2);

        mTabLayoutMain = (TabLayout) findViewById(R.id.tab_layout2);

        // ....View Pager Main....
        final MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        if (mViewPager != null) {
            mViewPager.setAdapter(mAdapter);
        }

        // ....Tab Layout Main....
        if (mTabLayoutMain != null) {
            // Builds one tab per adapter page, so it has to run after setAdapter: two tabs for an
            // owner, one otherwise.
            mTabLayoutMain.setupWithViewPager(mViewPager);

            // An optional starting page; -1 means the extra was not given and the pager stays on
            // page 0.
            int position = getIntent().getIntExtra("Tab",-1);
            if (position != -1) {
                mViewPager.setCurrentItem(position);
            }

            // Custom views are set after setupWithViewPager because that call rebuilds the tabs
            // and would discard them.
            for (int i = 0; i < mTabLayoutMain.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayoutMain.getTabAt(i);
                if (tab != null)
                    tab.setCustomView(mAdapter.getTabView(i));
            }

            // Marks the shown page's tab custom view as selected, so its selected styling shows
            // when the screen opens.
            mTabLayoutMain.getTabAt(mViewPager.getCurrentItem()).getCustomView().setSelected(true);

            mTabLayoutMain.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab.getPosition();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //-------------------------------------------------------------
    //Class MyPagerAdapter
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public final int PAGE_COUNT = 2;

        /**
         * Index 0 titles the owner-only first page and index 1 the operation page; getString works
         * here because the adapter is an inner class of the activity.
         */
        private final String[] mTabsTitle = {getString(R.string.tab_group_member),
                                             getString(R.string.tab_group_member_detail)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public View getTabView(int position) {
            // Inflated without a parent, giving a fresh view on every call.
            View v = LayoutInflater.from(GroupDetailActivity.this).inflate(R.layout.custom_tab2, null);
            TextView tv = (TextView) v.findViewById(R.id.title);
            // A non-owner's only tab sits at position 0 but takes title 1, matching the operation
            // page getItem returns for it.
            if(isOwner)
                tv.setText(mTabsTitle[position]);
            else
                tv.setText(mTabsTitle[1]);
            return v;
        }



        @Override
        public Fragment getItem(int position) {
            // Non-owners map their only position to case 1; for example an owner's position 0
            // gives TabGroupAddFragment, while a non-owner's position 0 gives
            // TabGroupOperationFragment.
            switch (isOwner ? position:1) {
                case 0:
                    Bundle mBundleMember = new Bundle();
                    mBundleMember.putString("Group_Name", groupName);
                    mBundleMember.putString("groupId",groupId);
                    TabGroupAddFragment mFragMember = new TabGroupAddFragment();
                    mFragMember.setArguments(mBundleMember);
                    return mFragMember;
                case 1:
                    Bundle mBundleDetail = new Bundle();
                    mBundleDetail.putString("Group_Name", groupName);
                    mBundleDetail.putString("groupId",groupId);
                    // Only this page receives the flag, since the other page is built only for
                    // owners.
                    mBundleDetail.putBoolean("isOwner",isOwner);
                    TabGroupOperationFragment mFragDetail = new TabGroupOperationFragment();
                    mFragDetail.setArguments(mBundleDetail);
                    return mFragDetail;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {

            return isOwner ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Null titles leave the tabs blank until the custom views from getTabView supply the
            // text.
            return null;
        }
    }
}
