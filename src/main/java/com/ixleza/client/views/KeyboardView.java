/*
 * Builds a keyboard as a grid of keys, each an inner button wrapped in a FrameLayout that draws
 * its shadow. The first setItems call creates one button per item plus the SYS1 settings and SYS2
 * text keys. Every setItems call then sets visibility, icons or text, and tags each button with
 * its item. onLayout places the wrappers row by row in sIds order, scaling unit widths to the
 * view's size. It then posts a pass that sizes text to the laid-out heights and rescales the
 * settings icon. Icons are read through an IconsDAO opened on the app database during
 * construction.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.IconsDAO;
import com.ixleza.client.models.KeyboardItem;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

/**
 * The subclass KeyboardView_ fills shadowPadding from the shadow_small_padding dimension in its
 * init_.
 */
@EViewGroup
public class KeyboardView extends ViewGroup {

    /**
     * Created in init and replaceable through setmIconsDAO; setItems reads both the pressed and
     * the normal icon drawables through it.
     */
    public IconsDAO mIconsDAO;

    private Context mContext;
    /**
     * Prefix for the pressed and activated icon name; the normal icon uses the theme's prefix
     * instead.
     */
    private static final String ICON_PREFIX_WHITE = "w_";
    private static final String SETTINGS_ICON = "settings.png";

    /**
     * Keyed by item index plus "SYS1" and "SYS2", and holds the inner buttons; each button's
     * parent is the shadow wrapper that onLayout positions.
     */
    private Map<String, View> mButtons = new HashMap<>();
    /**
     * Text buttons built from items, whose size updateTextSize resets after each layout; SYS2 is
     * sized separately because it is not in this list.
     */
    private List<Button> mUnicodeButtons = new ArrayList<>();

    /**
     * Layout order of keys, read left to right. A row ends when the summed widths reach the view
     * width. With the widths in sButtonDimensions every row sums to 174 units, giving nine rows;
     * the first three hold 9 ids each. "HS" and "EMPTY" are gaps with no view.
     */
    private static final String[] sIds = new String[] {
            "F1",   "F2",   "F3",     "F4",       "F5",       "F6",     "HS",   "SYS1", "SYS2",
            "F7",   "F8",   "F9",     "F10",      "F11",      "F12",    "HS",   "S14",  "S16",
            "S22",  "S21",  "S20",    "S19",      "S18",      "EMPTY",  "HS",   "S15",  "S17",
            "B01",  "B02",  "B03",    "B04",      "B05",      "B06",    "B07",  "B08",  "B09",
                    "B10",  "B11",    "B12",      "B13",      "S8",     "S1",
            "B14",  "B15",  "B16",    "B17",      "B18",      "B19",    "B20",  "B21",  "B22",
                    "B23",  "B24",    "B25",      "B26",      "S2",

            "B27",  "B28",  "B29",    "B30",      "B31",      "B32",    "B33",  "B34",  "B35",
                    "B36",  "B37",    "S9",       "S3","B38", "B39",    "B40",  "B41",  "B42",
                    "B43",  "B44",    "B45",      "B46",      "B47",    "B48",  "S10",  "S4",
            "S5",   "S6",   "S7",     "B49",      "S13",      "S23",    "S12",  "A1",   "S11",
            "H1",
            "A2",   "A3",   "A4"
    };

    /**
     * Widths in units of a 174-unit row; ids not listed are 12 units wide. Example: the first row
     * is 6 × 24 + 6 (HS) + 12 + 12 = 174.
     */
    private static final HashMap<String, Integer> sButtonDimensions = new HashMap<String, Integer>() {{
        put("F1", 24);
        put("F2", 24);
        put("F3", 24);
        put("F4", 24);
        put("F5", 24);
        put("F6", 24);
        put("F7", 24);
        put("F8", 24);
        put("F9", 24);
        put("F10", 24);
        put("F11", 24);
        put("F12", 24);
        put("S22", 24);
        put("S21", 24);
        put("S20", 24);
        put("S19", 24);
        put("S18", 24);
        put("S8", 18);
        put("S1", 18);
        put("S2", 22);
        put("S9", 20);
        put("S3", 24);
        put("S10", 18);
        put("B49", 66);
        put("HS", 6);
        put("EMPTY", 24);
        put("H1", 138);

    }};

