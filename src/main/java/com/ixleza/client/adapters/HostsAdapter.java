/*
 * Lists known hosts for the connection settings screen, one row each with its name, its address
 * with ports, and a status icon. Icons come from theme attributes through ThemeUtils. Each row's
 * delete button calls back into the owning ConnectionFragment by position. disable and enable
 * switch every row's clickability at once through isEnabled.
 */
package com.ixleza.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.fragments.settings.ConnectionFragment;
import com.ixleza.client.models.Host;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class HostsAdapter extends ArrayAdapter<Host> {
	
	/**
	 * The same list handed to ArrayAdapter, so rows read it directly by position.
	 */
	CopyOnWriteArrayList<Host> items;
	int layoutResourceId;
	PreferencesUtils preferences;
	ConnectionFragment connFragment;
	
	/**
	 * A single flag for every row, not tracked per position.
	 */
	private boolean enabled = true;

    public HostsAdapter(ConnectionFragment connFragment, int resource, CopyOnWriteArrayList<Host> items) {
        super(connFragment.getActivity(), resource, items);
        this.items = items;
        this.layoutResourceId = resource;
        this.preferences = PreferencesUtils.getInstance(connFragment.getActivity());
        this.connFragment = connFragment;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through a tag-held HostsHolder, so the child views are looked up only
		// when a row is first inflated.
		View row = convertView;
		HostsHolder holder = null;
	 
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new HostsHolder();
            holder.icon = (ImageView)row.findViewById(R.id.icon);
            holder.connected = (ImageView)row.findViewById(R.id.connected);
            holder.name = (TextView)row.findViewById(R.id.name);
            holder.address = (TextView)row.findViewById(R.id.address);
            row.setTag(holder);
        } else {
            holder = (HostsHolder)row.getTag();
        }

        Host item = items.get(position);
        
        int icon = ThemeUtils.resolveAttr(R.attr.wifiIcon, getContext());

        holder.icon.setImageResource(icon);
        holder.name.setText(item.getName());
        if(item.getUDPPort() == 0) {
            holder.address.setText("IP:" + item.getAddress().getHostAddress() + "; TCP port " + item.getPort());
        } else {
            holder.address.setText("IP:" + item.getAddress().getHostAddress() + "; port " + item.getUDPPort() + "/" + item.getPort());
        }
        
        int connectedIconAttr;

        // Checked in priority order: connected, then manual (UDP port 0), then out of range, then
        // free. A connected host with UDP port 0 still gets the connected icon.
        if (item.isConnected()) {
        	connectedIconAttr = R.attr.boxConnectedIcon;
        } else if(item.getUDPPort() == 0) {
        	connectedIconAttr = R.attr.boxManualIcon;
        } else if(item.isOutOfRange()) {
        	connectedIconAttr = R.attr.outOfRangeIcon;
        } else {
        	connectedIconAttr = R.attr.boxFreeIcon;
        }

        int connectedIcon = ThemeUtils.resolveAttr(connectedIconAttr, getContext());

        holder.connected.setImageResource(connectedIcon);
        
        // Looked up on each bind instead of being held in HostsHolder, and given a new listener
        // with the current position.
        View delete = row.findViewById(R.id.delete);
        delete.setOnClickListener(new OnDeleteClickListener(position));
        
        return row;
	}

	static class HostsHolder {
		ImageView icon;
		ImageView connected;
		TextView name;
		TextView address;
	}
		
	@Override
    public boolean isEnabled(int position) {
        // ListView asks this per position, so a call to disable() or enable() applies to every
        // row.
        return enabled;
    }

    public void disable() {
    	enabled = false;
    }

    public void enable() {
    	enabled = true;
    }
    
    /**
     * Holds the position the row had when it was bound. The fragment deletes by that index, not by
     * Host.
     */
    private class OnDeleteClickListener implements View.OnClickListener {
	       
		private int position;

		public OnDeleteClickListener(int position) {
		    this.position = position;
		}

		@Override
		public void onClick(View v) {
			connFragment.deleteHost(position);
		}
    }
	
}
