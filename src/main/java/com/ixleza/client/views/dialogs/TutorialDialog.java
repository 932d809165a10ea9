/*
 * Shows a full-screen tutorial as a swipeable pager of 19 slide images, with a row of
 * page-indicator circles and a lock icon. initResource runs in onCreate and picks landscape or
 * portrait drawables from the screen shape. It fills the static image array that the pager adapter
 * and its page fragments both index. onCreateView restores the last viewed page from preferences,
 * and a posted runnable binds the views, sizes the indicators and wires the pager. A one-shot
 * layout listener then shrinks the content area if it is too wide, rebuilds the indicators and
 * jumps to the saved page. Page changes are saved back to preferences, and selectPage moves the
 * filled indicator and shows the lock on locked slides.
 */
package com.ixleza.client.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixleza.client.R;
import com.ixleza.client.events.ShowToolMenuEvent;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class TutorialDialog extends DialogFragment {
    /**
     * Index of the indicator currently drawn filled; selectPage resets the icon at this index
     * before moving it.
     */
    private int mSelectedPage = 0;

    private ViewPager mViewPager;

    private int mBorder;
    private int mBackgroundLock;
    private int mBackgroundUnlock;
    private boolean mShowCommercialLock;

    /**
     * Static so the static nested DemoObjectFragment can read it; it is replaced each time
     * initResource runs on any instance.
     */
    private static int[] mImages;

    private int mCircleIcon;
    private int mCircleIconActive;

    /**
     * One flag per slide, true where the slide counts as locked; used only when
     * mShowCommercialLock is true.
     */
    private boolean[] mLockedSlides;

    private LinearLayout pageIconsContainer;

    private ImageView mLockIcon;

    View borderView;

    View contentView;
    View rootView;
    private DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;

    public static TutorialDialog newInstance() {
        TutorialDialog f = new TutorialDialog();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.full_screen_dialog);
        // Evaluated once per creation, so the lock state of slides is fixed for this dialog
        // instance.
        mShowCommercialLock = Helpers.showCommercialLock(getActivity());
        // Must run before onCreateView, since the adapter, the indicators and the layout listener
        // all read the arrays and drawables set here.
        initResource();
    }

    /**
     * Page to restore and the page last saved; updated by the page-change listener.
     */
    int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentPosition = PreferencesUtils.getInstance(getActivity()).getInt("help_dialog_index", 0);
        // Writes back the value just read, so a missing key ends up stored as 0.
        PreferencesUtils.getInstance(getActivity()).savePreferences("help_dialog_index", currentPosition);

        rootView = inflater.inflate(R.layout.dialog_welcome, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.modalBackground));

        Handler handler = new Handler();
        // Defers view lookup and wiring until after onCreateView has returned the inflated root.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the posted runnable runs, and the
                // code below needs the activity.
                if (getActivity() == null)
                    return;

                borderView = rootView.findViewById(R.id.border);
                borderView.setBackgroundResource(mBorder);

                ImageView close = (ImageView) rootView.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        // Besides closing, posts an event on the default EventBus so subscribers
                        // can show the tool menu.
                        EventBus.getDefault().post(new ShowToolMenuEvent());
                    }
                });

                mLockIcon = (ImageView) rootView.findViewById(R.id.lock);
                mLockIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the subscription dialog through the no-argument overload, which
                        // shows the two-plan layout.
                        SubscriptionDialog.showInActivity(getActivity());
                    }
                });

                contentView = rootView.findViewById(R.id.contentView);

                mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
                mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getChildFragmentManager());
                mViewPager.setAdapter(mDemoCollectionPagerAdapter);

                // Stores every selected page so reopening the tutorial resumes there.
                mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        currentPosition = position;
                        PreferencesUtils.getInstance(getActivity()).savePreferences("help_dialog_index", currentPosition);
                        selectPage(position);
                    }
                });

                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // If the content or pager is wider than 90% of the root, the content is
                        // set to 90% of the root's size; for example a 1000x600 root with 950-wide
                        // content gets 900x540.
                        if (contentView.getMeasuredWidth() > rootView.getMeasuredWidth() * 0.9 || mViewPager.getMeasuredWidth() > rootView.getMeasuredWidth() * 0.9) {
                            int height = (int) (rootView.getMeasuredHeight() * 0.9);
                            int width = (int) (rootView.getMeasuredWidth() * 0.9);
                            LinearLayout.LayoutParams pParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                            pParams.height = height;
                            pParams.width = width;
                            contentView.setLayoutParams(pParams);
                        }

                        // Indicator size is 70% of the content's shorter side, minus 5 pixels per
                        // icon plus 10, split over the slides; for 800 that is 560 - 105 = 455,
                        // and 455 / 19 = 23 pixels.
                        int height = (int) (Math.min(contentView.getMeasuredWidth(),
                                contentView.getMeasuredHeight()) * 0.7);
                        height -= mImages.length * 5 + 10;
                        height = height / mImages.length;
                        // Clears the icons added by the first sizing pass below before adding
                        // correctly sized ones.
                        pageIconsContainer.removeAllViews();
                        for (int i = 0; i < mImages.length; i++) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
                            params.setMargins(0, 0, 5, 0);

                            ImageView icon = new ImageView(getActivity());
                            icon.setImageResource(mCircleIcon);
                            icon.setLayoutParams(params);

                            pageIconsContainer.addView(icon);
                        }
                        // Runs after the icons exist, since selectPage reads children of
                        // pageIconsContainer by index.
                        selectPage(currentPosition);
                        mViewPager.setCurrentItem(currentPosition);

                        // Removing itself makes this resizing run on the first layout pass only.
                        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

                // First pass of indicators, sized from the content width at this moment; the
                // layout listener later replaces them.
                pageIconsContainer = (LinearLayout) rootView.findViewById(R.id.llPageIconsContainer);
                int height = contentView.getMeasuredWidth();
                height -= mImages.length * 5 + 10;
                height = height / mImages.length;
                for (int i = 0; i < mImages.length; i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
                    params.setMargins(0, 0, 5, 0);

                    ImageView icon = new ImageView(getActivity());
                    icon.setImageResource(mCircleIcon);
                    icon.setLayoutParams(params);

                    pageIconsContainer.addView(icon);
                }


            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    /**
     * The slide must be a valid index into pageIconsContainer's children and mLockedSlides, and
     * the indicators must already exist.
     */
    public void selectPage(int slide) {
        ((ImageView) pageIconsContainer.getChildAt(mSelectedPage)).setImageResource(mCircleIcon);
        mSelectedPage = slide;
        ((ImageView) pageIconsContainer.getChildAt(mSelectedPage)).setImageResource(mCircleIconActive);

        if (mShowCommercialLock && mLockedSlides[mSelectedPage]) {
            mLockIcon.setVisibility(View.VISIBLE);
        } else {
            mLockIcon.setVisibility(View.GONE);
        }
    }


    /**
     * A square display counts as portrait, because width equal to height takes the first branch.
     */
    public int getScreenOrientation() {
        final int orientation;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        if (display.getWidth() <= display.getHeight()) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }


    /**
     * The switch covers both values getScreenOrientation can return, so mImages is always set
     * here.
     */
    public void initResource() {
        mCircleIcon = R.drawable.c_slide;
        mCircleIconActive = R.drawable.c_slide_fill;
        // Marks zero-based slides 6, 7 and 13 to 17, the same positions whose drawables end in
        // "_r" in both arrays below.
        mLockedSlides = lockPages(19, Arrays.asList(6, 7, 13, 14, 15, 16, 17));
        switch (getScreenOrientation()) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mBorder = R.drawable.h_00_b;
                mBackgroundUnlock = R.drawable.h_b;
                mBackgroundLock = R.drawable.h_r;
                mImages = new int[]{
                        R.drawable.h_01_b,
                        R.drawable.h_02_b,
                        R.drawable.h_03_b,
                        R.drawable.h_04_b,
                        R.drawable.h_05_b,
                        R.drawable.h_06_b,
                        R.drawable.h_07_r,
                        R.drawable.h_08_r,
                        R.drawable.h_09_b,
                        R.drawable.h_10_b,
                        R.drawable.h_11_b,
                        R.drawable.h_12_b,
                        R.drawable.h_13_b,
                        R.drawable.h_14_r,
                        R.drawable.h_15_r,
                        R.drawable.h_16_r,
                        R.drawable.h_17_r,
                        R.drawable.h_18_r,
                        R.drawable.h_19_b
                };

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                mBorder = R.drawable.v_00_b;
                mBackgroundUnlock = R.drawable.v_b;
                mBackgroundLock = R.drawable.v_r;
                mImages = new int[]{
                        R.drawable.v_01_b,
                        R.drawable.v_02_b,
                        R.drawable.v_03_b,
                        R.drawable.v_04_b,
                        R.drawable.v_05_b,
                        R.drawable.v_06_b,
                        R.drawable.v_07_r,
                        R.drawable.v_08_r,
                        R.drawable.v_09_b,
                        R.drawable.v_10_b,
                        R.drawable.v_11_b,
                        R.drawable.v_12_b,
                        R.drawable.v_13_b,
                        R.drawable.v_14_r,
                        R.drawable.v_15_r,
                        R.drawable.v_16_r,
                        R.drawable.v_17_r,
                        R.drawable.v_18_r,
                        R.drawable.v_19_b
                };

                break;
        }
    }

    /**
     * Returns size flags, all false except the listed positions. Positions at or beyond size are
     * skipped, and a negative position throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] lockPages(int size, List<Integer> positions) {
        boolean[] result = new boolean[size];
        for (int i : positions) {
            if (i < result.length) {
                result[i] = true;
            }
        }
        return result;
    }

    /**
     * Page fragment that shows one slide image over a background, both given by its arguments.
     */
    public static class DemoObjectFragment extends Fragment {
        public static final String ARG_POSITION = "position";
        public static final String ARG_BACKGROUND = "background";
        public static final String ARG_IMAGE = "image";

        private int position;
        private int image;
        private int background;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            position = args.getInt(ARG_POSITION);
            // Takes the image from the static mImages by position instead of the ARG_IMAGE
            // argument, so it depends on initResource having run in this process.
            image = mImages[args.getInt(ARG_POSITION)];
            background = args.getInt(ARG_BACKGROUND);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(background);
            imageView.setImageResource(image);
            return imageView;
        }
    }

    /**
     * State-saving pager adapter that creates one DemoObjectFragment per slide, with as many pages
     * as mImages has entries.
     */
    public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {
        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new DemoObjectFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(DemoObjectFragment.ARG_POSITION, i);
            // Locked slides get the red-named background only while the commercial lock is shown;
            // all others get the unlocked one.
            bundle.putInt(DemoObjectFragment.ARG_BACKGROUND, mShowCommercialLock && mLockedSlides[i] ? mBackgroundLock : mBackgroundUnlock);
            bundle.putInt(DemoObjectFragment.ARG_IMAGE, mImages[i]);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mImages.length;
        }
    }


    /**
     * Pager adapter that builds plain ImageViews directly instead of fragments, applying the same
     * lock and background rule as the fragment adapter.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        Context context;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mImages.length;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Log.d("tag", "ViewPagerAdapter instantiateItem pos: " + position);
            ImageView imageView = new ImageView(getActivity());
            if (mShowCommercialLock && mLockedSlides[position]) {
                imageView.setBackgroundResource(mBackgroundLock);
            } else {
                imageView.setBackgroundResource(mBackgroundUnlock);
            }

            imageView.setImageResource(mImages[position]);

            // The adapter adds the view to the container itself, as PagerAdapter requires, and
            // destroyItem removes it.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
