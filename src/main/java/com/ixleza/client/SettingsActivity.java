/*
 * Settings screen that keeps a TabHost strip of tab labels and a ViewPager of settings fragments
 * in step with each other. onCreate reads preferences for the theme, the orientation lock and the
 * commercial lock, and loads the tab titles, renaming "Authorization" to "Profile" when a token
 * exists. initViews then builds the tabs and the pager and picks the starting tab. Tab changes
 * play a sound, save the index under "active_tab" and send an analytics event, while page swipes
 * move and centre the matching tab. The static tabs array and activity reference are shared with
 * the nested adapter and with other code.
 */
package com.ixleza.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;

import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixleza.client.billing.Billing;
import com.ixleza.client.fragments.settings.AuthorizationFragment_;
import com.ixleza.client.fragments.settings.CheckColorFragment;
import com.ixleza.client.fragments.settings.ColorFragment_;
import com.ixleza.client.fragments.settings.ConnectionFragment;
import com.ixleza.client.fragments.settings.ConnectionFragment_;
import com.ixleza.client.fragments.settings.DisplayFragment;
import com.ixleza.client.fragments.settings.FeedbackFragment;
import com.ixleza.client.fragments.settings.GeneralFragment_;
import com.ixleza.client.fragments.settings.MouseFragment;
import com.ixleza.client.fragments.settings.SoundFragment;
import com.ixleza.client.interfaces.OnDismissListener;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.ThemeTextView;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends android.support.v4.app.FragmentActivity implements TabHost.OnTabChangeListener,
        OnDismissListener {

    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    /**
     * Read by the pager adapter for its page count and titles, so its order must match the switch
     * in getItem; it is reloaded from resources on every onCreate.
     */
    static String[] tabs;
    private Tracker mTracker;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no settings screen is
     * alive.
     */
    public static FragmentActivity activity;
    Handler handler = new Handler();
    @ViewById(R.id.pager)
    protected ViewPager mViewPager;
    @ViewById(android.R.id.tabhost)
    protected TabHost mTabHost;
    @ViewById(R.id.scrollview)
    protected HorizontalScrollView scrollview;
    public PreferencesUtils preferencesUtils;
    @ViewById(R.id.settings_close_button)
    protected ImageButton closeButton;
    /**
     * Matched against the displayed tab labels in createTabView, so it must be filled before
     * initViews runs.
     */
    private ArrayList<String> lockedTabs;
    private SoundPoolHelper mSoundPoolHelper;
    private boolean mShowCommercialLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helpers.initCrashlytics(this);
        // Obtain the shared Tracker instance.
        KeyboardExtenderApplication application = (KeyboardExtenderApplication) getApplication();
        mTracker = application.getDefaultTracker();
        activity = this;
        preferencesUtils = PreferencesUtils.getInstance(getBaseContext());
        mSoundPoolHelper = SoundPoolHelper.getInstance(1, this);
        // Themes only take effect for views inflated afterwards, so this must come before the
        // layout is created.
        setTheme(ThemeUtils.getCurrentTheme(preferencesUtils).getResId());
        mShowCommercialLock = Helpers.showCommercialLock(this);

        int lock = preferencesUtils.getInt("orientation_lock", 0);

        // 1 = locked horizontal, 2 = locked vertical
        if (lock == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (lock == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Any other stored value, including the default 0, leaves orientation to the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        tabs = getResources().getStringArray(R.array.settings_tabs);


        // A null or empty token counts as not signed in; only the first "Authorization" entry is
        // renamed.
        if (Authorization.getInstance(getApplicationContext()).getToken() != null && !Authorization.getInstance(getApplicationContext())
                .getToken().equals("")) {
            // looks like user already authorized
            for (int i = 0; i < tabs.length; i++ ) {
                if (tabs[i].equals("Authorization")) {
                    tabs[i] = "Profile";
                    break;
                }
            }
        }
        lockedTabs = new ArrayList<>();
        lockedTabs.add("Color");
        lockedTabs.add("Display");
        // Reset only on a fresh launch, not when the activity is recreated after a configuration
        // change.
        if (savedInstanceState == null) {
            ConnectionFragment.isManualActive = false;
        }
    }

    @AfterViews
    protected void initViews() {
        mTabHost.setup();
        mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mDemoCollectionPagerAdapter);
        // Swipes drive the tab strip: select the tab, hide the keyboard, centre the tab and save
        // the index.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHost.setCurrentTab(position);
                View tabView = mTabHost.getTabWidget().getChildAt(position);
                if (tabView != null) {
                    hideKeyboard(tabView);
                    // Centres the tab in the scroll view: with left 600, scroll width 400 and tab
                    // width 100, scrollPos = 600 - (400 - 100) / 2 = 450.
                    int scrollPos = tabView.getLeft()
                            - (scrollview.getWidth() - tabView.getWidth()) / 2;
                    scrollview.scrollTo(scrollPos, 0);
                }
                preferencesUtils.savePreferences("active_tab", position);
            }
        });
        final int activeTab;
        for (String tabName : tabs) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabName).setIndicator(createTabView(getBaseContext(), tabName));
            // Tab content is an empty zero-size view; the real page content lives in the
            // ViewPager.
            tabSpec.setContent(new MyTabFactory(this));
            mTabHost.addTab(tabSpec);
        }
        Bundle extras = getIntent().getExtras();
        // 100 marks "no tab requested"; without a "tab" extra the saved "active_tab" is used,
        // defaulting to 0.
        int tab = 100;
        if (extras != null) {
            tab = extras.getInt("tab", 100);
        }
        if (tab == 100) {
            tab = preferencesUtils.getInt("active_tab", 0);
        }
        activeTab = tab;
        // After a configuration change, the page saved by onRetainCustomNonConfigurationInstance
        // wins over both the extra and the preference.
        Integer lastTab = (Integer)getLastCustomNonConfigurationInstance();
        if (lastTab != null) {
            mViewPager.setCurrentItem(lastTab);
            mTabHost.setCurrentTab(lastTab);
        } else {
            mViewPager.setCurrentItem(activeTab);
            mTabHost.setCurrentTab(activeTab);
            // The 300 ms delay gives layout time to run, so the tab's left and width are measured
            // before the scroll is computed.
            handler.postDelayed(new Runnable() {
                public void run() {
                    View tabView = mTabHost.getTabWidget().getChildAt(activeTab);
                    if (tabView != null) {
                        int scrollPos = tabView.getLeft()
                                - (scrollview.getWidth() - tabView.getWidth()) / 2;
                        scrollview.scrollTo(scrollPos, 0);
                    }
                }

            }, 300);
        }
        // Registered last so the initial setCurrentTab calls above neither play the sound nor send
        // an analytics event.
        mTabHost.setOnTabChangedListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass result to Billing
        if (Billing.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume so a change made in a settings page applies on return.
        if (preferencesUtils.getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    public class DemoCollectionPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public DemoCollectionPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            // Indices must follow the order of the settings_tabs array; any index past 8 falls
            // back to the connection page.
            switch (i) {

                case 0:
                    return new ConnectionFragment_();

                case 1:
                    return new GeneralFragment_();

                case 2:
                    return new AuthorizationFragment_();

                case 3:
                    return new ColorFragment_();

                case 4:
                    return new CheckColorFragment();

                case 5:
                    return new SoundFragment();

                case 6:
                    return new MouseFragment();

                case 7:
                    return new DisplayFragment();

                case 8:
                    return new FeedbackFragment();

            }
            return new ConnectionFragment_();
        }


        @Override
        public int getCount() {
            return tabs.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return SettingsActivity.tabs[position];
        }
    }

    @SuppressWarnings("deprecation")
    public class MyTabFactory implements TabHost.TabContentFactory {

        private final Context mContext;
        public MyTabFactory(Context context) {
            mContext = context;
        }

        /**
         * Returns an empty zero-size view, because the ViewPager supplies the page content.
         */
        public View createTabContent(String tag) {

            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The boxed page index is read back in initViews through
        // getLastCustomNonConfigurationInstance.
        return mViewPager.getCurrentItem();
    }

    private View createTabView(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
        ThemeTextView tv = (ThemeTextView) view.findViewById(R.id.tabsText);
        tv.setText(text);

        // Only "Color" and "Display" get the lock icon, and only when the commercial lock applies;
        // tapping it opens the subscription dialog.
        if (lockedTabs.contains(text) && mShowCommercialLock) {
            ImageView lockIcon = (ImageView) view.findViewById(R.id.lock);
            lockIcon.setOnClickListener(mLockIconClickListener);
            lockIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void dismiss(String tag) {

    }

    @Override
    public void onTabChanged(String tabId) {
        // Plays the flip sound using the "flip_sounds" preference, "no_sound" by default, then
        // syncs the pager to the TabHost index.
        mSoundPoolHelper.play(mSoundPoolHelper.getFlipSound(), preferencesUtils.getString("flip_sounds", "no_sound"));
        int pos = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(pos);
        preferencesUtils.savePreferences("active_tab", pos);
        // The event label is the displayed tab name, so a renamed "Profile" tab is reported under
        // that name.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Settings")
                .setAction("button_press")
                .setLabel(tabs[pos])
                .build());
    }

    @Click(R.id.settings_close_button)
    protected void closeSettings() {
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            hideKeyboard(currentFocus);
        }
        finish();
    }

    public void setCurrentTabTitle(String title) {
        // Changes only the current tab's label view; the tabs array, and so getPageTitle, keep the
        // old text.
        ThemeTextView tv = (ThemeTextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsText);
        tv.setText(title);
    }

    View.OnClickListener mLockIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubscriptionDialog.showInActivity(SettingsActivity.this);
        }

    };

    private void hideKeyboard(View v) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so any view attached to this window works.
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
