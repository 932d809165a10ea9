/*
 * Lays out a set of Element buttons, scaling each from a design space of size_x by size_y into the
 * view's own size. Clicks, double clicks, long clicks, touches and lock taps are passed to the
 * listeners. The caller sets the dimensions and items, and optionally the database. When the view
 * gets a size, resize clears the children and measures the window, then posts work that loads a
 * click sound, rotates and sizes the parent and rebuilds the buttons through loadItems. loadItems
 * fixes one shared button and icon size before building any button, and updateParams fits each
 * label and icon into that size. Edit mode is reapplied after every rebuild. The parent must be a
 * RotateLayout and the context a MainActivity.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.IconsDAO;
import com.ixleza.client.models.Element;
import com.ixleza.client.pagedgrid.Item;
import com.ixleza.client.utils.DisplayUtils;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup
public class CustomButtonsView extends FrameLayout {
    /**
     * Filled from resources by the subclass constructor before any button is built.
     */
    @DimensionPixelSizeRes(R.dimen.shadow_padding)
    protected int shadowPadding;
    private   Handler handler = new Handler();
    private boolean firstTime = true;
    private ArrayList<Element> items;
    /**
     * Starts true so the first size change rebuilds; resize consumes it and the first posted run
     * re-arms it once.
     */
    private boolean allowResize = true;
    private boolean allowRotate = true;
    /**
     * Design-space width and height; a zero size_x stops onSizeChanged from rebuilding.
     */
    private double size_x;
    private double size_y;
    private int textPadding;
    private double size_offset;
    /**
     * window_x always holds the shorter side of the view and window_y the longer.
     */
    private double window_x;
    private double window_y;
    /**
     * buttonSize is the shared button side in pixels and iconSize is 70% of it; both are set in
     * setIconSize.
     */
    private int iconSize = 0;
    private int buttonSize = 0;
    public Boolean hideText = false;
    /**
     * The edit icons, button containers and labels of the current buttons; loadItems clears them
     * before a rebuild.
     */
    private ArrayList<View> mEditIcons;
    private ArrayList<View> childViewvs;
    private ArrayList<TextView> labels;
    private boolean mEditMode;
    private SoundPoolHelper mSoundPoolHelper;
    private OnItemLongClickListener mItemLongClickListener;
    private OnItemDoubleClickListener mItemDoubleClickListener;
    private OnItemTouchListener mItemTouchListener;
    private View.OnClickListener mLockClickListener;
    private int sound;
    public SQLiteDatabase db;
    private IconsDAO iconsDAO;
    int iconHeight;

    /**
     * Plays the click sound, then returns the listener's result, or false when no listener is set.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener(){
        @Override
        public boolean onLongClick(View v) {

            mSoundPoolHelper.play(sound);

            return mItemLongClickListener != null ? mItemLongClickListener.onItemLongClick(v, (Element)v.getTag()) : false;
        }
    };

    /**
     * One instance serves every button, so lastClickTime is shared. With clicks at 1000 and 1250
     * ms the second is a double click; at 1000 and 1400 ms it is a single click. Without a
     * double-click listener a click only plays the sound.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        private static final long DOUBLE_CLICK_TIME_DELTA = 300;

        long lastClickTime = 0;
        @Override
        public void onClick(View v) {
            mSoundPoolHelper.play(sound);

            if(mItemDoubleClickListener != null)
            {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
                {
                    mItemDoubleClickListener.onItemDoubleClick(v, (Element)v.getTag());
                }
                else
                {
                    mItemDoubleClickListener.onItemSingleClick(v, (Element)v.getTag());
                }

                lastClickTime = clickTime;
            }
        }
    };

    /**
     * A tap on an edit icon is reported as a double click on its element.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(mItemDoubleClickListener != null)
            {
                mItemDoubleClickListener.onItemDoubleClick(v, (Element)v.getTag());
            }
        }
    };

    /**
     * Attached only to buttons whose action is "system"; setOnItemTouchListener must be called
     * before such a button is touched.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mItemTouchListener.onItemTouch(v, event, (Element)v.getTag());
        }
    };

    public CustomButtonsView(Context context) {
        super(context);
        init();
    }

    public CustomButtonsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from every constructor; the lists must exist before loadItems clears them.
     */
    private void init(){
        this.textPadding = DisplayUtils.convertDpToPixel(2f, getContext());
        iconHeight = (int) this.getResources().getDimension(R.dimen.standart_button_size);
        mEditIcons = new ArrayList<>();
        childViewvs = new ArrayList<>();
        labels = new ArrayList<>();
    }

    public void setDimensions(double size_x, double size_y, double size_offset){
        this.size_x = size_x;
        this.size_y = size_y;
        this.size_offset = size_offset;
    }

    public void setDB(SQLiteDatabase mdb){
        db = mdb;

        iconsDAO = new IconsDAO(db);
    }

    /**
     * Only requests a layout; buttons are built when resize runs after a size change.
     */
    public void setItems(ArrayList<Element> items){
        this.items = items;
        requestLayout();
    }

    /**
     * Scales design coordinates into pixels. With window_x 500, size_x 100, centerX 20 and sizeX
     * 10, the center is 100 and the width 50. The left edge is 75, which mirrors to 500 - 125 =
     * 375. The y position is not mirrored.
     */
    public View customButtonCreate(Element item, int angle){

        double center_x = window_x*item.getCenterX()/size_x;
        double center_y = window_y*item.getCenterY()/size_y;

        double buttonWidth = window_x*item.getSizeX()/size_x;
        double buttonHeight = window_y*item.getSizeY()/size_y;

        double x = center_x - buttonWidth/2;
        x = window_x-(x+buttonWidth);
        double y = center_y - buttonHeight/2;

        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setBackgroundResource(R.drawable.shadow_outer);
        rootView.setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) buttonWidth, (int) buttonHeight);
        params.setMargins((int)x, (int)y, 0, 0);
        rootView.setLayoutParams(params);

        // Inside a parent turned 90 degrees, the 270-degree turn here adds up to a full turn for
        // the button content.
        RotateLayout container = new RotateLayout(getContext());
        if(angle == 90)
            container.setAngle(270);
        else
            container.setAngle(0);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE );

        // Passing container as root attaches the layout and returns container itself, so later
        // lookups search the whole button.
        View childLayout = inflater.inflate(R.layout.custom_button, container);

        String iconPrefix = ThemeUtils.getIconPrefix(PreferencesUtils.getInstance(getContext()));

        childViewvs.add(childLayout);

        // Falls back to opening the database through DatabaseHelper when setDB was not called.
        if(iconsDAO == null) {
            iconsDAO = new IconsDAO(DatabaseHelper.getInstance(getContext()).openDataBase());
        }

        ThemeTextView textLabel = (ThemeTextView) childLayout.findViewById(R.id.textLabel);
        // The icon name is shown as text when the element's display is anything other than
        // "image".
        textLabel.setText(item.getIcon());

        Drawable drawable = iconsDAO.getIcon(item.getIcon(), iconPrefix, item.getRelationId());
        ImageView icon = (ImageView) childLayout.findViewById(R.id.icon);
        icon.setImageDrawable(drawable);

        // A null display counts as "image".
        if(item.getDisplay() != null && !item.getDisplay().equals("image")) {
            textLabel.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        }
        else {
            textLabel.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
        }

        FrameLayout.LayoutParams iconParams;
        // The icon takes iconSize when the button is smaller than the standard size on either
        // side, or when the standard size exceeds iconSize. For example, with a standard size of
        // 48 and iconSize 35 it is 35.
        if((buttonWidth < this.iconHeight || buttonHeight < this.iconHeight) || this.iconHeight > this.iconSize)
            iconParams = new FrameLayout.LayoutParams(this.iconSize, this.iconSize);
        else
            iconParams = new FrameLayout.LayoutParams(this.iconHeight, this.iconHeight);

        iconParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(iconParams);

        updateParams(childLayout, item);

        rootView.addView(container);

        // The click listener plays its own sound, so the platform click sound is turned off.
        rootView.setSoundEffectsEnabled(false);

        return rootView;
    }

    /**
     * Fits the name label into 30% of buttonSize and the icon into 70% of what is left, and never
     * lets the icon grow. With buttonSize 100 and a 20 px label, the icon gets (100 - 20) * 0.7 =
     * 56 px, then is capped to the old height, for example 35. A 40 px label is capped to 30 px
     * and the icon gets 49 px.
     */
    public void updateParams(View elementView, Element item)
    {
        ImageView icon = (ImageView) elementView.findViewById(R.id.icon);
        LayoutParams iconParams   = (LayoutParams)icon.getLayoutParams();
        int oldIconHeight = iconParams.height;

        TextView label = (TextView) elementView.findViewById(R.id.label);
        label.setText(item.getName());

        labels.add(label);

        // The label is hidden for a null, empty or blank name, or whenever hideText is set.
        if (item.getName() == null || item.getName().equals("") || item.getName().trim().length() == 0 || hideText) {
           label.setVisibility(View.GONE);
        }
        else {
           // measure(0, 0) uses unspecified specs, so the label reports its natural height.
           label.measure(0,0);

           double textViewHeight = label.getMeasuredHeight();

            float textSize = label.getTextSize();

           if(textViewHeight > buttonSize * 0.3) {
                textViewHeight = buttonSize * 0.3;
                iconParams.height = (int) ((buttonSize * 0.7) * 0.7);
                iconParams.width = (int) ((buttonSize * 0.7) * 0.7);

                // shrink the label text until it fits into 30% of the button
                while(label.getMeasuredHeight() > textViewHeight)
                {
                    textSize -= 1;
                    label.setTextSize(textSize);
                    label.measure(0,0);
                }
           }
           else {
               iconParams.height = (int) ((buttonSize - textViewHeight) * 0.7);
               iconParams.width = (int) ((buttonSize - textViewHeight) * 0.7);
           }
        }

        View lockButton = elementView.findViewById(R.id.lock);
        View editButton = elementView.findViewById(R.id.edit);

        lockButton.measure(0,0);

        // When the lock button is wider than 30% of the button, the lock and edit buttons are both
        // squared to that 30%.
        if(lockButton.getMeasuredWidth() > buttonSize * 0.3) {
            int lockHeight = (int) (buttonSize * 0.3);
            RelativeLayout.LayoutParams lParams   = (RelativeLayout.LayoutParams)lockButton.getLayoutParams();
            lParams.width = lockHeight;
            lParams.height = lockHeight;

            RelativeLayout.LayoutParams eParams   = (RelativeLayout.LayoutParams)editButton.getLayoutParams();
            eParams.width = lockHeight;
            eParams.height = lockHeight;
        }

        // The icon keeps its previous size when the new size would be larger.
        if(iconParams.height > oldIconHeight)
        {
            iconParams.width = oldIconHeight;
            iconParams.height = oldIconHeight;
        }

        icon.setLayoutParams(iconParams);
    }

    /**
     * setIconSize must run first because customButtonCreate and updateParams read buttonSize and
     * iconSize. Existing children are not removed here; resize removes them beforehand. items must
     * be set.
     */
    public void loadItems(int angle){
        ArrayList<Element> items = this.items;

        setIconSize();

        mEditIcons.clear();
        childViewvs.clear();
        labels.clear();

        for(Element item : items){
            View button = customButtonCreate(item, angle);
            setListeners(button, item);
            addView(button);
        }
    }

    /**
     * The element is set as the tag of the button, edit icon and lock so the listeners can get it
     * back through getTag.
     */
    private void setListeners(View button, Element element)
    {
        button.setTag(element);
        View editIcon = button.findViewById(R.id.edit);
        editIcon.setTag(element);

        View lockButton = button.findViewById(R.id.lock);
        lockButton.setTag(element);
        // The lock shows only on commercial elements.
        lockButton.setVisibility(element.isCommercial() ? VISIBLE : GONE);
        lockButton.setOnClickListener(mLockClickListener);

        mEditIcons.add(editIcon);
        button.setTag(element);
        button.setOnLongClickListener(longClickListener);
        button.setOnClickListener(clickListener);

        if(element.getAction() != null && element.getAction().equals("system"))
            button.setOnTouchListener(touchListener);

        editIcon.setOnClickListener(iconClickListener);
    }

    /**
     * Finds the element by id and updates its data, name and options in place. Child i is taken as
     * that element's button because loadItems adds the buttons in items order. updateParams can
     * hide the label again when hideText is set.
     */
    public void updateElement(Item item) {


        for (int i = 0; i < items.size(); i++) {
            Element el = items.get(i);
            if(el.getId() == item.getId())
            {
                el.setData(item.getData());
                el.setName(item.getName());
                el.options = item.options;

                View elementView = getChildAt(i);

                TextView label = (TextView)elementView.findViewById(R.id.label);
                label.setText(item.getName());

                if (item.getName() == null || item.getName().equals(""))
                    label.setVisibility(View.GONE);
                else
                    label.setVisibility(View.VISIBLE);

                updateParams(elementView, el);
                break;
            }
        }
    }

    // button size is the smallest non-zero side over all elements; the icon takes 70% of it
    private void setIconSize()
    {
        int iconSize = 0;
        double size;
        for(Element item : items){
            double sizeX = window_x*item.getSizeX()/size_x;
            double sizeY = window_y*item.getSizeY()/size_y;
            if(sizeX > sizeY)
                size = sizeY;
            else
                size = sizeX;


            // Zero sides are skipped. With scaled sides 40 x 60 and 30 x 80, the smaller sides 40
            // and then 30 give a result of 30.
            if(iconSize > size || iconSize == 0) {
                if(size != 0)
                    iconSize = (int)size;
            }
        }

        buttonSize = iconSize;

        // For 30 the icon is 30 / 100 * 70 = 21 px; with no non-zero side both sizes stay 0.
        this.iconSize = (int)((float)iconSize/100 * 70);
    }

    /**
     * Re-arms one rebuild on the next size change.
     */
    public void allowResize(){
        this.allowResize = true;
    }

    public void allowRotate(){
        this.allowRotate = true;
    }

    public void disallowRotate(){
        this.allowRotate= false;
    }

    /**
     * The flag survives rebuilds; resize reapplies it to the new buttons.
     */
    public void startEditMode(){
        mEditMode = true;
        setSelected(true);
        setIconsVisibility(VISIBLE);
        for (View v : childViewvs){
            v.setSelected(true);
        }
    }

    public void stopEditMode(){
        mEditMode = false;
        setSelected(false);
        setIconsVisibility(GONE);
        for (View v : childViewvs){
            v.setSelected(false);
        }
    }

    /**
     * A label is visible only when hideText is off and its text is not empty.
     */
    public void updateTextLabels(){
        for (TextView v : labels){
            v.setVisibility(!hideText && v.getText().length() != 0 ? VISIBLE : GONE);
        }
    }

    public boolean isEditModeStarted(){
        return mEditMode;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        mItemLongClickListener = listener;
    }

    public void setOnItemDoubleClickListener(OnItemDoubleClickListener listener){
        mItemDoubleClickListener = listener;
    }

    public void setOnItemTouchListener(OnItemTouchListener listener){
        mItemTouchListener = listener;
    }

    public void setmLockClickListener(View.OnClickListener listener){
        this.mLockClickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Nothing is built until setDimensions has given a non-zero design width.
        if(size_x != 0){

            if(allowResize) {
                resize();
                allowResize = false;
            }

        }
    }

    private void resize(){
        removeAllViews();
        // The shorter side always becomes window_x, so a landscape view is laid out as if upright.
        if (getWidth() > getHeight()){
            window_x = getHeight();
            window_y = getWidth();
        }
        else {
            window_x = getWidth();
            window_y = getHeight();
        }

        int padding = (int) this.getContext().getResources().getDimension(R.dimen.tools_padding);

        // Keeps the design aspect ratio: window_y 1000 and design 100 by 200 give a block 500
        // wide.
        final int blockWidth = (int) (window_y*size_x/size_y);
        final int blockHeight = (int) window_y;

        // Posted to run after the current layout pass. The context must be a MainActivity and the
        // parent a RotateLayout.
        handler.post(new Runnable() {
            @Override
            public void run() {

                mSoundPoolHelper = ((MainActivity)getContext()).mSoundPoolHelper;
                // The sound resource is named by the "keyboard_sound" preference, with a default
                // when the preference is unset.
                sound = mSoundPoolHelper.load(getContext(), Helpers.layoutResource(getContext(), PreferencesUtils.getInstance(getContext()).getString("keyboard_sound", "classic_keystroke"), "raw"), 1);


                RotateLayout parent = ((RotateLayout)getParent());
                // Rotation is set once: a landscape view turns its parent 90 degrees, a portrait
                // view sets 0.
                if (allowRotate) {
                    if (getWidth() > getHeight()) {
                        parent.setAngle(90);
                    } else {
                        parent.setAngle(0);
                    }

                    allowRotate = false;
                }

                RotateLayout.LayoutParams params = (RotateLayout.LayoutParams) getLayoutParams();
                params.width = blockWidth;
                params.height = blockHeight;
                setLayoutParams(params);

                // The margins go on the RotateLayout parent's layout params.
                FrameLayout.LayoutParams lineLayoutParams = (FrameLayout.LayoutParams) ((RotateLayout)getParent()).getLayoutParams();
                lineLayoutParams.setMargins(padding, padding, padding, padding);

                // The parent's angle decides each button's inner rotation.
                loadItems(parent.getAngle());

                // The size change caused by the new layout params then rebuilds once more; later
                // size changes need allowResize.
                if(firstTime){
                    allowResize();
                    firstTime = false;
                }

                // Rebuilt buttons are reapplied the current edit state, so icons and selection
                // match the flag.
                if (mEditMode) {
                    startEditMode();
                } else {
                    stopEditMode();
                }
            }
        });
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, Element item);
    }

    /**
     * Single and double clicks are told apart by the shared 300 ms window.
     */
    public interface OnItemDoubleClickListener {
        void onItemDoubleClick(View view, Element item);
        void onItemSingleClick(View view, Element item);
    }

    public interface OnItemTouchListener {
        boolean onItemTouch(View view, MotionEvent event, Element item);
    }

    private void setIconsVisibility(int visibility)
    {
        for (View iconView : mEditIcons){
            iconView.setVisibility(visibility);
        }
    }
}
