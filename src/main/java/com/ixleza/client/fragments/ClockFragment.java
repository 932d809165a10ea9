/*
 * Shows a wall clock, the current date and a stopwatch, in one of three layout variants chosen by
 * the shape of the container. onCreateView binds the views of all three variants and starts the
 * timer. A posted runnable then measures the container, points the _result fields at the chosen
 * variant, wires the button, and styles and sizes the texts. The timer reports elapsed time
 * through display and setZeroTime, which post text updates onto time_text_result and
 * millis_result. The timer is interrupted in onDestroyView.
 */
package com.ixleza.client.fragments;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.enums.Theme;
import com.ixleza.client.interfaces.TimeDisplayAction;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.utils.Timer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClockFragment extends CoreFragment implements TimeDisplayAction {
    /**
     * Fields without a suffix belong to the vertical variant, _middle to the middle one and _horiz
     * to the horizontal one; the _result fields are pointed at one of these sets once the posted
     * runnable in onCreateView has chosen a variant.
     */
    private LinearLayout button;
    private LinearLayout button_middle;
    private LinearLayout button_horiz;
    private LinearLayout button_result;
    private TextView date_text;
    private TextView date_text_middle;
    private TextView date_text_horiz;
    private TextView date_text_result;
    private TextView millis;
    private TextView millis_middle;
    private TextView millis_horiz;
    private TextView millis_result;
    private TextView time_text;
    private TextView time_text_middle;
    private TextView time_text_horiz;
    private TextView time_text_result;
    private LinearLayout layoutVertical;
    private LinearLayout layoutMiddle;
    private LinearLayout layoutHorizontal;
    private Chronometer chronome;
    private Chronometer chronome_middle;
    private Chronometer chronome_horiz;
    private Chronometer chronome_result;



    private Calendar _calendar;
    /**
     * Container size in pixels, read once in the posted runnable; only their ratio is used.
     */
    float width, height;
    Timer timer;
    private String custom_font = "fonts/ComicRelief.ttf";
    /**
     * Replaced with a fresh instance on every chronometer tick.
     */
    private Calendar calendar;
    Handler handler;
    /**
     * Latest stopwatch parts written by display; they are static, so every instance of this
     * fragment shares them.
     */
    static long s,m,h,mm;
    private String hoursText;
    private String minutesText;
    private String secondsText;
    private String millisText;
    private AnalogClock analog_result;
    private AnalogClock analog_result_light;
    private AnalogClock analog_result_dark;
    private AnalogClock analog_vertical_dark;
    private AnalogClock analog_vertical_light;
    private AnalogClock analog_middle_dark;
    private AnalogClock analog_middle_light;
    private AnalogClock analog_horiz_light;
    private AnalogClock analog_horiz_dark;
    /**
     * Clicks on the stopwatch button since the last reset; any value above 1 counts as a double
     * click.
     */
    int clickCount = 0;
    Boolean lightTheme;
    Resources resources;
    /**
     * Fractions of the button's width, used as pixel text sizes and set per layout variant.
     */
    float date_text_SizeCoef;
    float time_text_SizeCoef;
    float millis_SizeCoef;
    FragmentActivity activity;
    private View layout;

    private void updateTextSizeDateTime(LinearLayout container, TextView tv, float coef) {
        // The size is the container's current width times coef, truncated: a 720 px wide button
        // with coef 0.06 gives 43 px.
        int textSize = (int) (container.getWidth()*coef);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    /**
     * This unboxes lightTheme, so it must only run after the theme block at the end of the
     * posted layout runnable. The sizing calls are themselves posted, so they run after that
     * block.
     */
    private void updateTextSize(LinearLayout container, TextView tv, float coef) {
        int textSize = (int) (container.getWidth()*(coef));
        // Light themes get a state-dependent color list, so the text color can change with the
        // view's state; dark themes get plain white.
        if (lightTheme) {
            tv.setTextColor(resources.getColorStateList(R.color.selector_button_text_light_white));
        }
        else
            tv.setTextColor(resources.getColor(android.R.color.white));

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        layout = inflater.inflate(R.layout.fragment_clock, container, false);
        // All three variants are bound here; which one is shown is decided only later, in the
        // posted runnable.
        layoutVertical = (LinearLayout)layout.findViewById(R.id.layoutVertical);
        layoutMiddle = (LinearLayout)layout.findViewById(R.id.layoutMiddle);
        layoutHorizontal = (LinearLayout)layout.findViewById(R.id.layoutHorizontal);
        button = (LinearLayout) layout.findViewById(R.id.button);
        button_horiz = (LinearLayout) layout.findViewById(R.id.button_horiz);
        button_middle = (LinearLayout) layout.findViewById(R.id.button_middle);
        chronome = (Chronometer)layout.findViewById(R.id.chronometer2);
        chronome_horiz = (Chronometer)layout.findViewById(R.id.chronometer_horiz_2);
        chronome_middle = (Chronometer)layout.findViewById(R.id.chronometer_middle_2);
        date_text = (TextView)layout.findViewById(R.id.date);
        date_text_horiz = (TextView)layout.findViewById(R.id.date_horiz);
        date_text_middle = (TextView)layout.findViewById(R.id.date_middle);
        millis = (TextView)layout.findViewById(R.id.millis);
        millis_horiz = (TextView)layout.findViewById(R.id.millis_horiz);
        millis_middle = (TextView)layout.findViewById(R.id.millis_middle);
        time_text = (TextView)layout.findViewById(R.id.time_text);
        time_text_horiz = (TextView)layout.findViewById(R.id.time_text_horiz);
        time_text_middle = (TextView)layout.findViewById(R.id.time_text_middle);


        analog_vertical_light = (AnalogClock)layout.findViewById(R.id.analog_vertical_light);
        analog_vertical_dark = (AnalogClock)layout.findViewById(R.id.analog_vertical_dark);
        analog_middle_dark = (AnalogClock)layout.findViewById(R.id.analog_middle_dark);
        analog_middle_light = (AnalogClock)layout.findViewById(R.id.analog_middle_light);
        analog_horiz_light = (AnalogClock)layout.findViewById(R.id.analog_horiz_light);
        analog_horiz_dark = (AnalogClock)layout.findViewById(R.id.analog_horiz_dark);

        // The timer gets this fragment as its TimeDisplayAction, and it is started here, before
        // any variant has been chosen.
        timer = new Timer(this);
        timer.start();

        // Posting defers this work to the UI thread's queue until after onCreateView has returned,
        // so handler, activity and resources, which are set at its end, are available inside.
        container.post(new Runnable() {
            @Override
            public void run() {
                width = container.getWidth();
                height = container.getHeight();
                // pick the vertical, middle or horizontal layout by the container's aspect ratio
                if (height/width>=1.2) {
                    layoutVertical.setVisibility(View.VISIBLE);
                    layoutMiddle.setVisibility(View.INVISIBLE);
                    layoutHorizontal.setVisibility(View.INVISIBLE);
                    date_text_result = date_text;
                    millis_result = millis;
                    time_text_result = time_text;
                    button_result = button;
                    chronome_result = chronome;
                    analog_result_light = analog_vertical_light;
                    analog_result_dark = analog_vertical_dark;
                    date_text_SizeCoef = (float)0.06;
                    time_text_SizeCoef = (float)0.1;
                    millis_SizeCoef = (float)0.05;
                }
                else if (height/width>=0.8&&height/width<1.2) {
                    layoutVertical.setVisibility(View.INVISIBLE);
                    layoutMiddle.setVisibility(View.VISIBLE);
                    layoutHorizontal.setVisibility(View.INVISIBLE);
                    date_text_result = date_text_middle;
                    millis_result = millis_middle;
                    time_text_result = time_text_middle;
                    button_result = button_middle;
                    chronome_result = chronome_middle;
                    analog_result_light = analog_middle_light;
                    analog_result_dark = analog_middle_dark;
                    date_text_SizeCoef = (float)0.04;
                    time_text_SizeCoef = (float)0.1;
                    millis_SizeCoef = (float)0.05;
                }
                else if (height/width<=0.8) {
                    layoutVertical.setVisibility(View.INVISIBLE);
                    layoutMiddle.setVisibility(View.INVISIBLE);
                    layoutHorizontal.setVisibility(View.VISIBLE);
                    date_text_result = date_text_horiz;
                    millis_result = millis_horiz;
                    time_text_result = time_text_horiz;
                    button_result = button_horiz;
                    chronome_result = chronome_horiz;
                    analog_result_light = analog_horiz_light;
                    analog_result_dark = analog_horiz_dark;
                    date_text_SizeCoef = (float)0.04;
                    time_text_SizeCoef = (float)0.07;
                    millis_SizeCoef = (float)0.035;
                }
                    // Very wide containers shrink the time text further: 1920 x 800 gives about
                    // 0.42, which selects the horizontal variant and then lowers the time
                    // coefficient from 0.07 to 0.045.
                    if (height/width<0.5)  time_text_SizeCoef = (float)0.045;
                Log.e("height/width", String.valueOf(height / width));
                button_result.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // a second click within 250 ms resets the stopwatch, a single click toggles it
                        clickCount++;
                        // Every click posts its own reset 250 ms later. A first click at 0 ms
                        // toggles the stopwatch, and a second click at 200 ms restarts it. The
                        // resets at 250 ms and 450 ms then set the count back to 0, so clicks more
                        // than 250 ms apart each toggle.
                        if (clickCount>1) {
                            // The restart is issued now and issued again 50 ms later.
                            timer.restartTimer();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timer.restartTimer();

                                }
                            },50);
                        }
                        else

                        if (!timer.isStarted)
                        timer.startTimer();
                        else
                        timer.pauseTimer();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickCount = 0;
                            }
                        },250);
                        // A sound plays on every click, single or double, using the
                        // "keyboard_sound" preference and falling back to "classic_keystroke".
                        SoundPoolHelper soundHelper = SoundPoolHelper.getInstance(1, getActivity());
                        soundHelper.play(soundHelper.getSound(), preferencesUtils.getString("keyboard_sound", "classic_keystroke"));
                    }
                });
                // The chronometer's elapsed-time text is replaced with the wall-clock time.
                // Calendar.HOUR counts 0 to 11, so 13:05:09 shows as "01:05:09" and noon as "00".
                chronome_result.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        calendar = Calendar.getInstance();
                        int hour = calendar.get(Calendar.HOUR);
                        final int min = calendar.get(Calendar.MINUTE);
                        int sec = calendar.get(Calendar.SECOND);
                        String hh = hour < 10 ? "0"+hour: ""+hour;
                        String mm = min < 10 ? "0"+min: ""+min;
                        String ss = sec < 10 ? "0"+sec: ""+sec;
                        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),custom_font);
                        chronometer.setTypeface(typeface);
                        chronometer.setText(hh + ":" + mm + ":" + ss);
                    }
                });
                // Starting the chronometer is what makes the tick listener fire, about once a
                // second.
                chronome_result.start();
                chronome_result.post(new Runnable() {
                    @Override
                    public void run() {
                        // The chronometer uses the date coefficient and keeps its own text color,
                        // since updateTextSizeDateTime sets no color.
                        updateTextSizeDateTime(button_result,chronome_result,date_text_SizeCoef);
                    }
                });

                // Uses the default locale to give the full weekday name, the stand-alone month
                // name, a two-digit day and a four-digit year; the date is set once and is not
                // refreshed while the view lives.
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE, LLLL dd, yyyy");
                String date = formatter.format(new Date());
                Typeface dateTypeface = Typeface.createFromAsset(activity.getAssets(),custom_font);
                date_text_result.setTypeface(dateTypeface);
                date_text_result.setText(date);
                date_text_result.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTextSizeDateTime(button_result,date_text_result,date_text_SizeCoef);
                    }
                });
                Typeface millisTypeface = Typeface.createFromAsset(activity.getAssets(),custom_font);
                millis_result.setTypeface(millisTypeface);
                // Before the stopwatch runs, the separating space sits at the start of the millis
                // text; display moves it to the end of the time text instead.
                millis_result.setText(" "+"00");
                millis_result.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTextSize(button_result,millis_result,millis_SizeCoef);
                    }
                });
                Typeface timeTypeface = Typeface.createFromAsset(activity.getAssets(),custom_font);
                time_text_result.setTypeface(timeTypeface);
                time_text_result.setText("00:00:00");
                time_text_result.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTextSize(button_result,time_text_result,time_text_SizeCoef);
                    }
                });
                final Theme currentTheme = ThemeUtils.getCurrentTheme(preferencesUtils);
                // Theme names beginning with "LIGHT" select the light analog clock and light text
                // colors; any other theme selects the dark ones.
                if (currentTheme.toString().substring(0,5).equals("LIGHT")) {
                    analog_result = analog_result_light;
                    lightTheme = true;
                }
                else {
                    analog_result = analog_result_dark;
                    lightTheme = false;
                }
                // Only the clock for the chosen variant and theme is made visible here; the others
                // keep the visibility the layout file gives them.
                analog_result.setVisibility(View.VISIBLE);
            }
        });


        // The header calls below cast the parent to MainFragment, so this fragment must be nested
        // inside one.
        _calendar = Calendar.getInstance(Locale.getDefault());
        ((MainFragment)getParentFragment()).getHeaderFragment().setIcon(R.drawable.w_time);
        ((MainFragment)getParentFragment()).getHeaderFragment().setTitle("Clock & StopWatch");
        addShowAboutDialogAction();
        // These three fields are set after container.post has been called but before its runnable
        // runs, which is why that runnable and the click listener can use them.
        handler = new Handler();
        activity = getActivity();
        resources = getResources();
        return layout;
    }

    @Override
    public void onDestroyView() {
        // The stopwatch thread started with this view ends with it.
        timer.interrupt();
        super.onDestroyView();
    }

    @Override
    public void display(long milli, long h, long m, long s, long mm) {
       // The parts pass through static fields that are read only when the posted runnable runs. If
       // several display calls arrive first, each queued runnable shows the latest values.
       ClockFragment.s = s;
       ClockFragment.m = m;
       ClockFragment.h = h;
       ClockFragment.mm = mm;
        time_text_result.post(new Runnable() {
            @Override
            public void run() {
                // Values under 10 get a leading zero: h 3, m 7, s 42 and mm 5 show as "03:07:42 "
                // and "05".
                hoursText = ClockFragment.h < 10 ? "0"+ ClockFragment.h: ""+ ClockFragment.h;
                minutesText = ClockFragment.m < 10 ? "0"+ ClockFragment.m: ""+ ClockFragment.m;
                secondsText = ClockFragment.s < 10 ? "0"+ ClockFragment.s: ""+ ClockFragment.s;
                millisText = ClockFragment.mm < 10 ? "0"+ ClockFragment.mm: ""+ ClockFragment.mm;
                time_text_result.setText(hoursText + ":" + minutesText + ":" + secondsText + " ");
                millis_result.setText(millisText);
            }
        });
    }

    @Override
    public void setZeroTime() {
        // Posted to the same view as display's updates, so the zero text is applied on the UI
        // thread, in order with any display updates already queued.
        time_text_result.post(new Runnable() {
            @Override
            public void run() {
                time_text_result.setText("00:00:00");
                millis_result.setText(" "+ "00");
            }
        });
    }


}
