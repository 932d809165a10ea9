/*
 * Builds a settings screen with two pages, click sounds and page-flip sounds, held in a
 * ViewFlipper and switched by two category buttons. Each page lists rows built from parallel label
 * and sound-resource arrays; each row's radio button and label play a preview, check that row,
 * update the page header and save a key derived from the label. The key is the label lowercased
 * with spaces turned into underscores, and matching saved keys against it is how the saved choice
 * maps back to a row index. onResume re-checks the row at the recorded index for each page and
 * rewrites both headers.
 */
package com.ixleza.client.fragments.settings;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixleza.client.R;
import com.ixleza.client.utils.DisplayUtils;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.views.SettingsTransparentThemeButton;
import com.ixleza.client.views.ThemeRadioButton;
import com.ixleza.client.views.ThemeTextView;

import java.util.ArrayList;
import java.util.Locale;

public class SoundFragment extends Fragment {
    
    /**
     * Parallel to clickSounds by index; each label is also the source of the preference key saved
     * for its row.
     */
    private final static String[] clickLabels = new String[] {
            "No Sound", "Default Sound", "Classic Keystroke", "Chopsticks", "Single Click",
            "Bong", "Percussive", "Poppy", "Drop", "Knife", "Knocky", "Snappy", "Switchy", "Ding" };

    /**
     * Index 1 ("Default Sound") plays the same resource as index 2 ("Classic Keystroke"), but the
     * two rows save different keys.
     */
    public final static int[] clickSounds = new int[] { R.raw.no_sound, R.raw.classic_keystroke,
            R.raw.classic_keystroke, R.raw.chopsticks, R.raw.single_click, R.raw.bong,
            R.raw.percussive, R.raw.poppy, R.raw.drop, R.raw.knife, R.raw.knocky, R.raw.snappy,
            R.raw.switchy, R.raw.ding };

    /**
     * Category values choose which preference key, sound slot and header a row updates.
     */
    private final static int CLICK_SOUND_CATEGORY = 0;
    private final static int FLIP_SOUND_CATEGORY = 1;

    /**
     * Parallel by index to flipLabels below.
     */
    public final static int[] flipSounds = new int[] { R.raw.no_sound, R.raw.thin_paper, R.raw.normal_paper,  R.raw.thick_paper };

    private final static String[] flipLabels = new String[] { "No Sound", "Thin paper",
            "Normal paper", "Thick paper" };

    /**
     * Row positions in clickRadioButtons and flipRadioButtons; both start at 0, which is the "No
     * Sound" row.
     */
    private int checkedClickSoundIndex;
    private int checkedFlipSoundIndex;

    private PreferencesUtils preferencesUtils;

    private ViewFlipper flipper;
    private ArrayList<SettingsTransparentThemeButton> soundCategoryButtons;
    private ArrayList<ThemeRadioButton> clickRadioButtons;
    private ArrayList<ThemeRadioButton> flipRadioButtons;

    private int buttonPadding;
    private int textPadding;
    private ThemeTextView tvClickSound;
    private ThemeTextView tvFlipSound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesUtils = PreferencesUtils.getInstance(getActivity());
        soundCategoryButtons = new ArrayList<SettingsTransparentThemeButton>();
        clickRadioButtons = new ArrayList<ThemeRadioButton>();
        flipRadioButtons = new ArrayList<ThemeRadioButton>();
        // Both paddings are converted from dp to pixels once and reused for every row.
        buttonPadding = DisplayUtils.convertDpToPixel(2f, getActivity());
        textPadding = DisplayUtils.convertDpToPixel(27f, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_settings_sound, container, false);
        flipper = (ViewFlipper) layout.findViewById(R.id.flipper);

        SettingsTransparentThemeButton btnSoundForClick = (SettingsTransparentThemeButton) layout
                .findViewById(R.id.btnSoundForClick);
        SettingsTransparentThemeButton btnSoundForFlip = (SettingsTransparentThemeButton) layout
                .findViewById(R.id.btnSoundForFlip);

        // The arguments are the flipper child indexes: 0 shows the click page and 1 the flip page.
        btnSoundForClick.setOnClickListener(getOnClickListener(0));
        btnSoundForFlip.setOnClickListener(getOnClickListener(1));

        tvClickSound = (ThemeTextView) layout.findViewById(R.id.tvClickSound);
        tvFlipSound = (ThemeTextView) layout.findViewById(R.id.tvFlipSound);

        // The click page starts as the highlighted category.
        btnSoundForClick.setSelected(true);

        // The lists are cleared because onCreateView can run again on the same fragment; otherwise
        // rows from the old view would stay at the front and onResume would check buttons that are
        // no longer shown.
        soundCategoryButtons.clear();
        soundCategoryButtons.add(btnSoundForClick);
        soundCategoryButtons.add(btnSoundForFlip);

        clickRadioButtons.clear();
        // The default "classic_keystroke" matches the label "Classic Keystroke", so index 2 is
        // checked when nothing has been saved.
        String savedSoundName = preferencesUtils.getString(
                "keyboard_sound", "classic_keystroke");
        LinearLayout clickSoundsContainer = (LinearLayout) layout
                .findViewById(R.id.clickSoundsContainer);
        for (int i = 0; i < clickSounds.length; i++) {

            View soundRow = inflateSoundRow(inflater, clickRadioButtons, clickLabels[i],
                    clickSounds[i], CLICK_SOUND_CATEGORY);
            clickSoundsContainer.addView(soundRow);
            // For example "Classic Keystroke" becomes "classic_keystroke"; if no label matches the
            // saved key, the index keeps its previous value (0 at first).
            String nameKey = clickLabels[i].toLowerCase(Locale.ENGLISH).replace(" ", "_");
            if (nameKey.equals(savedSoundName))
                checkedClickSoundIndex = i;
        }

