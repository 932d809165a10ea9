/*
 * Shows one color for a numbered display and keeps it in step with color events from the EventBus
 * and with values stored in preferences. Full color events repaint the background, the five value
 * rows and two ten-cell gradient rows, but only while the view is not pinned. Partial events
 * repaint the background and values, and restore the pin markers. Tapping a gradient cell pins
 * that shade, and the pin button toggles the pin; both record their state under preference keys
 * that end in the display number, and updateCheckColor replays those keys. Event handlers capture
 * values first and post every view change to one Handler, which runs them in order; the share
 * action formats the active color from a stored pattern and sends it through RemoteControl.
 */
package com.ixleza.client.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixleza.client.R;
import com.ixleza.client.billing.Billing;
import com.ixleza.client.events.ColorChangeEvent;
import com.ixleza.client.events.ColorChangePartialEvent;
import com.ixleza.client.events.ConnectionEstablishedEvent;
import com.ixleza.client.models.CheckColor;
import com.ixleza.client.utils.Dimens;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

public class ColorFragment extends CoreFragment {
    LinearLayout colorHexLayout;
    LinearLayout colorRGBLayout;
    LinearLayout colorCMYKLayout;
    LinearLayout colorHSBLayout;
    LinearLayout colorLABLayout;
    LinearLayout lockLayout;
    FrameLayout colorLayout;
    TextView colorHex;
    TextView colorRGB;
    TextView colorCMYK;
    TextView colorHSB;
    TextView colorLAB;
    ImageView lockedIcon;
    ImageView purchaseLock;
    ImageView selectedColor;
    ImageButton lock;
    /**
     * Bound to the looper of the thread that creates the fragment. View changes from event
     * handlers and timers go through it, so they run there in posting order.
     */
    Handler handler = new Handler();

    /**
     * Last color shown by either event kind. The share action formats it, and its bytes are stored
     * under "_active_color_" plus the display number.
     */
    ColorChangeEvent activeColor;
    /**
     * Last full (non-partial) event shown. It is stored under "_active_event_" plus the display
     * number and is replayed by updateCheckColor.
     */
    ColorChangeEvent activeEvent;

    /**
     * Read on each view creation. When true, the share button opens the subscription dialog
     * instead of sending the color.
     */
    public boolean mShowCommercialLock;
    /**
     * Display number parsed from the parent fragment's tag. Events for it or for display 5 are
     * shown, and it ends every preference key this class uses.
     */
    int display;

    RemoteControl remoteControl;
    EventBus bus;
    /**
     * Ten cells per row. A cell's tag is its index, plus 10 for toWhite cells, and that tag is
     * what "_active_gradient_" stores.
     */
    ImageView[] fromBlack = new ImageView[10];
    ImageView[] toWhite = new ImageView[10];
    /**
     * Marker drawn on the selected cell and used by the locked icon; it starts at 50x50 and is
     * shrunk once the cells are measured.
     */
    Drawable crossDrawable;

    Billing billing;
    int crossHeight = 0;

