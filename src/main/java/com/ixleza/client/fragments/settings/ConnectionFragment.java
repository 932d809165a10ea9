package com.ixleza.client.fragments.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.adapters.HostsAdapter;
import com.ixleza.client.events.ConnectionEstablishedEvent;
import com.ixleza.client.events.ConnectionLostEvent;
import com.ixleza.client.interfaces.LoginSuccessInterface;
import com.ixleza.client.models.Host;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;

import de.greenrobot.event.EventBus;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.conn.util.InetAddressUtils;

/**
 * Settings tab 0: the only screen that links the app to a desktop. It lists the hosts that UDP
 * discovery finds and the hosts added by hand (UDP port 0, kept as JSON under the "hosts"
 * preference), connects to the one tapped, asks for a password when the desktop needs one, and
 * once linked starts the receive thread and the keep-alive and posts ConnectionEstablishedEvent.
 */
@EFragment(R.layout.fragment_settings_connection)
public class ConnectionFragment extends Fragment implements LoginSuccessInterface {

    /**
     * True while the form for adding a host by hand is open. SettingsActivity and DonateActivity
     * clear it on a fresh start; a recreated settings screen reopens the form.
     */
    public static boolean isManualActive;

    @ViewById(R.id.hosts_list)
    protected ListView hostsList;

    @ViewById(R.id.manual_form)
    protected View manualForm;

    @ViewById(R.id.manual_address)
    protected EditText manualAddress;

    @ViewById(R.id.manual_port)
    protected EditText manualPort;

    @ViewById(R.id.udp_port)
    protected EditText udpPort;

    @ViewById(R.id.stay_connected)
    protected CheckBox stayConnected;

    private final CopyOnWriteArrayList<Host> hosts = new CopyOnWriteArrayList<>();
    private HostsAdapter adapter;
    private RemoteControl remoteControl;
    private PreferencesUtils preferencesUtils;
    private AfterConnect afterConnect;