    /**
     * Inset of each button inside its wrapper on every side, which leaves room for the wrapper's
     * shadow.
     */
    @DimensionPixelSizeRes(R.dimen.shadow_small_padding)
    protected int shadowPadding;
    /**
     * The handler and runnable defer updateTextSize until after the layout pass that sets button
     * heights.
     */
    private Handler mHandler;
    private Runnable mTextSizeMessage;

    /**
     * Each constructor runs init, which opens the database and creates the handler.
     */
    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Icons are only loaded in setItems, so a DAO set here affects icons from the next setItems
     * call on.
     */
    public void setmIconsDAO(IconsDAO iconsDAO) {
        this.mIconsDAO = iconsDAO;
    }

    /**
     * Builds the keys from the first list it gets; later calls look buttons up by index in the map
     * built from that first list.
     */
    public void setItems(ArrayList<KeyboardItem> keyboardItems) {

        // Views are created once; later calls only restyle the existing buttons.
        if (getChildCount() == 0) {
            loadViews(keyboardItems);
        }

        int[] pressed_state = new int[]{android.R.attr.state_pressed};
        int[] activated_state = new int[]{android.R.attr.state_activated};
        int[] default_state = new int[]{};

        // Normal-state icon names are this theme prefix plus the item's system icon name.
        String iconPrefix = ThemeUtils.getIconPrefix(PreferencesUtils.getInstance(mContext));
        View button;
        View contaner;
        for (KeyboardItem item : keyboardItems) {
            button = mButtons.get(item.getIndex());

            // Visibility is set on the wrapper so its shadow hides with the button; INVISIBLE
            // keeps the slot, so the other keys do not shift.
            contaner = (View) button.getParent();

            // System items use their system hidden flag, others use isHidden.
            if (item.getAction().equals("system")) {
                if (item.getSystemHidden()) {
                    contaner.setVisibility(View.INVISIBLE);
                } else {
                    contaner.setVisibility(View.VISIBLE);
                }
            } else {
                if (item.isHidden()) {
                    contaner.setVisibility(View.INVISIBLE);
                } else {
                    contaner.setVisibility(View.VISIBLE);
                }
            }

            // The same icon test chose ImageButton or Button in createButtons, which is what makes
            // the casts below match.
            if (item.getIcon() != null) {

                // pressed and activated drawable
                Drawable lightDrawable = mIconsDAO.getIcon(ICON_PREFIX_WHITE + item.getSystemIcon(),
                        item.getRelationId());

                // StateListDrawable uses the first state set that matches, so the empty default
                // set must be added last or it would hide the pressed and activated icons.
                StateListDrawable states = new StateListDrawable();
                states.addState(pressed_state, lightDrawable);
                states.addState(activated_state, lightDrawable);
                // normal drawable
                states.addState(default_state, mIconsDAO.getIcon(iconPrefix + item.getSystemIcon(),
                        item.getRelationId()));

                ((ImageButton) button).setImageDrawable(states);

            } else {

                // System items show their system data as text, others their own data.
                if (item.getAction().equals("system")) {
                    ((Button) button).setText(item.getSystemData());
                } else {
                    ((Button) button).setText(item.getData());
                }
            }

            // add keyboard item as tag
            button.setTag(item);
        }
    }

    /**
     * Returns the inner button, not its wrapper, or null for an id with no button.
     */
    public View getButtonView(String id) {
        return mButtons.get(id);
    }


    /**
     * Returns the live list itself, not a copy.
     */
    public List<Button> getUnicodeButtons() {
        return mUnicodeButtons;
    }

    /**
     * Needs real button heights, so it runs from the runnable onLayout posts.
     */
    public void updateTextSize() {
        for (Button button : mUnicodeButtons) {
            updateTextSize(button);
        }

        Button button = (Button) mButtons.get("SYS2");
        updateTextSize(button);

        updateSettingsButton();
    }


