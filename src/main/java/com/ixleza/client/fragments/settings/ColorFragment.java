/*
 * Shows the current theme's scheme and color names, plus a grid of themes from either the light or
 * the dark group, toggled by two buttons. showGroup is the one place that selects a button,
 * records it in activeButton and refills the grid adapter. Picking a theme either opens the
 * subscription dialog or saves the theme and recreates the activity.
 */
package com.ixleza.client.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.adapters.ThemesGridAdapter;
import com.ixleza.client.enums.Theme;
import com.ixleza.client.events.ThemeChangedEvent;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_settings_color)
public class ColorFragment extends Fragment {

    /**
     * These are local codes passed to showGroup, not view ids like activeButton.
     */
    private final int LIGHT_THEME = 0;
    private final int DARK_THEME = 1;

    @ViewById(R.id.text_scheme)
    protected  TextView schemeText;
    @ViewById(R.id.text_color)
    protected TextView colorText;
    @ViewById(R.id.dark_button)
    protected Button darkButton;
    @ViewById(R.id.light_button)
    protected Button lightButton;
    @ViewById(R.id.themes_grid)
    protected GridView themesGrid;

    @InstanceState
    protected int activeButton;//id button

    private ThemesGridAdapter themesAdapter;

    private PreferencesUtils preferencesUtils;
    private boolean mShowCommercialLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesUtils = PreferencesUtils.getInstance(getActivity());
        themesAdapter = new ThemesGridAdapter(getActivity());
        // The lock state is read once per fragment instance, so it is not checked again while the
        // screen stays open.
        mShowCommercialLock = Helpers.showCommercialLock(getActivity());

    }

    @AfterViews
    protected void initViews() {
        Theme currentTheme = ThemeUtils.getCurrentTheme(preferencesUtils);

        schemeText.setText(currentTheme.getGroup().getName());
        colorText.setText(currentTheme.getColorName());

        themesGrid.setAdapter(themesAdapter);

        if(R.id.light_button == activeButton)
            showGroup(LIGHT_THEME);
        else
            showGroup(DARK_THEME);
    }

    @ItemClick(R.id.themes_grid)
    protected void themesGridItemClick(Theme theme) {

        if (mShowCommercialLock) {
            SubscriptionDialog.showInActivity(getActivity());
        } else {
            // The theme is stored by its toString and the event is posted before the activity is
            // recreated, so its views are rebuilt after the new value is saved.
            preferencesUtils.savePreferences("theme", theme.toString());
            EventBus.getDefault().post(new ThemeChangedEvent());
            getActivity().recreate();
        }
    }

    @Click(R.id.dark_button)
    protected void darkButtonClickHandler() {
        showGroup(DARK_THEME);
    }

    @Click(R.id.light_button)
    protected void lightButtonClickHandler() {
        showGroup(LIGHT_THEME);
    }

    private void showThemes(ArrayList<Theme> themes) {
        // Clears the old items before adding the group's list, so switching groups replaces the
        // grid's items instead of appending to them.
        if (!themesAdapter.isEmpty()) {
            themesAdapter.clear();
        }

        themesAdapter.addAll(themes);
    }

    private void showGroup(int group) {
        switch (group){
            case LIGHT_THEME: {
                activeButton = R.id.light_button;
                darkButton.setSelected(false);
                lightButton.setSelected(true);
                showThemes(ThemeUtils.getThemesByGroup(Theme.Group.LIGHT));
                break;
            }
            case DARK_THEME: {
                activeButton=R.id.dark_button;
                darkButton.setSelected(true);
                lightButton.setSelected(false);
                showThemes(ThemeUtils.getThemesByGroup(Theme.Group.DARK));
                break;
            }
        }
    }
}
