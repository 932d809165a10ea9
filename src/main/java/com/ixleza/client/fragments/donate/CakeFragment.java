package com.ixleza.client.fragments.donate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixleza.client.R;

/**
 * A donate page: a thank-you note and a button that turns the donate tabs to the next page.
 */
public class CakeFragment extends Fragment {

    private TabHost tabHost;

    public CakeFragment() {
    }

    public CakeFragment(TabHost tabHost) {
        this.tabHost = tabHost;
    }

    /** The page's note. */
    protected String text() {
        return "Enjoying the app? Think of this page as a cake for the team.";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donate_page, container, false);
        ((TextView) view.findViewById(R.id.donate_text)).setText(text());
        Button button = (Button) view.findViewById(R.id.donate_button);
        button.setText("Next");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page the pager restored itself was built without the tab host.
                TabHost tabs = tabHost != null ? tabHost : (TabHost) getActivity().findViewById(android.R.id.tabhost);
                tabs.setCurrentTab((tabs.getCurrentTab() + 1) % getResources().getStringArray(R.array.donate_tabs).length);
            }
        });
        return view;
    }
}
