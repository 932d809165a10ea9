/*
 * Header bar of a MainFragment screen, built by AndroidAnnotations from the header layout, with
 * its views injected into the annotated fields. It shows either a title with a subtitle or a tab
 * container, and both the icon and the image button open the parent's about dialog. Optional left
 * and right buttons can be shown, with horizontal swipes on the title area triggering them, and
 * hideButtons turns those swipes off again. Once the activity exists, the header layout is
 * switched for left- or right-handed use.
 */
package com.ixleza.client.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.models.OnSwipeTouchListener;
import com.ixleza.client.utils.PreferencesUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_header)
public class HeaderFragment extends Fragment {
    @ViewById(R.id.header_title)
    protected TextView mTitleView;

    @ViewById(R.id.header_button)
    protected ImageButton mImageButton;

    @ViewById(R.id.header_subtitle)
    protected TextView mSubtitleView;

    @ViewById(R.id.header_icon)
    protected ImageButton mIconView;

    @ViewById(R.id.header_tabs_container)
    protected View mTabsContainer;

    @ViewById(R.id.righBtn)
    protected ImageView rightBtn;

    @ViewById(R.id.leftBtn)
    protected ImageView leftBtn;


    @ViewById(R.id.header_title_container)
    protected LinearLayout mTitleContainer;

    public View.OnClickListener leftClickListener;
    public View.OnClickListener rightClickListener;


    /**
     * Needs a MainFragment parent, whose default alignment is the fallback when no alignment is
     * stored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(getActivity());
        MainFragment parentFragment = ((MainFragment) getParentFragment());
        // A stored alignment of ALIGN_PARENT_LEFT, under the display and the parent's tag, selects the left-handed header layout.
        boolean isLeftHanded = preferencesUtils.getHandAlignment(preferencesUtils.getString("display", "1") + "_" + getParentFragment().getTag(), parentFragment.getDefaultAlignment()) == RelativeLayout.ALIGN_PARENT_LEFT;
        MainFragment.updateHeaderParams(getView(), isLeftHanded);
    }

    /**
     * Called by AndroidAnnotations after the fields are injected, so the listeners can be
     * attached.
     */
    @AfterViews
    protected void initViews() {
        mIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment) getParentFragment()).showAboutDialog();
            }
        });

        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment) getParentFragment()).showAboutDialog();
            }
        });
    }

    /**
     * Shows both side buttons with the given listeners; a right swipe on the title clicks the left
     * button, a left swipe clicks the right one, and vertical swipes do nothing.
     */
    public void updateButtons(View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(rightClickListener);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(leftClickListener);

        mTitleContainer.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                leftBtn.callOnClick();
            }
            public void onSwipeLeft() {
                rightBtn.callOnClick();
            }
            public void onSwipeBottom() {

            }
            public void onSwipeTop() {

            }
        });
    }

    /**
     * A touch listener returning false replaces the swipe listener, so swipes no longer click the
     * buttons.
     */
    public void hideButtons() {
        rightBtn.setVisibility(View.GONE);
        leftBtn.setVisibility(View.GONE);
        mTitleContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public void showTabs() {
        mTabsContainer.setVisibility(View.VISIBLE);
        mTitleContainer.setVisibility(View.GONE);
    }

    public void showTitle() {
        mTabsContainer.setVisibility(View.GONE);
        mTitleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the subtitle.
     */
    public void setTitle(CharSequence text) {
        setTitle(text, "");
    }

    public void setTitle(CharSequence title, CharSequence subtitle) {
        // Does nothing before the views are injected; otherwise the title is shown in place of the
        // tabs.
        if (mTitleView != null) {
            showTitle();
            mTitleView.setText(title);
            mSubtitleView.setText(subtitle);
        }
    }

    public void setIcon(int resId) {
        // Ignored before injection.
        if (mIconView != null) {
            mIconView.setImageResource(resId);
        }
    }

    public void setIcon(Drawable icon) {
        if (mIconView != null) {
            mIconView.setImageDrawable(icon);
        }
    }

    public ImageButton getIconView() {
        return mIconView;
    }

    public ImageButton getImageButton() {
        return mImageButton;
    }

    public View getTabsContainer() {
        return mTabsContainer;
    }
}
