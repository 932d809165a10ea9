/*
 * Shows an on-screen keyboard whose layout comes from a database, and sends each key press and
 * release to a remote machine through RemoteControl. onCreateView reads the active language id
 * saved under the parent fragment's tag and loads that program. valdateCurrentKeyboard may swap
 * the program and picks the database to read from; updateLanguages builds the sorted language
 * list, and initKeyboard binds touch listeners to every key button. The modifier flags (shifts,
 * AltGr, caps lock) are shared by the touch handlers; shiftPressed relabels the unicode buttons
 * from them, and getData picks the text to send. EventBus events and a broadcast receiver trigger
 * reloads; both are registered in onCreateView and released in onDestroyView.
 */
package com.ixleza.client.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.IconsDAO;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.events.ChangeOSEvent;
import com.ixleza.client.events.ConnectionEstablishedEvent;
import com.ixleza.client.events.ConnectionLostEvent;
import com.ixleza.client.events.UpdateKeyboardEvent;
import com.ixleza.client.events.UpdateLanguagesEvent;
import com.ixleza.client.fragments.dialogs.LanguageDialogFragment;
import com.ixleza.client.models.Keyboard;
import com.ixleza.client.models.KeyboardItem;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.KeyboardView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyboardFragment extends CoreFragment {

    /**
     * Registered in onCreateView and unregistered in onDestroyView, which checks it for null
     * first.
     */
    EventBus bus;
    private KeyboardView keyboardView;
    /**
     * Keyboard sets of the current program. initKeyboard shows the one at the given index. The
     * list is empty when no program could be found.
     */
    private ArrayList<Keyboard> items;

    /**
     * Codes of system keys currently held down. A code is added on key down unless it is in
     * localActions, and removed on key up; removing a code that is absent does nothing.
     */
    ArrayList<String> systemActions = new ArrayList<>();

    private SoundPoolHelper mSoundPoolHelper;
    private RotateLayout parent;
    ImageButton settings;

    int width;  // container width in pixels
    int height; // container height in pixels
    /**
     * Screen number taken from the parent fragment's tag and passed with every sendActivity call.
     */
    int display;

    /**
     * Bounds of the settings button, captured on ACTION_DOWN in its parent's coordinates.
     * ACTION_MOVE uses it to tell whether the finger is still over the button.
     */
    private Rect rect;
    // Modified keys
    boolean altgrPressed = false;
    /**
     * Left and right shift are tracked apart, so releasing one while the other is held keeps shift
     * active (see isShiftPressed).
     */
    boolean lShiftPressed = false;
    boolean rShiftPressed = false;
    /**
     * Toggled on each release of key S2, not on press.
     */
    boolean capsLockPressed = false;
    RemoteControl remoteControl;

    // Keys that should be processed locally
    ArrayList<String> localActions = new ArrayList<>();

    // Language fields
    public Program currentKeyboard;
    ProgramsDAO programsDAO;
    WorkspacesDAO workspacesDAO;
    LanguageDialogFragment langDialog;
    /**
     * Sorted, duplicate-free language ids that the SYS2 button cycles through.
     */
    String[] activeLanguages;
    /**
     * Position of the active language in activeLanguages, or -1 if it is not listed.
     */
    int languageIndex;
    public String defLang;

    PreferencesUtils preferencesUtils;

    Handler handler = new Handler();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reuses the width and height stored in the fields; they are not measured again here.
        super.onConfigurationChanged(newConfig);

        setOrientationForScreenSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Posted so the size is read after the container is laid out; before layout, getWidth and
        // getHeight return 0. By the time this runs, parent has been assigned further down.
        container.post(new Runnable() {
            public void run() {
                width = container.getWidth();
                height = container.getHeight();

                setOrientationForScreenSize();
            }
        });

        remoteControl = getRemoteControl();
        preferencesUtils = getPreferences();

        mSoundPoolHelper = getSoundPool();

        // Strips "screen" from the parent tag, so a tag of "screen2" gives display 2. Any other
        // leftover text makes parseInt throw NumberFormatException.
        display = Integer.parseInt(getParentFragment().getTag().replace("screen", ""));

        // These codes are still sent to the remote, but they are not recorded in systemActions.
        localActions.add("14");
        localActions.add("A0");
        localActions.add("A1");
        localActions.add("A5");

        View layout = inflater.inflate(R.layout.fragment_keyboard, container, false);

        parent = (RotateLayout) layout.findViewById(R.id.parent);
        keyboardView = (KeyboardView) layout.findViewById(R.id.keyboard);
        ((MainFragment) getParentFragment()).getHeaderFragment().setIcon(R.drawable.w_keyboard);

        addShowAboutDialogAction();

        workspacesDAO = new WorkspacesDAO(getDB());
        programsDAO = new ProgramsDAO(getDB());

        // set default keyboard
        defLang = workspacesDAO.getDefaultKeyboardId("English_(USA)");

        // get active language
        String activeLanguage = preferencesUtils.getString(getParentFragment().getTag() + "_active_language", defLang);

        // save active language in preferences
        preferencesUtils.savePreferences(getParentFragment().getTag() + "_active_language", activeLanguage);

        // init current keyboard program in db
        currentKeyboard = programsDAO.getProgram(Integer.valueOf(activeLanguage));

        // Must run before updateLanguages: it may store a different id under the active-language
        // key, and updateLanguages reads that key to set languageIndex.
        valdateCurrentKeyboard();
        updateLanguages();

        // Needs items from valdateCurrentKeyboard and keyboardView from the inflated layout.
        initKeyboard(0);

        registerReceiver();

        bus = EventBus.getDefault();
        bus.register(this);

        return layout;
    }

    /**
     * Use for validate current keyboard.
     * If the current keyboard program isn't usable, another one from the db is set.
     */
    public void valdateCurrentKeyboard() {
        // A server program that has not been downloaded is swapped for a downloaded server
        // program, or a non-server one if there is none. A non-server program that reports
        // isDownloaded is swapped the other way round.
        if (currentKeyboard != null) {
            if (currentKeyboard.isServerDb()) {
                if (!currentKeyboard.isDownloadedDB(getActivity())) {
                    currentKeyboard = programsDAO.getServerDownloadedProgram();
                    if (currentKeyboard == null) {
                        currentKeyboard = programsDAO.getNotServerDownloadedProgram();
                    }
                }
            } else {
                if (currentKeyboard.isDownloaded()) {
                    currentKeyboard = programsDAO.getNotServerDownloadedProgram();
                    if (currentKeyboard == null) {
                        currentKeyboard = programsDAO.getServerDownloadedProgram();
                    }
                }
            }
        }

        if (currentKeyboard != null) {
            if (currentKeyboard.isServerDb()) {
                // Server programs are read from a per-user database at userId + "/system/" +
                // dbName; all others come from the main database.
                workspacesDAO = new WorkspacesDAO(DatabaseHelper.getTempInstance(getActivity(), Authorization.getInstance(getActivity().getApplicationContext()).getUserId() + "/system/" + currentKeyboard.getDbName()).openDataBase());
            } else {
                workspacesDAO = new WorkspacesDAO(getDB());
            }
            // init keyboard with current language
            items = workspacesDAO.getKeyboard(String.valueOf(currentKeyboard.getId()), false);
            // Stores the id that was finally chosen, so the preference matches the program even
            // after a swap.
            preferencesUtils.savePreferences(getParentFragment().getTag() + "_active_language", String.valueOf(currentKeyboard.getId()));
        } else {
            // With no program, workspacesDAO keeps its previous database and initKeyboard shows
            // the "No name" fallback.
            items = new ArrayList<>();
        }
    }

    /**
     * Use for update local field activeLanguages value.
     * ActiveLanguages is a sorted language array.
     */
    public void updateLanguages() {
        // get keyboard languages and sort it
        Set<String> languages = new HashSet<>();
        // A set holding only defLang is passed to getLanguagesList along with this screen's tag.
        languages.add(defLang);
        Set<String> langs = preferencesUtils.getLanguagesList(getParentFragment().getTag(), languages);
        String[] actLangs = langs.toArray(new String[langs.size()]);
        Set<String> formattedLangs = new HashSet<>();
        for (int i = 0; i < actLangs.length; i++) {
            formattedLangs.add(actLangs[i]);
        }
        // The HashSet drops duplicate ids. Sorting gives language cycling a fixed order, and
        // languageIndex points into this array, at the active language (-1 if it is not listed).
        activeLanguages = formattedLangs.toArray(new String[formattedLangs.size()]);
        Arrays.sort(activeLanguages);
        languageIndex = Arrays.asList(activeLanguages).indexOf(preferencesUtils.getString(getParentFragment().getTag() + "_active_language", defLang));
    }

    /**
     * Use for switching the keyboard to the given language
     *
     * @param language current language id
     * @return always 0
     */
    private int findLanguage(String language) {
        // Integer.valueOf throws NumberFormatException if the id is not numeric. The loaded
        // program is then validated again, which may replace it, and the first keyboard set is
        // shown.
        currentKeyboard = programsDAO.getProgram(Integer.valueOf(language));
        valdateCurrentKeyboard();
        initKeyboard(0);
        return 0;
    }

    public void updateKeyboard() {
        // get active language
        String lang = preferencesUtils.getString(getParentFragment().getTag() + "_active_language", defLang);
        // An empty stored id falls back to the first sorted language, so updateLanguages must have
        // run already.
        if (lang.equals("")) {
            lang = activeLanguages[0];
        }
        // fetch keyboard with lang = lang
        findLanguage(lang);
    }

    @Override
    public void onResume() {
        // Tells the remote side that this display now shows the keyboard; onPause switches it back
        // to the startup activity.
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_KEYBOARD, display);
        super.onResume();
    }

    @Override
    public void onPause() {
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_STARTUP, display);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These pair with the registrations done in onCreateView().
        getActivity().unregisterReceiver(receiver);
        if (bus != null) {
            bus.unregister(this);
        }
    }

    public void onEvent(ChangeOSEvent event) {
        initKeyboard(0);
    }

    public void onEvent(ConnectionLostEvent event) {
        initKeyboard(0);
    }

    /**
     * Rebuilds the keys and sends the activity again, so the remote side learns the current screen
     * once the connection is back.
     */
    public void onEvent(ConnectionEstablishedEvent event) {
        initKeyboard(0);
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_KEYBOARD, display);
    }

    private void registerReceiver() {
        // Matches broadcasts with action "delete_keyboard"; an intent must carry no category other
        // than the default one to match.
        IntentFilter filter = new IntentFilter(DeleteProgramReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        receiver = new DeleteProgramReceiver();

        getActivity().registerReceiver(receiver, filter);
    }

    public void initKeyboard(int numSet) {

        // Set data from DB to keyboard view
        Keyboard keyboard = new Keyboard();
        keyboard.setName("No name");
        if (items.size() > 0) {
            keyboard = items.get(numSet);
        }
        ArrayList<KeyboardItem> elements = keyboard.getElements();

        // Icons come from the same database as the layout, so server keyboards read icons from the
        // per-user database.
        keyboardView.setmIconsDAO(new IconsDAO(workspacesDAO.db));
        changeLanguageHeader(keyboard.getName());
        keyboardView.setItems(elements);

        for (KeyboardItem element : elements) {
            View button = keyboardView.getButtonView(element.getIndex());

            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Masking drops the pointer-index bits, so multi-touch variants compare equal
                    // to the base actions.
                    int action = event.getAction();

                    KeyboardItem keyboardItem = (KeyboardItem) v.getTag();
                    // 1 - key code, 0 - unicode
                    int keyType = RemoteControl.KE_SYSTEM;
                    String data = null;
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mSoundPoolHelper.play(getSoundPool().getSound(), preferencesUtils.getString("keyboard_sound", "classic_keystroke"));
                            // Modified keys
                            // Handling Alt Gr
                            if (keyboardItem.getIndex().equals("S13") && keyboardItem.getIcon().equals("altgr.png")) {
                                altgrPressed = true;
                                shiftPressed();
                            }
                            // Handling right shift
                            if (keyboardItem.getIndex().equals("S10")) {
                                // Relabels only when this is the first shift held. If the other
                                // shift is already down, the labels are already shifted.
                                if (!isShiftPressed()) {
                                    rShiftPressed = true;
                                    shiftPressed();
                                }
                                rShiftPressed = true;
                            }
                            // Handling left shift
                            if (keyboardItem.getIndex().equals("S3")) {
                                if (!isShiftPressed()) {
                                    lShiftPressed = true;
                                    shiftPressed();
                                }
                                lShiftPressed = true;
                            }
                            // System keys
                            if (keyboardItem.getAction().equals("system")) {
                                if (localActions.indexOf(keyboardItem.getSystemData()) == -1) {
                                    systemActions.add(keyboardItem.getSystemData());
                                }
                                keyType = RemoteControl.KE_SYSTEM;
                                data = keyboardItem.getSystemData();
                                // Caps Lock is already on: key down is not sent again
                                if (keyboardItem.getIndex().equals("S2") && capsLockPressed) {
                                    break;
                                }
                            }
                            // Unicode
                            if (keyboardItem.getAction().equals("string")) {
                                keyType = RemoteControl.KE_UNICODE;
                                // Picks the variant for the current modifiers, the same one the
                                // label shows.
                                data = getData(keyboardItem);
                            }
                            remoteControl.sendKeyDown(keyType, data);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Reset modifier keys
                            // Alt Gr
                            if (keyboardItem.getIndex().equals("S13") && keyboardItem.getIcon().equals("altgr.png")) {
                                altgrPressed = false;
                                shiftPressed();
                            }
                            // Right Shift
                            if (keyboardItem.getIndex().equals("S10")) {
                                // The flag is cleared first, so isShiftPressed reflects only the
                                // other shift key. Labels revert only when neither shift is held.
                                rShiftPressed = false;
                                if (!isShiftPressed()) {
                                    shiftPressed();
                                }
                            }
                            // Left Shift
                            if (keyboardItem.getIndex().equals("S3")) {
                                lShiftPressed = false;
                                if (!isShiftPressed()) {
                                    shiftPressed();
                                }
                            }

                            if (keyboardItem.getIndex().equals("S2")) {
                                if (capsLockPressed) {
                                    data = keyboardItem.getSystemData();
                                    keyType = RemoteControl.KE_SYSTEM;
                                    remoteControl.sendKeyUp(keyType, data);
                                }
                                // Toggles after any key up is sent. Activated state lets the
                                // button's drawable show that caps lock is on.
                                capsLockPressed = !capsLockPressed;
                                shiftPressed();
                                v.setActivated(capsLockPressed);
                            } else {
                                // System keys
                                if (keyboardItem.getAction().equals("system")) {
                                    // Clears the code added on key down; a code that is absent,
                                    // such as a local one, is simply not found.
                                    systemActions.remove(keyboardItem.getSystemData());
                                    keyType = RemoteControl.KE_SYSTEM;
                                    data = keyboardItem.getSystemData();
                                }
                                // Unicode
                                if (keyboardItem.getAction().equals("string")) {
                                    keyType = RemoteControl.KE_UNICODE;
                                    data = getData(keyboardItem);
                                }
                                remoteControl.sendKeyUp(keyType, data);
                            }
                            break;
                        default:
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the button still gets its
                    // pressed state and click handling.
                    return false;
                }
            });

            // SYS2 shows the keyboard set's index as its label. A click moves to the next
            // language, then relabels the keys for the current modifiers.
            Button languageChange = (Button) keyboardView.getButtonView("SYS2");
            languageChange.setText(keyboard.getIndex());

            languageChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // activeLanguages stays null until updateLanguages has run.
                    if (activeLanguages != null) {
                        changeLanguage();
                        shiftPressed();
                    }
                }
            });
        }

        settings = (ImageButton) keyboardView.getButtonView("SYS1");
        settings.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        // Posted so the button's size is known. The icon is scaled to half its smaller side: a
        // 120x80 button gives a 40x40 icon.
        settings.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int iconHeight = Math.min(settings.getHeight(), settings.getWidth()) / 2;

                    final int[] statePressed = {android.R.attr.state_pressed};
                    final int[] stateActivated = {android.R.attr.state_activated};
                    final int[] stateDefault = {};

                    StateListDrawable iconSelector = new StateListDrawable();
                    Drawable settingsIcon = getResources().getDrawable(ThemeUtils.resolveAttr(R.attr.settingsKeyboardIcon, getActivity()));
                    Bitmap bitmap = ((BitmapDrawable) settingsIcon).getBitmap();
                    Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, iconHeight, iconHeight, true));
                    iconSelector.addState(statePressed, d);
                    iconSelector.addState(stateDefault, d);

                    settings.setImageDrawable(d);
                } catch (Exception e) {
                }
            }
        });

        // Shows the pressed icon while the finger stays inside the bounds captured on ACTION_DOWN,
        // and the theme icon otherwise. Returning false lets the click listener still fire.
        settings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                Drawable iconD;
                int iconId;

                int iconHeight = Math.min(settings.getHeight(), settings.getWidth()) / 2;

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        iconId = R.drawable.w_settings_keyboard;
                        break;
                    case MotionEvent.ACTION_UP:
                        iconId = ThemeUtils.resolveAttr(R.attr.settingsKeyboardIcon, getActivity());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getX and getY are relative to the button, so adding its left and top
                        // converts the touch point to the parent coordinates used by rect.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            iconId = ThemeUtils.resolveAttr(R.attr.settingsKeyboardIcon, getActivity());
                        } else {
                            iconId = R.drawable.w_settings_keyboard;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iconId = ThemeUtils.resolveAttr(R.attr.settingsKeyboardIcon, getActivity());
                        break;
                    default:
                        iconId = ThemeUtils.resolveAttr(R.attr.settingsKeyboardIcon, getActivity());
                        break;
                }
                iconD = getResources().getDrawable(iconId);
                Bitmap bitmap = ((BitmapDrawable) iconD).getBitmap();
                // The bitmap is rescaled on every touch event to half the button's smaller side.
                Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, iconHeight, iconHeight, true));
                settings.setImageDrawable(d);

                return false;
            }
        });

    }

    // Processing of keyboard language change
    private void changeLanguage() {
        // This wraps around; with 3 languages, index 2 goes to 0. The > test also resets an index
        // left too large after the list shrank. languageIndex points at the language shown (set in
        // updateLanguages()), so a press selects the next one.
        languageIndex++;
        if (languageIndex > activeLanguages.length - 1) {
            languageIndex = 0;
        }
        String language = activeLanguages[languageIndex];
        findLanguage(language);
    }

    public void showLanguageDialog() {
        // The dialog is keyed by the parent fragment's tag, so each screen keeps its own language
        // list.
        LanguageDialogFragment.showInActivity(getActivity(), getParentFragment().getTag());
    }

    // Select data in view property to show depending on modified keys
    public void shiftPressed() {
        // Priority: AltGr uses data5; otherwise no modifier uses data, shift with caps uses data4,
        // caps alone uses data3, and shift alone uses data2. Each variant has its own hidden flag,
        // which makes the button invisible while keeping its space.
        List<Button> unicodeButtons = keyboardView.getUnicodeButtons();

        for (Button button : unicodeButtons) {
            KeyboardItem item = (KeyboardItem) button.getTag();
            if (altgrPressed) {
                button.setText(item.getData5());
                if (item.isHidden5()) {
                    button.setVisibility(View.INVISIBLE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            } else {
                if (!isShiftPressed() && !capsLockPressed) {
                    button.setText(item.getData());
                    if (item.isHidden()) {
                        button.setVisibility(View.INVISIBLE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                } else if (isShiftPressed() && capsLockPressed) {
                    button.setText(item.getData4());
                    if (item.isHidden4())
                        button.setVisibility(View.INVISIBLE);
                    else
                        button.setVisibility(View.VISIBLE);
                } else if (capsLockPressed) {
                    button.setText(item.getData3());
                    if (item.isHidden3())
                        button.setVisibility(View.INVISIBLE);
                    else
                        button.setVisibility(View.VISIBLE);
                } else if (isShiftPressed() || capsLockPressed) {
                    button.setText(item.getData2());
                    if (item.isHidden2())
                        button.setVisibility(View.INVISIBLE);
                    else
                        button.setVisibility(View.VISIBLE);
                }
            }
        }

        // Called after the labels change so the text size fits the new labels.
        keyboardView.updateTextSize();
    }

    public String getData(KeyboardItem keyboardItem) {
        // Later checks override earlier ones. With shift and caps lock held, data becomes data2,
        // then data3, then data4. AltGr overrides all, which matches the order shiftPressed uses.
        String data = keyboardItem.getData();
        if (isShiftPressed())
            data = keyboardItem.getData2();
        if (capsLockPressed)
            data = keyboardItem.getData3();
        if (isShiftPressed() && capsLockPressed)
            data = keyboardItem.getData4();
        if (altgrPressed)
            data = keyboardItem.getData5();

        return data;
    }

    public void changeLanguageHeader(String language) {
        ((MainFragment) getParentFragment()).getHeaderFragment().setTitle("Keyboard",
                " - " + language.replace("_", " "));
    }

    public int getScreenOrientation() {
        int orientation;

        // Equal sizes count as landscape, including 0 by 0 before the posted measurement runs.
        if (width < height)
            orientation = Configuration.ORIENTATION_PORTRAIT;
        else
            orientation = Configuration.ORIENTATION_LANDSCAPE;

        return orientation;
    }

    public void setOrientationForScreenSize() {
        switch (getScreenOrientation()) {
            case Configuration.ORIENTATION_PORTRAIT:
                // In portrait the layout is rotated by 90 degrees; any other orientation value
                // leaves the angle unchanged.
                parent.setAngle(90);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                parent.setAngle(0);
                break;
        }
    }

    /**
     * Assigned in registerReceiver and unregistered in onDestroyView.
     */
    private DeleteProgramReceiver receiver;

    /**
     * Inner class, so it can read currentKeyboard and reach the parent fragment.
     */
    public class DeleteProgramReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "delete_keyboard";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Integer.valueOf throws if the "server_id" extra is missing or not a number.
            Integer server_id = Integer.valueOf(intent.getStringExtra("server_id"));

            // Only deleting the program currently shown closes the dialog and replaces this screen
            // with WelcomeFragment.
            if (currentKeyboard != null && currentKeyboard.getId() == server_id) {
                if (langDialog != null) {
                    langDialog.dismiss();
                }

                ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());
            }
        }
    }

    public void onEvent(UpdateKeyboardEvent event) {
        // Reloads the keyboard from the language id stored in preferences.
        updateKeyboard();
    }

    public void onEvent(UpdateLanguagesEvent event) {
        updateLanguages();
    }

    public boolean isShiftPressed() {
        // True while either shift key is held; caps lock is not counted here.
        return rShiftPressed || lShiftPressed;
    }

}
