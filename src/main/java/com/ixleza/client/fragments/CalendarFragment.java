/*
 * Shows a month grid inside the main fragment's content area. onCreateView inflates the layout,
 * wires the previous and next buttons to showMonth(-1) and showMonth(1), pins the month field to
 * day 1 and draws it, then sets the header's icon and title. showMonth rebuilds the whole grid on
 * each call. The grid is a row of short weekday names starting at the locale's first day of the
 * week, followed by six rows of seven day buttons.
 */
package com.ixleza.client.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.ThemeDayButton;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The Calendar tool: one month as a row of weekday names and 6 weeks of day buttons, today
 * selected, with buttons for the previous and the next month.
 */
public class CalendarFragment extends CoreFragment {

    /**
     * Kept across calls as the month on screen. Its day stays 1, so adding months never clamps to
     * a shorter month's last day.
     */
    private final Calendar month = Calendar.getInstance();
    private TextView title;
    private LinearLayout grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_calendar, container, false);
        title = (TextView) layout.findViewById(R.id.calendar_month);
        grid = (LinearLayout) layout.findViewById(R.id.calendar_grid);
        layout.findViewById(R.id.calendar_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        layout.findViewById(R.id.calendar_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        // Also runs when the view is recreated, which keeps the month last shown.
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth(0);
        // The parent fragment must be a MainFragment, or this cast throws.
        HeaderFragment headerFragment = ((MainFragment) getParentFragment()).getHeaderFragment();
        headerFragment.setIcon(ThemeUtils.resolveAttr(R.attr.calendarIcon, getActivity()));
        headerFragment.setTitle("Calendar");
        addShowAboutDialogAction();
        return layout;
    }

    private void showMonth(int step) {
        month.add(Calendar.MONTH, step);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();
        int first = month.getFirstDayOfWeek();
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        LinearLayout row = new LinearLayout(getActivity());
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getActivity());
            name.setGravity(Gravity.CENTER);
            // Short weekday names are indexed 1 to 7 starting from Sunday. With Monday first (2),
            // i = 0 gives index 2, and i = 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            name.setText(names[(first - 1 + i) % 7 + 1]);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        grid.addView(row);
        Calendar today = Calendar.getInstance();
        // Today is marked only when the shown month and year are the current ones.
        boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR) && today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        // Cells before the 1st and after the last day stay in place, hidden.
        int offset = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Six weeks hold the worst case of a 6-cell offset plus 31 days: 37 cells out of 42.
        for (int week = 0; week < 6; week++) {
            row = new LinearLayout(getActivity());
            for (int i = 0; i < 7; i++) {
                // With Monday first and the 1st on a Wednesday (4), offset is (4 - 2 + 7) % 7 = 2.
                // Week 0 cells 0 and 1 then give days -1 and 0 and are hidden, and cell 2 gives
                // day 1.
                int day = week * 7 + i - offset + 1;
                ThemeDayButton cell = new ThemeDayButton(getActivity());
                // The button's minimum sizes and padding are cleared so each cell can shrink to
                // the equal share its zero-size, weight-1 layout params give it.
                cell.setMinHeight(0);
                cell.setMinimumHeight(0);
                cell.setMinWidth(0);
                cell.setMinimumWidth(0);
                cell.setPadding(0, 0, 0, 0);
                if (day < 1 || day > days) {
                    cell.setVisibility(View.INVISIBLE);
                } else {
                    cell.setText(String.valueOf(day));
                    cell.setSelected(thisMonth && day == today.get(Calendar.DAY_OF_MONTH));
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
