/*
 * Holds a workspace's tabs as a JSON array and its active tab as a JSON object; the no-argument
 * constructor leaves both null, and getters return the stored objects themselves.
 */
package com.ixleza.client.models;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWorkspace
{
	private JSONArray tabs;
	private JSONObject activeTab;

	public MyWorkspace()
	{
		super();
	}

	public MyWorkspace( JSONArray tabs, JSONObject activeTab )
	{
		super();
		this.tabs = tabs;
		this.activeTab = activeTab;
	}

	public JSONArray getTabs()
	{
		return tabs;
	}

	public void setTabs( JSONArray tabs )
	{
		this.tabs = tabs;
	}

	public JSONObject getActiveTab()
	{
		return activeTab;
	}

	public void setActiveTab( JSONObject activeTab )
	{
		this.activeTab = activeTab;
	}
}
