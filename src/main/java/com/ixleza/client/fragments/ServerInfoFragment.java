/*
 * Shows the connected host, its operating system and the active program, as reported by broadcasts
 * with action BROADCAST_ACTION. Each broadcast carries an "action" extra and a JSON "data" extra.
 * A "server_info" action fills the host and OS, and any other action updates the active program
 * from the data's "executable" field. The receiver is registered in onCreateView and unregistered
 * in onDestroyView, and the host activity must be a MainActivity supplying remoteControl.
 */
package com.ixleza.client.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.utils.RemoteControl;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfoFragment extends Fragment{
	BroadcastReceiver receiver;
	RemoteControl remoteControl;
	View layout;
	public static final String BROADCAST_ACTION = "server_responce";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_server_info, container, false);
		Log.e("onCreateView", "onCreateView");
		// The RemoteControl instance is taken once from the MainActivity host. Its first known
		// host is shown when server info arrives.
		remoteControl = ((MainActivity) getActivity()).remoteControl;
		receiver = new BroadcastReceiver() {
		      @SuppressLint("NewApi")
			@Override  
		      public void onReceive(Context context, Intent intent) {
		    	  Bundle extras = intent.getExtras();
		          String action = extras.getString("action");
		          try {
		        	  // The "data" extra is parsed as JSON. A parse error or a missing field is
		        	  // printed and dropped, leaving the views as they were.
		        	  JSONObject data = new JSONObject(extras.getString("data"));
		        	  Log.e("data",data.toString());
		        	  if(action.equals("server_info")) {
		        		  setConnected(remoteControl.knownHosts.get(0).toString(), data.getString("os"));
		        	  } else {
		        		  setActiveProgram(data.getString("executable"));
		        	  }
				} catch (JSONException e) {
					e.printStackTrace();
				}
		      }
		    }; 
		    
		    IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
		    // Registered with the activity, so it must be unregistered in onDestroyView to pair
		    // with this view's lifetime.
		    getActivity().registerReceiver(receiver, filter);
		
		Button calc = (Button) layout.findViewById(R.id.calc);
		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		Button notepad = (Button) layout.findViewById(R.id.notepad);
		notepad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		Button custom = (Button) layout.findViewById(R.id.custom_program);
		custom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText text = (EditText) layout.findViewById(R.id.custom_program_text);
			}
		});
		
		Button increase = (Button) layout.findViewById(R.id.increase);
		increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		Button decrease = (Button) layout.findViewById(R.id.decrease);
		decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		return layout;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("sadasdad", "onDestroy");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
		Log.e("onDestroyView", "onDestroyView");
	}
	
	public void setConnected(String host, String os) {
		TextView connected = (TextView) layout.findViewById(R.id.connected);
		// Appends the host to the label's current text, so the layout's text acts as the prefix. A
		// repeated server_info broadcast appends the host again.
		connected.setText(connected.getText() + host);
		TextView system = (TextView) layout.findViewById(R.id.system);
		system.setText(os);
	}
	
	public void setActiveProgram(String executable) {
		TextView active_program = (TextView) layout.findViewById(R.id.active_program);
		active_program.setText("Active program: " + executable);
	}
}
