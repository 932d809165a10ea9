/*
 * Lets the user pick the text format used to write out a color, from a fixed catalogue of format
 * entries, and set how many decimal places to use. onCreate builds the catalogue and buckets it by
 * group number. onCreateView must run after it: it inflates one radio row per entry, ticks the row
 * whose name matches the stored choice, and stores the picked entry as JSON under "_color_format".
 * The decimal places value is read and written as an int under "decimal_places", with 2 as the
 * default. The row click handlers share the buttons list to keep a single choice ticked.
 */
package com.ixleza.client.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixleza.client.R;
import com.ixleza.client.models.CheckColor;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.views.ThemeEditText;
import com.ixleza.client.views.ThemeTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckColorFragment extends Fragment {

    /**
     * Maps each group number to its entries, in the order they were added; it is filled in
     * onCreate and walked in onCreateView to build the rows.
     */
    HashMap<Integer, ArrayList<CheckColor>> colorsMap = new HashMap<>();
    /**
     * Holds every radio button created in onCreateView, so a click can uncheck all of them before
     * checking its own.
     */
    ArrayList<RadioButton> buttons = new ArrayList<>();
    View layout;
    public RadioGroup container;

    PreferencesUtils preferencesUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesUtils = PreferencesUtils.getInstance(getActivity());

        // Each entry takes a group number first, which decides its bucket, then a second number,
        // the display name, two drawables and a format string. getName is what identifies an entry
        // when the saved choice is restored.
        ArrayList<CheckColor> colors = new ArrayList<>();

        // Group 1's first entry doubles as the fallback selection in onCreateView, so it must stay
        // first in group 1.
        colors.add(new CheckColor(1, 1, "RGB Hex", R.drawable.c_css, R.drawable.w_css, "#%s"));

        colors.add(new CheckColor(2, 2, "CSS HSL", R.drawable.c_css3, R.drawable.w_css3, "HSL(%d, %dgg, %dgg)"));
        colors.add(new CheckColor(2, 2, "CSS HSLA", R.drawable.c_css3, R.drawable.w_css3, "HSLA(%d, %dgg, %dgg, 1)"));
        colors.add(new CheckColor(2, 3, "CSS RGB", R.drawable.c_css3, R.drawable.w_css3, "RGB(%d, %d, %d)"));
        colors.add(new CheckColor(2, 3, "CSS RGBA", R.drawable.c_css3, R.drawable.w_css3, "RGBA(%d, %d, %d, 1)"));

        colors.add(new CheckColor(3, 3, "Android ARGB", R.drawable.c_android, R.drawable.w_android, "Color.argb(255, %d, %d, %d)"));
        colors.add(new CheckColor(3, 3, "Android RGB", R.drawable.c_android, R.drawable.w_android, "Color.rgb(%d, %d, %d)"));
        colors.add(new CheckColor(3, 1, "Android XML", R.drawable.c_android, R.drawable.w_android, "<color>#%s</color>"));

        colors.add(new CheckColor(4, 4, "Swift NSColor Calibrated HSB", R.drawable.c_swift, R.drawable.w_swift, "NSColor(calibratedHue: %f, saturation: %f, brightness: %f, alpha: 1)"));
        colors.add(new CheckColor(4, 5, "Swift NSColor Calibrated RGB", R.drawable.c_swift, R.drawable.w_swift, "NSColor(calibratedRed: %f, green: %f, blue: %f, alpha: 1)"));
        colors.add(new CheckColor(4, 4, "Swift NSColor Device HSB", R.drawable.c_swift, R.drawable.w_swift, "NSColor(deviceHue: %f, saturation: %f, brightness: %f, alpha: 1)"));
        colors.add(new CheckColor(4, 5, "Swift NSColor Device RGB", R.drawable.c_swift, R.drawable.w_swift, "NSColor(deviceRed: %f, green: %f, blue: %f, alpha: 1)"));
        colors.add(new CheckColor(4, 5, "Swift NSColor RGB", R.drawable.c_swift, R.drawable.w_swift, "NSColor(red: %f, green: %f, blue: %f, alpha: 1)"));
        colors.add(new CheckColor(4, 5, "Swift NSColor sRGB", R.drawable.c_swift, R.drawable.w_swift, "NSColor(srgbRed: %f, green: %f, blue: %f, alpha: 1)"));

        colors.add(new CheckColor(5, 4, "Swift UIColor HSB", R.drawable.c_swift_box, R.drawable.w_swift_box, "UIColor(hue: %f, saturation: %f, brightness: %f, alpha: 1)"));
        colors.add(new CheckColor(5, 5, "Swift UIColor RGB", R.drawable.c_swift_box, R.drawable.w_swift_box, "UIColor(red: %f, green: %f, blue: %f, alpha: 1)"));

        colors.add(new CheckColor(6, 4, "UIColor HSB", R.drawable.c_uicolor, R.drawable.w_uicolor, "[UIColor colorWithHue: %f saturation: %f brightness: %f alpha: 1]"));
        colors.add(new CheckColor(6, 5, "UIColor RGB", R.drawable.c_uicolor, R.drawable.w_uicolor, "[UIColor colorWithRed: %f green: %f blue: %f alpha: 1]"));

        colors.add(new CheckColor(7, 3, "Java RGB", R.drawable.c_java, R.drawable.w_java, "new Color(%d, %d, %d)"));
        colors.add(new CheckColor(7, 3, "Java RGBA", R.drawable.c_java, R.drawable.w_java, "new Color(%d, %d, %d, 255)"));

        colors.add(new CheckColor(8, 3, ".Net RGB", R.drawable.c_net, R.drawable.w_net, "Color.FromRgb(%d, %d, %d)"));
        colors.add(new CheckColor(8, 3, ".Net ARGB", R.drawable.c_net, R.drawable.w_net, "Color.FromArgb(255, %d, %d, %d)"));

        colors.add(new CheckColor(9, 5, "OpenGL RGB", R.drawable.c_opengl, R.drawable.w_opengl, "glColor3f(%f, %f, %f)"));
        colors.add(new CheckColor(9, 5, "OpenGL RGBA", R.drawable.c_opengl, R.drawable.w_opengl, "glColor4f(%f, %f, %f, 1)"));

        colors.add(new CheckColor(10, 5, "PovRay", R.drawable.c_povray, R.drawable.w_povray, "color rgb<%f, %f, %f>"));

        colors.add(new CheckColor(11, 3, "Generic RGB 8-Bit", R.drawable.c_generic, R.drawable.w_generic, "%d, %d, %d"));
        colors.add(new CheckColor(11, 5, "Generic RGB Decimal", R.drawable.c_generic, R.drawable.w_generic, "%f, %f, %f"));
        colors.add(new CheckColor(11, 6, "Generic RGB Hex", R.drawable.c_generic, R.drawable.w_generic, "0x%X, 0x%X, 0x%X"));

        colors.add(new CheckColor(12, 4, "NSColor Calibrated HSB", R.drawable.c_nscolor, R.drawable.w_nscolor, "[NSColor colorWithCalibratedHue: %f saturation: %f brightness: %f alpha:1]"));
        colors.add(new CheckColor(12, 5, "NSColor Calibrated RGB", R.drawable.c_nscolor, R.drawable.w_nscolor, "[NSColor colorWithCalibratedRed: %f green: %f blue: %f alpha: 1]"));
        colors.add(new CheckColor(12, 4, "NSColor Device HSB", R.drawable.c_nscolor, R.drawable.w_nscolor, "[NSColor colorWithDeviceHue: %f saturation: %f brightness: %f alpha: 1]"));
        colors.add(new CheckColor(12, 5, "NSColor Device RGB", R.drawable.c_nscolor, R.drawable.w_nscolor, "[NSColor colorWithDeviceRed: %f green: %f blue: %f alpha: 1]"));
        colors.add(new CheckColor(12, 4, "NSColor HSB", R.drawable.c_nscolor, R.drawable.w_nscolor, "[NSColor colorWithHue: %f saturation: %f brightness: %f alpha: 1]"));
        colors.add(new CheckColor(12, 5, "NSColor RGB", R.drawable.c_nscolor, R.drawable.w_nscolor, "[NSColor colorWithRed: %f green: %f blue: %f alpha: 1]"));
        colors.add(new CheckColor(12, 5, "NSColor sRGB", R.drawable.c_nscolor, R.drawable.w_nscolor, "[NSColor colorWithSRGBRed: %f green: %f blue: %f alpha: 1]"));

        colors.add(new CheckColor(13, 4, "SKColor HSB", R.drawable.c_skcolor, R.drawable.w_skcolor, "[SKColor colorWithHue: %f saturation: %f brightness: %f alpha: 1]"));
        colors.add(new CheckColor(13, 5, "SKColor RGB", R.drawable.c_skcolor, R.drawable.w_skcolor, "[SKColor colorWithRed: %f green: %f blue: %f alpha: 1]"));

        colors.add(new CheckColor(14, 4, "SKColor Calibrated HSB", R.drawable.c_skcolor_head, R.drawable.w_skcolor_head, "[SKColor colorWithCalibratedHue: %f saturation: %f brightness: %f alpha: 1]"));
        colors.add(new CheckColor(14, 5, "SKColor Calibrated RGB", R.drawable.c_skcolor_head, R.drawable.w_skcolor_head, "[SKColor colorWithCalibratedRed: %f green: %f blue: %f alpha: 1]"));
        colors.add(new CheckColor(14, 4, "SKColor Device HSB", R.drawable.c_skcolor_head, R.drawable.w_skcolor_head, "[SKColor colorWithDeviceHue: %f saturation: %f brightness: %f alpha: 1]"));
        colors.add(new CheckColor(14, 5, "SKColor Device RGB", R.drawable.c_skcolor_head, R.drawable.w_skcolor_head, "[SKColor colorWithDeviceRed: %f green: %f blue: %f alpha: 1]"));
        colors.add(new CheckColor(14, 5, "SKColor sRGB", R.drawable.c_skcolor_head, R.drawable.w_skcolor_head, "[SKColor colorWithSRGBRed: %f green: %f blue: %f alpha: 1]"));

        colors.add(new CheckColor(15, 5, "CGColor RGB", R.drawable.c_cgcolor, R.drawable.w_cgcolor, "CGColorCreateGenericRGB(%f, %f, %f, 1)"));


        // Buckets entries by getGroup, creating a list the first time a group is seen. Within a
        // group the order of the adds above is kept, so group 2's rows come out as CSS HSL, CSS
        // HSLA, CSS RGB, CSS RGBA.
        for (int i = 0; i<colors.size(); i++){
            CheckColor color = colors.get(i);
            if(!colorsMap.containsKey(color.getGroup())){
                colorsMap.put(color.getGroup(), new ArrayList<CheckColor>());
            }
            colorsMap.get(color.getGroup()).add(color);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_settings_check_color, container, false);

        final ThemeEditText decimalPlacesField = (ThemeEditText) layout.findViewById(R.id.decimal_places);
        int decimalPlaces = preferencesUtils.getInt("decimal_places", 2);
        decimalPlacesField.setText(String.valueOf(decimalPlaces));

        decimalPlacesField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field saves nothing, so the stored value keeps its last number; any
                // non-empty text is parsed and saved on every edit.
                if(!s.toString().equals("")){
                    preferencesUtils.savePreferences("decimal_places", Integer.valueOf(s.toString()));
                }
            }
        });

        decimalPlacesField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus writes the stored value back into the field, so a field left empty
                // shows the last saved number again, e.g. 2 by default.
                if (!hasFocus) {
                    int decimalPlaces = preferencesUtils.getInt("decimal_places", 2);
                    decimalPlacesField.setText(String.valueOf(decimalPlaces));
                }
            }
        });

        decimalPlacesField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done hides the keyboard and clears focus, which makes the focus listener above
                // reset the text; the cursor stays hidden until the next touch.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(decimalPlacesField.getWindowToken(), 0);
                    decimalPlacesField.clearFocus();
                    decimalPlacesField.setCursorVisible(false);
                }
                // Returning false leaves the action to the default handling as well.
                return false;
            }
        });

        decimalPlacesField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Touching brings back the cursor that Done hid; returning false lets the touch
                // still reach the field so it can take focus.
                decimalPlacesField.setCursorVisible(true);

                return false;
            }
        });

        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.container);

        final Gson gson = new GsonBuilder().create();

        // The saved entry is read back from JSON, with the JSON of group 1's first entry passed as
        // the fallback value for the preference lookup.
        CheckColor checkColorSaved = gson.fromJson(preferencesUtils.getString("_color_format", gson.toJson(this.colorsMap.get(1).get(0))), CheckColor.class);

        // HashMap makes no promise about key order, so the order of groups on screen follows the
        // map's iteration, not the order of the adds in onCreate.
        for (final int key : colorsMap.keySet()) {
            ArrayList<CheckColor> group = colorsMap.get(key);
            for (int i = 0; i < group.size(); i++) {

                final RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.row_check_color, container, false);

                // The first row of each group gets 10 px of top padding and, below, the group's
                // icon, so each group reads as a block with one icon at its top.
                if(i == 0){
                    relativeLayout.setPadding(0, 10, 0, 0);
                }

                CheckColor color = group.get(i);
                LinearLayout colorLayout = new LinearLayout(getActivity());
                colorLayout.setOrientation(LinearLayout.HORIZONTAL);
                if(i == 0){
                    ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.image);
                    imageView.setImageDrawable(getResources().getDrawable(color.getIcon()));
                }
                ThemeTextView textView = (ThemeTextView) relativeLayout.findViewById(R.id.text);
                textView.setText(color.getName());

                final RadioButton radioButton = (RadioButton)relativeLayout.findViewById(R.id.radioButton);
                buttons.add(radioButton);

                // Matching is by name only, and the other fields of the saved JSON are not
                // compared, so renaming an entry leaves no row ticked for a user who saved the old
                // name.
                if(checkColorSaved != null && checkColorSaved.getName().equals(color.getName())){
                    radioButton.setChecked(true);
                }

                final CheckColor finalColor = color;

                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The buttons sit inside their own row layouts rather than directly in the
                        // RadioGroup, so the group does not keep them exclusive; every button in
                        // buttons is unchecked by hand before the clicked one is checked.
                        for (RadioButton radioButton : buttons) {
                            radioButton.setChecked(false);
                        }
                        ((RadioButton) v).setChecked(true);
                        preferencesUtils.savePreferences("_color_format", gson.toJson(finalColor));
                    }
                });

                // Tapping anywhere on the row does the same as tapping its radio button: the same
                // unchecking and the same save.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (RadioButton radioButton : buttons) {
                            radioButton.setChecked(false);
                        }
                        radioButton.setChecked(true);
                        preferencesUtils.savePreferences("_color_format", gson.toJson(finalColor));
                    }
                });

                radioGroup.addView(relativeLayout);
            }
        }


        return layout;
    }

}
