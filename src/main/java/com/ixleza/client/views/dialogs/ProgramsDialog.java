/*
 * A fragment placed inside a parent fragment as a modal panel, with a two-page ViewPager. Page 0
 * is built from the fragment2 class (used as a ProgramsFragment), and page 1 from fragment1 (used
 * as a ShortListFragment). Both classes arrive in the arguments. After AndroidAnnotations injects
 * the views into the generated ProgramsDialog_, initViews restores the last page from the
 * preferences and sizes the content to 90% of the parent. It then builds the pager and wires two
 * side buttons that switch pages and save the choice under "programs_state". The update button
 * refreshes on a worker thread and hands the result back through handler. The backdrop, the close
 * button and dismiss all remove the fragment from the parent's child fragment manager.
 */
package com.ixleza.client.views.dialogs;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.fragments.ProgramsFragment;
import com.ixleza.client.fragments.ShortListFragment;
import com.ixleza.client.interfaces.OnDismissListener;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.VerticalButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_programs)
public class ProgramsDialog extends Fragment implements OnDismissListener {

    /**
     * Maps each pager position to the fragment the adapter last built for it. Entries are
     * overwritten when a page is rebuilt and are never removed.
     */
    private SparseArray<Fragment> map = new SparseArray<Fragment>();
    /**
     * 0 when the argument is absent, and 0 means no id is passed to the pages.
     */
    private int programId;

    public static ProgramsDialog newInstance(Class<?> fragment1, Class<?> fragment2) {
        ProgramsDialog frag = new ProgramsDialog_();
        Bundle args = new Bundle();
        args.putSerializable("fragment1", fragment1);
        args.putSerializable("fragment2", fragment2);

        frag.setArguments(args);
        return frag;
    }

    public static ProgramsDialog newInstance(Class<?> fragment1, Class<?> fragment2, int programId) {
        ProgramsDialog frag = new ProgramsDialog_();
        Bundle args = new Bundle();
        args.putSerializable("fragment1", fragment1);
        args.putSerializable("fragment2", fragment2);
        args.putInt("program_id", programId);

        frag.setArguments(args);
        return frag;
    }

