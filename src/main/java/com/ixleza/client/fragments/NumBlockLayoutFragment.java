/*
 * Renders one numeric keypad page and turns touches on its buttons into key events for the remote
 * connection. initNumBlock takes the Numblock that numset selects from the parent
 * NumBlockFragment, finds each element's button by its index string, and attaches the element as
 * the button tag together with a touch listener. updateButton sets a button's visibility and its
 * state icons. updateAllButtons reapplies it when EventBus reports an OS change or a lost or
 * restored connection. The fragment registers for those events in onCreateView and unregisters in
 * onDestroy.
 */
package com.ixleza.client.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.database.dao.IconsDAO;
import com.ixleza.client.events.ChangeOSEvent;
import com.ixleza.client.events.ConnectionEstablishedEvent;
import com.ixleza.client.events.ConnectionLostEvent;
import com.ixleza.client.models.Numblock;
import com.ixleza.client.models.NumblockItem;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.NumBlockView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NumBlockLayoutFragment extends CoreFragment {

    // UI
    View layout;

    NumBlockView numBlock;
    RemoteControl remoteControl;
    EventBus bus;
    IconsDAO iconsDAO;
    /**
     * Index into the parent's Numblock list; init sets it from the numset argument and
     * updateAllButtons reuses it.
     */
    int numset = 0;
    RelativeLayout parent;

    PreferencesUtils preferencesUtils;
    SoundPoolHelper mSoundPoolHelper;

    /**
     * Does nothing while detached from an activity. It needs onCreateView to have set numBlock and
     * the parent's list to be loaded; a missing numset argument falls back to set 0.
     */
    public void init() {
        if (getActivity() != null) {
            numset = getArguments().getInt("numset", 0);
            initNumBlock(numset);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferencesUtils = getPreferences();
        mSoundPoolHelper = getSoundPool();

        layout = inflater.inflate(R.layout.fragment_numblock_layout, container, false);

        numBlock = (NumBlockView) layout.findViewById(R.id.numblock);
        // Lets the keypad view reach back to this fragment.
        numBlock.setParentFragment(this);

        parent = (RelativeLayout) layout.findViewById(R.id.parent);

        // The activity must be a MainActivity; its RemoteControl carries the key events sent
        // below.
        remoteControl = ((MainActivity) getActivity()).remoteControl;

        SQLiteDatabase db = getDB();
        iconsDAO = new IconsDAO(db);

        bus = EventBus.getDefault();
        // Undone in onDestroy; the three onEvent handlers below receive events only while
        // registered.
        bus.register(this);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (bus != null) {
            bus.unregister(this);
        }
        super.onDestroy();
    }

    public void onEvent(ChangeOSEvent event) {
        updateAllButtons();
    }

    public void onEvent(ConnectionLostEvent event) {
        updateAllButtons();
    }

    public void onEvent(ConnectionEstablishedEvent event) {
        updateAllButtons();
    }

    /**
     * 
     * This is called at first in this fragment It is used to initialize the numpad
     */
    public void initNumBlock(int numSet) {
        // Getting the elements of the numpad
        ArrayList<Numblock> array = ((NumBlockFragment) getParentFragment()).getItems();
        // get throws IndexOutOfBoundsException when numSet is past the end of the loaded list.
        Numblock num = array.get(numSet);
        ArrayList<NumblockItem> elements = num.getElements();
        for (NumblockItem element : elements) {
            String loc = element.getIndex();
            // layoutResource turns the element's index string into a view id. An unknown name
            // gives id 0, findViewById then returns null, and the element is skipped.
            final ImageButton button = (ImageButton) numBlock.findViewById(layoutResource(loc));
            if (button != null) {
                updateButton(button, element);
                // The tag carries the element so the listener reads it from the touched view.
                button.setTag(element);
                button.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int event_type = event.getAction();
                        NumblockItem item = (NumblockItem) v.getTag();
                        // Key type: 0 = string, 1 = system, 2 = numpad
                        int type = RemoteControl.KE_SYSTEM;
                        if (item.getAction().equals("string"))
                            type = RemoteControl.KE_UNICODE;
                        else if (item.getAction().equals("system"))
                            type = RemoteControl.KE_SYSTEM;
                        else if (item.getAction().equals("numpad"))
                            type = RemoteControl.KE_NUMPAD;
                        // ACTION_MASK strips the pointer index bits so that multi-touch actions
                        // compare equal to the plain constants.
                        switch (event_type & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:

                                mSoundPoolHelper.play(mSoundPoolHelper.getSound(), preferencesUtils.getString("keyboard_sound",
                                        "classic_keystroke"));

                                // System keys send their OS-specific system data and others send
                                // their plain data; the release below follows the same rule, so
                                // each press is paired with a matching release.
                                if (item.getAction().equals("system"))
                                    remoteControl.sendKeyDown(type, item.getSystemData());
                                else
                                    remoteControl.sendKeyDown(type, item.getData());

                                break;

                            // A cancel (the pager taking over a swipe) lifts the key as UP does.
                            // Ends without a break and continues into default, which only breaks.
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:

                                if (item.getAction().equals("system"))
                                    remoteControl.sendKeyUp(type, item.getSystemData());
                                else
                                    remoteControl.sendKeyUp(type, item.getData());

                            default:

                                break;
                        }
                        // Returning false leaves the touch unconsumed, so the button's own
                        // handling still runs and its pressed-state icon shows.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Drives both visibility and icon from the element; system keys use their system hidden flag
     * and system icon, other keys use the plain ones.
     */
    public void updateButton(ImageButton button, NumblockItem element) {
        Drawable pressed = null;
        Drawable notPressed = null;

        // Set selected view when button is pressed
        int[] stateSet = {
                android.R.attr.state_pressed
        };
        int[] default_state = new int[] {};
        int[] ACTIVATED = {
                android.R.attr.state_activated
        };

        String theme = ThemeUtils.getIconPrefix(preferencesUtils);

        View parent = (View) button.getParent();

        if (element.getAction().equals("system")) {
            if (element.getSystemHidden()) {
                // INVISIBLE on the button's parent keeps its space, so the other keys keep their
                // positions.
                parent.setVisibility(View.INVISIBLE);
            } else {
                parent.setVisibility(View.VISIBLE);
            }
        } else {
            if (element.isHidden()) {
                parent.setVisibility(View.INVISIBLE);
            } else {
                parent.setVisibility(View.VISIBLE);
            }
        }

        if (element.getIcon() != null) {
            // Only system keys pick their icon by OS, as they do their data and hidden flag.
            String icon = element.getAction().equals("system") ? element.getSystemIcon() : element.getIcon();
            pressed = iconsDAO.getIcon("2_" + icon, element.getRelationId());
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first matching state, so pressed and activated are added
            // before the empty default set, which matches everything. For icon "k", the pressed
            // image is "2_k" and the normal one is the theme prefix plus "k".
            drawable.addState(stateSet, pressed);
            drawable.addState(ACTIVATED, pressed);
            notPressed = iconsDAO.getIcon(theme + icon, element.getRelationId());
            drawable.addState(default_state, notPressed);
            button.setImageDrawable(drawable);
        }
    }

    /**
     * Reapplies updateButton using the numset stored by init; the touch listeners and tags set by
     * initNumBlock stay unchanged.
     */
    public void updateAllButtons() {
        ArrayList<Numblock> array = ((NumBlockFragment) getParentFragment()).getItems();
        Numblock num = array.get(numset);
        ArrayList<NumblockItem> elements = num.getElements();
        for (NumblockItem element : elements) {
            String loc = element.getIndex();
            final ImageButton button = (ImageButton) numBlock.findViewById(layoutResource(loc));
            if (button != null) {
                updateButton(button, element);
            }
        }
    }

    private int layoutResource(String uniqueName) {
        // Looks up an id resource by name in the app's package; returns 0 when no id matches.
        return getResources().getIdentifier(uniqueName, "id", getActivity().getPackageName());
    }

}
