/*
 * Edits the name, and for some item types the data, of a grid or menu item: a web link element, a
 * workspace, or another element. It is a plain Fragment drawn as a modal inside the parent
 * fragment's child fragment manager. onCreateView reads the item details from the arguments, opens
 * either a temporary database or the main one, and fills the fields. Save writes the edited values
 * and closes the dialog, while Default restores the stored defaults and stays open. Both write
 * through the DAOs, then post an EventBus update that updateItemInFragment picks by workspace
 * kind. When the commercial lock is on, both buttons show the subscription dialog instead,
 * debounced by buttonTapped and unlockButton.
 */
package com.ixleza.client.fragments.dialogs;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ElementsDAO;
import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.events.CustomElementUpdate;
import com.ixleza.client.events.LinearElementUpdate;
import com.ixleza.client.interfaces.OnDismissListener;
import com.ixleza.client.models.Element;
import com.ixleza.client.models.Workspace;
import com.ixleza.client.pagedgrid.Item;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.views.ThemeTextView;
import com.ixleza.client.views.dialogs.CustomDialog;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

/**
 * Modal fragment used to update the name and/or default data on grid and menu elements on the group level views
 *
 */


public class UpdateElementDialogFragment extends Fragment implements OnDismissListener{
	public SQLiteDatabase db;
	/**
	 * An Item type constant from the arguments; it decides which fields are shown and how Save and
	 * Default write back.
	 */
	int itemType;
	/**
	 * The name field holds the element name, the workspace name or, for a web link, the link
	 * itself.
	 */
	EditText name;
	/**
	 * This field stays bound even when its container is hidden for links and workspaces, so the
	 * code must handle it in every case.
	 */
	EditText data;
	/**
	 * Recomputed in each onCreateView; while true, Save and Default never touch the database.
	 */
	public boolean mShowCommercialLock;
	/**
	 * A non-empty value opens a temporary database of that name, and an empty one opens the main
	 * database; it must not be null when db is unset, because length() is called on it.
	 */
	public String dbName;
	/**
	 * Set while a locked button tap is being handled, so further taps are ignored until
	 * unlockButton clears it.
	 */
	private boolean buttonTapped;

	/**
	 * This assumes the fragment was added through the parent fragment's child manager and that
	 * onCreateView has run, since name is dereferenced unconditionally.
	 */
	public void removeFragment(){
		// remove the fragment, the fragment manager is associated to the Parent Fragment
		FragmentManager fragmentManager = getParentFragment().getChildFragmentManager(); 
		FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fadeout, R.anim.fadeout);
		fragmentTransaction.remove(this).commit();	
		
		// Either field may hold focus, so the keyboard is hidden against both window tokens.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
		
		if(data != null) {
			imm.hideSoftInputFromWindow(data.getWindowToken(), 0);
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// get the arguments
		Bundle args = getArguments();
		final int itemId = args.getInt("id");
		final String title = args.getString("title");
		itemType = args.getInt("type");
		final int position = args.getInt("position");
		// The argument key is spelled "worspaceType", and callers must use that exact spelling.
		String worspaceType = args.getString("worspaceType");
		dbName = args.getString("dbName");
		
		// check for commercial
		mShowCommercialLock = Helpers.showCommercialLock(getActivity());
				
		View view = inflater.inflate(R.layout.fragment_dialog_update_element, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.modalBackground));
		
		getParentFragment().getView();

		// The custom dialog fills the fragment view, so a tap on the dimmed background closes the
		// fragment.
		final CustomDialog customDialog = (CustomDialog) view.findViewById(R.id.custom_dialog);
		customDialog.wrapContentHeight(true);
		