    /**
     * While true, full color events are ignored. It is read in onEvent, which runs on whatever
     * thread posts the event, and written from click handlers and handler tasks, hence volatile.
     */
    private volatile boolean locked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_color, container, false);

        // Paired with unregister in onDestroyView; the onEvent overloads are the subscriber
        // methods this EventBus looks up by name.
        bus = EventBus.getDefault();
        bus.register(this);

        if (savedInstanceState != null && savedInstanceState.getByteArray("rgb") != null) {
            activeColor = new ColorChangePartialEvent(savedInstanceState.getByteArray("rgb"));
        }

        // The tag holds the display number after the word "screen", so a tag "screen2" gives 2; a
        // tag without a number makes parseInt throw.
        display = Integer.parseInt(getParentFragment().getTag().replace("screen", ""));
        mShowCommercialLock = Helpers.showCommercialLock(getActivity());

        HeaderFragment headerFragment = ((MainFragment)getParentFragment()).getHeaderFragment();
        headerFragment.setIcon(R.drawable.w_color);
        headerFragment.setTitle("Check Color");
        addShowAboutDialogAction();

        colorLayout = (FrameLayout) layout.findViewById(R.id.color);
        colorHexLayout = (LinearLayout) layout.findViewById(R.id.color_hex_layout);
        colorRGBLayout = (LinearLayout) layout.findViewById(R.id.color_rgb_layout);
        colorCMYKLayout = (LinearLayout) layout.findViewById(R.id.color_cmyk_layout);
        colorHSBLayout = (LinearLayout) layout.findViewById(R.id.color_hsb_layout);
        colorLABLayout = (LinearLayout) layout.findViewById(R.id.color_lab_layout);

        colorHex = (TextView) layout.findViewById(R.id.color_hex);
        colorRGB = (TextView) layout.findViewById(R.id.color_rgb);
        colorCMYK = (TextView) layout.findViewById(R.id.color_cmyk);
        colorHSB = (TextView) layout.findViewById(R.id.color_hsb);
        colorLAB = (TextView) layout.findViewById(R.id.color_lab);
        purchaseLock = (ImageView) layout.findViewById(R.id.purchase_lock);
        colorHex.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Text size is half the hex row's measured height, capped at 14dp. The int
                // division drops a half pixel, so a 41px row gives 20px, while a 70px row gives
                // 35px, which the cap lowers to 28px when 14dp is 28px.
                float h = colorHex.getMeasuredHeight() / 2;
                if (h > Dimens.dpToPx(14)) h = Dimens.dpToPx(14);

                colorHex.setTextSize(TypedValue.COMPLEX_UNIT_PX, h);
                colorRGB.setTextSize(TypedValue.COMPLEX_UNIT_PX, h);
                colorCMYK.setTextSize(TypedValue.COMPLEX_UNIT_PX, h);
                colorHSB.setTextSize(TypedValue.COMPLEX_UNIT_PX, h);
                colorLAB.setTextSize(TypedValue.COMPLEX_UNIT_PX, h);
                // Removed after the first pass, so later layouts never resize the text again.
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        LinearLayout fromBlackRow = (LinearLayout) layout.findViewById(R.id.from_black);
        // Each child of the row is a LinearLayout whose first child is the swatch; the array holds
        // ten, so a row with more children would overflow it.
        for (int i = 0; i < fromBlackRow.getChildCount(); i++) {
            ImageView swatch = (ImageView) ((LinearLayout)fromBlackRow.getChildAt(i)).getChildAt(0);
            swatch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            fromBlack[i] = swatch;
        }

        LinearLayout toWhiteRow = (LinearLayout) layout.findViewById(R.id.to_white);
        for (int i = 0; i < toWhiteRow.getChildCount(); i++) {
            ImageView swatch = (ImageView) ((LinearLayout)toWhiteRow.getChildAt(i)).getChildAt(0);
            swatch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            toWhite[i] = swatch;
        }

        remoteControl = getRemoteControl();

        lockedIcon = (ImageView)layout.findViewById(R.id.locked);
        lockLayout = (LinearLayout)layout.findViewById(R.id.pin_layout);
        // The pin row and the lock button get separate listener instances, but both toggle the
        // same shared locked flag.
        lockLayout.setOnClickListener(pinClickListener());

        final ImageView shareColor = (ImageView)layout.findViewById(R.id.share_color);
        RelativeLayout shareColorContainer = (RelativeLayout)layout.findViewById(R.id.share_color_container);
        shareColorContainer.setOnClickListener(shareClickListener());
        lock = (ImageButton)layout.findViewById(R.id.lock);
        lock.setOnClickListener(pinClickListener());

        Drawable crossIcon = getResources().getDrawable(ThemeUtils.resolveAttr(R.attr.crossIcon, getActivity()));
        Bitmap crossBitmap = ((BitmapDrawable)crossIcon).getBitmap();
        // Starts at a fixed 50x50 so a marker exists before layout; the task posted below may
        // replace it with a smaller copy.
        crossDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(crossBitmap, 50, 50, true));
        lockedIcon.setImageDrawable(crossDrawable);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 300 ms the purchase lock is shown only when the commercial lock applies,
                // and hidden otherwise.
                purchaseLock.setVisibility(mShowCommercialLock ? View.VISIBLE : View.GONE);
            }
        }, 300);
        // Once measured, shrink the cross icon to fit the gradient cells and the lock button
        container.post(new Runnable() {
            @Override
            public void run() {
                // crossHeight becomes the smallest of the first cell's height, 50 and the lock
                // button's height; a 40px cell and a 36px button give 36.
                View v = fromBlack[0];
                if (v.getHeight() <= 50) crossHeight = v.getHeight();
                else crossHeight = 50;

                if (crossHeight > lock.getHeight()) crossHeight = lock.getHeight();

                try {
                    // Rebuilt only when the marker is taller than crossHeight, scaling from the
                    // theme's full bitmap rather than the 50px copy; any failure keeps the 50px
                    // marker.
                    if (crossDrawable.getIntrinsicHeight() > crossHeight) {
                        Drawable crossIcon = getResources().getDrawable(ThemeUtils.resolveAttr(R.attr.crossIcon, getActivity()));
                        Bitmap crossBitmap = ((BitmapDrawable) crossIcon).getBitmap();
                        crossDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(crossBitmap, crossHeight, crossHeight, true));
                        lockedIcon.setImageDrawable(crossDrawable);
                    }
                } catch (Exception e) {}

                // The existing layout params are edited in place, so the marker becomes a
                // crossHeight square and the share icon a square as tall as the lock button.
                FrameLayout.LayoutParams lockedIconParams = (FrameLayout.LayoutParams) lockedIcon.getLayoutParams();
                lockedIconParams.height = crossHeight;
                lockedIconParams.width = crossHeight;

                RelativeLayout.LayoutParams shareColorParams = (RelativeLayout.LayoutParams) shareColor.getLayoutParams();
                shareColorParams.height = lock.getHeight();
                shareColorParams.width = lock.getHeight();
            }
        });

        // Replays the stored colors so the view shows them before any new event arrives.
        updateCheckColor();

        return layout;
    }

    private View.OnClickListener shareClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Under the commercial lock, sharing only opens the subscription dialog.
                if (mShowCommercialLock) {
                    SubscriptionDialog.showInActivity(getActivity());
                } else {
                    sendColorToDriver();
                }
            }
        };
    }

    /**
     * The output pattern comes from JSON stored under "_color_format", defaulting to type 1 with
     * "#%s", which yields "#" followed by the hex string. The text is shown as a toast and then
     * sent through remoteControl. Any exception, for instance a null activeColor or a pattern
     * whose conversions don't match the arguments, is printed, and nothing is shown or sent.
     */
    public void sendColorToDriver() {
        Gson gson = new GsonBuilder().create();
        CheckColor defaultFormat = new CheckColor(1, 1, "RGB Hex", R.drawable.c_css, R.drawable.w_css, "#%s");
        CheckColor checkColor = gson.fromJson(preferencesUtils.getString("_color_format", gson.toJson(defaultFormat)), CheckColor.class);

        try {
            String text = "";
            int decimalPlaces = preferencesUtils.getInt("decimal_places", 2);
            // Only types 1 to 6 build text; any other type leaves it empty, and the empty string
            // is still toasted and sent.
            switch (checkColor.getColorType()) {
                case 1:
                    text = String.format(checkColor.getFormat(), activeColor.getHex()); break;
                case 2:
                    float[] hsl = activeColor.getHSLArray();
                    // "gg" in the pattern stands for a literal percent sign and is replaced only
                    // after formatting, so String.format never reads it as a conversion. The
                    // pattern "hsl(%d, %dgg, %dgg)" with 210, 0.5 and 0.4 gives "hsl(210, 50%,
                    // 40%)"; Math.round of a float returns an int, which fits %d.
                    text = String.format(checkColor.getFormat(), Math.round(hsl[0]), Math.round(hsl[1] * 100), Math.round(hsl[2] * 100)).replace("gg", "%"); break;
                case 3:
                    int[] rgbValues = activeColor.getRGBArray();
                    text = String.format(checkColor.getFormat(), rgbValues[0], rgbValues[1], rgbValues[2]).replace("gg", "%"); break;
                case 4:
                    float[] hsb = activeColor.getHSVArray();
                    // Each "%f" becomes "%.Nf" with N taken from decimal_places, so 2 gives
                    // "%.2f"; Locale.US keeps the decimal separator a dot. The values are also
                    // rounded by formattedNumber first.
                    text = String.format(Locale.US, checkColor.getFormat().replace("%f", "%." + decimalPlaces + "f"), formattedNumber(hsb[0]), formattedNumber(hsb[1] * 100), formattedNumber(hsb[2] * 100)); break;
                case 5:
                    int[] rgb = activeColor.getRGBArray();
                    // The int channels are turned into floats, since the pattern's conversions
                    // here are %f.
                    text = String.format(Locale.US, checkColor.getFormat().replace("%f", "%." + decimalPlaces + "f"), (float)rgb[0], formattedNumber(rgb[1]), formattedNumber(rgb[2])); break;
                case 6:
                    int[] rgb2 = activeColor.getRGBArray();
                    text = String.format(checkColor.getFormat(), rgb2[0], rgb2[1], rgb2[2]); break;
            }
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            remoteControl.sendString(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the pin. Unpinning restores the pin icon, hides the marker and re-announces the
     * color activity for this display; it also clears the selected cell and every stored pin and
     * color key, so a later replay falls back to the defaults. Pinning sets the partial-pinned
     * flag, which the partial handler reads to restore the pinned look, and announces the startup
     * activity.
     */
    private View.OnClickListener pinClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    locked = false;
                    lock.setImageResource(ThemeUtils.resolveAttr(R.attr.pinIcon, getActivity()));
                    lockedIcon.setVisibility(View.GONE);
                    remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_COLOR, display);
                    if (selectedColor != null) selectedColor.setImageDrawable(null);
                    preferencesUtils.removePreference("_active_event_" + display);
                    preferencesUtils.removePreference("_active_color_" + display);
                    preferencesUtils.savePreferences("_pinned_" + display, false);
                    preferencesUtils.savePreferences("_partial_pinned_" + display, false);
                } else {
                    locked = true;
                    lock.setImageResource(ThemeUtils.resolveAttr(R.attr.unpinIcon, getActivity()));
                    lockedIcon.setVisibility(View.VISIBLE);
                    preferencesUtils.savePreferences("_partial_pinned_" + display, true);
                    remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_STARTUP, display);
                }
            }
        };
    }

    /**
     * Rounds to decimal_places through a US-locale NumberFormat and parses the text back, so
     * 12.3456 with 2 places gives "12.35" and then 12.35f. The float may still carry binary error,
     * which the caller's "%.Nf" conversion hides.
     */
    private float formattedNumber(float d) {
        int decimalPlaces = preferencesUtils.getInt("decimal_places", 2);
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        formatter.setMinimumFractionDigits(decimalPlaces);
        formatter.setMaximumFractionDigits(decimalPlaces);
        String output = formatter.format(d);
        return Float.valueOf(output);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // State goes into preferences keyed by the display rather than into the bundle;
        // updateCheckColor reads it back.
        if (activeEvent != null) preferencesUtils.savePreferences("_active_event_" + display, activeEvent.getData());

        if (activeColor != null) preferencesUtils.savePreferences("_active_color_" + display, activeColor.getData());
    }

    @Override
    public void onResume() {
        updateCheckColor();
        super.onResume();
    }

    /**
     * Announces the color activity for this display, then on the handler replays the stored full
     * event followed by the stored partial color. Keys that are missing fall back to fixed
     * three-byte arrays. Because both repaints are queued in this order, the partial color is
     * painted last, and while pinned the full event is skipped altogether.
     */
    public void updateCheckColor() {
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_COLOR, display);
        handler.post(new Runnable() {
            @Override
            public void run() {
                byte[] color = preferencesUtils.getByteArray("_active_event_" + display, new byte[] { -128, -128, -128 });
                onEvent(new ColorChangeEvent(color, display));

                byte[] partialColor = preferencesUtils.getByteArray("_active_color_" + display, new byte[] { -128, -128, -128 });
                onEvent(new ColorChangePartialEvent(partialColor, display));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no more events reach views that are
        // going, and a view made again registers once.
        if (bus != null) bus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Tells the remote side to return to the startup activity for this display once the
        // fragment ends.
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_STARTUP, display);
        super.onDestroy();
    }

    /**
     * Skipped while pinned, for events addressed to another display (display 5 reaches every
     * instance), and for partial events. Partial events are also ColorChangeEvents and can arrive
     * here, so the exact class name is compared. Values are read before posting, and the views
     * change only in the posted task.
     */
    public void onEvent(final ColorChangeEvent event) {
        if (!locked && !event.getClass().getName().equals("com.ixleza.client.events.ColorChangePartialEvent") && (event.getDisplay() == 5 || event.getDisplay() == display)) {
            final int[] data = event.getRGBArray();
            final float[] hsb = event.getHSVArray();
            final float[] hsl = event.getHSLArray();
            final double[] lab = event.getLabArray();
            final int[][] gradient = event.getGradient();
            final String hex = event.getHex();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have lost its activity by the time the task runs; then
                    // nothing is changed.
                    if (getActivity() != null) {
                        // The hex string is expected without a leading "#"; Color.parseColor
                        // throws on anything it cannot read.
                        int color = Color.parseColor("#" + hex);
                        colorLayout.setBackgroundColor(color);

                        colorHexLayout.setBackgroundColor(color);
                        colorRGBLayout.setBackgroundColor(color);
                        colorHSBLayout.setBackgroundColor(color);
                        colorCMYKLayout.setBackgroundColor(color);
                        colorLABLayout.setBackgroundColor(color);

                        colorHex.setText(getResources().getString(R.string.color_hex, hex));
                        colorRGB.setText(getResources().getString(R.string.color_rgb, data[0], data[1], data[2]));
                        colorCMYK.setText(getResources().getString(R.string.color_cmyk, Math.round(hsl[0]), String.valueOf(Math.round(hsl[1] * 100)) + "%", String.valueOf(Math.round(hsl[2] * 100)) + "%"));
                        colorHSB.setText(getResources().getString(R.string.color_hsb, Math.round(hsb[0]), String.valueOf(Math.round(hsb[1] * 100)) + "%", String.valueOf(Math.round(hsb[2] * 100)) + "%"));
                        colorLAB.setText(getResources().getString(R.string.color_lab, Math.round(lab[0]), Math.round(lab[1]), Math.round(lab[2])));

                        // p counts down from 9 while i counts up, so cell i shows gradient[0][9 -
                        // i]: cell 0 shows the last entry. Each gradient row needs at least ten
                        // entries.
                        int p = fromBlack.length - 1;
                        for (int i = 0; i < fromBlack.length; i++) {
                            final int backgroundColor = gradient[0][p];
                            final ImageView imageView = fromBlack[i];
                            imageView.setBackgroundColor(backgroundColor);
                            imageView.setTag(i);

                            ((LinearLayout)imageView.getParent()).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // For 0xFF336699 this gives r = 51, g = 102 and b = 153; the
                                    // byte cast keeps the low 8 bits, so 153 is stored as -103.
                                    int r = (backgroundColor >> 16) & 0xFF;
                                    int g = (backgroundColor >> 8) & 0xFF;
                                    int b = (backgroundColor >> 0) & 0xFF;

                                    byte[] bytes = { (byte) r, (byte) g, (byte) b };
                                    // Repainting through the partial handler updates the values
                                    // and saves the color even though the pin is set right after.
                                    onEvent(new ColorChangePartialEvent(bytes, display));

                                    locked = true;
                                    lock.setImageResource(ThemeUtils.resolveAttr(R.attr.unpinIcon, getActivity()));
                                    lockedIcon.setVisibility(View.VISIBLE);
                                    if (selectedColor != null) selectedColor.setImageDrawable(null);
                                    selectedColor = imageView;
                                    imageView.setImageDrawable(crossDrawable);

                                    // The pin flag and the cell's tag are saved so the partial
                                    // handler can put the marker back on this cell later.
                                    preferencesUtils.savePreferences("_pinned_" + display, true);
                                    preferencesUtils.savePreferences("_active_gradient_" + display, (int)imageView.getTag());
                                }
                            });

                            p--;
                        }

                        p = toWhite.length - 1;
                        for (int i = 0; i < toWhite.length; i++) {
                            final int backgroundColor = gradient[1][p];
                            final ImageView imageView = toWhite[i];
                            imageView.setBackgroundColor(backgroundColor);
                            // Tags 10 to 19 keep these cells apart from the fromBlack cells,
                            // tagged 0 to 9.
                            imageView.setTag(i + 10);

                            ((LinearLayout)imageView.getParent()).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int r = (backgroundColor >> 16) & 0xFF;
                                    int g = (backgroundColor >> 8) & 0xFF;
                                    int b = (backgroundColor >> 0) & 0xFF;

                                    byte[] bytes = { (byte) r, (byte) g, (byte) b };
                                    onEvent(new ColorChangePartialEvent(bytes, display));

                                    locked = true;
                                    lock.setImageResource(ThemeUtils.resolveAttr(R.attr.unpinIcon, getActivity()));
                                    lockedIcon.setVisibility(View.VISIBLE);
                                    if (selectedColor != null) selectedColor.setImageDrawable(null);
                                    selectedColor = imageView;
                                    imageView.setImageDrawable(crossDrawable);

                                    preferencesUtils.savePreferences("_pinned_" + display, true);
                                    preferencesUtils.savePreferences("_active_gradient_" + display, (int)imageView.getTag());
                                }
                            });

                            p--;
                        }

                        // Set only after a full repaint: activeEvent is used for replay,
                        // activeColor for sharing.
                        activeEvent = event;
                        activeColor = event;
                    }
                }
            });
        }
    }

    public void onEvent(final ConnectionEstablishedEvent event) {
        // Re-announces the color activity for this display once a connection comes up.
        remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_COLOR, display);
    }

    public void onEvent(final ColorChangePartialEvent event) {
        // Runs for partial events addressed to this display or to display 5, and only while the
        // fragment has an activity. It repaints the background and value rows but not the gradient
        // cells. When a cell is pinned, it moves the marker to the stored cell.
        if (getActivity() != null && (event.getDisplay() == 5 || event.getDisplay() == display)) {

            // Restores the pinned state after recreation from the stored flag; its look is
            // restored on the handler's thread below.
            final boolean partialPinned = preferencesUtils.getBoolean("_partial_pinned_" + display, false);
            if (partialPinned) {
                locked = true;
            }

            // Set when a gradient cell was tapped; partialPinned is set by the pin button instead.
            final boolean pinned = preferencesUtils.getBoolean("_pinned_" + display, false);

            final int[] data = event.getRGBArray();
            final float[] hsb = event.getHSVArray();
            final float[] hsl = event.getHSLArray();
            final double[] lab = event.getLabArray();
            event.getGradient();
            final String hex = event.getHex();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        if (partialPinned) {
                            lock.setImageResource(ThemeUtils.resolveAttr(R.attr.unpinIcon, getActivity()));
                            lockedIcon.setVisibility(View.VISIBLE);
                        }

                        int color = Color.parseColor("#" + hex);
                        colorLayout.setBackgroundColor(color);

                        colorHexLayout.setBackgroundColor(color);
                        colorRGBLayout.setBackgroundColor(color);
                        colorHSBLayout.setBackgroundColor(color);
                        colorCMYKLayout.setBackgroundColor(color);
                        colorLABLayout.setBackgroundColor(color);

                        colorHex.setText(getResources().getString(R.string.color_hex, hex));
                        colorRGB.setText(getResources().getString(R.string.color_rgb, data[0], data[1], data[2]));
                        colorCMYK.setText(getResources().getString(R.string.color_cmyk, Math.round(hsl[0]), String.valueOf(Math.round(hsl[1] * 100)) + "%", String.valueOf(Math.round(hsl[2] * 100)) + "%"));
                        colorHSB.setText(getResources().getString(R.string.color_hsb, Math.round(hsb[0]), String.valueOf(Math.round(hsb[1] * 100)) + "%", String.valueOf(Math.round(hsb[2] * 100)) + "%"));
                        colorLAB.setText(getResources().getString(R.string.color_lab, Math.round(lab[0]), Math.round(lab[1]), Math.round(lab[2])));

                        if (pinned) {
                            // Matched against the tags the full-event repaint gives the cells;
                            // updateCheckColor queues that repaint ahead of this one.
                            int activeGradient = preferencesUtils.getInt("_active_gradient_" + display, 0);
                            for (int i = 0; i < fromBlack.length; i++) {
                                ImageView v = fromBlack[i];
                                int t = (int)v.getTag();
                                // Only the cell whose tag equals the stored value gets the marker,
                                // and the previous selection is cleared first.
                                if (t == activeGradient) {
                                    locked = true;
                                    lock.setImageResource(ThemeUtils.resolveAttr(R.attr.unpinIcon, getActivity()));
                                    lockedIcon.setVisibility(View.VISIBLE);
                                    if (selectedColor != null) selectedColor.setImageDrawable(null);
                                    selectedColor = v;
                                    v.setImageDrawable(crossDrawable);
                                }
                            }

                            for (int i = 0; i < toWhite.length; i++) {
                                ImageView v = toWhite[i];
                                int t = (int)v.getTag();
                                if (t == activeGradient) {
                                    locked = true;
                                    lock.setImageResource(ThemeUtils.resolveAttr(R.attr.unpinIcon, getActivity()));
                                    lockedIcon.setVisibility(View.VISIBLE);
                                    if (selectedColor != null) selectedColor.setImageDrawable(null);
                                    selectedColor = v;
                                    v.setImageDrawable(crossDrawable);
                                }
                            }
                        }

                        // Stored right away, while the full-event color is stored only in
                        // onSaveInstanceState.
                        activeColor = event;
                        preferencesUtils.savePreferences("_active_color_" + display, activeColor.getData());
                    }
                }
            });
        }
    }
}