        flipRadioButtons.clear();
        // The default "no_sound" matches the first flip label, index 0.
        savedSoundName = preferencesUtils.getString("flip_sounds",
                "no_sound");
        LinearLayout flipSoundsContainer = (LinearLayout) layout
                .findViewById(R.id.flipSoundsContainer);
        for (int i = 0; i < flipSounds.length; i++) {

            View soundRow = inflateSoundRow(inflater, flipRadioButtons, flipLabels[i],
                    flipSounds[i], FLIP_SOUND_CATEGORY);
            flipSoundsContainer.addView(soundRow);
            String nameKey = flipLabels[i].toLowerCase(Locale.ENGLISH).replace(" ", "_");
            if (nameKey.equals(savedSoundName))
                checkedFlipSoundIndex = i;
        }

        return layout;
    }

    /**
     * Each category button gets its own listener bound to the flipper child index it shows.
     */
    private OnClickListener getOnClickListener(final int tab) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                flipper.setDisplayedChild(tab);

                // All category buttons are cleared first so that only the clicked one ends up
                // selected.
                for (SettingsTransparentThemeButton btn : soundCategoryButtons) {
                    btn.setSelected(false);
                }

                v.setSelected(true);
            }
        };
    }

    /**
     * Builds one row, attaches the preview-and-save listener, and appends its radio button to
     * buttons, so list positions follow the order of the calls.
     */
    private View inflateSoundRow(LayoutInflater inflater,
            final ArrayList<ThemeRadioButton> buttons, final String soundName,
            final int soundResource, final int category) {

        // The same key is saved to preferences and passed to play.
        final String nameKey = soundName.toLowerCase(Locale.ENGLISH).replace(" ", "_");

        // Inflated with no parent, so layout params are set explicitly below to fill the
        // container's width.
        View rootView = inflater.inflate(R.layout.row_check_sound, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);

        final ThemeRadioButton radioButton = (ThemeRadioButton) rootView.findViewById(R.id.rbSound);
        TextView tvSoundLabel = (TextView) rootView.findViewById(R.id.tvSoundLabel);
        tvSoundLabel.setText(soundName);

        // below API 17 the row gets no right padding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rootView.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        } else {
            rootView.setPadding(buttonPadding, buttonPadding, 0, buttonPadding);
        }
        radioButton.setBackgroundColor(Color.TRANSPARENT);
        // The system click sound is disabled so that only the previewed sound plays.
        radioButton.setSoundEffectsEnabled(false);

        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateHeaders(category, soundName);

                // The rows are separate views, so single choice is enforced here by unchecking
                // every row of this category before checking this one.
                for (ThemeRadioButton btn : buttons) {
                    btn.setChecked(false);
                }
                radioButton.setChecked(true);

                // Each click asks for the shared helper and sets either the click or the flip
                // sound before playing that sound.
                final SoundPoolHelper soundPoolHelper = SoundPoolHelper.getInstance(1, getActivity());
                
                switch (category) {
                case CLICK_SOUND_CATEGORY:
                    soundPoolHelper.setSound(soundResource);
                    soundPoolHelper.play(soundPoolHelper.getSound(), nameKey);
                    // Kept for onResume, which checks this row again when the page comes back.
                    checkedClickSoundIndex = buttons.indexOf(radioButton);

                    preferencesUtils
                            .savePreferences("keyboard_sound", nameKey);
                    break;
                case FLIP_SOUND_CATEGORY:
                    soundPoolHelper.setFlipSound(soundResource);
                    soundPoolHelper.play(soundPoolHelper.getFlipSound(), nameKey);
                    checkedFlipSoundIndex = buttons.indexOf(radioButton);

                    preferencesUtils
                            .savePreferences("flip_sounds", nameKey);
                    break;
                }
            }
        };

        // Clicking the label behaves exactly like clicking the radio button.
        radioButton.setOnClickListener(clickListener);
        tvSoundLabel.setOnClickListener(clickListener);

        buttons.add(radioButton);

        return rootView;

    }

    /**
     * Writes the chosen label into the header of the given category's page; other categories are
     * ignored.
     */
    private void updateHeaders(int category, String soundName) {
        switch (category) {
        case CLICK_SOUND_CATEGORY:
            tvClickSound.setText(soundName);
            break;
        case FLIP_SOUND_CATEGORY:
            tvFlipSound.setText(soundName);
            break;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Relies on the lists filled in onCreateView, which runs before onResume; only the
        // recorded row is checked here.
        clickRadioButtons.get(checkedClickSoundIndex).setChecked(true);
        updateHeaders(CLICK_SOUND_CATEGORY, clickLabels[checkedClickSoundIndex]);
        
        flipRadioButtons.get(checkedFlipSoundIndex).setChecked(true);
        updateHeaders(FLIP_SOUND_CATEGORY, flipLabels[checkedFlipSoundIndex]);
    }
}
