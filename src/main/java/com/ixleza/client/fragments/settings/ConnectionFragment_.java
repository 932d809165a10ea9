/*
 * Connects ConnectionFragment to its layout in three steps. onCreate registers this fragment on
 * its own OnViewChangedNotifier, and onCreateView keeps the inflated fragment_settings_connection
 * view. onViewCreated then fires the notifier, which calls onViewChanged to bind the host list,
 * the manual-entry fields and the buttons, and finally runs initViews. findViewById only searches
 * the view kept by onCreateView, so binding cannot happen before that call.
 */
package com.ixleza.client.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.ixleza.client.R;
import com.ixleza.client.models.Host;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that ConnectionFragment's annotations name.
 */
public final class ConnectionFragment_ extends ConnectionFragment implements HasViews, OnViewChangedListener {

    /**
     * init_ registers this fragment on this notifier, and onViewCreated fires it. That is how
     * onViewChanged gets called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current static one and returns the
        // old one. That is why the registration in init_ lands here. The old notifier is put back
        // after super.onCreate so that other fragments keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs after init_, while this fragment's notifier is still current.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept. The layout is inflated only when the
        // superclass returns none. attachToRoot is false because the fragment manager adds the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_connection, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only here, after super.onViewCreated. Any code in that call still sees
        // the fields unset, which means null on the first creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored a view. The null checks in onViewChanged then
        // skip a listener instead of failing.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before any listener or initViews, so initViews can use them.
        hostsList = (ListView) hasViews.findViewById(R.id.hosts_list);
        manualForm = hasViews.findViewById(R.id.manual_form);
        manualAddress = (EditText) hasViews.findViewById(R.id.manual_address);
        manualPort = (EditText) hasViews.findViewById(R.id.manual_port);
        udpPort = (EditText) hasViews.findViewById(R.id.udp_port);
        stayConnected = (CheckBox) hasViews.findViewById(R.id.stay_connected);
        {
            View view = hasViews.findViewById(R.id.search_hosts);
            // Each listener is set only when the layout has that id. A missing view leaves that
            // action without a handler and raises no error.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConnectionFragment_.this.searchHosts();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.add_host);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConnectionFragment_.this.showManualForm();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.manual_cancel);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConnectionFragment_.this.hideManualForm();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.manual_save);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConnectionFragment_.this.addManualHost();
                    }
                });
            }
        }
        {
            // The same hosts_list view assigned to hostsList above also gets the item click
            // listener.
            AdapterView<?> view = (AdapterView<?>) hasViews.findViewById(R.id.hosts_list);
            if (view != null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked row's item is read from the adapter at position and cast to
                        // Host, so the adapter must hold Host items. For example, position 2
                        // passes the third item to hostClicked.
                        ConnectionFragment_.this.hostClicked((Host) parent.getAdapter().getItem(position));
                    }
                });
            }
        }
        // initViews runs last, after every field and listener is in place.
        initViews();
    }
}
