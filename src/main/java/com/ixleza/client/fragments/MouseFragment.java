/*
 * Turns touches on a pad view into remote mouse moves, scrolls and clicks sent through a
 * RemoteControl, with toggle buttons whose held mouse buttons and modifier keys are ORed as a bit
 * mask into every event. Three modes are cycled from the header arrows. The mode index, per-screen
 * button states and sensitivity are saved in preferences, most of them keyed by the parent
 * fragment's tag. onCreateView must run first: it registers with the EventBus, reads preferences,
 * rebuilds the mask and fills the lock list that the touch listener, updateContentView and the
 * event handlers use. onResume and onPause tell the host which activity this display shows.
 */
package com.ixleza.client.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.events.ChangeOSEvent;
import com.ixleza.client.events.ConnectionEstablishedEvent;
import com.ixleza.client.events.ConnectionLostEvent;
import com.ixleza.client.models.Host;
import com.ixleza.client.utils.Dimens;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.ThemeButton;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Gesture state lives in fields across touch events: buttonMask, callUp and callTwoUp decide
 * whether a lift becomes a click, and startX/startY anchor the next movement delta.
 */
public class MouseFragment extends CoreFragment {

    private ImageView mouseB;
    private RelativeLayout net;
    private LinearLayout zeroView;
    private LinearLayout firstView;
    private LinearLayout secondView;
    private LinearLayout sliderView;
    private SeekBar seekBar;
    private ThemeButton middleButton;
    ThemeButton ctrl;
    ThemeButton alt;
    // bit mask of the held mouse buttons and modifier keys
    private int buttonMask = 0;
    /**
     * The six toggle buttons whose tags are mask bits, filled once in onCreateView and used only
     * to rebuild the mask from their restored selection.
     */
    private ArrayList<ThemeButton> stateButtons;
    private PreferencesUtils preferencesUtils;
    private HeaderFragment headerFragment;

    /**
     * Positions in dp. start is the reference point and is moved to last after each accepted move,
     * so every delta is measured from the previous sent step, not from touch down.
     */
    private float lastX, lastY;
    private float startX, startY;

    /**
     * Both use a 0..20 scale around 10 that the touch listener turns into a multiplier; they are
     * read here and again in onResume.
     */
    private int sensitivity;
    private int acceleration;

    /**
     * callUp stays true until a one-finger move or a second finger lifts, and marks a lift of the
     * last finger as a tap; callTwoUp does the same for a two-finger tap.
     */
    private boolean callUp = true;
    private boolean callTwoUp = true;
    private RemoteControl remoteControl;

    private ArrayList<ImageView> lockButtons;

    /**
     * Indexed by currentIndex; its length sets where nextMode and prevMode wrap.
     */
    private String[] titlesArray = new String[]{"Mouse", "Advanced Mouse", "Professional Mouse"};

    boolean osMac = true;
    boolean osLinux = true;
    boolean osWindows = true;

    EventBus bus;
    int display;

    private Integer currentIndex;

    Runnable mouseDownRunnable = null;
    Runnable mouseUpRunnable = null;
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        bus = EventBus.getDefault();
        // Paired with unregister in onDestroyView; EventBus delivers to the onEvent methods below
        // by event type.
        bus.register(this);

        remoteControl = getRemoteControl();
        preferencesUtils = getPreferences();

        remoteControl.setBufferSize(16);
        // Keyed by the parent tag so each screen keeps its own mode; defaults to the first mode.
        currentIndex = preferencesUtils.getInt(getParentFragment().getTag() + "mouse_index_key", 0);
        // Default 11 gives a multiplier of 11 - 10 = 1. The seek bar below falls back to 10, which
        // also gives 1, since 10 takes neither branch of the scale formula.
        sensitivity = preferencesUtils.getInt("sensitivity", 11);
        acceleration = preferencesUtils.getInt("acceleration", 11);
        // The screen number comes from the parent tag with "screen" removed, e.g. "screen2" gives
        // 2; parseInt throws NumberFormatException if anything else remains.
        display = Integer.parseInt(getParentFragment().getTag().replace("screen", ""));

