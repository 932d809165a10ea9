/*
 * Shows a donation screen where a row of tabs sits above a swipeable pager, and keeps the TabHost
 * and the ViewPager on the same index both ways. A page swipe selects the matching tab and scrolls
 * the tab strip to center it. A tab change moves the pager and plays a flip sound. The index is
 * saved under "active_tab" and restored on the next opening, while a configuration change restores
 * it from the retained instance. onCreate must run before initViews, because it loads the
 * preferences and the tab titles that initViews and the adapter read.
 */
package com.ixleza.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.ixleza.client.fragments.donate.CakeFragment;
import com.ixleza.client.fragments.donate.DrinkFragment;
import com.ixleza.client.fragments.donate.ThankYouFragment;
import com.ixleza.client.fragments.settings.ConnectionFragment;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.ThemeTextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_donate)
public class DonateActivity extends FragmentActivity implements TabHost.OnTabChangeListener {

    @ViewById(android.R.id.tabhost)
    protected TabHost mTabHost_donate;

    @ViewById(R.id.pager_donate)
    protected ViewPager mViewPager_donate;

    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter_donate;

    /**
     * Tab titles from resources, filled in onCreate; their count is also the adapter's page count,
     * and being static they are shared by every instance.
     */
    static String[] tabs_donate;

    public PreferencesUtils preferencesUtils_donate;

    @Extra("tab")
    String selectedTab;

    @ViewById(R.id.scrollview_donate)
    protected HorizontalScrollView scrollview_donate;

    @ViewById(R.id.donate_close_button)
    protected ImageButton closeButton_donate;

    /**
     * Set by getItem whenever a ThankYouFragment is built; stays null until then, and activity
     * results are forwarded to it.
     */
    ThankYouFragment thankYouFragment;

    private boolean needToShow = false;
    Handler handler = new Handler();

    public static Map<Integer, Integer> mLoadedSoundIds = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helpers.initCrashlytics(DonateActivity.this);
        preferencesUtils_donate = PreferencesUtils.getInstance(this.getBaseContext());
        this.setTheme(ThemeUtils.getCurrentTheme(preferencesUtils_donate).getResId());

