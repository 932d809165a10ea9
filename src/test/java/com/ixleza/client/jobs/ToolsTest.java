/*
 * Robolectric tests for the panel tools that need no desktop: the calculator, the clock and
 * stopwatch, the calendar, and the last screen's countdown. Each test starts with a reset app and
 * a stored user, and panel() launches main and returns the screen1 panel. The calculator tests
 * first save screen1's active-fragment preference so the panel opens the calculator, then drive it
 * through type(). type() maps each character of KEYS to the button id at the same index in IDS and
 * returns the three display fields joined by "|". The stopwatch test identifies the clock's thread
 * by diffing the running Timer threads before and after opening the clock.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixleza.client.LastScreenActivity_;
import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.fragments.CalculatorFragment;
import com.ixleza.client.fragments.MainFragment;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** The panel tools that work without a desktop: calculator, clock and stopwatch, calendar; and the last screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Index i of KEYS pairs with IDS[i], so both hold 28 entries in the same order; for example,
     * '+' is index 11, buttonPlus, and 'm' is index 27, button_memory_Minus.
     */
    private static final String KEYS = "0123456789.+-*/=%rinCE<cRSpm";
    private static final int[] IDS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonPoint, R.id.buttonPlus,
            R.id.buttonMinus, R.id.buttonMultiply, R.id.buttonDivide, R.id.buttonResult, R.id.buttonPersent,
            R.id.button_Sqrt, R.id.buttonRevX, R.id.button_Plus_Minus, R.id.button_C, R.id.button_CE, R.id.button_del,
            R.id.button_memory_Clear, R.id.button_memory_Read, R.id.button_memory_Save, R.id.button_memory_Plus,
            R.id.button_memory_Minus};

    /**
     * Set by each calculator test before type() or text() is called; until then it is null and
     * both would throw.
     */
    private View calculator;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.storeUser("token-1", "7", "user@example.com");
    }

    private MainFragment panel() {
        // Every call launches a fresh main activity.
        return TestApp.panel(TestApp.launch(), "screen1");
    }

    /** The calculator has no side-list entry: the panel reopens it as the tool last shown there. */
    private View calculator() {
        // Stores the calculator's class name as screen1's last tool before launch, so the panel
        // restores it as its content.
        PreferencesUtils.getInstance(RuntimeEnvironment.getApplication())
                .savePreferences("screen1_active_fragment", CalculatorFragment.class.getName());
        return panel().contentLayout;
    }

    /** Taps the calculator's keys, one character each (r root, i 1/x, n +/-, E CE, < delete, c R S p m memory). */
    private String type(String keys) {
        for (char key : keys.toCharArray()) {
            // A character missing from KEYS gives index -1 and throws
            // ArrayIndexOutOfBoundsException.
            calculator.findViewById(IDS[KEYS.indexOf(key)]).performClick();
        }
        // The assertions read this as entry|pending expression|memory marker; for example,
        // "7.5|12.5+|" is entry 7.5, pending "12.5+" and no memory.
        return text(R.id.textView1) + "|" + text(R.id.textView2) + "|" + text(R.id.textView3);
    }

    private String text(int id) {
        return ((TextView) calculator.findViewById(id)).getText().toString();
    }

    @Test
    public void calculatorAddsWithHistoryAndMemoryShown() {
        calculator = calculator();
        assertEquals("7.5|12.5+|", type("12.5+7.5"));
        // "=" evaluates 12.5+7.5 to 20.0 and clears the expression, and saving to memory shows
        // "M".
        assertEquals("20.0||M", type("=S"));
    }

    @Test
    public void calculatorOperations() {
        calculator = calculator();
        // Operators apply left to right as each one is pressed: 9-4 is 5, times 3 is 15, and the
        // "=" on the next line divides by 5 to give 3.0.
        assertEquals("5|9-4*3/|", type("9-4*3/5"));
        assertEquals("3.0||", type("="));
        // A second operator replaces the pending one, so "2+*" leaves "2*", and 3= then gives 6.0.
        assertEquals("2.0|2*|", type("C2+*"));
        assertEquals("6.0||", type("3="));
        // With 200+ pending, 10% shows 20.0, which is 10 percent of 200; = then adds it to give
        // 220.0.
        assertEquals("20.0|200+|", type("C200+10%"));
        assertEquals("220.0||", type("="));
        assertEquals("4.0||", type("C16r"));
        assertEquals("0.25||", type("C4i"));
        assertEquals("-7.0||", type("C7n"));
        // CE clears only the entry to "0" and keeps "12+", so 5= gives 17.0.
        assertEquals("0|12+|", type("C12+3E"));
        assertEquals("17.0||", type("5="));
        assertEquals("12||", type("C123<"));
        assertEquals("0.5||", type("C.5"));
        // The second decimal point is ignored, so "5..2" reads as 5.2.
        assertEquals("5.2||", type("C5..2"));
        assertEquals("0.0||", type("C"));
    }

    @Test
    public void calculatorMemory() {
        calculator = calculator();
        // Memory trace: save 5, add 3 to get 8.0, subtract 2 to get 6.0; c clears the marker but
        // leaves the shown 6.0.
        assertEquals("5||M", type("5S"));
        assertEquals("3||M", type("3p"));
        assertEquals("8.0||M", type("R"));
        assertEquals("2||M", type("2m"));
        assertEquals("6.0||M", type("R"));
        assertEquals("6.0||", type("c"));
    }

    @Test
    public void calculatorKeepsPendingOperatorsAndOperands() {
        calculator = calculator();
        assertEquals("7.0||", type("7="));
        // Pressing "-" evaluates the pending 2*3 to 6.0 and starts "2*3-".
        assertEquals("6.0|2*3-|", type("C2+*3-"));
        assertEquals("5.0||", type("C2*0+5="));
        // A second "=" does not repeat the operation, so 2*3 stays 6.0.
        assertEquals("6.0||", type("C2*3=="));
        assertEquals("2.0||", type("C5+3n="));
        assertEquals("4.0||", type("C2*3C4="));
        assertEquals("15.0||", type("C12.+3="));
        // 12345678 negated plus 1 is -12345677, which is shown in exponent form as "-1.2345677E7".
        assertEquals("-1.2345677E7||", type("C12345678n+1="));
        // 9+16 gives 25.0, the root gives 5.0, and the result continues as an operand: 5+1 is 6.0.
        assertEquals("6.0||", type("C9+16=r+1="));
    }

    @Test
    public void calculatorMemoryKeysKeepTheShownOperand() {
        calculator = calculator();
        // Saving keeps 5 as the entry, so "+3=" gives 8.0.
        assertEquals("8.0||M", type("5S+3="));
        // Typing after R replaces the recalled 5, so 2+.5 gives 2.5; without typing, the next line
        // uses it, 2+5 giving 7.0.
        assertEquals("2.5||M", type("C2+R.5="));
        assertEquals("7.0||M", type("C2+R="));
        assertEquals("6.0||M", type("C2*3=R+1="));
        // Clearing memory keeps the entered 5, so 5*2 gives 10.0 and the "M" marker is gone.
        assertEquals("10.0||", type("C5c*2="));
    }

    @Test
    public void clockShowsTimeDateAndStopwatch() {
        MainFragment panel = panel();
        // The system tells a shown window that it is visible (Robolectric's window session does not),
        // and only then does the clock's Chronometer tick.
        panel.getActivity().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Tool 8 is the clock, and one second of idling lets the chronometer advance.
        TestApp.tool(panel, 8);
        TestApp.idle(1000);
        View clock = panel.contentLayout;
        assertEquals("Clock & StopWatch", ((TextView) panel.getView().findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.layoutVertical).getVisibility());
        // Accepts a time of day as HH:MM:SS with an hour from 00 to 19.
        assertTrue(((TextView) clock.findViewById(R.id.chronometer2)).getText().toString().matches("[01]\\d:[0-5]\\d:[0-5]\\d"));
        assertEquals(new SimpleDateFormat("EEEE, LLLL dd, yyyy").format(new Date()), ((TextView) clock.findViewById(R.id.date)).getText().toString());
        // The stopwatch shows "00:00:00" before it is first started.
        assertEquals("00:00:00", ((TextView) clock.findViewById(R.id.time_text)).getText().toString());
    }

    @Test
    public void stopwatchTapStartsAndPausesDoubleTapResets() throws Exception {
        MainFragment panel = panel();
        // Taken before the clock opens, so Timer threads started elsewhere can be subtracted
        // later.
        Set<Thread> others = stopwatches();
        TestApp.tool(panel, 8);
        TestApp.idle(100);
        View button = panel.contentLayout.findViewById(R.id.button);
        TextView time = (TextView) panel.contentLayout.findViewById(R.id.time_text);
        button.performClick();
        TestApp.idle(2000);
        // A running stopwatch's text ends in a space; the reset value checked later does not.
        TestApp.waitFor(() -> time.getText().toString().equals("00:00:02 "));
        // The second tap pauses it; three more seconds plus a real sleep for the thread must leave
        // the text at "00:00:02 ".
        button.performClick();
        TestApp.idle(3000);
        Thread.sleep(200);
        TestApp.idle(0);
        assertEquals("00:00:02 ", time.getText().toString());
        // Spaces the next two taps away from the pause tap so they count together as a double tap,
        // which resets to "00:00:00" and " 00" milliseconds.
        TestApp.idle(300);
        button.performClick();
        button.performClick();
        TestApp.idle(2000);
        Thread.sleep(200);
        TestApp.idle(0);
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(" 00", ((TextView) panel.contentLayout.findViewById(R.id.millis)).getText().toString());

        // leaving the clock for the calendar ends the clock's stopwatch thread
        Set<Thread> clock = stopwatches();
        clock.removeAll(others);
        // Exactly one new Timer thread belongs to the clock.
        assertEquals(1, clock.size());
        TestApp.tool(panel, 9);
        Thread stopwatch = clock.iterator().next();
        // Switching to tool 9, the calendar, must end that thread within one second.
        stopwatch.join(1000);
        assertFalse(stopwatch.isAlive());
    }

    /** The stopwatch threads that are running. */
    private static Set<Thread> stopwatches() {
        // Copies the live threads into a HashSet so they can be filtered here and have earlier
        // threads removed by the caller.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !(t instanceof Timer));
        return threads;
    }

    @Test
    public void calendarShowsTheMonthWithTodayMarkedAndTurnsMonths() {
        MainFragment panel = panel();
        TestApp.tool(panel, 9);
        View calendar = panel.contentLayout;
        Calendar month = Calendar.getInstance();
        assertEquals(title(month), ((TextView) calendar.findViewById(R.id.calendar_month)).getText().toString());
        // Only today's cell is selected, so the selected-days string is today's number alone, for
        // example "14".
        assertEquals(String.valueOf(month.get(Calendar.DAY_OF_MONTH)), days(calendar, true));
        calendar.findViewById(R.id.calendar_prev).performClick();
        month.add(Calendar.MONTH, -1);
        assertEquals(title(month), ((TextView) calendar.findViewById(R.id.calendar_month)).getText().toString());
        // No cell is selected in the previous month, and its visible cells count that month's
        // days, for example 30 for April.
        assertEquals("", days(calendar, true));
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), days(calendar, false).split(" ").length);
        calendar.findViewById(R.id.calendar_next).performClick();
        calendar.findViewById(R.id.calendar_next).performClick();
        // Two "next" taps from the previous month land one month after the current one.
        month.add(Calendar.MONTH, 2);
        assertEquals(title(month), ((TextView) calendar.findViewById(R.id.calendar_month)).getText().toString());
    }

    private static String title(Calendar month) {
        // Uses the default locale, so it matches the month header rendered by the same JVM.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
    }

    /** The shown day numbers (only the selected ones if selected), in order. */
    private static String days(View calendar, boolean selected) {
        StringBuilder days = new StringBuilder();
        ViewGroup grid = (ViewGroup) calendar.findViewById(R.id.calendar_grid);
        // Starts at child 1, skipping the grid's first row; each later row holds day cells.
        for (int week = 1; week < grid.getChildCount(); week++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(week);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView day = (TextView) row.getChildAt(i);
                // Hidden cells are left out, and with selected set only selected cells are added,
                // separated by single spaces.
                if (day.getVisibility() == View.VISIBLE && (!selected || day.isSelected())) {
                    days.append(days.length() > 0 ? " " : "").append(day.getText());
                }
            }
        }
        return days.toString();
    }

    @Test
    public void lastScreenCountsDownFiveSecondsAndLeaves() {
        // setup() creates, starts and resumes the activity, and idle(0) then runs its first
        // countdown step.
        Activity last = Robolectric.buildActivity(LastScreenActivity_.class).setup().get();
        TestApp.idle(0);
        TextView display = (TextView) last.findViewById(R.id.time_display);
        assertEquals("4", display.getText().toString());
        TestApp.idle(2000);
        // Two seconds on, the display has dropped from "4" to "2", one step per second.
        assertEquals("2", display.getText().toString());
        assertFalse(last.isFinishing());
        TestApp.idle(3000);
        // Five seconds in total finish the activity.
        assertTrue(last.isFinishing());

        // opened again, it counts down from five again
        last = Robolectric.buildActivity(LastScreenActivity_.class).setup().get();
        TestApp.idle(0);
        // A new instance starts its own countdown at "4" rather than carrying on from the finished
        // one.
        assertEquals("4", ((TextView) last.findViewById(R.id.time_display)).getText().toString());
        assertFalse(last.isFinishing());
    }
}
