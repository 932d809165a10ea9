/*
 * Tab host that shows the selected tab's label in a bold font and every other tab's label in a
 * light font.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.ixleza.client.R;

public class CustomTabHost extends TabHost
{
    public CustomTabHost(Context context)
    {
        super(context);
        loadTabsState();
    }

    public CustomTabHost(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadTabsState();
    }

    @Override
    public void setCurrentTab(int index)
    {
        // All tabs are reset to light first, then the current tab is set to bold; the reverse
        // order would leave no tab bold.
        super.setCurrentTab(index);
        loadTabsState();

        ViewGroup tabContainer = (ViewGroup) getCurrentTabView();
        if (tabContainer != null)
        {
            ((ThemeTextView) tabContainer.getChildAt(0)).setFont(R.string.roboto_bold);
        }
    }

    private void loadTabsState()
    {
        // Before the tab widget exists, nothing is styled. The first child of each tab view must
        // be a ThemeTextView.
        if (getTabWidget() != null)
        {
            for (int i = 0; i < getTabWidget().getTabCount(); i++)
            {
                ViewGroup tabContainer = (ViewGroup) getTabWidget().getChildTabViewAt(i);
                if (tabContainer != null)
                {
                    ((ThemeTextView) tabContainer.getChildAt(0)).setFont(R.string.roboto_light);
                }
            }
        }
    }
}
