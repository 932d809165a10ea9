/*
 * Shows the welcome screen inside a parent MainFragment. It inflates the layout, sets the shared
 * header's icon and title, and shows a themed image facing left or right. The image is sized once,
 * after the first layout pass, because the container's size is only known then. The side field
 * picks the image at creation, and updateImageForSide can switch it later, but only after
 * onCreateView has set wecomeImage.
 */
package com.ixleza.client.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixleza.client.R;
import com.ixleza.client.utils.ThemeUtils;

/**
 * Welcome screen fragment
 */
public class WelcomeFragment extends Fragment {

    /**
     * Assigned in onCreateView and null before it, so updateImageForSide must not run earlier.
     */
    public ImageView wecomeImage;
    public View layout;
    public Integer side = RelativeLayout.ALIGN_PARENT_LEFT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_welcome, container, false);
        wecomeImage = (ImageView) layout.findViewById(R.id.welcome_image);

        // The parent fragment must be a MainFragment, otherwise this cast throws
        // ClassCastException.
        HeaderFragment headerFragment = ((MainFragment) getParentFragment()).getHeaderFragment();
        headerFragment.setIcon(R.drawable.w_keyboardextender);
        headerFragment.setTitle("Workplace Remote");

        // getWidth and getHeight return 0 until the layout has been measured, so sizing waits for
        // the first global layout callback.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenLayout = getResources().getConfiguration().screenLayout;
                // The mask keeps only the size class bits of screenLayout, so the switch sees
                // SMALL, NORMAL, LARGE or XLARGE.
                screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
                RelativeLayout.LayoutParams imParams = (RelativeLayout.LayoutParams) wecomeImage.getLayoutParams();
                switch (screenLayout) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        // For a 1000x800 layout, a large screen gets a 500x400 image, while a
                        // normal screen (the default branch) gets 700x560. The int cast truncates
                        // any fraction.
                        imParams.height = (int) (layout.getHeight() * 0.5);
                        imParams.width = (int) (layout.getWidth() * 0.5);
                        break;
                    default:
                        imParams.height = (int) (layout.getHeight() * 0.7);
                        imParams.width = (int) (layout.getWidth() * 0.7);
                        break;
                }
                wecomeImage.setLayoutParams(imParams);
                // The listener removes itself after one run so later layout passes do not resize
                // the image again. Before Jelly Bean only the older method name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        updateImageForSide(side);

        return layout;
    }

    public void updateImageForSide(Integer curSide) {
        int drawableResId;

        // Only ALIGN_PARENT_LEFT selects the left image, and every other value selects the right one.
        // A null curSide throws NullPointerException when unboxed.
        if (curSide == RelativeLayout.ALIGN_PARENT_LEFT) {
            // resolveAttr turns the theme attribute into a drawable resource id, so each theme can
            // supply its own pair of images.
            drawableResId = ThemeUtils.resolveAttr(R.attr.welcomeLeftImage, getActivity());
        } else {
            drawableResId = ThemeUtils.resolveAttr(R.attr.welcomeRightImage, getActivity());
        }

        wecomeImage.setImageResource(drawableResId);
    }
}
