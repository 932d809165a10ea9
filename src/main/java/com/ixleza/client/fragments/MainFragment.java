/*
 * Runs one screen panel of the client. The panel has a header child fragment, a side list of tool
 * buttons, a content area whose child fragment is tagged "currentFragment", and a container for
 * dialogs tagged "dialog". initViews runs once the views are bound: it registers with the
 * EventBus, reads this panel's alignment from preferences, wires the header, the side list and the
 * buttons, then restores the last content fragment. A side list tap plays a key sound, posts
 * StopEditModeEvent, runs that row's action and sends an analytics event; most actions swap the
 * content child through reloadFragment. Preference keys include the fragment tag, so several
 * panels keep separate state.
 */
package com.ixleza.client.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixleza.client.DonateActivity_;
import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.SettingsActivity_;
import com.ixleza.client.adapters.SideListAdapter;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.events.DownloadRequestEvent;
import com.ixleza.client.events.ResizeEvent;
import com.ixleza.client.events.ShowToolMenuEvent;
import com.ixleza.client.events.StopEditModeEvent;
import com.ixleza.client.fragments.dialogs.AboutDialogFragment;
import com.ixleza.client.fragments.dialogs.MenuDialogFragment;
import com.ixleza.client.fragments.dialogs.ProgramInfoDialogFragment;
import com.ixleza.client.fragments.dialogs.UpdateElementDialogFragment;
import com.ixleza.client.interfaces.OnDismissListener;
import com.ixleza.client.models.Program;
import com.ixleza.client.pagedgrid.Item;
import com.ixleza.client.utils.DisplayUtils;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.dialogs.CollaborateDialog;
import com.ixleza.client.views.dialogs.DownloadRequestDialog;
import com.ixleza.client.views.dialogs.ProgramsDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

@EFragment(R.layout.fragment_main)
public class MainFragment extends Fragment {

	/**
	 * Set in initViews from the application's default tracker; the side list click handler sends
	 * one "Side Panel" event through it per tap.
	 */
	private Tracker mTracker;
	private static final String TAG_HEADER = "header";
	
	/**
	 * Dialog fragments are added here under the tag "dialog", and each opener clears the
	 * container's views first; dismissDialogs finds them again by that tag.
	 */
	@ViewById(R.id.dialog_container)
	protected FrameLayout dialogContainer;
	
	/**
	 * Holds the content child tagged "currentFragment". Each content switch removes the old child
	 * by that tag before adding the new one, so lookups by tag find a single fragment.
	 */
	@ViewById(R.id.content)
	public FrameLayout contentLayout;
	
	/**
	 * Its visibility is the open or closed state of the side list that the menu handler toggles
	 * and setConnected reads.
	 */
	@ViewById(R.id.sidelist)
	protected RelativeLayout mSideList;
	
	/**
	 * Shown while the remote control is not connected; a tap opens settings at tab 0.
	 */
	@ViewById(R.id.no_connect)
	protected ImageButton noConnect;
	
	/**
	 * The side it sits on is set through its ALIGN_PARENT rules, and the tab host is anchored
	 * beside it by its id.
	 */
	@ViewById(R.id.sidelist_container)
	protected RelativeLayout sideListContainer;
	
	@ViewById(android.R.id.tabhost)
	protected TabHost mTabHost;
	
	/**
	 * Toggles the side list; setConnected also clicks it in code to reuse the same animation and
	 * saved state.
	 */
	@ViewById(R.id.menu_handler)
	protected ImageButton menuHandler;
	
	/**
	 * Shows the tool icons from sideListAdapter; row positions map to actions in initToolsMenu.
	 */
	@ViewById(R.id.menu)
	protected ListView menu;
	
	/**
	 * Used when the side list is shown; its listener calls updateMenuParams(false) when the
	 * animation ends.
	 */
	@AnimationRes(R.anim.slidedown)
	protected Animation slideDown;
	
	/**
	 * Used when the side list is hidden; its listener calls updateMenuParams(true) as the
	 * animation starts.
	 */
	@AnimationRes(R.anim.slideup)
	protected Animation slideUp;
	
	/**
	 * Not injected: initMenuDialogHandler looks it up by id, and ShowToolMenuEvent clicks it.
	 */
	ImageButton menuDialogHandler;
	
	/**
	 * Created in initToolsMenu; handAction, restoreHand and updateHandIcon use it, so they must
	 * run after that call.
	 */
	private SideListAdapter sideListAdapter;
	
	/**
	 * Taken back from the child fragment manager by TAG_HEADER when one was restored, so
	 * recreation does not add a second header.
	 */
	private HeaderFragment headerFragment;
	/**
	 * Assigned in initViews; setConnected, restoreFragment, programsAction and getDefaultAlignment
	 * read it, so all of them need initViews to have run.
	 */
	private PreferencesUtils preferencesUtils;
	/**
	 * AndroidAnnotations saves and restores this flag with the fragment's instance state.
	 */
	@InstanceState public boolean isEditMode = false;
	