    public void removeFragment() {
        // Works only while this fragment is a child of a parent fragment. The fadeout animation is
        // used for both enter and exit.
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fadeout, R.anim.fadeout);
        fragmentTransaction.remove(this).commit();
    }

    @Override
    public void dismiss(String tag) {

        removeFragment();
    }

    // A Rect that defines a touch area
    private Rect rect;
    // The parent view of the main UI.
    @ViewById(R.id.custom_dialog)
    protected View rootView;
    // Refreshes the program list
    @ViewById(R.id.update_button)
    protected ImageButton updateButton;

    @ViewById(R.id.dialog_content)
    protected RelativeLayout content;

    /**
     * Same view id as rootView, typed as CustomDialog. A click that reaches it, outside the
     * content, closes the panel.
     */
    @ViewById(R.id.custom_dialog)
    protected CustomDialog customDialog;

    @ViewById(R.id.pager)
    protected ViewPager pager;
    
    private Class<?> fragment1, fragment2;
    

    @ViewById(R.id.dialog_title)
    protected TextView dialogTitle;

    @ViewById(R.id.dialog_subtitle)
    protected TextView dialogSubtitle;

    @ViewById(R.id.short_list)
    protected VerticalButton shortList;

    @ViewById(R.id.program_types)
    protected VerticalButton programTypes;

    @ViewById(R.id.close_button)
    protected ImageView closeButton;

    @ViewById(R.id.header_icon)
    protected ImageView tools;

    /**
     * 0 is the programs list and 1 is the short list. It is saved to preferences under
     * "programs_state".
     */
    private int page;

    Handler handler = new Handler();
    
    @AfterViews
    protected void initViews() {
        this.rootView.setBackgroundColor(getResources().getColor(R.color.modalBackground));

        programId = getArguments().getInt("program_id");

        customDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The authorization calls run off the UI thread. handler is created together with
                // the fragment, so the result is handled on that thread's looper, where views can
                // be touched.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // If no user info comes back, nothing happens and no error is shown.
                        if (Authorization.getInstance(KeyboardExtenderApplication.getAppContext()).getUserInfo(true) != null) {

                            final Boolean success = Authorization.getInstance(KeyboardExtenderApplication.getAppContext()).availableWorkspasesAtDate(null , 1);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        // programsFragment is set only after the adapter has built
                                        // page 0. Until then the result is dropped.
                                        if (programsFragment != null) {
                                            programsFragment.updatePrograms();
                                        }
                                    } else {
                                        if (programsFragment != null) {
                                            programsFragment.showServerError();
                                        }
                                    }
                                }
                            });

                        }

                    }
                }).start();
            }
        });
        
        // Shows the pressed icon on down and restores the themed icon on up, on cancel, or when
        // the finger moves outside the button. Returning false lets the click listener still
        // receive the touch.
        updateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                // Get the action that was done on this touch event
                int action = m.getAction();
                Log.d("Test", "action = " + String.valueOf(action & MotionEvent.ACTION_MASK));
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // remember the button bounds when the touch starts
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                        updateButton.setImageResource(R.drawable.w_update);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        updateButton.setImageResource(ThemeUtils.resolveAttr(R.attr.updateIcon, getActivity()));

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        // Event coordinates are relative to the button, while rect is in parent
                        // coordinates. Adding left and top converts between them: with left = 200
                        // and x = 30, newX = 230.
                        int newX = v.getLeft() + (int) m.getX();
                        int newY = v.getTop() + (int) m.getY();

                        if (!rect.contains(newX, newY)) {
                            updateButton.setImageResource(ThemeUtils.resolveAttr(R.attr.updateIcon, getActivity()));
                        }
                        break;

                    }

                    case MotionEvent.ACTION_CANCEL: {
                        updateButton.setImageResource(ThemeUtils.resolveAttr(R.attr.updateIcon, getActivity()));

                        break;
                    }

                    default:
                        break;
                }

                return false;
            }
        });

        // Restores the last chosen page, or the programs list when nothing is saved.
        page = PreferencesUtils.getInstance(getActivity()).getInt("programs_state", 0);

        // initSubFragments must run before initViewPager, because the adapter reads fragment1 and
        // fragment2. initShortList and initProgramTypes each overwrite the subtitle, so
        // updateStates runs last to match the saved page.
        initSubFragments();
        configureHeader();
        changeContentlayoutParams();
        initViewPager();
        initShortList();
        initProgramTypes();

        updateStates();
    }

    public void updateStates() {
        String subtitle = "";
        // Any value other than 0 is treated as the short list.
        if (page == 0) {

            subtitle = getString(R.string.title_separator) + getString(R.string.programs_list);
            shortList.setSelected(false);
            programTypes.setSelected(true);
            
        } else {
            subtitle = getString(R.string.title_separator) + getString(R.string.short_list);
            shortList.setSelected(true);
            programTypes.setSelected(false);
        }
        
        dialogSubtitle.setText(subtitle);
    }

    private void initSubFragments() {
        fragment1 = (Class) getArguments().getSerializable("fragment1");
        fragment2 = (Class) getArguments().getSerializable("fragment2");
    }

    private void configureHeader() {
        tools.setImageResource(R.drawable.w_programs);
        dialogTitle.setText(R.string.programs);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });
    }

    /**
     * Depends on the parent view being laid out already; otherwise the size is 0. Dividing first
     * rounds down, so a width of 1280 gives 12 * 90 = 1080 rather than 1152.
     */
    private void changeContentlayoutParams() {
        View parentView = getParentFragment().getView();

        int width = (parentView.getWidth() / 100) * 90;
        int height = (parentView.getHeight() / 100) * 90;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        content.setLayoutParams(layoutParams);
    }

    ProgramsFragment programsFragment;
    ShortListFragment shortListFragment;

    private void initViewPager() {
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // The short list is refilled each time its page is selected, but only once a
                // fragment exists there and it reports loaded.
                if (position == 1) {
                    ShortListFragment listFragment = (ShortListFragment) map.get(position);
                    if (listFragment != null && listFragment.loaded) {
                        listFragment.fillList();
                    }
                }

            }
        });

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(page);
    }

    private void initShortList() {
        String subtitle = getString(R.string.title_separator) + getString(R.string.short_list);
        dialogSubtitle.setText(subtitle);
        shortList.setSelected(true);
        shortList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                updateStates();
                pager.setCurrentItem(page);
                // The adapter keeps the default getItemPosition, so the pager keeps the pages it
                // already has.
                pager.getAdapter().notifyDataSetChanged();

                // Saved so the next panel opens on this page.
                PreferencesUtils.getInstance(getActivity()).savePreferences("programs_state", 1);
            }
        });
    }

    private void initProgramTypes() {
        String subtitle = getString(R.string.title_separator) + getString(R.string.programs_list);
        dialogSubtitle.setText(subtitle);
        programTypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                updateStates();
                pager.setCurrentItem(page);

                PreferencesUtils.getInstance(getActivity()).savePreferences("programs_state", 0);
            }
        });
    }

    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so the default branch in getItem is never reached.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            // The order is swapped: page 0 comes from fragment2 and page 1 from fragment1.
            switch (position) {
                case 0:
                    f = Fragment.instantiate(getActivity(), fragment2.getName(), null);
                    // fragment2 must be a ProgramsFragment or a subclass of it, or this cast
                    // throws. The field is replaced whenever page 0 is rebuilt.
                    programsFragment = (ProgramsFragment) f;
                    break;
                case 1:
                    f = Fragment.instantiate(getActivity(), fragment1.getName(), null);
                    break;
                default:
                    f = Fragment.instantiate(getActivity(), fragment2.getName(), null);
                    break;
            }

            // When programId is 0, the pages get no arguments at all.
            if (programId != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("program_id", programId);
                f.setArguments(bundle);
            }

            // FragmentStatePagerAdapter can call getItem again for a page it destroyed, and the
            // new instance replaces the old entry.
            map.put(position, f);
            return f;
        }
    }
}