        // A stored value of 1 locks landscape and 2 locks portrait; 0 (the default) or any other
        // value leaves the orientation free.
        final int lock = preferencesUtils_donate.getInt("orientation_lock", 0);
        if (lock == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (lock == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        tabs_donate = getResources().getStringArray(R.array.donate_tabs);

        // A null bundle means a fresh launch rather than a recreation, so only then is the
        // connection fragment's manual flag cleared.
        if (savedInstanceState == null) {
            ConnectionFragment.isManualActive = false;
        }
    }

    @AfterViews
    protected void initViews() {

        mTabHost_donate.setup();
        mDemoCollectionPagerAdapter_donate = new DemoCollectionPagerAdapter(getSupportFragmentManager());
        mViewPager_donate.setAdapter(mDemoCollectionPagerAdapter_donate);
        mViewPager_donate.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                mTabHost_donate.setCurrentTab(position);
                // Centers the selected tab in the strip. For example, with tabLeft 300, strip
                // width 400 and tab width 100, the result is 300 - 150 = 150. For a first tab the
                // result goes negative, and HorizontalScrollView clamps it to its scroll range.
                View tabView = mTabHost_donate.getTabWidget().getChildAt(position);
                if (tabView != null) {
                    int tabLeft = tabView.getLeft();
                    int stripWidth = scrollview_donate.getWidth();
                    int tabWidth = tabView.getWidth();
                    int scrollPos = tabLeft - (stripWidth - tabWidth) / 2;
                    scrollview_donate.scrollTo(scrollPos, 0);
                }
                preferencesUtils_donate.savePreferences("active_tab", position);
            }
        });

        // One tab per title, each with an empty placeholder content view, since the pager shows
        // the real pages.
        for (String tab_name : tabs_donate) {
            TabHost.TabSpec tab_spec;
            tab_spec = this.mTabHost_donate.newTabSpec(tab_name).setIndicator(createTabView(getBaseContext(), tab_name));
            tab_spec.setContent(new MyTabFactory(this));
            this.mTabHost_donate.addTab(tab_spec);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final int tab = extras.getInt("tab", 0);
            // A "tab" extra of 0 or an absent extra changes nothing here. The block below still
            // runs and sets the index again.
            if (tab != 0) {
                this.mViewPager_donate.setCurrentItem(tab);
                mTabHost_donate.setCurrentTab(tab);
                // The 300 ms delay gives the tab widget time to be laid out, so getLeft and
                // getWidth are not still 0 when the scroll position is computed.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        View tabView = mTabHost_donate.getTabWidget().getChildAt(tab);
                        if (tabView != null) {
                            int tabLeft = tabView.getLeft();
                            int stripWidth = scrollview_donate.getWidth();
                            int tabWidth = tabView.getWidth();
                            int scrollPos = tabLeft - (stripWidth - tabWidth) / 2;
                            scrollview_donate.scrollTo(scrollPos, 0);
                        }
                    }
                }, 300);
            }
        }

        final int activeTab = preferencesUtils_donate.getInt("active_tab", 0);
        // Non-null only after a configuration change, holding the Integer returned by
        // onRetainCustomNonConfigurationInstance. In that case it wins over the saved "active_tab"
        // and no delayed scroll is posted.
        Integer lastTab = (Integer) getLastCustomNonConfigurationInstance();
        if (lastTab != null) {
            this.mViewPager_donate.setCurrentItem(lastTab);
            mTabHost_donate.setCurrentTab(lastTab);
        } else {
            this.mViewPager_donate.setCurrentItem(activeTab);
            mTabHost_donate.setCurrentTab(activeTab);
            handler.postDelayed(new Runnable() {
                public void run() {
                    View tabView = mTabHost_donate.getTabWidget().getChildAt(activeTab);
                    if (tabView != null) {
                        int tabLeft = tabView.getLeft();
                        int stripWidth = scrollview_donate.getWidth();
                        int tabWidth = tabView.getWidth();
                        int scrollPos = tabLeft - (stripWidth - tabWidth) / 2;
                        scrollview_donate.scrollTo(scrollPos, 0);
                    }
                }
            }, 300);
        }
        // Registered last, so the setCurrentTab calls above neither play the flip sound nor save
        // "active_tab".
        mTabHost_donate.setOnTabChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keep screen on when preference is set.
        if (preferencesUtils_donate.getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Boxes the current page index, which the rebuilt activity reads back in initViews.
        return this.mViewPager_donate.getCurrentItem();
    }

    private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_view_donate, null);
        ThemeTextView tv = (ThemeTextView) view.findViewById(R.id.tabsText_donate);
        tv.setText(text);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The "flip_sounds" preference, defaulting to "no_sound", is passed to play along with the
        // flip sound.
        SoundPoolHelper mSoundPoolHelper = SoundPoolHelper.getInstance(1, this);
        mSoundPoolHelper.play(mSoundPoolHelper.getFlipSound(), PreferencesUtils.getInstance(this).getString("flip_sounds", "no_sound"));
        // Uses the host's current index rather than tabId, since the pager and the saved
        // preference both work by position.
        final int pos = this.mTabHost_donate.getCurrentTab();
        this.mViewPager_donate.setCurrentItem(pos);
        preferencesUtils_donate.savePreferences("active_tab", pos);
    }

    /**
     * Pages are built on demand and may be rebuilt after the state adapter drops them. Positions 1
     * and 2 get the cake and drink pages, which receive the TabHost. Any other position, including
     * titles beyond the third, falls back to a ThankYouFragment.
     */
    public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {

        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:
                    fragment = new ThankYouFragment();
                    // Each rebuild of this page replaces the reference, so results go to the most
                    // recently created instance.
                    thankYouFragment = ((ThankYouFragment) fragment);
                    break;
                case 1:
                    fragment = new CakeFragment(mTabHost_donate);
                    break;
                case 2:
                    fragment = new DrinkFragment(mTabHost_donate);
                    break;
                default:
                    fragment = new ThankYouFragment();
                    thankYouFragment = ((ThankYouFragment) fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs_donate.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs_donate[position];
        }

    }

    /**
     * Returns a zero-size empty view for every tab, because TabHost requires content per tab while
     * the pager displays the pages.
     */
    public class MyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public MyTabFactory(Context context) {
            mContext = context;
        }

        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Click(R.id.donate_close_button)
    protected void closeDonate() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the thank-you page only if it has been built in this activity instance.
        if (thankYouFragment != null) {
            thankYouFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest one. Its "tab" extra is
        // read only in initViews.
        this.setIntent(intent);
    }

}