    /**
     * Only the view's own size is set; the children are never measured here because onLayout gives
     * them explicit bounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Rows are 12 units high, scaled by height / 118. Widths are scaled by width / 174. For
     * example, width 870 gives a factor of 5, so F1 (24 units) becomes 120 px. Positions are
     * recomputed when the width is non-zero and the bounds changed or the keys, added by setItems
     * after an empty layout, are not placed yet.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Before the first setItems there are no keys, and SYS1 is not yet in the map.
        if (getChildCount() == 0) {
            return;
        }

        float parentWidth = getWidth();
        float parentHeight = getHeight();

        // The SYS1 width check repeats the layout once the keys exist even if the bounds did not
        // change. Example beyond the scale note: height 236 gives a factor of 2, so rows are 24 px
        // high and the gap after row three is 20 px.
        if ((parentWidth != 0) && (changed || mButtons.get("SYS1").getWidth() == 0)) {

            float height = 118;
            float width = 174;
            float button_width = 12;
            float button_height = 12;

            float heightScale =parentHeight / height;
            float widthScale = parentWidth / width;

            button_height *= heightScale;
            float layoutWidth = 0;
            float layoutHeight = 0;

            String id;
            float btn_width;
            View button;
            // Wrappers are positioned in this view's coordinates; each button is positioned inside
            // its wrapper.
            for (int i = 0; i < sIds.length; i++) {
                id = sIds[i];

                if (sButtonDimensions.containsKey(id)) {
                    btn_width = sButtonDimensions.get(id);
                } else {
                    btn_width = button_width;
                }
                btn_width *= widthScale;

                // Gaps only advance x. They never end a row because none sits at a row's end.
                if (!id.equals("HS") && !id.equals("EMPTY")) {
                    button = mButtons.get(id);
                    // An id with no created button leaves an empty slot of its width.
                    if (button != null) {

                        View container = (View) button.getParent();
                        container.layout((int) layoutWidth,
                                (int) layoutHeight,
                                (int) (layoutWidth + btn_width),
                                (int) (layoutHeight + button_height));

                        // Inset by shadowPadding on every side: a 120 px slot with padding 4 puts
                        // the button at 4 to 116.
                        button.layout(shadowPadding,
                                shadowPadding,
                                (int) btn_width - shadowPadding,
                                (int) button_height - shadowPadding);
                    }
                    // skip space and end renderLine
                    layoutWidth += btn_width;
                    // Rounding absorbs float error, since 174 units times widthScale equals the
                    // parent width exactly only in theory.
                    if (Math.round(layoutWidth) >= parentWidth) {
                        layoutWidth = 0;
                        layoutHeight += button_height;
                    }
                } else {
                    //skip space
                    layoutWidth += btn_width;
                }
                // space after line 1
                if (i == 26) {
                    // Index 26 is the last id of the third row. Nine rows of 12 units plus this
                    // 10-unit gap give the 118-unit height.
                    layoutHeight += 10 * heightScale;
                }
            }

            mHandler.post(mTextSizeMessage);
        }
    }

    /**
     * Runs inside the superclass constructor, before KeyboardView_ sets shadowPadding in its own
     * init_.
     */
    private void init() {

        mContext = getContext();

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = databaseHelper.openDataBase();
        mIconsDAO = new IconsDAO(db);

        //init handler and runnable to update unicode text size
        mHandler = new Handler();
        mTextSizeMessage = new Runnable() {

            @Override
            public void run() {
                updateTextSize();
            }
        };
    }

    /**
     * Theme attributes are resolved once and shared by all keys. SYS1 and SYS2 are added after the
     * item keys, so they are the last two children.
     */
    private void loadViews(ArrayList<KeyboardItem> keyboardItems) {
        int keyBackground = ThemeUtils.resolveAttr(R.attr.keyBackground, mContext);
        int textColorResources = ThemeUtils.resolveAttr(R.attr.keyTextColor, mContext);
        ColorStateList textColorStateList = getResources().getColorStateList(textColorResources);

        for (KeyboardItem item : keyboardItems) {
            createButtons(item, keyBackground, textColorStateList);
        }

        //create settings and language button
        createSysButtons(keyBackground, textColorStateList);
    }