    /** Lists the hosts that discovery found. */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refreshHosts();
        }
    };

    @AfterViews
    protected void initViews() {
        remoteControl = RemoteControl.getInstance(getActivity());
        preferencesUtils = PreferencesUtils.getInstance(getActivity());
        adapter = new HostsAdapter(this, R.layout.row_host, hosts);
        hostsList.setAdapter(adapter);
        udpPort.setText(String.valueOf(preferencesUtils.getInt(PreferencesUtils.UDP_KEY, RemoteControl.UDP_SERVER_PORT)));
        stayConnected.setChecked(preferencesUtils.getBoolean(PreferencesUtils.CONN_STAY_CONNECTED_KEY, true));
        stayConnected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                preferencesUtils.savePreferences(PreferencesUtils.CONN_STAY_CONNECTED_KEY, checked);
            }
        });
        manualForm.setVisibility(isManualActive ? View.VISIBLE : View.GONE);
        EventBus.getDefault().register(this);
        refreshHosts();
        // Without a local network address discovery does nothing and never calls back.
        remoteControl.findHsots(refresh);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(ConnectionEstablishedEvent event) {
        refreshHosts();
    }

    public void onEventMainThread(ConnectionLostEvent event) {
        refreshHosts();
    }

    @Click(R.id.search_hosts)
    protected void searchHosts() {
        try {
            preferencesUtils.savePreferences(PreferencesUtils.UDP_KEY, Integer.parseInt(udpPort.getText().toString().trim()));
        } catch (NumberFormatException e) {
            udpPort.setText(String.valueOf(preferencesUtils.getInt(PreferencesUtils.UDP_KEY, RemoteControl.UDP_SERVER_PORT)));
        }
        if (remoteControl.getLocalIpAddress() == null) {
            toast("No local network to search");
            return;
        }
        remoteControl.findHsots(refresh);
    }

    @Click(R.id.add_host)
    protected void showManualForm() {
        isManualActive = true;
        manualForm.setVisibility(View.VISIBLE);
    }

    @Click(R.id.manual_cancel)
    protected void hideManualForm() {
        isManualActive = false;
        manualForm.setVisibility(View.GONE);
    }

    @Click(R.id.manual_save)
    protected void addManualHost() {
        String address = manualAddress.getText().toString().trim();
        int port = 0;
        try {
            port = Integer.parseInt(manualPort.getText().toString().trim());
        } catch (NumberFormatException e) {
            // stays 0 and is refused below
        }
        // Only a literal address: a name would need a lookup on the main thread.
        if (!InetAddressUtils.isIPv4Address(address) || port <= 0 || port > 65535) {
            toast("Enter an IP address and a TCP port");
            return;
        }
        Host host = new Host();
        host.setName(address);
        try {
            host.setAddress(InetAddress.getByName(address));
        } catch (UnknownHostException e) {
            return;
        }
        host.setPort(port);
        host.setUDPPort(0);
        boolean known = false;
        for (Host h : hosts) {
            known |= h.getUDPPort() == 0 && same(h, host);
        }
        if (!known) {
            hosts.add(host);
            saveManualHosts();
        }
        hideManualForm();
        refreshHosts();
    }

    /**
     * Called by HostsAdapter's delete control. A discovered host comes back with the next search.
     */
    public void deleteHost(int position) {
        if (position < hosts.size()) {
            Host host = hosts.remove(position);
            remoteControl.getHosts().remove(host);
            saveManualHosts();
            adapter.notifyDataSetChanged();
        }
    }

    @ItemClick(R.id.hosts_list)
    protected void hostClicked(final Host host) {
        Host active = remoteControl.getActiveHost();
        if (active != null) {
            active.setConnected(false);
        }
        // The handshake tells afresh whether this desktop needs a password.
        host.setAuthRequired(false);
        afterConnect = new AfterConnect(host);
        remoteControl.connect(host, afterConnect, new Runnable() {
            @Override
            public void run() {
                failed("Cannot connect to " + host.getAddress().getHostAddress());
            }
        }, false);
    }

    /**
     * Handed the password typed for a host whose handshake asked for one.
     */
    @Override
    public void loginSucces(Host host, String pass, boolean savePass) {
        if (savePass) {
            preferencesUtils.savePreferences(passwordKey(host), pass);
        }
        afterConnect.password = pass;
        afterConnect.run();
    }

    /**
     * Runs on the main thread after the handshake, and again after each automatic reconnect
     * (RemoteControl keeps it), so it works without this fragment's views: it logs in first when
     * the host needs a password, with the one that worked before or a remembered one.
     */
    private class AfterConnect implements Runnable {
        final Host host;
        String password;

        AfterConnect(Host host) {
            this.host = host;
            password = preferencesUtils.getString(passwordKey(host), null);
        }

        @Override
        public void run() {
            if (!host.isAuthRequired()) {
                established(host);
            } else if (password != null) {
                remoteControl.login(host, password, new Runnable() {
                    @Override
                    public void run() {
                        established(host);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        password = null;
                        preferencesUtils.remove(passwordKey(host));
                        failed("Wrong password");
                    }
                });
            } else if (getView() != null) {
                askPassword(host);
            } else {
                failed(null);
            }
        }
    }

    private void established(Host host) {
        remoteControl.setServer();
        remoteControl.setKeepAlive();
        host.setConnected(true);
        // A later loss gets the full reconnect time again.
        remoteControl.startOfreconnect = null;
        EventBus.getDefault().post(new ConnectionEstablishedEvent());
    }

    /**
     * Drops the half-open link (no reconnect) and tells the screens that nothing is connected.
     */
    private void failed(String message) {
        remoteControl.releaseSocket();
        EventBus.getDefault().post(new ConnectionLostEvent(false));
        if (message != null) {
            toast(message);
        }
    }

    private void askPassword(final Host host) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_password, null);
        final EditText password = (EditText) view.findViewById(R.id.password);
        final CheckBox save = (CheckBox) view.findViewById(R.id.save_password);
        new AlertDialog.Builder(getActivity())
                .setTitle("Password for " + host.getAddress().getHostAddress())
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginSucces(host, password.getText().toString(), save.isChecked());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        failed(null);
                    }
                })
                .show();
    }

    private void refreshHosts() {
        if (getView() == null) {
            return;
        }
        Host active = remoteControl.getActiveHost();
        boolean online = remoteControl.isConnected() && active != null && active.isConnected();
        hosts.clear();
        hosts.addAll(remoteControl.getHosts());
        hosts.addAll(Arrays.asList(new Gson().fromJson(preferencesUtils.getString(PreferencesUtils.HOSTS, "[]"), Host[].class)));
        for (Host host : hosts) {
            host.setConnected(online && same(host, active));
        }
        adapter.notifyDataSetChanged();
    }

    private void saveManualHosts() {
        ArrayList<Host> manual = new ArrayList<>();
        for (Host host : hosts) {
            if (host.getUDPPort() == 0) {
                manual.add(host);
            }
        }
        preferencesUtils.savePreferences(PreferencesUtils.HOSTS, new Gson().toJson(manual));
    }

    private static boolean same(Host a, Host b) {
        return a.getAddress().equals(b.getAddress()) && a.getPort() == b.getPort();
    }

    private static String passwordKey(Host host) {
        return "password_" + host.getAddress().getHostAddress() + ":" + host.getPort();
    }

    private static void toast(String text) {
        Toast.makeText(KeyboardExtenderApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
