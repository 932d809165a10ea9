/*
 * Shows a grid of the user's short-listed programs, chosen by a query stored in preferences.
 * onCreateView builds the grid around an initially empty list and calls fillList, which queries
 * the database on a worker thread and refills that same list on the UI thread. Clicking an
 * undownloaded "My Programs" entry asks whether to start a DownloadDBTask. Any other click
 * replaces the grandparent MainFragment's content with a WorkSpaceFragment_ for that program and
 * dismisses through the host's OnDismissListener.
 */
package com.ixleza.client.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.adapters.ShortListAdapter;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.interfaces.OnDismissListener;
import com.ixleza.client.models.DownloadDBTask;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

import java.util.ArrayList;

public class ShortListFragment extends CoreFragment {
	View layout;
	ProgramsDAO programsDAO;
	ArrayList<Program> programs;
	ShortListAdapter adapter;
	PreferencesUtils preferencesUtils;
	ListView listView;
	/**
	 * Set to true once onCreateView has started fillList, not when the rows have actually arrived.
	 */
	public boolean loaded;
	/**
	 * Created when the fragment is constructed, so posts run on that thread's looper, which is
	 * expected to be the main thread.
	 */
	Handler uiHandler = new Handler();
	public Program selectedProgram;
	OnDismissListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_short_list, container,
				false);
		try {
			mListener = (OnDismissListener) getActivity();
	    } catch (final ClassCastException e) {
	        throw new ClassCastException(getActivity().toString()
	                + " must implement OnArticleSelectedListener");
	    }
		preferencesUtils = getPreferences();

		programsDAO = new ProgramsDAO(getDB());
		// The adapter is built around this list, and fillList refills it in place instead of
		// replacing it, so the adapter keeps seeing the current rows.
		programs = new ArrayList<Program>();
		adapter = new ShortListAdapter(getActivity(), R.layout.row_menu_item,
				programs);
		GridView grid = (GridView) layout.findViewById(R.id.menuGrid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Program item = (Program) parent.getItemAtPosition(position);
				// Only entries in the "My Programs" category with no database on the device lead
				// to the download prompt.
				if (item.getCategoryName().equals("My Programs")
						&& !item.isDownloadedDB(getActivity())) {
					selectedProgram = item;
					showNotDownloadedDialog();
				} else {
					MainFragment mainFragment = ((MainFragment) getParentFragment()
							.getParentFragment());
					// Same replacement as in ProgramsFragment: the old "currentFragment" is
					// removed and the new workspace is added under that tag with the program id as
					// its argument.
					mainFragment.contentLayout.removeAllViews();
					FragmentManager fragmentManager = mainFragment
							.getChildFragmentManager();
					FragmentTransaction fragTransaction = fragmentManager
							.beginTransaction();
					Fragment currentFragment = fragmentManager
							.findFragmentByTag("currentFragment");
					if (currentFragment != null) {
						fragmentManager.beginTransaction()
								.remove(currentFragment).commit();
					}
					Fragment myFrag;
					
					myFrag = new WorkSpaceFragment_();
					
					Bundle bundle = new Bundle();
					bundle.putInt("program_id", item.getId());
					myFrag.setArguments(bundle);
					
					fragTransaction.add(mainFragment.contentLayout.getId(),
							myFrag, "currentFragment");
					fragTransaction.commit();
					String tag = getParentFragment()
							.getParentFragment().getTag();
					// The grandparent's tag tells the host activity which view to close once the
					// workspace is added.
					mListener.dismiss(tag);
				}
			}
	        
		});
		
		fillList();
		loaded = true;
		return layout;
	}

	public void fillList() {
		// The database query runs off the main thread, and the adapter's list is refilled and
		// refreshed on the UI thread. With an empty user id the list stays as it was.
		new Thread(new Runnable() {
			public void run() {
				if (Authorization.getInstance(
						KeyboardExtenderApplication.getAppContext()).getUserId()
						.length() > 0) {
					final ArrayList<Program> programsList = programsDAO.getShortList(
							preferencesUtils.getShortListQuery(), ThemeUtils
									.getIconPrefix(preferencesUtils));
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Clearing and refilling on the UI thread means the adapter never
							// reads the list while it is half updated.
							programs.clear();
							programs.addAll(programsList);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}
	
	public void showNotDownloadedDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog cannot be dismissed by back or by touching outside, so the user must pick
		// "Next time" or "YES".
		builder.setTitle("Download the program")
				.setMessage(
						"It looks like the "
								+ selectedProgram.getName()
								+ " program has never been downloaded. Would yuo like to download?")
				.setCancelable(false)
				.setNegativeButton("Next time",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Unlike ProgramsFragment, no progress dialog is shown here, and the
						// program is not marked as downloading.
						DownloadDBTask dbTask = new DownloadDBTask(
								selectedProgram, getActivity());
						dbTask.startTask();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
