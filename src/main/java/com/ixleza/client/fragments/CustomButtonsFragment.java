/*
 * Shows one workspace page as a grid of custom buttons and turns taps on them into remote-control
 * commands. initViews runs after the views are bound. It picks the page's workspace from the
 * parent WorkSpaceFragment, marks locked elements and wires the click, long-click, double-click
 * and touch listeners. Edit mode is shared with the parent and other pages through EventBus: a
 * long click posts StartEditModeEvent, and StopEditModeEvent ends it. The database is chosen by
 * dbName, which survives recreation through the saved state.
 */
package com.ixleza.client.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.events.ChangeHideTextSettings;
import com.ixleza.client.events.CustomElementUpdate;
import com.ixleza.client.events.ResizeEvent;
import com.ixleza.client.events.StartEditModeEvent;
import com.ixleza.client.events.StopEditModeEvent;
import com.ixleza.client.models.Element;
import com.ixleza.client.models.Program;
import com.ixleza.client.models.Workspace;
import com.ixleza.client.pagedgrid.Item;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.WorkSpaceLoader;
import com.ixleza.client.views.CustomButtonsView;
import com.ixleza.client.views.LockedViewPager;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_custom_buttons)
public class CustomButtonsFragment extends Fragment {
	@ViewById(R.id.custom_buttons) protected CustomButtonsView customButtonsView;
	private Workspace workspace;
	public Program program;
	public SQLiteDatabase db;
	private ArrayList<Element> mElements;
	EventBus bus;
	/**
	 * Saved and restored with the instance state by AndroidAnnotations, so it outlives recreation
	 * without being re-derived.
	 */
	@InstanceState public boolean isEditMode;
	private boolean mShowCommercialLock;
	/**
	 * An empty name selects the default database in onCreate, and a non-empty one selects a
	 * temporary database of that name.
	 */
	public String dbName = "";
	private RemoteControl remoteControl;

	@AfterViews protected void initViews() {
		bus = EventBus.getDefault();
		// Registration is what routes the onEvent methods below, and onDestroy undoes it.
		bus.register(this);
		customButtonsView.hideText = PreferencesUtils.getInstance(getActivity()).getBoolean("hide_text", false);
		remoteControl = RemoteControl.getInstance(getActivity());
		// getInt returns 0 when "page" is missing, so such a fragment shows the first visible
		// workspace.
		int page = getArguments().getInt("page");
		mShowCommercialLock = Helpers.showCommercialLock(getActivity());

		WorkSpaceLoader workSpaceLoader = ((WorkSpaceFragment) getParentFragment()).workSpaceLoader;
		ArrayList<Workspace> workspaces = workSpaceLoader.getActiveSpace();

		// The active-space list is only checked for null here, and a null list swaps the main
		// fragment to the welcome screen.
		if (workspaces == null) {
			((MainFragment) getParentFragment().getParentFragment()).reloadFragment(WelcomeFragment.class.getName());

		} else {
			// The "page" argument indexes the shown workspaces, as the tabs do.
			workspace = ((WorkSpaceFragment) getParentFragment()).visibleSpaces.get(page);
			mElements = workspace.getElements();
			program = ((WorkSpaceFragment) getParentFragment()).program;
			for (Element element : mElements) {
				// An element is locked only when the lock is shown, the program is commercial and
				// it has not been purchased. A workspace with no program (id 126) locks nothing.
				element.setCommercial(mShowCommercialLock && program != null && program.isCommercial() && !program.isPurchased());
			}
			// db is only opened in onCreate when state is restored. Otherwise it holds whatever
			// was assigned to the public field, null by default.
			customButtonsView.setDB(db);
			customButtonsView.setDimensions(workspace.getSizeFactorX(), workspace.getSizeFactorY(), workspace.getSizeOffset());
			customButtonsView.setItems(mElements);
			customButtonsView.setOnItemLongClickListener(
					new CustomButtonsView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(View itemView, Element item) {
							// The guard means only the first long click posts StartEditModeEvent,
							// and later long clicks during edit mode just return true.
							if (!customButtonsView.isEditModeStarted()) {
								((LockedViewPager) ((WorkSpaceFragment) getParentFragment()).mViewPager).setSwipeable(false);
								isEditMode = true;
								customButtonsView.startEditMode();
								StartEditModeEvent event = new StartEditModeEvent();
								// The tag of the grandparent fragment marks the event so that
								// StopEditModeEvent can be matched to it later.
								event.tag = getParentFragment().getParentFragment().getTag();
								bus.post(event);

							}
							return true;
						}
					}
			);

			customButtonsView.setOnItemDoubleClickListener(
					new CustomButtonsView.OnItemDoubleClickListener() {
						@Override
						public void onItemSingleClick(View itemView, Element item) {
							// Items with the "system" action are skipped here because the touch
							// listener below already sends their key down and up.
							if (!customButtonsView.isEditModeStarted() && !item.getAction().equals("system")) {
								if (item.isCommercial()) {
									SubscriptionDialog.showInActivity(getActivity());
								} else {
									customButtonClickAction(item);
								}
							}
						}

						@Override
						public void onItemDoubleClick(View itemView, Element item) {
							// A double click only does something in edit mode, where it opens the
							// element editor.
							if (customButtonsView.isEditModeStarted()) {
								showUpdateDialog(item);
							}
						}
					}
			);
			customButtonsView.setOnItemTouchListener(
					new CustomButtonsView.OnItemTouchListener() {
						@Override
						public boolean onItemTouch(View itemView, MotionEvent event, Element item) {

							if (item.getAction().equals("system") && !customButtonsView.isEditModeStarted()) {
								// Masking strips the pointer-index bits so multi-touch variants
								// still compare equal to the plain action codes.
								switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
									case MotionEvent.ACTION_DOWN:
										remoteControl.sendKeyDown(RemoteControl.KE_SYSTEM, item.getSystemData());
										break;
									// A cancel (the pager taking over a swipe) lifts the key as UP does.
									case MotionEvent.ACTION_UP:
									case MotionEvent.ACTION_CANCEL:

										remoteControl.sendKeyUp(RemoteControl.KE_SYSTEM, item.getSystemData());
										break;
								}
							}

							return false;
						}
					}
			);