		// remove the fragment on background click
		customDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateElementDialogFragment.this.removeFragment();
			}
		});
		
		ThemeTextView shortCutLabel = (ThemeTextView) view.findViewById(R.id.short_cut_label);
		
		
		final RelativeLayout content = (RelativeLayout) view.findViewById(R.id.dialog_content);

		
		// Website groups have no action name, so that row is hidden and the shortcut label reads
		// "Website".
		if( (worspaceType != null) && (worspaceType.equals("website") || worspaceType.equals("websites")) ) {
			LinearLayout actinName = (LinearLayout) view.findViewById(R.id.action_name);
			shortCutLabel.setText("Website");
			actinName.setVisibility(View.GONE);
		} 
		
		
		// A no-op click listener makes the content consume taps, so a tap inside the box doesn't
		// fall through to the background listener that closes the dialog.
		content.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// do nothing
				
			}
		});
		
		ImageView tools = (ImageView) view.findViewById(R.id.header_icon);
		tools.setImageResource(R.drawable.w_tools_list);
		
		ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFragment();	
			}
		});
		
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		
		TextView nameLabel = (TextView) view.findViewById(R.id.name_label);
		
		name = (EditText) view.findViewById(R.id.name);
		data = (EditText) view.findViewById(R.id.data);
		
		// A database injected by the caller wins; otherwise dbName decides between the temporary
		// and the main database.
		if (db == null) {
			if(dbName.length() > 0) {
				DatabaseHelper helper = DatabaseHelper.getTempInstance(getActivity(), dbName);
				db = helper.openDataBase();
				
			} else {
				DatabaseHelper helper = DatabaseHelper.getInstance(getActivity());
				db = helper.openDataBase();
				
			}
			
		}
		
		// For web links the name field is filled from the element's data, so the user edits the
		// link itself.
		if (itemType == Item.URL){
			nameLabel.setText("Web link");
			ElementsDAO elementsDAO = new ElementsDAO(db);
			final Element element = elementsDAO.getElement(itemId);
			name.setText(element.getData());
			LinearLayout dataContainer = (LinearLayout) view.findViewById(R.id.data_container);
			dataContainer.setVisibility(View.GONE);
		}
		else if (itemType == Item.WORKSPACE){
			nameLabel.setText("Group Name");
			WorkspacesDAO workspacesDAO = new WorkspacesDAO(db);
			final Workspace workspace = workspacesDAO.getWorkspaceInfo(itemId);
			name.setText(workspace.getName());
			LinearLayout dataContainer = (LinearLayout) view.findViewById(R.id.data_container);
			dataContainer.setVisibility(View.GONE);
		}
		else {
			// Other elements expose both the name and the system data; the action label is
			// titleized, so for example "OPEN" becomes "Open ".
			ElementsDAO elementsDAO = new ElementsDAO(db);
			final Element element = elementsDAO.getElement(itemId);
			Log.e("element", String.valueOf(element));
			name.setText(element.getName());
			data.setText(element.getSystemData());
			
			if (element.getAction() != null) {
				shortCutLabel.setText(titleize(element.getAction()));
			}
		}
		
		Button save = (Button)view.findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Taps are ignored while a locked tap is being handled, so a quick double tap
				// won't open two subscription dialogs.
				if (!buttonTapped) {
					// If we are in demo mode, show a message box saying we need to upgrade.
					if (mShowCommercialLock) {
						buttonTapped = true;
						SubscriptionDialog.showInActivity(getActivity());
						unlockButton();
					} else {		
				
						if (itemType == Item.WORKSPACE) {
							WorkspacesDAO workspacesDAO = new WorkspacesDAO(db);
							Workspace workspace = workspacesDAO.getWorkspaceInfo(itemId);
							// Update the name
							workspace.setName(name.getText().toString());
							workspacesDAO.updateWorkspace(workspace);
							// update the item
							Item item = new Item();
							item.setId(itemId);
							item.setName(workspace.getName());
							item.setPosition(position);
							updateItemInFragment(item, workspace.getId());
						}
						else {
							ElementsDAO elementsDAO = new ElementsDAO(db);
							Element element = elementsDAO.getElement(itemId);
							element.setName(name.getText().toString());
							// ELEMENT and TEXT take the data field as system data, and URL takes
							// the entered name, which holds the link; other types keep their
							// system data.
							if (itemType == Item.ELEMENT || itemType == Item.TEXT) {
								// only change the data if it is a pgm
								element.setSystemData(data.getText().toString());
							} 
							else if(itemType == Item.URL) {
								// system data is always url only for web links
								element.setSystemData(element.getName());
							}
							elementsDAO.updateElement(element);
							// update the menu item
							
							Item item = new Item();
				
							item.setId(itemId);
							item.setName(name.getText().toString());
							item.setPosition(position);
							// Types 1 and 3 pass their data to the view item.
							if(itemType == Item.ELEMENT || itemType == Item.TEXT) {
								item.setData(data.getText().toString());
							}
							if( element != null ) {
								item.options = element.options;
							}

							
							// The element's relation id names its workspace, which
							// updateItemInFragment uses to choose the event type.
							updateItemInFragment(item, element.getRelationId());
						}
						
						// Save closes the dialog, while Default leaves it open with the fields
						// refreshed.
						UpdateElementDialogFragment.this.removeFragment();	
					}
				}
				
				

			}
		});
		
		Button defaultValue = (Button)view.findViewById(R.id.default_value);
		defaultValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!buttonTapped) {
					// If we are in demo mode, show a message box saying we need to upgrade.
					if (mShowCommercialLock) {
						buttonTapped = true;
						SubscriptionDialog.showInActivity(getActivity());
						unlockButton();
					} else {
						if (itemType == Item.WORKSPACE) {
							WorkspacesDAO workspacesDAO = new WorkspacesDAO(db);
							Workspace workspace = workspacesDAO.getWorkspaceInfo(itemId);
							// The workspace is reset to its default name in the database and in
							// the name field.
							workspace.setName(workspace.getDefaultName());
							workspacesDAO.updateWorkspace(workspace);
							name.setText(workspace.getDefaultName());
							// update the item
							Item item = new Item();
							item.setId(itemId);
							item.setName(workspace.getDefaultName());
							item.setPosition(position);
							updateItemInFragment(item, workspace.getId());
						}
						else {
							ElementsDAO elementsDAO = new ElementsDAO(db);
							// Set the element name to default name.
							Element element = elementsDAO.getElement(itemId);
							element.setName(element.getDefaultName());
							// set the element data to the default data
							if(itemType == Item.ELEMENT || itemType == Item.URL || itemType == Item.TEXT) {
								element.setDefaultData();
								data.setText(element.getData());
							}
							// A web link's name field holds its link, as when the dialog opened.
							name.setText(itemType == Item.URL ? element.getData() : element.getName());
							elementsDAO.updateElement(element);
							
							// update the menu item
							Item item = new Item();
				
							item.setId(itemId);
							// The view item always gets the default name, including for web links,
							// matching what was stored.
							item.setName(element.getDefaultName());
							item.setPosition(position);
							item.options = element.options;
							if(itemType == Item.ELEMENT || itemType == Item.TEXT) {
								item.setData(element.getSystemData());
							}
							updateItemInFragment(item, element.getRelationId());
						}
					}
				}

			}
		});
		
		Button cancel = (Button)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateElementDialogFragment.this.removeFragment();
			}
		});
		
		ImageView defaultLockIcon = (ImageView) view.findViewById(R.id.default_lock);
		ImageView saveLockIcon = (ImageView) view.findViewById(R.id.save_lock);
		// Lock icons appear on both buttons exactly when taps lead to the subscription dialog.
		if ( mShowCommercialLock )
		{
			defaultLockIcon.setVisibility(View.VISIBLE);
			saveLockIcon.setVisibility(View.VISIBLE);
		} else{
			defaultLockIcon.setVisibility(View.GONE);
			saveLockIcon.setVisibility(View.GONE);
		}
		
		return view;
		
	}
	
	/**
	 * The handler is created on the thread of the click listener that calls this; 600 ms after the
	 * tap it clears buttonTapped, so taps within that window are dropped.
	 */
	public void unlockButton() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				buttonTapped = false;
			}
		}, 600);
	}
	
	// update data on the fragment
	private void updateItemInFragment(Item item, long relationId){
		WorkspacesDAO workspacesDAO = new WorkspacesDAO(db);
		Workspace workspace = workspacesDAO.getWorkspaceInfo(relationId);
		// workspaces and elements of non-custom workspaces receive LinearElementUpdate; only the
		// page the dialog was opened from (its target fragment) takes it
		if (itemType == Item.WORKSPACE || !workspace.isCustom() ) { 
			LinearElementUpdate linearUpdateEvent = new LinearElementUpdate();
			linearUpdateEvent.itemToUpdate = item;
			linearUpdateEvent.target = getTargetFragment();
			EventBus.getDefault().post(linearUpdateEvent);
		} 
		else { // else, it is a custom workspace
			// A custom workspace event carries no target fragment, so the item reaches any
			// subscriber registered for CustomElementUpdate.
			CustomElementUpdate customElementEvent = new CustomElementUpdate();
			customElementEvent.itemToUpdate = item;
			EventBus.getDefault().post(customElementEvent);
		}
	}

	@Override
	public void dismiss(String tag) {
		UpdateElementDialogFragment.this.removeFragment();
	}
	
	/**
	 * This expects a non-empty string, since charAt(0) is read; for example, "OPEN_FILE" becomes
	 * "Open_file ", with a trailing space.
	 */
	private String titleize(String input) {
		return Character.toUpperCase(input.charAt(0)) + input.substring(1).toLowerCase() + " ";
	}
}
