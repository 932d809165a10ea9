/*
 * Runs a program's workspace screen inside a MainFragment. initViews picks the program id from the
 * arguments or saved preferences, opens the matching database and builds a WorkSpaceLoader, which
 * supplies the workspaces for the current level and tab path. Visible workspaces become tabs in
 * the parent's TabHost and pages in a ViewPager, and visibleSpaces is the list both rely on.
 * groupUp and groupDown change the loader's level and rebuild both. EventBus events toggle edit
 * mode or send the screen back to WelcomeFragment. A broadcast receiver shows a progress dialog
 * during web downloads and defers the final refresh to onResume while the screen is stopped.
 */
package com.ixleza.client.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.IconsDAO;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.events.ChangeOSEvent;
import com.ixleza.client.events.ConnectionEstablishedEvent;
import com.ixleza.client.events.ConnectionLostEvent;
import com.ixleza.client.events.DeleteProgramEvent;
import com.ixleza.client.events.StartEditModeEvent;
import com.ixleza.client.events.StopEditModeEvent;
import com.ixleza.client.models.Program;
import com.ixleza.client.models.Workspace;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.WorkSpaceLoader;
import com.ixleza.client.views.ThemeTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_workspace)
public class WorkSpaceFragment extends CoreFragment implements TabHost.OnTabChangeListener {


  WorkSpaceLoader workSpaceLoader;


  public Program program;

  /**
   * The screen number taken from the parent's tag with "screen" removed, e.g. "screen2" gives 2.
   * It goes to every remoteControl.sendActivity call.
   */
  int display;
  /**
   * Non-hidden workspaces in sorted order. An index here is both a tab index and a pager page
   * index.
   */
  ArrayList<Workspace> visibleSpaces = new ArrayList<>();

  @InstanceState
  public boolean isEditMode = false;


  @ViewById(R.id.content)
  protected FrameLayout content;
  @ViewById(R.id.pager)
  ViewPager mViewPager;


  private TabHost mTabHost;


  /**
   * All workspaces at the loader's current level, hidden ones included.
   */
  ArrayList<Workspace> activeWorkspace;



  /**
   * Set when this program is deleted while the screen is stopped, and handled in onResume.
   */
  private boolean programWasDeleted;


  /**
   * Set by the receiver while a download is unfinished, and cleared once browsersAction runs.
   */
  private boolean needRefresh;
  /**
   * True from onStop until the next onResume. While it is true, the receiver shows no dialog and
   * deletions are deferred.
   */
  private boolean isPaused;
  public ProgressDialog pd;
  private WebUploadedRecevier webReceiver;


  GroupPagerAdapter groupPagerAdapter;
  HeaderFragment headerFragment;
  private ImageButton switchGroupes;
  private HorizontalScrollView scrollview;
  WorkspacesDAO workspacesDAO;
  public String dbName="";
  EventBus bus;



