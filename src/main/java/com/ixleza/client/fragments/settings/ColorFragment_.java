/*
 * Binds ColorFragment's texts, dark and light buttons and theme grid, wires their clicks to the
 * fragment's handlers, and keeps activeButton across recreation. onCreate makes this instance's
 * notifier current so that init_ registers this object and restores the saved int before the
 * superclass's onCreate runs. onCreateView keeps the root view, which findViewById searches. After
 * onViewCreated the notifier calls onViewChanged. That method sets every field and listener first
 * and calls initViews last, so the setup sees a fully bound fragment. onSaveInstanceState and the
 * restore step share the "activeButton" key.
 */
package com.ixleza.client.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import com.ixleza.client.R;
import com.ixleza.client.enums.Theme;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that ColorFragment's annotations name.
 */
public final class ColorFragment_ extends ColorFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While swapped in, this notifier collects the registration made in init_; the caller's
        // notifier returns after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Done before super.onCreate, so the superclass already sees the restored activeButton.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_color, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The key must match the one restoreSavedInstanceState_ reads.
        bundle_.putInt("activeButton", activeButton);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A missing key yields 0, and a null bundle leaves the field's initial value.
        activeButton = savedInstanceState.getInt("activeButton");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        schemeText = (TextView) hasViews.findViewById(R.id.text_scheme);
        colorText = (TextView) hasViews.findViewById(R.id.text_color);
        darkButton = (Button) hasViews.findViewById(R.id.dark_button);
        lightButton = (Button) hasViews.findViewById(R.id.light_button);
        // Each cast assumes the matching layout widget type; a missing id leaves the field null.
        themesGrid = (GridView) hasViews.findViewById(R.id.themes_grid);
        {
            View view = hasViews.findViewById(R.id.dark_button);
            // A layout without this button simply gets no listener, and the same holds for the
            // blocks below.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorFragment_.this.darkButtonClickHandler();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.light_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorFragment_.this.lightButtonClickHandler();
                    }
                });
            }
        }
        {
            AdapterView<?> view = (AdapterView<?>) hasViews.findViewById(R.id.themes_grid);
            if (view != null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped row's adapter item is cast to Theme, so the grid's adapter
                        // must hold Theme items; for example, a tap on position 2 hands getItem(2)
                        // to the handler.
                        ColorFragment_.this.themesGridItemClick((Theme) parent.getAdapter().getItem(position));
                    }
                });
            }
        }
        // Runs after every field and listener is set, so initViews can read or replace any of
        // them.
        initViews();
    }
}