        stateButtons = new ArrayList<>();
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_mouse, container, false);

        headerFragment = ((MainFragment) getParentFragment()).getHeaderFragment();
        headerFragment.setIcon(R.drawable.w_mouse);

        addShowAboutDialogAction();
        OnClickListener leftListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                prevMode();
            }
        };

        OnClickListener rightListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                nextMode();
            }
        };

        headerFragment.updateButtons(leftListener, rightListener);
        // currentIndex must be 0..2 here; the saved value is only written by nextMode and
        // prevMode, which keep it in range.
        headerFragment.setTitle(titlesArray[currentIndex]);


        mouseB = (ImageView) layout.findViewById(R.id.mouse_b);

        zeroView = (LinearLayout) layout.findViewById(R.id.zeroView);
        firstView = (LinearLayout) layout.findViewById(R.id.firstView);
        secondView = (LinearLayout) layout.findViewById(R.id.secondView);
        sliderView = (LinearLayout) layout.findViewById(R.id.sliderView);

        seekBar = (SeekBar) layout.findViewById(R.id.sensitivity);
        seekBar.setMax(20);
        seekBar.setProgress(preferencesUtils.getInt("sensitivity", 10));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, not on every step. Progress 0 is stored as 1,
                // giving a scale of 1 / (11 - 1) = 0.1.
                sensitivity = seekBar.getProgress() == 0 ? 1 : seekBar.getProgress();
                preferencesUtils.savePreferences("sensitivity", sensitivity);
            }
        });

        middleButton = (ThemeButton) layout.findViewById(R.id.click);
        // The selected state is saved under its own key. This button is not in stateButtons and
        // its listener never touches buttonMask, so it adds no bit to sent events.
        middleButton.setSelected(preferencesUtils.getBoolean(getParentFragment().getTag() + "_active_button2", false));
        middleButton.setTag(4);
        middleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state = !middleButton.isSelected();
                middleButton.setSelected(state);
                preferencesUtils.savePreferences(getParentFragment().getTag() + "_active_button2", state);
            }
        });

        final ThemeButton left = (ThemeButton) layout.findViewById(R.id.left_click);
        final ThemeButton middle = (ThemeButton) layout.findViewById(R.id.middle_click);
        final ThemeButton right = (ThemeButton) layout.findViewById(R.id.right_click);
        final ThemeButton shift = (ThemeButton) layout.findViewById(R.id.shift);
        ctrl = (ThemeButton) layout.findViewById(R.id.ctrl);
        alt = (ThemeButton) layout.findViewById(R.id.alt);

        // each tag is the bit this button sets in the mask
        left.setTag(RemoteControl.KE_MOUSE_LEFT);
        middle.setTag(RemoteControl.KE_MOUSE_MIDDLE);
        right.setTag(RemoteControl.KE_MOUSE_RIGHT);
        shift.setTag(RemoteControl.KE_SHIFT_MOUSE);
        ctrl.setTag(RemoteControl.KE_CTRL_MOUSE);
        alt.setTag(RemoteControl.KE_ALT_MOUSE);

        // Each button gets its own listener instance, and all behave the same, driven by the
        // button's tag.
        left.setOnClickListener(getOnClickListener());
        middle.setOnClickListener(getOnClickListener());
        right.setOnClickListener(getOnClickListener());
        shift.setOnClickListener(getOnClickListener());
        ctrl.setOnClickListener(getOnClickListener());
        alt.setOnClickListener(getOnClickListener());

        // The key is the parent tag followed by the tag value as text, so each screen keeps its
        // own held buttons.
        left.setSelected(preferencesUtils.getBoolean(getParentFragment().getTag() + left.getTag(), false));
        middle.setSelected(preferencesUtils.getBoolean(getParentFragment().getTag() + middle.getTag(), false));
        right.setSelected(preferencesUtils.getBoolean(getParentFragment().getTag() + right.getTag(), false));
        shift.setSelected(preferencesUtils.getBoolean(getParentFragment().getTag() + shift.getTag(), false));
        ctrl.setSelected(preferencesUtils.getBoolean(getParentFragment().getTag() + ctrl.getTag(), false));
        alt.setSelected(preferencesUtils.getBoolean(getParentFragment().getTag() + alt.getTag(), false));

        stateButtons.add(left);
        stateButtons.add(middle);
        stateButtons.add(right);
        stateButtons.add(shift);
        stateButtons.add(ctrl);
        stateButtons.add(alt);

        // Rebuilds the mask from the restored selection so saved holds apply from the first touch.
        for (int i = 0; i < stateButtons.size(); i++) {
            ThemeButton button = stateButtons.get(i);
            if (button.isSelected()) {
                buttonMask |= ((Integer) button.getTag());
            }
        }

        net = (RelativeLayout) layout.findViewById(R.id.net);
        net.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                int button = 0;

                // Equivalent to button = buttonMask; a zero mask leaves button at 0.
                if (buttonMask != 0) {
                    button |= buttonMask;
                }

                // Coordinates go through Dimens.pxToDp after truncation to whole pixels, so the
                // tolerance and deltas are in dp rather than raw pixels.
                float currentX = Dimens.pxToDp((int) event.getX());
                float currentY = Dimens.pxToDp((int) event.getY());

                float width = Dimens.pxToDp(net.getMeasuredWidth());
                float height = Dimens.pxToDp(net.getMeasuredHeight());

                // ACTION_MASK strips the pointer index so POINTER_DOWN and POINTER_UP match for
                // any finger.
                switch (action & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        // 0x40 marks a finger resting on the pad
                        buttonMask |= 0x40;

                        // Both points reset so the first MOVE measures from where the finger
                        // landed.
                        startX = currentX;
                        startY = currentY;
                        lastX = startX;
                        lastY = startY;

                        break;
                    case MotionEvent.ACTION_UP:

                        // The finger bit is cleared before the mask is copied, so lift events
                        // carry only held buttons and modifiers.
                        buttonMask &= ~0x40;
                        button = buttonMask;

                        // No one-finger move and no second-finger lift since touch down, so this
                        // is a tap: a down and up pair with the left bit plus held bits, unless
                        // the "one_finger" preference (default true) is off.
                        if (callUp) {
                            button = button | RemoteControl.KE_MOUSE_LEFT;

                            boolean useMouseLeft = PreferencesUtils.getInstance(null).getBoolean("one_finger", true);

                            if (useMouseLeft) {

                                Log.d("KE_MOUSE", "sendMouseDown Left  int = " + Integer.toBinaryString(button));
                                remoteControl.sendMouseDown(button);
                                Log.d("KE_MOUSE", "sendMouseUP   Left  int = " + Integer.toBinaryString(button));
                                remoteControl.sendMouseUP(button);
                            }
                        } else {
                            // Not a tap: an up with no bits set is sent instead.
                            button = 0;
                            remoteControl.sendMouseUP(button);
                            Log.d("KE_MOUSE", "reset               int = " + Integer.toBinaryString(button));
                        }
                        // Re-armed for the next touch.
                        callUp = true;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:

                        // A second finger arms the two-finger tap until the fingers move together.
                        callTwoUp = true;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:

                        // Still armed means no multi-finger move passed the tolerance, so a right
                        // click with held bits is sent, gated by the "two_finger" preference.
                        if (callTwoUp) {
                            buttonMask &= ~0x40;

                            button = buttonMask | RemoteControl.KE_MOUSE_RIGHT;

                            boolean useMouseRight = PreferencesUtils.getInstance(null).getBoolean("two_finger", true);

                            if (useMouseRight) {
                                remoteControl.sendMouseDown(button);
                                Log.d("KE_MOUSE", "sendMouseDown Right int = " + Integer.toBinaryString(button));
                                remoteControl.sendMouseUP(button);
                                Log.d("KE_MOUSE", "sendMouseUP Right   int = " + Integer.toBinaryString(button));
                            }
                        }
                        // Stops the remaining finger's later lift from also sending a left click.
                        callUp = false;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        lastX = currentX;
                        lastY = currentY;

                        // Delta from the last sent point, not from where the touch started.
                        float dX = lastX - startX;
                        float dY = lastY - startY;

                        // ignore movements smaller than 0.5% of the pad size
                        double tolerance = 0.005;
                        // E.g. a 300 dp wide pad gives a 1.5 dp threshold. Smaller moves are
                        // skipped without moving start, so small steps add up until they pass it.
                        if ((Math.abs(dX) > width * tolerance) || (Math.abs(dY) > height * tolerance)) {

                            // Two or more fingers scroll using dY only; this also cancels the
                            // pending two-finger tap.
                            if (event.getPointerCount() > 1) {
                                callTwoUp = false;

                                // dY is clamped to ±127 before scaling, so the scaled scroll value
                                // can still exceed 127.
                                if (dY > 127.0F) {
                                    dY = 127.0F;
                                } else if (dY < -127.0F) {
                                    dY = -127.0F;
                                }

                                boolean useMouseScroll = PreferencesUtils.getInstance(null).getBoolean("finger_scroll", true);
                                if (useMouseScroll) {
                                    // Acceleration 15 gives 5, 10 or 11 gives 1, and 5 gives 1 /
                                    // 6. E.g. dY 20 at acceleration 13 scrolls 60.
                                    double scale = 1;
                                    if (acceleration > 10) {
                                        scale = acceleration - 10.0;
                                    } else if (acceleration < 10) {
                                        scale = 1 / (11.0 - acceleration);
                                    }

                                    remoteControl.sendMouseScroll((float) (dY * scale), button);
                                    Log.d("KE_MOUSE", "sendMouseScroll     int = " + Integer.toBinaryString(button));
                                }
                            } else {

                                // Any one-finger move turns the lift into a plain release instead
                                // of a tap.
                                callUp = false;

                                // Same formula with sensitivity: at 20, dX 3 becomes 30; at 1, it
                                // becomes 0.3.
                                double scale = 1;

                                if (sensitivity > 10) {
                                    scale = sensitivity - 10.0;
                                } else if (sensitivity < 10) {
                                    scale = 1 / (11.0 - sensitivity);
                                }
                                remoteControl.sendMouseMove((float) (dX * scale), (float) (dY * scale), button);
                                Log.d("KE_MOUSE", "sendMouseMove       int = " + Integer.toBinaryString(button));
                            }

                            // The reference advances only after a step was sent.
                            startX = lastX;
                            startY = lastY;

                        }
                        break;
                }
                // Consuming every event keeps later events of the same gesture coming to the pad.
                return true;
            }
        });

        // Must come before updateContentView, whose checkSubscribtion iterates lockButtons.
        getLockButtons(layout);

        updateContentView();

        return layout;
    }

    public void onEvent(ChangeOSEvent event) {
        updateContentView();
    }


    public void onEvent(ConnectionLostEvent event) {
        updateContentView();
    }

    /**
     * A new connection gets told the mouse activity is showing on this display.
     */
    public void onEvent(ConnectionEstablishedEvent event) {
        updateContentView();
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_MOUSE, display);
    }


    /**
     * Returns false only when the effective code is 1. Without a connected host it is the stored
     * "os_lock" (default 0); with one, it is the host code with 1 and 2 swapped, e.g. host 2
     * becomes 1 and gives false, which makes updateContentView label the modifiers Cmd and Opt.
     */
    public boolean checkSystem() {

        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(KeyboardExtenderApplication.getAppContext());
        int os = preferencesUtils.getInt("os_lock", 0);

        Host host = RemoteControl.getInstance(KeyboardExtenderApplication.getAppContext()).getActiveHost();
        if (host != null && host.isConnected()) {
            // the host reports codes 1 and 2 swapped relative to the stored preference
            os = host.getOs();
            if (os == 1) {
                os = 2;
            } else if (os == 2) {
                os = 1;
            }
        }

        if (os == 0 || os != 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Finds views default_lock1 through default_lock6 by resource name at runtime; clearing first
     * keeps a repeat call from duplicating entries.
     */
    public void getLockButtons(View root) {

        if (lockButtons == null) {
            lockButtons = new ArrayList<>();
        } else {
            lockButtons.clear();
        }

        for (int i = 1; i < 7; i++) {
            String name = "default_lock" + String.valueOf(i);
            int id = getResources().getIdentifier(name, "id", getActivity().getPackageName());
            ImageView nextButton = (ImageView) root.findViewById(id);
            lockButtons.add(nextButton);
        }
    }

    /**
     * Locks show only when Helpers.showCommercialLock is true and the mode is past the first; mode
     * 0 hides every lock.
     */
    public void checkSubscribtion() {

        Boolean show = Helpers.showCommercialLock(getActivity()) && currentIndex > 0;
        for (ImageView lock : lockButtons) {
            lock.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Wraps from the last mode to 0, then persists the index and redraws.
     */
    public void nextMode() {
        if (currentIndex == titlesArray.length - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        headerFragment.setTitle(titlesArray[currentIndex]);
        preferencesUtils.savePreferences(getParentFragment().getTag() + "mouse_index_key", currentIndex);
        updateContentView();
    }

    /**
     * Wraps from 0 to the last mode, then persists the index and redraws.
     */
    public void prevMode() {
        if (currentIndex == 0) {
            currentIndex = titlesArray.length - 1;
        } else {
            currentIndex--;
        }
        headerFragment.setTitle(titlesArray[currentIndex]);
        preferencesUtils.savePreferences(getParentFragment().getTag() + "mouse_index_key", currentIndex);
        updateContentView();
    }

    /**
     * Refreshes locks and hand layout, then shows the panels for the mode: mode 0 none, mode 1
     * only zeroView with the modifier buttons, mode 2 all four including the sensitivity slider.
     */
    public void updateContentView() {

        checkSubscribtion();

        // Parent position ALIGN_PARENT_RIGHT selects the left-hand layout. Every other position uses
        // the right-hand one.
        if (((MainFragment) getParentFragment()).getPosition() == RelativeLayout.ALIGN_PARENT_RIGHT) {
            changePosition(R.attr.handLeftIcon);
        } else {
            changePosition(R.attr.handRightIcon);
        }

        // Everything is hidden first, so an unknown index leaves every panel hidden.
        zeroView.setVisibility(View.GONE);
        firstView.setVisibility(View.GONE);
        secondView.setVisibility(View.GONE);
        sliderView.setVisibility(View.GONE);

        switch (currentIndex) {
            case 0:
                zeroView.setVisibility(View.GONE);
                firstView.setVisibility(View.GONE);
                secondView.setVisibility(View.GONE);
                sliderView.setVisibility(View.GONE);

                break;
            case 1:

                // Only the modifier labels depend on checkSystem; zeroView is shown either way.
                if(checkSystem()) {
                    ctrl.setText("Ctrl");
                    alt.setText("Alt");
                    zeroView.setVisibility(View.VISIBLE);
                }else{
                    ctrl.setText("Cmd");
                    alt.setText("Opt");
                    zeroView.setVisibility(View.VISIBLE);
                }
                firstView.setVisibility(View.GONE);
                secondView.setVisibility(View.GONE);
                sliderView.setVisibility(View.GONE);

                break;
            case 2:

                if(checkSystem()) {
                    ctrl.setText("Ctrl");
                    alt.setText("Alt");
                    zeroView.setVisibility(View.VISIBLE);
                }else{
                    ctrl.setText("Cmd");
                    alt.setText("Opt");
                    zeroView.setVisibility(View.VISIBLE);
                }
                firstView.setVisibility(View.VISIBLE);
                secondView.setVisibility(View.VISIBLE);
                sliderView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {

        // Re-reading the settings here makes values saved while paused take effect.
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_MOUSE, display);

        sensitivity = preferencesUtils.getInt("sensitivity", 11);
        acceleration = preferencesUtils.getInt("acceleration", 11);

        checkSubscribtion();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Switches the host back to the startup activity for this display while the fragment is
        // not shown.
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_STARTUP, display);
        super.onPause();
    }


    /**
     * With the commercial lock on, only the subscription dialog opens. Otherwise the click flips
     * selection and sets or clears the tag's bit, e.g. a mask of 0 gains the left bit on the first
     * click and loses it on the second, then the state is saved under parent tag plus tag.
     */
    private OnClickListener getOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Helpers.showCommercialLock(getActivity())) {
                    SubscriptionDialog.showInActivity(getActivity());
                } else {

                    ThemeButton activeButton = (ThemeButton) v;

                    boolean state = !activeButton.isSelected();

                    if (state) {
                        buttonMask = buttonMask | ((Integer) activeButton.getTag());
                    } else {
                        buttonMask = buttonMask & ~((Integer) activeButton.getTag());
                    }

                    activeButton.setSelected(state);
                    preferencesUtils.savePreferences(getParentFragment().getTag() + activeButton.getTag(), state);
                }
            }
        };
    }


    /**
     * Builds a drawable name from the theme icon prefix with underscores removed, then "0", the
     * mode number and "_mouse_", then a hand letter. E.g. mode index 1 with the left hand gives a
     * name ending "02_mouse_r"; getIdentifier returns 0 if no drawable has that name.
     */
    public void changePosition(int handIcon) {

        if (mouseB != null) {
            FrameLayout.LayoutParams mousebParams = (FrameLayout.LayoutParams) mouseB.getLayoutParams();
            FrameLayout.LayoutParams middleButtonParams = (FrameLayout.LayoutParams) middleButton.getLayoutParams();

            String imageName = ThemeUtils.getIconPrefix(PreferencesUtils.getInstance(getActivity())).replace("_", "") + "0" + String.valueOf(currentIndex + 1) + "_mouse_";

            // The left hand places the image and middle button on the left and uses the "r" image;
            // any other value uses the right side and "l".
            if (handIcon == R.attr.handLeftIcon) {
                mousebParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                middleButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
                imageName += "r";
            } else {
                mousebParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                middleButtonParams.gravity = Gravity.TOP | Gravity.RIGHT;
                imageName += "l";
            }

            int imageId = getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
            mouseB.setImageResource(imageId);
            mouseB.setLayoutParams(mousebParams);
            middleButton.setLayoutParams(middleButtonParams);
        }

    }

    @Override
    public void onDestroyView() {
        // Registered in onCreateView, so events stop reaching this fragment with its view.
        bus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // headerFragment was set in onCreateView; its arrow buttons are hidden once this fragment
        // is gone.
        headerFragment.hideButtons();
    }


}
