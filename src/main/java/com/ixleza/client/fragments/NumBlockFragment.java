/*
 * Hosts the numeric-block screen. It loads the Numblock list from the workspace store, fills the
 * parent's TabHost with one tab per name in tabs, and pages NumBlockLayoutFragment children
 * through a ViewPager. Two listeners keep the tabs and the pager in step: a page swipe selects the
 * matching tab, and a tab change moves the pager, plays the flip sound and saves the position.
 * That position is stored per parent under the parent tag plus "_active_numblock" and restored
 * when the views are set up. Children read the loaded list back through getItems, so initViews
 * must run before they build their buttons.
 */
package com.ixleza.client.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.models.Numblock;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_numblock)
public class NumBlockFragment extends CoreFragment implements TabHost.OnTabChangeListener {

    /**
     * Taken from the parent MainFragment in initViews rather than created here; the pager and
     * onTabChanged both drive it.
     */
    private TabHost mTabHost;
    /**
     * Null until initViews loads it; each child page picks one entry by its numset argument.
     */
    ArrayList<Numblock> items;
    @ViewById(R.id.pager)
    protected ViewPager mViewPager;
    private DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    // Tabs names
    private static String[] tabs = { "Numerical Block" };

    /**
     * Method that initializes this fragment's views
     */
    @AfterViews
    protected void initViews() {
        // If the parent is not a MainFragment, this cast throws ClassCastException.
        MainFragment parent = (MainFragment) getParentFragment();
        HeaderFragment headerFragment = parent.getHeaderFragment();
        headerFragment.setIcon(R.drawable.w_numblock);
        headerFragment.showTabs();

        addShowAboutDialogAction();

        items = new WorkspacesDAO(getDB()).getNumblock();
        mTabHost = parent.getTabHost();
        // Tab Initialization
        mTabHost.setup();
        mTabHost.setSoundEffectsEnabled(false);
        // Flushing the tabs from tabhost if already have any
        mTabHost.setOnTabChangedListener(null);
        mTabHost.clearAllTabs();
        mTabHost.setCurrentTab(0);

        mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mDemoCollectionPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                mTabHost.setCurrentTab(position);
            }
        });

        for (String tab_name : tabs) {
            TabHost.TabSpec tabSpec;
            // Each tab gets a custom indicator from createTabView and an empty content view,
            // because the pager shows the actual page.
            tabSpec = mTabHost.newTabSpec(tab_name).setIndicator(createTabView(getActivity(), tab_name));
            tabSpec.setContent(new MyTabFactory(getActivity()));
            mTabHost.addTab(tabSpec);
        }
        mTabHost.setOnTabChangedListener(this);
        // Restores the saved page, defaulting to 0, using the same key that onTabChanged writes;
        // for a parent tagged "main" the key is "main_active_numblock".
        int active = preferencesUtils.getInt(getParentFragment().getTag() + "_active_numblock", 0);
        mViewPager.setCurrentItem(active);
        mTabHost.setCurrentTab(active);
    }

    /**
     * Builds one NumBlockLayoutFragment per page; the numset argument picks which entry of items
     * that page shows.
     */
    public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {
        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {

            Bundle args;
            Fragment frag;
            // Position 1 maps to set 1 and every other position maps to set 0, so any page beyond
            // the second would repeat set 0.
            switch (i) {
                case 0:
                    frag = new NumBlockLayoutFragment();
                    args = new Bundle();
                    args.putInt("numset", 0);

                    break;
                case 1:
                    frag = new NumBlockLayoutFragment();
                    args = new Bundle();
                    args.putInt("numset", 1);
                    break;

                default:
                    frag = new NumBlockLayoutFragment();
                    args = new Bundle();
                    args.putInt("numset", 0);
                    break;

            }
            frag.setArguments(args);
            return frag;

        }

        @Override
        public int getCount() {
            // The page count follows the tab names, which keeps pager positions and tab indices
            // aligned.
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Tab content is a blank view of zero minimum size, because the ViewPager shows each page, not
     * the TabHost.
     */
    public class MyTabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        /**
         * @param context The context
         */
        public MyTabFactory(Context context) {
            mContext = context;

        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        
        // A fresh adapter and listener are attached after a configuration change; unlike the
        // listener set in initViews, this one also saves the swiped position under the same
        // preference key.
        mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mDemoCollectionPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                mTabHost.setCurrentTab(position);
                preferencesUtils.savePreferences(getParentFragment().getTag() + "_active_numblock",position);
            }
        });

    }

    /**
     * This function creates the tab view
     * 
     * @param context The context
     * @param text Name of the tab
     * @return the inflated tab view
     */
    private static View createTabView(final Context context, final String text) {
        // Inflated with no parent; the TabHost attaches it when the tab is added.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // flip sound: onTabChanged
        soundPoolHelper.play(soundPoolHelper.getFlipSound(),
                preferencesUtils.getString("flip_sounds", "no_sound"));
        // The tab index doubles as the pager position. setCurrentItem fires onPageSelected, which
        // sets the same tab again, and TabHost raises no further change event for the unchanged
        // index.
        int pos = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(pos);
        preferencesUtils.savePreferences(getParentFragment().getTag() + "_active_numblock",pos);
        
        

    }
    
    /**
     * Returns null if called before initViews has loaded the list.
     */
    public ArrayList<Numblock> getItems(){
        return items;
    }

}