	/**
	 * Holds RelativeLayout.ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT, the side the list sits on. It
	 * is stored under the display setting plus the tag, for example "1_screen1".
	 */
	private int align;

	Handler handler = new Handler();
	
	/**
	 * A performClick on menuHandler toggles the list exactly as a tap would, including the
	 * animation and the saved "side_bar_expanded" state. While disconnected, a hidden list is
	 * opened this way so the tools stay reachable.
	 */
	public void setConnected()
    {
        RemoteControl remoteControl = RemoteControl.getInstance(this.getActivity());
        if(remoteControl.isConnected())
        {
            noConnect.setVisibility(View.GONE);
            
            // The key ends with the tag, for example "side_bar_expandedscreen1", so each panel
            // remembers its own list state.
            if (this.preferencesUtils.getBoolean("side_bar_expanded" + this.getTag(), false))
            	menuHandler.performClick();
        }else{
        	
        	if (this.mSideList != null && this.mSideList.getVisibility() != View.VISIBLE)
        		menuHandler.performClick();
            noConnect.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Reads the class name saved under the tag plus "_active_fragment", for example
	 * "screen1_active_fragment". A saved name replaces any current child with a fresh instance. An
	 * empty name loads WelcomeFragment only when no child exists, so a child the manager restored
	 * after recreation is kept.
	 */
	public void restoreFragment()
	{
		String lastFragment = this.preferencesUtils.getString(this.getTag() + "_active_fragment","");
				
		if (!lastFragment.equals(""))
		{
			// Fragment.instantiate throws if the saved name does not name a Fragment class with a
			// public no-argument constructor.
			Fragment curFrag = Fragment.instantiate(this.getActivity(), lastFragment);
			FragmentManager fragmentManager = getChildFragmentManager();
			Fragment fragmentByTag = fragmentManager.findFragmentByTag("currentFragment");
			
			// The removal is committed in its own transaction before the add transaction is
			// committed, so the manager runs them in that order.
			if (fragmentByTag != null)
				fragmentManager.beginTransaction().remove(fragmentByTag).commit();
	        
			FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
			fragTransaction.add(this.contentLayout.getId(), curFrag, "currentFragment"); 
			fragTransaction.commit();
		}else{
			
			Fragment fragmentByTag = this.getChildFragmentManager().findFragmentByTag("currentFragment");
			
			if (fragmentByTag == null)
				this.reloadFragment(WelcomeFragment.class.getName());
		}
	}	
	
	/**
	 * Opens the update dialog in dialogContainer with request code 200 on the given target
	 * fragment. The bundle keys must match the names the dialog reads, spelling included.
	 */
	public void updateElementAction(Item item,Fragment target, String dbName) {
		dialogContainer.removeAllViews();
		UpdateElementDialogFragment newFragment = new UpdateElementDialogFragment();
		newFragment.mShowCommercialLock = Helpers.showCommercialLock(getActivity());
		newFragment.setTargetFragment(target,200);
		
		Bundle b = new Bundle();
		// The item id is narrowed to int, so values outside the int range do not survive.
		b.putInt("id",(int)item.getId());
		b.putString("title",item.getTitle());
		b.putInt("position",item.getPosition());
		b.putInt("type",item.getType());
		b.putString("worspaceType",item.getWorkspaceType());
		b.putString("dbName",dbName);

		
		newFragment.setArguments(b);
	
	    FragmentManager fragmentManager = this.getChildFragmentManager();
	    FragmentTransaction fragTransaction = fragmentManager.beginTransaction(); 
	    fragTransaction.add(dialogContainer.getId(), newFragment,"dialog");
	    fragTransaction.commit();
	}
	
	/**
	 * The open database goes in a field because a Bundle cannot carry a SQLiteDatabase; only the
	 * id travels as an argument. The dialog is shown through showInActivity, not in
	 * dialogContainer.
	 */
	public void showProgramInfoAction(int programId, SQLiteDatabase db)
	{
		dialogContainer.removeAllViews();
		ProgramInfoDialogFragment newFragment = new ProgramInfoDialogFragment();
		newFragment.db = db;
		Bundle b = new Bundle();
		b.putInt("id",programId);
		newFragment.setArguments(b);
		newFragment.showInActivity(getActivity());
	}
	
	/**
	 * Auto detection applies only when the setting is on, the remote is connected and a last
	 * detected executable name is stored; otherwise the program list opens. A known program either
	 * posts a DownloadRequestEvent or opens DownloadRequestDialog, and an unknown name opens
	 * CollaborateDialog.
	 */
	public void programsAction() {
		String programName = this.preferencesUtils.getString("last_detected_program", "");
		
		if (this.preferencesUtils.getBoolean("auto_program_detection", false) && 
				RemoteControl.getInstance(getActivity()).isConnected() && 
				programName.length() > 0){
			
			// The database is opened through the helper's singleton on the application context,
			// not on this activity.
			ProgramsDAO programsDAO = new ProgramsDAO(DatabaseHelper.getInstance(KeyboardExtenderApplication.getAppContext()).openDataBase());
			Program program = programsDAO.getProgramWithExecutable(programName);
			
			if (program != null)
			{
				Boolean needToDownload = false;
				// For a server program the flag follows isDownloadedDB; for a local program it is
				// set when isDownloaded returns false.
				if (program.isServerDb())
				{
					if (program.isDownloadedDB(KeyboardExtenderApplication.getAppContext()))
						needToDownload = true;
				}else
				{
					if (program.isDownloaded() == false)
						needToDownload = true;
				}	
				
				if (needToDownload)
				{
					// The event carries this panel's tag, so onEvent below opens a
					// WorkSpaceFragment_ for the program in this panel.
					DownloadRequestEvent event = new DownloadRequestEvent();
					event.programToDownload = program;
					event.tag = this.getTag();
					EventBus.getDefault().post(event);
					
			    }
				else
				{
					DownloadRequestDialog.showInActivity(this.getActivity(), program,this.getTag());
				}
			}else
			{
				CollaborateDialog.showInActivity(getActivity(), programName);
			}
		}else{
			
			this.showProgramsList();
		}
	}
	
	public void showProgramsList()
	{
		dialogContainer.removeAllViews();
		// The dialog gets the two fragment classes it is built from and is added like every other
		// dialog, under the tag "dialog".
		ProgramsDialog newFragment = ProgramsDialog.newInstance(ShortListFragment.class, ProgramsFragment.class);
	    FragmentManager fragmentManager = this.getChildFragmentManager();
	    FragmentTransaction fragTransaction = fragmentManager.beginTransaction(); 
	    fragTransaction.add(dialogContainer.getId(), newFragment,"dialog");
	    fragTransaction.commit();
	}
	
	/**
	 * Opens a WorkSpaceFragment_ with program_id fixed at 1. The add transaction is begun first,
	 * but the removal is committed before it, so the old child goes first.
	 */
	public void browsersAction() {
		contentLayout.removeAllViews();
		FragmentManager fragmentManager = this.getChildFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
		Fragment fragmentByTag = fragmentManager.findFragmentByTag("currentFragment");
		if (fragmentByTag != null)
		{
	        fragmentManager.beginTransaction().remove(fragmentByTag).commit();
		}
        
		Fragment myFrag = new WorkSpaceFragment_();
        Bundle b = new Bundle();
        b.putInt("program_id", 1);
        myFrag.setArguments(b);
        
        fragTransaction.add(contentLayout.getId(), myFrag, "currentFragment"); 
        fragTransaction.commit();
	}
	
	public void printScreenAction()
	{
		reloadFragment(PrintScreenFragment.class.getName());
	}

	public void colorAction()
	{
		reloadFragment(ColorFragment.class.getName());
	}
	
	/**
	 * Casts the host to MainActivity, so this row needs that activity as host.
	 */
	public void tutorialAction()
	{
		((MainActivity)getActivity()).showTutorialDialog();
	}
	
	public void mouseAction()
	{
		reloadFragment(MouseFragment.class.getName());
	}
	
	public void powerAction()
	{
		// Loads the generated PowerFragment_ class, which is the simple name updateMenuParams
		// checks for before calling allowResize.
		reloadFragment(PowerFragment_.class.getName());
	}
	
	public void numBlockAction()
	{
		reloadFragment(NumBlockFragment_.class.getName());
	}
	
	public void keyboardAction()
	{
		reloadFragment(KeyboardFragment.class.getName());
	}
	
	public void clockAction()
	{
		reloadFragment(ClockFragment.class.getName());
	}
	
	public void calendarAction()
	{
		reloadFragment(CalendarFragment.class.getName());
	}
	
	public void calculatorAction()
	{
		reloadFragment(CalculatorFragment.class.getName());
	}	
	
	/**
	 * Opens settings at tab 8 instead of a separate screen.
	 */
	public void feedbackAction()
	{
		this.settingsAction(8);
	}
	
	public void donateAction()
	{
		DonateActivity_.intent(getActivity()).start();
	}
	
	
	/**
	 * Example: reloadFragment(MouseFragment.class.getName()) clears the content views, removes the
	 * old "currentFragment" child and adds a new MouseFragment under that same tag. The instance
	 * gets an empty Bundle, so fragments opened this way have no arguments.
	 */
	public void reloadFragment(String fragmentName)
	{
		contentLayout.removeAllViews();
		Fragment newFragment = Fragment.instantiate(getActivity(), fragmentName,new Bundle());
		
		// A WelcomeFragment is given the current align before it is added, so it can lay itself
		// out for the side the list is on.
		if (newFragment != null && newFragment instanceof WelcomeFragment)
			((WelcomeFragment)newFragment).side = align;
		
		FragmentManager fragmentManager = getChildFragmentManager();
		Fragment fragmentByTag = fragmentManager.findFragmentByTag("currentFragment");
		if (fragmentByTag != null)
		{
			fragmentManager.beginTransaction().remove(fragmentByTag).commit();
		}
	    FragmentTransaction fragTransaction = fragmentManager.beginTransaction(); 
	    fragTransaction.add(contentLayout.getId(), newFragment, "currentFragment"); 
	    fragTransaction.commit();
	}
	
	public void settingsAction() {
		
		SettingsActivity_.intent(getActivity()).start();
	}
	
	public void settingsAction(int tabNumber) {
		
		// The "tab" extra selects the settings tab to open, for example 0 from noConnect and 8
		// from feedbackAction.
		SettingsActivity_.intent(getActivity()).extra("tab", tabNumber).start();
	}
	
	/**
	 * Toggles align between ALIGN_PARENT_RIGHT and ALIGN_PARENT_LEFT. The layout steps use the side
	 * taken from the old value: right gives left = true and a new align of ALIGN_PARENT_LEFT, which
	 * puts the side list at the parent's left.
	 */
	public void handAction(int position)
	{
		boolean left = false;				
		int hand = RelativeLayout.ALIGN_PARENT_RIGHT;
		
		if (align == RelativeLayout.ALIGN_PARENT_RIGHT)
		{
			left = true;
			hand = RelativeLayout.ALIGN_PARENT_LEFT;
		}
		
		// The layout helpers all take the new side as their left flag, so the list, the tab host
		// and the header move together.
		updateSideListParams(left);
		updateTabHostParams(left);		
		// Row position gets handRightIcon when the list moves left and handLeftIcon otherwise; the
		// side list passes 0 here.
		updateHandIcon(left, position);	
		updateHeaderParams(this.mTabHost,left);
		this.sideListAdapter.setAlignment(this.align);
		align = hand;
		
		// Saved under the same key initViews reads, for example "2_horizontal_screen1", so the
		// choice holds per display layout and panel.
		this.preferencesUtils.saveHandAlignment(this.preferencesUtils.getString("display", "1") + "_" + this.getTag(), align);
		
		// Only a WelcomeFragment shown as content reacts; other content children are left alone.
		this.changeWelcomeImage(this.align);
	}
	
	public void changeWelcomeImage(int side)
	{
		Fragment fr = getChildFragmentManager().findFragmentByTag("currentFragment");
		
		if (fr != null && fr instanceof WelcomeFragment)
			((WelcomeFragment)fr).updateImageForSide(side);
	}
	
	/**
	 * Re-applies the saved align without changing it: ALIGN_PARENT_LEFT lays the side list out on
	 * the left, anything else on the right. It needs sideListAdapter, so it must run after initToolsMenu.
	 */
	public void restoreHand()
	{
		boolean left = false;				
		int hand = RelativeLayout.ALIGN_PARENT_LEFT;
		
		if (align == hand)
		{
			left = true;
		}
		
		updateSideListParams(left);
		updateTabHostParams(left);	
		// Only row 0 is rewritten; the adapter already received align when initSideListAdapter
		// built it.
		updateHandIcon(left, 0);	
	}
	
	/**
	 * Returns the alignment constant, not a list position.
	 */
	public int getPosition()
	{
		return align;
	}		
	
	/**
	 * Checks the "dialog1" and "dialog" children, and each one found must implement
	 * OnDismissListener or the cast throws. Returns true when at least one was dismissed.
	 */
	public boolean dismissDialogs()
	{
		Fragment fr = this.getChildFragmentManager().findFragmentByTag("dialog1");
		boolean res = false;
		
		if (fr != null)
		{
			((OnDismissListener)fr).dismiss(this.getTag());
			res = true;
		}
		
		fr = this.getChildFragmentManager().findFragmentByTag("dialog");
		
		if (fr != null)
		{
			((OnDismissListener)fr).dismiss(this.getTag());
			res = true;
		}
		
		return res;
	}

	/**
	 * In RelativeLayout.addRule, an anchor of -1 is RelativeLayout.TRUE, 0 removes the rule and
	 * any other value is a view id. Example with left true: header_button gets ALIGN_PARENT_RIGHT,
	 * header_icon gets ALIGN_PARENT_LEFT with RIGHT_OF removed, and header_content sits LEFT_OF
	 * header_button. Each view is optional and skipped when not found under rootView.
	 */
	public static void updateHeaderParams(View rootView,boolean left) {
		
		View v = rootView.findViewById(R.id.header_button);
		
		if (v != null)
		{
			int rightAnchor = left ? -1 : 0;
			int leftAnchor =  left ? 0 : -1; 
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
	        
	        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,rightAnchor);
	        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, leftAnchor);
	        
	        v.setLayoutParams(params);
		}
		
		v = rootView.findViewById(R.id.header_icon);
		
		if (v != null)
		{
			int leftAnchor = 	left ? -1 : 0;
			int rightAnchor =  	left ? 0 : R.id.header_button;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
	        
	        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,leftAnchor);
	        params.addRule(RelativeLayout.RIGHT_OF, rightAnchor);
	        
	        v.setLayoutParams(params);
		}
		