			customButtonsView.setmLockClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SubscriptionDialog.showInActivity(getActivity());
				}
			});
			// Brings a newly created page into edit mode if the parent is already in it.
			updateEditMode();
		}

	}

	public void updateEditMode() {
		// This only ever enters edit mode. If the parent is not editing, the current state is left
		// unchanged.
		if (((WorkSpaceFragment) getParentFragment()).isEditMode) {
			((LockedViewPager) ((WorkSpaceFragment) getParentFragment()).mViewPager).setSwipeable(false);
			isEditMode = true;
			customButtonsView.startEditMode();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// onCreate runs before the views exist, so the database is open before initViews
			// passes it to the view.
			if (savedInstanceState.getString("db_name") != null) {
				dbName = savedInstanceState.getString("db_name");
			if (db == null) {
					DatabaseHelper sqLiteHelper;
					if (dbName.length() > 0) {
						sqLiteHelper = DatabaseHelper.getTempInstance(this.getActivity(), dbName);
						db = sqLiteHelper.openDataBase();
					} else {
						sqLiteHelper = DatabaseHelper.getInstance(this.getActivity());
						db = sqLiteHelper.openDataBase();
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores dbName so that onCreate can reopen the same database after recreation.
		outState.putString("db_name", dbName);
	}

	@Override
	public void onDestroy() {
		if (bus != null) {
			bus.unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Every registered page fragment receives this event, not only the visible page.
	 */
	public void onEvent(ResizeEvent event){
		customButtonsView.allowResize();
		customButtonsView.disallowRotate();
	}
	public void onEvent(ChangeHideTextSettings event){
		// Rereads the "hide_text" preference and refreshes the labels so the change shows without
		// rebuilding the page.
		customButtonsView.hideText = PreferencesUtils.getInstance(getActivity()).getBoolean("hide_text", false);
		customButtonsView.updateTextLabels();
	}
	public void onEvent(StopEditModeEvent event){
		// The tags are compared by reference, and edit mode is left and swiping restored only when
		// they are the same object.
		if(event.tag == getParentFragment().getParentFragment().getTag()) {
			isEditMode=false;
			((LockedViewPager) ((WorkSpaceFragment) getParentFragment()).mViewPager).setSwipeable(true);
			customButtonsView.stopEditMode();
		}
	}


	/**
	 * The Element is copied into an Item for the editor, and this fragment and dbName are handed
	 * along with it.
	 */
	public void showUpdateDialog(Element element){
		Item item = new Item();
		item.setId(element.getId());
		item.setTitle(workspace.getName());
		item.setName(element.getName());
		item.setPosition(element.getOrder());
		item.setCommercial(element.isCommercial());
		item.options = element.options;
		item.setData(element.getSystemData());
		// The workspace type is checked before the action. For example, an element with action
		// "string" in a "url" workspace becomes Item.URL, not Item.TEXT.
		if (element.getWorkspaceType().equals("url")) {
			item.setType(Item.URL);
		} else if (element.getAction().equals("string")) {
			item.setType(Item.TEXT);
		} else {
			item.setType(Item.ELEMENT);
		}
		((MainFragment) getParentFragment().getParentFragment()).updateElementAction(item, this, dbName);
	}

	public void updateItem(Item item) {
		customButtonsView.updateElement(item);
	}
	/**
	 * Posted to every registered page, and each one passes the item to its own view to update.
	 */
	public void onEvent(CustomElementUpdate event){
		updateItem(event.itemToUpdate);
	}

	private void customButtonClickAction(Element item) {
		RemoteControl rc = RemoteControl.getInstance(getActivity());
		String data = item.getSystemData();

		// A null payload sends nothing at all.
		if (data != null) {
			// Power keywords are checked before the action. An element with action "string" and
			// data "lock" therefore sends power request 4 and not the text "lock".
			if (data.equals("shutdown")) {
				rc.sendPowerRequest(0);
			} else if (data.equals("restart")) {
				rc.sendPowerRequest(1);
			} else if (data.equals("lock")) {
				rc.sendPowerRequest(4);
			} else if (data.equals("sign_off")) {
				rc.sendPowerRequest(2);
			} else if (data.equals("hibernate")) {
				rc.sendPowerRequest(3);
			} else {
				if (item.getAction().equals("string")) {
					rc.sendString(data);
				} else if (item.getAction().equals("application")) {
					rc.sendMessage(data, RemoteControl.KE_EXECUTE);
				} else if (item.getAction().equals("website")) {
					rc.sendMessage(data, RemoteControl.KE_OPEN_URL);
				} else if (item.getAction().equals("file")) {
					rc.sendMessage(data, RemoteControl.KE_OPEN_FILE);
				} else if (item.getAction().equals("folder")) {
					rc.sendMessage(data, RemoteControl.KE_OPEN_FOLDER);
				} else {
					// Any action not matched above, including an unknown one, sends the data as a
					// keyboard shortcut.
					rc.sendShortcut(data);
				}
			}
		}
	}
}