  @AfterViews
  protected void initViews() {

    isPaused = false;
    final MainFragment mainFragment = (MainFragment) getParentFragment();
    bus = EventBus.getDefault();
    bus.register(this);
    // A parent tag that leaves something other than digits after removing "screen" throws
    // NumberFormatException.
    display = Integer.parseInt(getParentFragment().getTag().replace("screen",""));

    String tag = getParentFragment().getTag();
    Bundle args = getArguments();

    Authorization authorization = Authorization.getInstance(getActivity().getApplicationContext());
    int programId = 0;

    if (args != null) {
      programId = args.getInt("program_id");
    }
    // Program id lookup order: the "program_id" argument, then the "<tag>_active_program"
    // preference, then 0.
    if (programId == 0) {
      programId = preferencesUtils.getInt(tag + "_active_program", 0);
    }
    // Id 126 skips the lookup, so program stays null and every later check on program is skipped.
    if (programId != 126) {
      ProgramsDAO programsDAO = new ProgramsDAO(getDB());
      program = programsDAO.getProgram(programId);
    }

    // Program 1 with a saved web file name opens that file from the user's folder instead of the
    // program's own database.
    if(preferencesUtils.getString(authorization.getUserId()+"_web_name","").length()>0 && programId==1){//if web workspace has filename
      dbName = authorization.getUserId()+"/user/"+preferencesUtils.getString(authorization.getUserId()+"_web_name","");

        //now switch to this db
      DatabaseHelper databaseHelper = DatabaseHelper.getTempInstance(getActivity(),dbName);
      db = databaseHelper.openDataBase();

    }else if (program != null && program.isServerDb()) {    //downloadable programs

      // A downloadable program that is not on the device sends the screen to WelcomeFragment and
      // returns before the receiver and loader are created.
      if(!program.isDownloadedDB(getActivity())){//check if program is downloaded
        ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());
        return;

      }else {
        dbName =  program.getDbName();

        // Example: user 42 with database "a.db" gets "42/user/a.db" in "My Programs" and
        // "42/system/a.db" in any other category.
        if(program.getCategoryName().equals("My Programs")){
          dbName = authorization.getUserId()+"/user/"+program.getDbName();
        }else {
          dbName = authorization.getUserId()+"/system/"+program.getDbName();
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getTempInstance(getActivity(),dbName);
        db = databaseHelper.openDataBase();

      }
    }

    IconsDAO iconsDAO = new IconsDAO(getDB());
    workspacesDAO = new WorkspacesDAO(getDB());
    registerReceiver();
    workSpaceLoader = new WorkSpaceLoader(getActivity(), programId,
        getParentFragment().getTag(),db);

    // If the loader finds no program, the screen falls back to WelcomeFragment and no tabs are
    // built.
    if (workSpaceLoader.getProgram() == null) {
      ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());
    } else {
      activeWorkspace = workSpaceLoader.loadActiveSpace();
      mTabHost = mainFragment.getTabHost();
      mTabHost.setup();
      // The listener is detached before the tabs are cleared and rebuilt, so that work does not
      // trigger onTabChanged's sound and tab-path update. It is attached again further down.
      mTabHost.setOnTabChangedListener(null);
      mTabHost.clearAllTabs();


      Workspace programSpace = workSpaceLoader.getProgram();
      Drawable drawable = iconsDAO.getIcon(programSpace.getIcon(),"w_",programSpace.getRelationId());
      headerFragment = mainFragment.getHeaderFragment();
      headerFragment.setIcon(drawable);


      if (activeWorkspace.size() == 1) {
        headerFragment.setTitle(activeWorkspace.get(0).getName());

        headerFragment.showTitle();
      } else {
        headerFragment.showTabs();

      }


      switchGroupes = headerFragment.getImageButton();
      scrollview = (HorizontalScrollView) headerFragment.getTabsContainer();
      ImageButton programInfo = headerFragment.getIconView();


      groupPagerAdapter = new GroupPagerAdapter(getChildFragmentManager());
      // Keeps three pages on each side of the current one alive.
      this.mViewPager.setOffscreenPageLimit(3);
      this.mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
          mTabHost.setCurrentTab(position);
          final View tab = mTabHost.getTabWidget().getChildAt(position);
          if (tab != null) {
            int containerWidth = scrollview.getWidth();
            int itemWidth = tab.getWidth();
            // Centres the tab in the scroller. With a container 400 wide and a tab 100 wide at
            // left 500: 500 - (400 - 100) / 2 = 350, so the tab spans 350 to 450, the middle of
            // the view.
            int scrollPos = (tab.getLeft() - (containerWidth - itemWidth) / 2);
            scrollview.scrollTo(scrollPos, 0);
          }
        }
      });
      loadTabs(activeWorkspace);


      switchGroupes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One button does three jobs: in edit mode it ends edit mode, inside a group it goes
            // up one level, and at the top level it opens the about dialog.
            if (isEditMode) {
              StopEditModeEvent event = new StopEditModeEvent();
              event.tag = getParentFragment().getTag();
              EventBus.getDefault().post(event);

            } else if (workSpaceLoader.getLevel() > 0) {
                  // Leaving level 1 reaches the top level, so the icon switches back to the
                  // top-level one before groupDown runs.
                  if (workSpaceLoader.getLevel() == 1) {
                    switchGroupes.setImageResource(R.drawable.w_keyboardextender);
                  }
                  groupDown();

            } else {
              ((MainFragment) getParentFragment()).showAboutDialog();

            }


        }
      });
      programInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mainFragment.showProgramInfoAction((int) workSpaceLoader.getProgram().getId(),db);
        }
      });

      if (programId == 1) {
        addShowAboutDialogAction();
      }
      if(workSpaceLoader.getLevel()==0) {
        switchGroupes.setImageResource(R.drawable.w_keyboardextender);
      }else{
        switchGroupes.setImageResource(R.drawable.w_level);
      }

      // Saving the id lets the next start reopen this program when no argument is given.
      preferencesUtils.savePreferences(tag + "_active_program", programId);

      mTabHost.setOnTabChangedListener(this);
     // Edit mode carries over if the parent was already in it when this fragment was built.
     if(((MainFragment)getParentFragment()).isEditMode){
       StartEditModeEvent event = new StartEditModeEvent();
       event.tag = getParentFragment().getTag();
       EventBus.getDefault().post(event);
     }


    }
  }


  @Override
  public void onResume() {
    remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_PROGRAMS, display);

    isPaused = false;
    // A refresh requested by the receiver while paused runs here, and ends the download dialog.
    if (needRefresh) {
      needRefresh = false;
      if (pd != null) pd.cancel();
      ((MainFragment) getParentFragment()).browsersAction();
    }

    // A program that no longer matches the system sends the screen to WelcomeFragment on return.
    checkSystemAndUpdate();

    super.onResume();
    ((MainActivity) getActivity()).checkForNextProgram();
    // Handles a deletion that happened while the screen was stopped.
    if (programWasDeleted) {
      ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());
    }
  }

  @Override
  public void onPause() {
    remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_STARTUP, display);

    super.onPause();
  }

  @Override
  public void onStop() {
    isPaused = true;
    super.onStop();
  }

  @Override
  public void onDestroy() {
    if(bus!=null){
      bus.unregister(this);
    }
    super.onDestroy();
    // webReceiver is null if initViews returned early, so nothing is unregistered then.
    if (webReceiver != null) getActivity().unregisterReceiver(webReceiver);
  }


  private void registerReceiver() {
    // Receives "web_uploaded" broadcasts that carry the default category, and delivers them to
    // WebUploadedRecevier.
    IntentFilter filter = new IntentFilter("web_uploaded");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    webReceiver = new WebUploadedRecevier();
    getActivity().registerReceiver(webReceiver, filter);
  }

  private static View createTabView(final Context context, final String text) {
    // Inflated with no parent; the TabHost attaches it as the tab's indicator.
    View view = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
    ThemeTextView tv = (ThemeTextView) view.findViewById(R.id.tabsText);
    tv.setText(text);
    return view;
  }



  /**
   * Rebuilds the tabs and pager pages from activeWorkspace, then restores the loader's saved tab
   * and scrolls it into view. It sorts the list passed in, in place.
   */
  public void loadTabs(ArrayList<Workspace> activeWorkspace) {
    mTabHost.setOnTabChangedListener(null);
    visibleSpaces.clear();
    if (activeWorkspace.size() == 1) {
      headerFragment.setTitle(activeWorkspace.get(0).getName());
      headerFragment.showTitle();
    } else {
      headerFragment.showTabs();
    }


    Collections.sort(activeWorkspace, new Comparator<Workspace>() {
      @Override
      public int compare(Workspace o1, Workspace o2) {
        // Sorts ascending by order. Equal orders keep their relative positions, since
        // Collections.sort is stable.
        return o1.getOrder() - o2.getOrder();
      }
    });
    for (int i = 0; i < activeWorkspace.size(); i++) {
      Workspace workspace = activeWorkspace.get(i);
      if (!workspace.isHidden()) {
        String name = workspace.getName();
        // The tab tag is the workspace id as a string. onTabChanged parses it back, and
        // setCurrentTabByTag looks it up.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(workspace.getId()))
            .setIndicator(createTabView(getActivity(), name));
        // Tab content is an empty view; the real content is the ViewPager page at the same index.
        tabSpec.setContent(new MyTabFactory(getActivity()));
        mTabHost.addTab(tabSpec);
        visibleSpaces.add(workspace);

      }
    }

    // A fresh adapter makes the pager show the new visibleSpaces instead of pages from the
    // previous level.
    groupPagerAdapter = new GroupPagerAdapter(getChildFragmentManager());
    mViewPager.setAdapter(groupPagerAdapter);
    // Selects the loader's saved tab. If that tag is missing, the current tab is left unchanged,
    // and the page index is then read back from the TabHost.
    mTabHost.setCurrentTabByTag(workSpaceLoader.getTab());
    mTabHost.setCurrentTab(mTabHost.getCurrentTab());
    final int position = mTabHost.getCurrentTab();
    mViewPager.setCurrentItem(position);
    // Posted so the scroll runs after the rebuilt tabs have been measured; before that, getLeft
    // and getWidth are still 0.
    mTabHost.post(new Runnable() {
      @Override
      public void run() {
        final View tab = mTabHost.getTabWidget().getChildAt(position);
        if (tab != null) {
          int containerWidth = scrollview.getWidth();
          int itemWidth = tab.getWidth();
          int scrollPos = (tab.getLeft() - (containerWidth - itemWidth) / 2);
          scrollview.scrollTo(scrollPos, 0);
        }
      }
    });

    mTabHost.setOnTabChangedListener(this);
  }

  public void onEvent(StartEditModeEvent event) {
    // Each screen has its own fragment, so only the event whose tag names this screen's parent is
    // acted on.
    if (event.tag == getParentFragment().getTag()) {
      isEditMode = true;
      ((MainFragment)getParentFragment()).isEditMode=true;
      switchGroupes.setImageResource(R.drawable.w_close);
    }
  }

  public void onEvent(StopEditModeEvent event) {
    if (event.tag == getParentFragment().getTag()) {
      isEditMode = false;
      ((MainFragment)getParentFragment()).isEditMode=false;
      // The icon shows whether the button will go up a level or open the about dialog.
      if(workSpaceLoader.getLevel()==0) {
        switchGroupes.setImageResource(R.drawable.w_keyboardextender);
      }else{
        switchGroupes.setImageResource(R.drawable.w_level);
      }
    }
  }

  /**
   * Reloads order and hidden flags from the database for the current tab's groups. The tabs are
   * not rebuilt here.
   */
  public void refreshSpace() {
    int position = mTabHost.getCurrentTab();
    // Takes the groups of the current tab's workspace (tabs count only the visible ones).
    // item[0] becomes its order, and item[1] equal to 1 marks it hidden.
    Workspace workspace = visibleSpaces.get(position);
    ArrayList<Workspace> groupes = workspace.getGroupes();
    for (int i = 0; i < groupes.size(); i++) {
      Workspace group = groupes.get(i);
      int[] item = workspacesDAO.getItemOrderAndHidden(group.getId());
      group.setOrder(item[0]);
      group.setHidden(item[1] == 1);
    }
  }

  /**
   * Goes one level deeper: it records tabId in the loader's path and rebuilds the tabs from the
   * loader's new level.
   */
  public void groupUp(int tabId) {
    workSpaceLoader.setLevel(workSpaceLoader.getLevel() + 1);
    workSpaceLoader.addToTabPath(tabId);
    switchGroupes.setImageResource(R.drawable.w_level);
    rearrangeTabs();
  }

  /**
   * Goes up one level by dropping the last path entry and rebuilding. It is called only when the
   * level is above 0.
   */
  public void groupDown() {
    workSpaceLoader.setLevel(workSpaceLoader.getLevel() - 1);
    workSpaceLoader.removeFromPath();
    rearrangeTabs();

  }

  public void rearrangeTabs() {
    mTabHost.clearAllTabs();


    activeWorkspace = workSpaceLoader.loadActiveSpace();
    loadTabs(activeWorkspace);

  }

  /**
   * A tab change first ends edit mode, then plays the flip sound chosen in preferences, records
   * the tab in the loader's path and moves the pager to the same index.
   */
  @Override
  public void onTabChanged(String tabId) {
    if (isEditMode) {
      StopEditModeEvent event = new StopEditModeEvent();
      event.tag = getParentFragment().getTag();
      EventBus.getDefault().post(event);

    }

    SoundPoolHelper soundPoolHelper = getSoundPool();
    soundPoolHelper.play(soundPoolHelper.getFlipSound(), preferencesUtils.getString("flip_sounds", "no_sound"));
    // tabId is the workspace id set in loadTabs; the loader uses it to reopen this tab next time.
    workSpaceLoader.addToTabPath(Integer.parseInt(tabId));

    int pos = mTabHost.getCurrentTab();
    mViewPager.setCurrentItem(pos);


  }


  //##############################################
  //######   adapters      #######################
  //##############################################


  public class GroupPagerAdapter extends FragmentStatePagerAdapter {


    public GroupPagerAdapter(FragmentManager fm) {
      super(fm);

    }

    /**
     * Custom workspaces get a CustomButtonsFragment_ and all others a GroupFragment. Both share
     * this screen's db and dbName, and receive the page index and workspace id as arguments.
     */
    @Override
    public Fragment getItem(int i) {
      Fragment fragment;
      if(visibleSpaces.get(i).isCustom()){
         fragment = new CustomButtonsFragment_();
        ((CustomButtonsFragment)fragment).db = db;
        ((CustomButtonsFragment)fragment).dbName = dbName;
      }else {
         fragment = new GroupFragment();
        ((GroupFragment)fragment).db = db;
        ((GroupFragment)fragment).dbName = dbName;
      }
      Bundle args = new Bundle();
      args.putInt("page", i);
      args.putLong("id", visibleSpaces.get(i).getId());
      fragment.setArguments(args);
      return fragment;
    }


    @Override
    public int getCount() {
      return visibleSpaces.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return visibleSpaces.get(position).getName();
    }
  }

  public class MyTabFactory implements TabHost.TabContentFactory {
    private final Context mContext;

    public MyTabFactory(Context context) {
      mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
      View v = new View(mContext);
      v.setMinimumWidth(0);
      v.setMinimumHeight(0);
      return v;
    }
  }

  /**
   * The "finished" extra defaults to true. If finished arrives while the screen is stopped,
   * needRefresh stays true and onResume runs the refresh.
   */
  public class WebUploadedRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Boolean finished = intent.getBooleanExtra("finished", true);
      if (!finished) {
        // The dialog is created once and reused for later downloads.
        if (pd == null) pd = new ProgressDialog(getActivity());
        needRefresh = true;
        if (!isPaused) {
          pd.setMessage("Websites are downloading from the Driver");
          pd.show();
        }
      } else if (pd != null && !isPaused) {
        needRefresh = false;
        Handler handler = new Handler();
        // The dialog is cancelled and browsersAction runs 500 ms later, on the thread that
        // received the broadcast.
        handler.postDelayed(new Runnable() {
          public void run() {
            pd.cancel();
            ((MainFragment) getParentFragment()).browsersAction();
          }
        }, 500);

      }
    }
  }

  /**
   * If the deleted program is this screen's program, the screen goes to WelcomeFragment at once,
   * or on the next onResume if stopped.
   */
  public void onEvent(DeleteProgramEvent event) {
    if (program != null && program.getId() == event.programToDelete.getId()) {
      if (isPaused) {
        programWasDeleted = true;
      } else
        ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());

    }
  }

  public void onEvent(ChangeOSEvent event) {
    if (program != null && !program.checkSystem())
      ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());
  }

  public void onEvent(ConnectionLostEvent event) {
    if (program != null && !program.checkSystem())
      ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());
  }

  public void onEvent(ConnectionEstablishedEvent event) {

    if (program != null && !program.checkSystem())
      ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());
    else {
      // When the program still passes checkSystem, a new connection is told that this screen is
      // showing programs.
      remoteControl.sendActivity(RemoteControl.KE_ACTIVITY_PROGRAMS, display);

    }

  }

  /**
   * Also called from onResume, so the check runs again whenever the screen becomes visible.
   */
  public void checkSystemAndUpdate() {
    // Any mismatch reported by checkSystem sends this screen back to the welcome fragment. With no
    // program (id 126, or an id the database lacks) there are no OS flags to check.
    if (program != null && !program.checkSystem())
      ((MainFragment) getParentFragment()).reloadFragment(WelcomeFragment.class.getName());


  }


}