		v = rootView.findViewById(R.id.header_content);
		
		if (v != null)
		{
			int rightAnchor =  	!left ? 0 : R.id.header_button;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
	        
	        params.addRule(RelativeLayout.LEFT_OF, rightAnchor);
	        v.setLayoutParams(params);
		}
	}

	/**
	 * Both buttons dismiss the dialog and open the donate screen; they differ only in the
	 * "active_tab" value saved first, 2 for thank and 0 for support.
	 */
	public void showAboutDialog() {
		
		dialogContainer.removeAllViews();
		
		final AboutDialogFragment newFragment = new AboutDialogFragment();
	    
		newFragment.thankListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                newFragment.dismiss();
                PreferencesUtils.getInstance(getActivity()).savePreferences("active_tab", 2);
                DonateActivity_.intent(getActivity()).start();
            }
        };
        
        newFragment.supportListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                newFragment.dismiss();
                PreferencesUtils.getInstance(getActivity()).savePreferences("active_tab", 0);
                DonateActivity_.intent(getActivity()).start();
            }
        };
	    
	    newFragment.showInActivity(getActivity());
	}
	
	/**
	 * The order matters. preferencesUtils must exist before getDefaultAlignment reads "display",
	 * and align must be set before initToolsMenu, whose adapter takes it. initToolsMenu must come
	 * before restoreHand, which needs the adapter, and initMenuHandler must come before
	 * setConnected, which may click menuHandler. restoreFragment runs last, so a WelcomeFragment
	 * it creates gets the restored align.
	 */
	@AfterViews
	protected void initViews() {
		
		KeyboardExtenderApplication application = (KeyboardExtenderApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
		
		this.bus = EventBus.getDefault();
		this.bus.register(this);
		
		this.preferencesUtils = PreferencesUtils.getInstance(getActivity());
		this.align = this.preferencesUtils.getHandAlignment(this.preferencesUtils.getString("display", "1") + "_" + this.getTag(),this.getDefaultAlignment());
				
		initHeaderFragment();
		initToolsMenu();
		restoreHand();
		initMenuHandler();
		initMenuDialogHandler();
		setConnected();
        setConnectClickListener();
        restoreFragment();
	}
	
	@Override
	public void onDestroy() {
		// bus stays null if initViews never ran, so it is only unregistered when it was
		// registered.
		if (this.bus != null)
			this.bus.unregister(this);
		
		super.onDestroy();
	}
	
	/**
	 * Greenrobot EventBus delivers events by parameter type to onEvent methods of registered
	 * objects. The "show_tool_dialog" flag starts true and is cleared before the click, so this
	 * opens the menu dialog only the first time.
	 */
	public void onEvent(ShowToolMenuEvent event) {
		
		if (this.preferencesUtils.getBoolean("show_tool_dialog", true))
		{
			this.preferencesUtils.savePreferences("show_tool_dialog", false);
			menuDialogHandler.callOnClick();
		}
	}
	
	public void onEvent(DownloadRequestEvent event)
	{
		// A null tag reaches every panel; a tagged event is handled only by the panel that posted
		// it.
		if (event.tag == null || event.tag == this.getTag())
		{
			FragmentManager fragmentManager = getChildFragmentManager();
			Fragment fragmentByTag = fragmentManager.findFragmentByTag("currentFragment");
			
			
			// Example: a null tag while MouseFragment is shown changes nothing, while a tagged
			// event replaces any current child. programToDownload must be non-null, since its id
			// is read.
			if ((fragmentByTag instanceof WorkSpaceFragment) || event.tag != null)
			{
				if (fragmentByTag != null)
					fragmentManager.beginTransaction().remove(fragmentByTag).commit();
				
				Fragment myFrag = new WorkSpaceFragment_();	        
				Bundle b = new Bundle();
				b.putInt("program_id", event.programToDownload.getId());
				myFrag.setArguments(b);
				FragmentTransaction fragTransaction = fragmentManager.beginTransaction(); 
				fragTransaction.add(contentLayout.getId(), myFrag, "currentFragment");
				fragTransaction.commit();
			}
		}
	}
	

	/**
	 * Picks the starting alignment, ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT, from the display
	 * layout, the orientation and this panel's number. Layouts or panel numbers not listed keep
	 * left. For example, "2_horizontal" in portrait gives right for "screen1" and left for "screen2".
	 */
	public int getDefaultAlignment() {
		
		int placement = RelativeLayout.ALIGN_PARENT_LEFT;
		
		// The tag must be "screen" followed by an integer, for example "screen3" gives 3; any
		// other form makes parseInt throw.
		int frag = Integer.parseInt(this.getTag().replace("screen", ""));
		
		String display = this.preferencesUtils.getString("display", "1");
		
		// Only portrait takes the first branch of each layout below; square and landscape both
		// take the else branch.
		int orientation = getScreenOrientation();
		
		Log.e("display", display);
		
		if (display.equals("1"))
			placement = RelativeLayout.ALIGN_PARENT_LEFT;
		
		//two different placements for col
		if (display.equals("2_vertical"))
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				
			}else
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
			}	
		}
		
		//two different placements for row
		if (display.equals("2_horizontal"))
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				
			}else
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_LEFT;
			}	
		}
				
		if (display.equals("3_left"))
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				
			}else
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
			}	
		}
		
		if (display.equals("3_right"))
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				
			}else
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
			}	
		}
		
		if (display.equals("3_top"))
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				
			}else
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
			}	
		}
		
		if (display.equals("3_bottom"))
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				
			}else
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_LEFT;
			}	
		}
		
		// Example: in portrait, screens 1 and 2 start on the right and screens 3 and 4 on the
		// left.
		if (display.equals("4"))
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 4) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				
			}else
			{
				if (frag == 1) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 2) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
				if (frag == 3) placement = RelativeLayout.ALIGN_PARENT_LEFT;
				if (frag == 4) placement = RelativeLayout.ALIGN_PARENT_RIGHT;
			}	
		}
		
		return placement;
	}
	
	/**
	 * Decides from the default display's pixel width and height, not from the current
	 * Configuration.
	 */
	public int getScreenOrientation()
	 {
		
	    Display display = getActivity().getWindowManager().getDefaultDisplay();
    	int orientation = Configuration.ORIENTATION_SQUARE;
    	
	    // Equal width and height report ORIENTATION_SQUARE. The initial value is always overwritten.
	    if(display.getWidth()==display.getHeight())
	    	orientation = Configuration.ORIENTATION_SQUARE; 
	    else{ 
	        if(display.getWidth() < display.getHeight()) {
	            orientation = Configuration.ORIENTATION_PORTRAIT; 
	        }else 
	             orientation = Configuration.ORIENTATION_LANDSCAPE; 
	    }
	    
	    return orientation;
	 }
	
	private void initHeaderFragment()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		headerFragment = (HeaderFragment) fragmentManager.findFragmentByTag(TAG_HEADER);
		
		// The header is created and added to header_container only when none was found. The field
		// is set at once, though the commit runs later.
		if (headerFragment == null)
		{
			FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
			headerFragment = new HeaderFragment_();
			fragTransaction.add(R.id.header_container, headerFragment, TAG_HEADER);
			fragTransaction.commit();
		}
	}
	
	/**
	 * The order is the row order: position 0 is the hand toggle and 13 is feedback, matching the
	 * 14 cases in initToolsMenu and the labels in R.array.tools. The values are theme attribute
	 * ids, not drawable ids.
	 */
	private void initSideListAdapter()
	{
		ArrayList<Integer> items = new ArrayList<Integer>();

		items.add(R.attr.handRightIcon);
		items.add(R.attr.settingsIcon);
		items.add(R.attr.programsIcon);
		items.add(R.attr.keyboardIcon);
		items.add(R.attr.mouseIcon);
		items.add(R.attr.numBlockIcon);
		items.add(R.attr.colorIcon);
		items.add(R.attr.printScreenIcon);
		items.add(R.attr.clockIcon);
		items.add(R.attr.calendarIcon);
		items.add(R.attr.globeIcon);
		items.add(R.attr.helpIcon);
		items.add(R.attr.donateIcon);
		items.add(R.attr.feedbackIcon);
		
		this.sideListAdapter = new SideListAdapter(getActivity(), R.layout.row_sidelist_item, items,this.align);
	}
	
	private void initToolsMenu()
	{
		this.initSideListAdapter();
		// The analytics label is action[position], so the tools array needs an entry for every row
		// or the lookup throws.
		final String[] action = getActivity().getResources().getStringArray(R.array.tools);
		this.menu.setAdapter(this.sideListAdapter);
		
		this.menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				
	        	// The tap sound plays before the action; the sound name comes from
	        	// "keyboard_sound", defaulting to "classic_keystroke".
	        	SoundPoolHelper sound_pool = SoundPoolHelper.getInstance(1, getActivity());		
				String sound = preferencesUtils.getString("keyboard_sound","classic_keystroke"); 
				sound_pool.play(sound_pool.getSound(),sound);
				
				// Posted with this panel's tag before the row's action runs.
				StopEditModeEvent event = new StopEditModeEvent();
				event.tag = MainFragment.this.getTag();
				EventBus.getDefault().post(event);
				
				switch (position) {
				case 0:
					MainFragment.this.handAction(position);
					break;	
				case 1:
					MainFragment.this.settingsAction();
					break;
				case 2:
					MainFragment.this.programsAction();
					break;
				case 3:
					MainFragment.this.keyboardAction();
					break;
					
				case 4:
					MainFragment.this.mouseAction();
					break;
					
				case 5:
					MainFragment.this.numBlockAction();
					break;
				case 6:
					MainFragment.this.colorAction();
					break;
				case 7:						
					MainFragment.this.printScreenAction();
					break;
				case 8:						
					MainFragment.this.clockAction();
					break;
				case 9:						
					MainFragment.this.calendarAction();
					break;					
				case 10:						
					MainFragment.this.browsersAction();
					break;		
				case 11:
					MainFragment.this.tutorialAction();
					break;
				case 12:
					MainFragment.this.donateAction();
					break;
				case 13:
					MainFragment.this.feedbackAction();
					break;
				}
				
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Side Panel").setAction("button_press").setLabel(action[position]).build());
			}
		});
	}
	
	/**
	 * Runs updateMenuParams(true) as the list starts hiding, so the tab host loses its anchor
	 * beside the list straight away.
	 */
	private Animation.AnimationListener mSlideUpListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			updateMenuParams(true);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		}
	};
	
	/**
	 * Runs updateMenuParams(false) once the list has slid in, anchoring the tab host beside it
	 * again.
	 */
	private Animation.AnimationListener mSlideDownListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			updateMenuParams(false);
		}
	};
	
	private void initMenuHandler()
	{
		slideDown.setAnimationListener(mSlideDownListener);
		slideUp.setAnimationListener(mSlideUpListener);
		menuHandler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Example: a visible list gets the w_expand icon, plays slideUp and becomes
				// INVISIBLE, and false is saved. A hidden list gets w_li, plays slideDown and
				// becomes VISIBLE, and true is saved.
				boolean visible = mSideList.getVisibility() == View.VISIBLE;
				Resources r = getActivity().getResources();
				Drawable drawable = visible?r.getDrawable(R.drawable.w_expand):r.getDrawable(R.drawable.w_li);
				menuHandler.setImageDrawable(drawable);
				
				Animation animation = visible?slideUp:slideDown;
				
				int visibility = View.VISIBLE;
				visibility = visible?View.INVISIBLE:View.VISIBLE;
				
				preferencesUtils.savePreferences("side_bar_expanded" + MainFragment.this.getTag(), !visible);	
				
		        // The visibility is set right after the animation starts, so the list's state
		        // changes at once while the animation plays.
		        mSideList.startAnimation(animation);
		        mSideList.setVisibility(visibility);
			}
		});
	}
	
	private void initMenuDialogHandler()
	{
		// getView() is non-null here because this runs from initViews, after the view exists.
		this.menuDialogHandler = (ImageButton)getView().findViewById(R.id.menuDialog);
		
		// A StateListDrawable uses the first state set that matches. Pressed and selected take the
		// theme's buttonColor drawable, and the empty set matches any state, so it must be added
		// last.
		StateListDrawable drawable = new StateListDrawable();
		
		int resourceId = ThemeUtils.resolveAttr(R.attr.buttonColor, this.getActivity());
		
		Drawable buttonBackground = this.getResources().getDrawable(resourceId);
		Drawable clearBackground = new ColorDrawable(this.getResources().getColor(R.color.corner_button));
		
		
		drawable.addState(new int[] {android.R.attr.state_pressed}, buttonBackground);
		drawable.addState(new int[]{android.R.attr.state_selected }, buttonBackground);
		drawable.addState(new int[]{}, clearBackground);
		
		this.menuDialogHandler.setBackgroundDrawable(drawable);
		
		this.menuDialogHandler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Opens MenuDialogFragment in the shared dialog container under the tag "dialog",
				// like the other dialogs.
				dialogContainer.removeAllViews();
				MenuDialogFragment newFragment = new MenuDialogFragment();
			    FragmentManager fragmentManager = MainFragment.this.getChildFragmentManager();
			    FragmentTransaction fragTransaction = fragmentManager.beginTransaction(); 
			    fragTransaction.add(dialogContainer.getId(), newFragment,"dialog");
			    fragTransaction.commit();
			}
		});
	}
	
	private void setConnectClickListener()
	{
		this.noConnect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				MainFragment.this.settingsAction(0);
			}
		});
	}
	
	/**
	 * Both rules are written each time, so the rule for the other side left by an earlier call is
	 * removed. With left true, ALIGN_PARENT_LEFT is set to TRUE and ALIGN_PARENT_RIGHT is removed.
	 */
	private void updateSideListParams(boolean left)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sideListContainer.getLayoutParams();
        
        int rightAnchor = left ? 0 : -1;
		int leftAnchor = !left ? 0 : -1; 
		
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,rightAnchor);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, leftAnchor);
        sideListContainer.setLayoutParams(params);
	}
	
	/**
	 * With left true, the tab host sits RIGHT_OF the side list container and LEFT_OF is removed;
	 * with false it is the reverse.
	 */
	private void updateTabHostParams(boolean left)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTabHost.getLayoutParams();
		
		int rightAnchor = left ? sideListContainer.getId() : 0;
		int leftAnchor = left ? 0 : sideListContainer.getId();
		
        params.addRule(RelativeLayout.RIGHT_OF, rightAnchor);
        params.addRule(RelativeLayout.LEFT_OF, leftAnchor);
		
        mTabHost.setLayoutParams(params);
	}
	
	private void updateHandIcon(boolean left, int position)
	{
		int resId = left ? R.attr.handRightIcon : R.attr.handLeftIcon;
			
		this.sideListAdapter.updateItem(resId, position);
				
		Fragment fr = getChildFragmentManager().findFragmentByTag("currentFragment");
		
		// The check compares the exact simple name, so only a MouseFragment instance, as
		// mouseAction loads, gets changePosition with the chosen icon attribute.
		if (fr != null && fr.getClass().getSimpleName().equals("MouseFragment"))
		{	
			MouseFragment mouseFragment = (MouseFragment)fr;	
			mouseFragment.changePosition(resId);
		}

	}
	
	/**
	 * With open true, the tab host drops both anchors and the header gets a 50 dp margin on the
	 * side the list sat on: right for ALIGN_PARENT_RIGHT, left otherwise. With false, it is anchored
	 * beside the side list again and the margins go back to 0.
	 */
	private void updateMenuParams(boolean open)
	{	
		View headerContainer = mTabHost.findViewById(R.id.header_container);
        ViewGroup.MarginLayoutParams headerParams = (ViewGroup.MarginLayoutParams)headerContainer.getLayoutParams();
		
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mTabHost.getLayoutParams();
        
        {
	        // Closing re-anchors the tab host beside the list on the opposite side from align and
	        // clears the header margins.
	        if (!open)
	        {
		        if (this.align == RelativeLayout.ALIGN_PARENT_RIGHT)
		        {
		        	params.addRule(RelativeLayout.LEFT_OF, this.sideListContainer.getId());
		        	params.addRule(RelativeLayout.RIGHT_OF, 0);
		        }
		        else
		        {
		        	params.addRule(RelativeLayout.RIGHT_OF, this.sideListContainer.getId());
		        	params.addRule(RelativeLayout.LEFT_OF, 0);
		        }
		        
		        DisplayUtils.convertDpToPixel(50,this.getActivity());
		        int leftMargin = 0;
		        int rightMargin = 0;
		        
		        headerParams.setMargins(leftMargin, 0, rightMargin, 0);
	        }
	        else
	        {
	        	params.addRule(RelativeLayout.LEFT_OF, 0);
	        	params.addRule(RelativeLayout.RIGHT_OF, 0);
	        	
	        	int padding = DisplayUtils.convertDpToPixel(50,this.getActivity());
	        	
	        	int leftMargin = 0;
		        int rightMargin = 0;
		        
	        	if (this.align == RelativeLayout.ALIGN_PARENT_RIGHT)
	        	{
	        		leftMargin = 0;
	        		rightMargin = padding;
	        	}
	        	else
	        	{
	        		rightMargin = 0;
	        		leftMargin = padding;
	        	}
	        	
	        	headerParams.setMargins(leftMargin, 0, rightMargin, 0);
	        }
	        
	        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
        	contentParams.setMargins(0, 0, 0, 0);	
        } 
        
        // The rules set above take effect only when the params are applied here.
        this.mTabHost.setLayoutParams(params);
        
        Fragment fr = getChildFragmentManager().findFragmentByTag("currentFragment");
		
		// Both checks compare simple names of generated classes: PowerFragment_ is resized
		// directly, and a WorkSpaceFragment_ is told through a ResizeEvent on the bus.
		if (fr != null && fr.getClass().getSimpleName().equals("PowerFragment_"))
		{			
			((PowerFragment)fr).allowResize();			
		}else if (fr != null && fr.getClass().getSimpleName().equals("WorkSpaceFragment_"))
		{			
	       EventBus.getDefault().post(new ResizeEvent());			
		}
	}
	
	public FrameLayout getDialogContainer()
	{
		return dialogContainer;
	}
	
	public HeaderFragment getHeaderFragment() {
		return headerFragment;
	}
	
	public TabHost getTabHost()
	{
		return this.mTabHost;
	}
	
	/**
	 * Set in initViews and unregistered in onDestroy; null before initViews runs.
	 */
	EventBus bus;

}
