/*
 * Shows the signed-in user's programs grouped by category in an expandable list, first from the
 * local database and then again after a background server check. onCreateView registers a download
 * receiver, builds the adapter and starts a thread that checks the user and the server. That
 * thread posts either updatePrograms or showServerError back to the UI thread through handler.
 * Inside a parent tagged "sign_out", the fragment keeps that parent's container sized to the
 * list's height. Otherwise a row click opens a WorkSpaceFragment_ in the grandparent MainFragment.
 * Programs whose database is not yet on the device start a DownloadDBTask, and the receiver closes
 * the progress dialog when the download broadcast arrives.
 */
package com.ixleza.client.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.adapters.ProgramsAdapter;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.fragments.settings.sub.SignoutSubFragment;
import com.ixleza.client.interfaces.OnDismissListener;
import com.ixleza.client.models.DownloadDBTask;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.Dimens;
import com.ixleza.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgramsFragment extends CoreFragment {
	private ExpandableListView expandableListView;
	HashMap<String, ArrayList<Program>> categories;
	private ProgramsAdapter adapter;
	private OnDismissListener mListener;
	private SignoutSubFragment parentFragment;
	public Program selectedProgram;
	public ProgressDialog pd;
	private FileDownloadReceiver receiver;
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			// The host activity must implement OnDismissListener, which is checked here so a wrong
			// host fails at once. mListener is used later to dismiss the host after a workspace
			// opens.
			mListener = (OnDismissListener) getActivity();
		} catch (final ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement OnArticleSelectedListener");
		}

		// Paired with the unregister in onDestroyView. The receiver calls pd.cancel(), and pd is
		// assigned a few lines below, before control returns to the main thread where broadcasts
		// are delivered.
		registerReceiver();

		View layout = inflater.inflate(R.layout.fragment_programs, container, false);
		pd = new ProgressDialog(getActivity());
		// The database is read only when the user id is non-empty. Without a user, an empty map
		// gives an adapter with no groups, and getListViewHeight falls back to its minimum.
		if (Authorization.getInstance(KeyboardExtenderApplication
					.getAppContext()).getUserId().length() > 0) {
			categories = new ProgramsDAO(DatabaseHelper.getInstance(getActivity())
					.openDataBase()).getPrograms(
							ThemeUtils.getIconPrefix(getPreferences()));
		}  else {
			categories = new HashMap<String, ArrayList<Program>>();
		}
		// Group order follows the map's key order. getListViewHeight walks values() of the same
		// map, so its group index matches these headers.
		List<String> categoryHeaders = new ArrayList<String>(categories.keySet());
		adapter = new ProgramsAdapter(getActivity(),
				R.layout.row_menu_item, categoryHeaders, categories);
		adapter.programsFragment = this;
		expandableListView = (ExpandableListView) layout.findViewById(R.id.categories);
		expandableListView.setAdapter(adapter);
		// The server calls run off the main thread. If getUserInfo(true) returns null, nothing is
		// posted and the list keeps the rows read from the database.
		new Thread(new Runnable() {
			public void run() {
				if (Authorization.getInstance(
						getActivity().getApplicationContext()).getUserInfo(true) != null) {
					final Boolean success = Authorization.getInstance(
							KeyboardExtenderApplication.getAppContext()).availableWorkspasesAtDate(null, 1);
					// The result is handed to the UI thread because updatePrograms and
					// showServerError both touch views and dialogs.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (success) {
								updatePrograms();
							} else {
								showServerError();
							}
						}
					});
				}
			}
		}).start();


		if ("sign_out".equals(getParentFragment().getTag())) {
			parentFragment = (SignoutSubFragment) getParentFragment();
			// 55 dp is reserved for the container's other views and is added to the measured list
			// height each time the size is pushed to the parent.
			final int otherViewHeight = Dimens.dpToPx(55);
			LinearLayout rootLayout = (LinearLayout) layout.findViewById(R.id.root_layout);
			rootLayout.setBackgroundResource(ThemeUtils.resolveAttr(
					R.attr.keyBackground, getActivity()));
			// Sizes the parent once, after the first layout gives the list real row views, and
			// then removes itself so later layouts do not resize again.
			expandableListView.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					parentFragment.setContainerHeight(otherViewHeight + getListViewHeight(expandableListView));
					getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});

			// Expanding or collapsing a group changes how many child rows are visible, so the
			// parent height is recomputed on both events.
			expandableListView
			.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					parentFragment.setContainerHeight(otherViewHeight + getListViewHeight(expandableListView));
				}
			});

			expandableListView
			.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					parentFragment.setContainerHeight(otherViewHeight + getListViewHeight(expandableListView));
				}
			});

			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition,
						long id) {
					ProgramsAdapter.ProgramsHolder holder;
					// The row's tag is the ProgramsHolder set by ProgramsAdapter and carries the
					// Program and its status checkbox.
					holder = (ProgramsAdapter.ProgramsHolder) v.getTag();
					Program program = holder.program;
					// A program that is already downloading, by either the stored state or the
					// in-memory flag, only gets the wait dialog. Otherwise a server database not
					// on the device is either routed to the status checkbox (commercial with the
					// lock shown) or downloaded at once.
					if (!program.isStayDownloading(getActivity()) && !program.isDownloading) {
						if (program.isServerDb() && !program.isDownloadedDB(getActivity())){
							selectedProgram = program;
							if (program.isCommercial() && adapter.mShowCommercialLock){
								holder.checkBoxDbStatus.callOnClick();

							} else {
								showNotDownloadedDialog();
							}
						}
						else if (program.getCategoryName().equals("My Programs")
								&& !program.isDownloadedDB(getActivity())) {
							holder.checkBoxDbStatus.callOnClick();
						} else if (adapter.deletedPrograms.contains(String.valueOf(program.getId()))) {
							holder.checkBoxDbStatus.callOnClick();
						}
						else{
							CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
							checkBox.setChecked(!checkBox.isChecked());
						}
					} else {
						selectedProgram = program;
						showDownloadInProgressDialog();
					}

					// Returning true consumes the click in this sign-out list. The other branch
					// returns false.
					return true;
				}
			});
		} else {
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition,
						long id) {
					// This list is expected to sit two fragments below a MainFragment, whose
					// content area receives the workspace.
					MainFragment mainFragment = ((MainFragment) getParentFragment()
							.getParentFragment());
					ProgramsAdapter.ProgramsHolder holder;
					holder = (ProgramsAdapter.ProgramsHolder) v.getTag();
					Program program = holder.program;
					if (!program.isStayDownloading(getActivity()) && !program.isDownloading) {
						if (program.isServerDb() && !program.isDownloadedDB(getActivity())){
							selectedProgram = program;
							if (program.isCommercial() && adapter.mShowCommercialLock){
								holder.checkBoxDbStatus.callOnClick();

							} else {
								showNotDownloadedDialog();
							}
						}
						else
						{
    					if (adapter.deletedPrograms.contains(String.valueOf(program.getId()))) {
    						holder.checkBoxDbStatus.callOnClick();
    					}
    					else
    					{
							// Replaces the content area: its views are cleared, any fragment
							// tagged "currentFragment" is removed, and the new WorkSpaceFragment_
							// is added under that same tag. The next click then finds and removes
							// it.
							mainFragment.contentLayout.removeAllViews();
							FragmentManager fragmentManager = mainFragment.getChildFragmentManager();
							FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
							Fragment currentFragment = fragmentManager.findFragmentByTag("currentFragment");
							if (currentFragment != null) {
								// The removal is committed in its own transaction before the add
								// transaction is committed.
								fragmentManager.beginTransaction().remove(currentFragment).commit();
							}
							Fragment myFrag;
							
							myFrag = new WorkSpaceFragment_();
							Bundle bundle = new Bundle();
							// The workspace learns which program to open only from the
							// "program_id" argument.
							bundle.putInt("program_id", program.getId());
							myFrag.setArguments(bundle);
							
							fragTransaction.add(mainFragment.contentLayout.getId(), myFrag, "currentFragment");
							fragTransaction.commit();
							// The grandparent's tag tells the host activity which view to dismiss.
							String tag = getParentFragment()
									.getParentFragment().getTag();
							mListener.dismiss(tag);
    					}


					}
					} else {
						selectedProgram = program;
						showDownloadInProgressDialog();
					}

					return false;
				}
			});
		}
		return layout;
	}
	
	
	/**
	 * Reloads categories through the application context rather than the activity, so this runs
	 * even while no activity is attached. Nothing changes when the user id is empty. The parent is
	 * resized only in sign-out mode and while the fragment is still added.
	 */
	public void updatePrograms() {
		if (Authorization.getInstance(
				KeyboardExtenderApplication.getAppContext()).getUserId().length() > 0) {
			categories = new ProgramsDAO(
					DatabaseHelper.getInstance(KeyboardExtenderApplication.getAppContext()).openDataBase()).getPrograms(
							ThemeUtils.getIconPrefix(getPreferences()));
			List<String> categoryHeaders = new ArrayList<String>(
					categories.keySet());
			adapter.updateData(categoryHeaders, categories);
			if (parentFragment != null && isAdded()) {
				parentFragment.setContainerHeight(Dimens.dpToPx(55)
						+ getListViewHeight(expandableListView));
			}
		}
	}
	
	
	
	public void showNotDownloadedDialog(){
		// Marking the program as downloading routes further clicks on it to the wait dialog until
		// the download finishes.
		this.selectedProgram.isDownloading = true;
		DownloadDBTask dbTask = new DownloadDBTask(this.selectedProgram, getActivity());
		dbTask.startTask();
		// The dialog stays up until FileDownloadReceiver cancels it when the download broadcast
		// arrives.
		pd.setMessage("Downloading");
		pd.show();
	}
	
	 public void showDownloadInProgressDialog() {
			// Skipped when the fragment is detached, because the builder needs an activity.
			if (getActivity() != null) {
				new AlertDialog.Builder(getActivity())
						.setTitle("Attention")
						.setMessage(
								"It looks like the "
										+ selectedProgram.getName()
										+ " program is downloading now. Please Wait few seconds to open it!")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}

								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}

	 }

	 public void showServerError() {
			if (getActivity() != null) {
				new AlertDialog.Builder(getActivity())
						.setTitle("Attention")
						.setMessage(
								"There are no access to server side, please try again later!")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}

								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}

	 }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				FileDownloadReceiver.PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new FileDownloadReceiver();
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Fires for intents with action "file_download" in the default category. It closes the
	 * progress dialog and redraws the rows so their download status is re-read.
	 */
	public class FileDownloadReceiver extends BroadcastReceiver {
		public static final String PROCESS_RESPONSE = "file_download";
		@Override
		public void onReceive(Context context, Intent intent) {
			pd.cancel();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rounds dips times screen density to the nearest pixel. For example, 55 dips at density 1.5
	 * gives 82.5 + 0.5 = 83.0, which becomes 83.
	 */
	public int GetPixelFromDips(float dips) {
	    final float scale = getResources().getDisplayMetrics().density;
	    return (int) (dips * scale + 0.5f);
	}
	
	/**
	 * Estimates the list's full height without scrolling by measuring one group header and one
	 * child row, then multiplying. For example, 3 groups at 48 px plus 4 expanded children at 60
	 * px gives 144 + 240 = 384.
	 */
	private int getListViewHeight(ExpandableListView listView) {
		// Starting at -1 and incrementing before the size test leaves groupIndex on the first
		// non-empty group. If every group is empty, it ends on the last group.
		Integer groupIndex = -1;
		int height = 0;
		if (categories.size() > 0) {
			// measure rows from the first group that has children
			for (ArrayList<Program> array : categories.values()) {
				groupIndex++;
				if (array.size() > 0)
					break;
			}

			ExpandableListAdapter listAdapter = listView
					.getExpandableListAdapter();
			View listItem = listAdapter.getChildView(groupIndex, 0, false,
					null, listView);
			// UNSPECIFIED in both directions lets each row report its natural height, independent
			// of the list's current size.
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			final int childHeight = listItem.getMeasuredHeight();

			listItem = listAdapter.getGroupView(groupIndex, false, null,
					listView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			final int groupHeight = listItem.getMeasuredHeight();

			int totalVisibleChildCount = 0;
			for (int i = 0; i < listAdapter.getGroupCount(); i++) {
				if (listView.isGroupExpanded(i)) {
					totalVisibleChildCount += listAdapter.getChildrenCount(i);
				}
			}
			height = listAdapter.getGroupCount() * groupHeight
					+ totalVisibleChildCount * childHeight;
		}
		// Heights below 10 px, such as with no categories, become 200 px so the parent container
		// never collapses to nothing.
		if (height < 10)
			height = 200;
		return height;
	}
}