    /**
     * Scales the text to the button height and centers it vertically.
     *
     * @param button
     */
    private void updateTextSize(Button button) {

        // Text is 60 % of the button height. Example: height 50 gives 30 px text.
        float coef = 0.6f;
        int textSize = (int)(button.getHeight() * coef);

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        Paint textPaint = button.getPaint();

        // Computes descent − ascent / 2. Example: with ascent −28, descent 7 and height 50, the
        // sum is (−28 + 14) / 2 + 28 = 21 and the top padding is 25 − 21 = 4 px.
        float text = textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent * 2;
        text /= 2;
        text -= textPaint.getFontMetrics().ascent;
        int padding = (int) (button.getHeight() / 2 - text);

        // Only the top padding changes; centered gravity still places the text in the remaining
        // space.
        button.setPadding(0, padding, 0,0);
    }

    /**
     * Scales the theme's settings bitmap to half the smaller side of SYS1. Example: a 60 × 40
     * button gets a 20 × 20 icon. The cast requires the theme drawable to be a BitmapDrawable.
     */
    private void updateSettingsButton() {
        ImageButton button = (ImageButton) mButtons.get("SYS1");
        int length = Math.min(button.getHeight(), button.getWidth())/2;
        Drawable drawable = getResources().getDrawable(ThemeUtils.resolveAttr(R.attr.settingsKeyboardIcon, getContext()));
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        drawable = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmap, length, length, true));

        button.setImageDrawable(drawable);
    }


    /**
     * Fills its wrapper. The 12 sp size only lasts until updateTextSize sets a pixel size from the
     * button height.
     */
    private Button createTextButton(int keyBackground, ColorStateList textColorStateList) {
        LayoutParams buttonParams;
        buttonParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        Button button = new Button(mContext);
        button.setLayoutParams(buttonParams);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setBackgroundResource(keyBackground);

        button.setTextColor(textColorStateList);

        return button;
    }

    /**
     * With zero padding and FIT_CENTER the icon fills the button while keeping its aspect ratio.
     */
    private ImageButton createImageButton(int keyBackground) {
        ImageButton button = new ThemeImageButton(mContext);
        button.setPadding(0, 0, 0, 0);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setAdjustViewBounds(true);
        button.setBackgroundResource(keyBackground);

        return button;
    }

    /**
     * A duplicate index replaces the earlier map entry, but both wrappers are still added as
     * children.
     */
    private void createButtons(KeyboardItem item, int keyBackground, ColorStateList textColorStateList) {
        View button;
        if (item.getIcon() != null) {
            button = createImageButton(keyBackground);
        } else {
            button = createTextButton(keyBackground, textColorStateList);
            //for drawing text with different size -> need to extend text buttons
            mUnicodeButtons.add((Button) button);
        }
        // Items use the small shadow drawable, while the system keys use the larger shadow_outer.
        mButtons.put(item.getIndex(), button);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundResource(R.drawable.shadow_outer_small);
        frame.addView(button);
        addView(frame);
    }

    /**
     * SYS1 is an image key whose icon updateSettingsButton sets; SYS2 is a text key whose text
     * comes from its item in setItems.
     */
    private void createSysButtons(int keyBackground, ColorStateList textColorStateList) {
        View button;

        button = createImageButton(keyBackground);
        mButtons.put("SYS1", button);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundResource(R.drawable.shadow_outer);
        frame.addView(button);

        button = createTextButton(keyBackground, textColorStateList);

        mButtons.put("SYS2", button);
        FrameLayout frame2 = new FrameLayout(getContext());
        frame2.setBackgroundResource(R.drawable.shadow_outer);
        frame2.addView(button);

        addView(frame);
        addView(frame2);

    }





}
