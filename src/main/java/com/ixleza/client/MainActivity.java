/*
 * Hosts the main screen: onCreate loads the saved token and user id into Authorization, applies
 * the saved theme and layout, sets up sounds, and registers for EventBus events and a
 * "showSubscription" broadcast. Most behaviour arrives as events, each handled by an onEvent
 * overload. Dialog requests open over SettingsActivity.activity when it is set, otherwise over
 * this activity, and logout clears credentials and returns to SigninActivity. Detected programs
 * pass through handleProgramChange, which throttles dialogs with preference flags that
 * checkForNextProgram releases. Back first closes MainFragment dialogs, then ends edit mode, then
 * asks to close the app.
 */
package com.ixleza.client;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.analytics.Tracker;
import com.ixleza.client.billing.Billing;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.events.AuthorizationStopEvent;
import com.ixleza.client.events.ConnectionEstablishedEvent;
import com.ixleza.client.events.ConnectionLostEvent;
import com.ixleza.client.events.DownloadRequestEvent;
import com.ixleza.client.events.LogOutEvent;
import com.ixleza.client.events.ProgramChangedEvent;
import com.ixleza.client.events.ShowCloseAccountDialog;
import com.ixleza.client.events.ShowSubscriptionDialogEvent;
import com.ixleza.client.events.StartEditModeEvent;
import com.ixleza.client.events.StopEditModeEvent;
import com.ixleza.client.events.ThemeChangedEvent;
import com.ixleza.client.fragments.MainFragment;
import com.ixleza.client.fragments.dialogs.AuthorizationStopDialogFragment;
import com.ixleza.client.fragments.dialogs.CloseAccountDialog;
import com.ixleza.client.interfaces.OnDismissListener;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.dialogs.CollaborateDialog;
import com.ixleza.client.views.dialogs.DownloadRequestDialog;
import com.ixleza.client.views.dialogs.SubscriptionDialog;
import com.ixleza.client.views.dialogs.TutorialDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainActivity extends FragmentActivity implements OnDismissListener {

	public static final String BROADCAST_ACTION = "theme_change";

	/**
	 * Set by ThemeChangedEvent; onResume clears it and recreates the activity, so setTheme in
	 * onCreate runs again with the new theme.
	 */
	public boolean themeChanged = false;
	/**
	 * Set by StartEditModeEvent; while true, Back ends edit mode instead of offering to close the
	 * app.
	 */
	boolean isInEditMode = false;
	/**
	 * Tag of the panel that started edit mode, copied into the StopEditModeEvent that Back posts.
	 */
	String editModeTag;

	private NotificationManager mNotificationManager;

	private Tracker mTracker;
	
	EventBus bus;
	ProgramsDAO programsDao;
	private int NOTIFICATION = 10002;


	public RemoteControl remoteControl;
	public SoundPoolHelper mSoundPoolHelper;

	/**
	 * Registered in onCreate and unregistered in onDestroy; onDestroy checks it for null before
	 * unregistering.
	 */
	private ShowSubscriptionReceiver sReceiver;
	public int sound;

	public PreferencesUtils preferencesUtils;

	Handler handler = new Handler();

	/**
	 * Credentials are loaded into Authorization before the background getUserInfo call reads them,
	 * and setTheme runs before setContentView so the layout inflates with the chosen theme.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helpers.initCrashlytics(this);
		preferencesUtils = PreferencesUtils.getInstance(getBaseContext());

		String token = preferencesUtils.getString("auth_token", "");

		Authorization.getInstance(getApplicationContext()).setToken(token);

		String userId = preferencesUtils.getString("auth_user_id", "");
		
		Authorization.getInstance(getApplicationContext()).setUserId(userId);
		
		setTheme(ThemeUtils.getCurrentTheme(preferencesUtils).getResId());


		// Inflates the layout variant chosen by the "display" preference.
		setContentView(layoutResource());

		mSoundPoolHelper = SoundPoolHelper.getInstance(1, this);
		mSoundPoolHelper.loadSounds();
		// Sound names stored in preferences are resolved to raw resource ids; the defaults are
		// classic_keystroke and no_sound.
		mSoundPoolHelper.setSound(Helpers.layoutResource(this, preferencesUtils.getString("keyboard_sound", "classic_keystroke"), "raw"));
		mSoundPoolHelper.setFlipSound(Helpers.layoutResource(this, preferencesUtils.getString("flip_sounds", "no_sound"), "raw"));

		remoteControl = RemoteControl.getInstance(getBaseContext());
		bus = EventBus.getDefault();
		// From here until onDestroy, every onEvent overload in this class receives matching posted
		// events.
		bus.register(this);
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		dbHelper.openDataBase();

		// Writes firstTime = 1 on every launch.
		preferencesUtils.savePreferences("firstTime", 1);
		registerReceiver();

		showNotification();
		// getUserInfo(true) runs on a new thread, so onCreate does not wait for it.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Authorization.getInstance(getApplicationContext()).getUserInfo(true);
			}
		});
		thread.start();
	}

	/**
	 * Records which panel entered edit mode so only a stop event with the same tag clears it.
	 */
	public void onEvent(StartEditModeEvent event) {
		isInEditMode = true;
		editModeTag = event.tag;
	}

	public void onEvent(StopEditModeEvent event) {
		// The panel that started edit mode has ended it: Back then asks to close.
		if (event.tag == editModeTag) {
			isInEditMode = false;
		}
	}

	/**
	 * Both calls run through runOnUiThread, whereas ConnectionEstablishedEvent below calls the
	 * same methods on the posting thread.
	 */
	public void onEvent(ConnectionLostEvent event) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateConnectionButton();
				showNotification();
			}
		});
		
	}

	/**
	 * Any exception while showing the dialog is swallowed, and then no dialog appears.
	 */
	public void onEvent(AuthorizationStopEvent event) {
		
		try {
			FragmentActivity act = SettingsActivity.activity;
			if (act != null) {
				AuthorizationStopDialogFragment.showInActivity(act);	
			} else {
				AuthorizationStopDialogFragment.showInActivity(this);
			}
		} catch (Exception e) {
			return;
		}
	}
	
	public void onEvent(ConnectionEstablishedEvent event) {
		updateConnectionButton();
		showNotification();
	}

	/**
	 * The confirm button posts LogOutEvent, which reaches forceLogOut through the handler below.
	 */
	public void onEvent(ShowCloseAccountDialog event) {
		try {
			View.OnClickListener logoutListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new LogOutEvent());
				}
			};

			FragmentActivity act = SettingsActivity.activity;
			if (act != null) {
				CloseAccountDialog.showInActivity(act, logoutListener);	
			} else {
				CloseAccountDialog.showInActivity(this, logoutListener);
			}

			
		} catch (Exception e) {
			return;
		}
	}

	public void onEvent(LogOutEvent event) {
		forceLogOut();
	}

	/**
	 * The token is sent with 0 before setToken("") clears it, and before the socket is released.
	 * CLEAR_TASK with NEW_TASK removes this task, so Back from SigninActivity cannot return here.
	 */
	public void forceLogOut() {
			Authorization authorization = Authorization
					.getInstance(getApplicationContext());
			RemoteControl
					.getInstance(this)
					.sendAuthorization(
							authorization.getToken(),
							0);
			RemoteControl.getInstance(this).releaseSocket();

			// Clears the stored user data before the in-memory fields are reset below.
			authorization.getUserInfo(false).clearUser(this);
			
			authorization.setUserId("");
			authorization.setCurrentUser(null);
			authorization.setToken("");
			
			// Ends any active Facebook session and drops its cached token.
			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
			

			Intent intent = new Intent(this, SigninActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
	}

	/**
	 * Only sets a flag; the recreation waits for onResume.
	 */
	public void onEvent(ThemeChangedEvent event) {
		themeChanged = true;
	}

	public void onEvent(ShowSubscriptionDialogEvent event) {
		try {
			FragmentActivity act = SettingsActivity.activity;
			if (act != null) {
				SubscriptionDialog.showInActivity(act);	
			} else {
				SubscriptionDialog.showInActivity(this);
			}	
		} catch (Exception e) {
			return;
		}
	
	}

	/**
	 * The "tutorial_dialog" tag guards against stacking. executePendingTransactions makes the new
	 * fragment findable at once, so a quick second call also sees it and adds nothing.
	 */
	public void showTutorialDialog() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment prev = fragmentManager.findFragmentByTag("tutorial_dialog");
		if (prev == null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.addToBackStack(null);

			// Create and show the dialog.
			DialogFragment newFragment = TutorialDialog.newInstance();
			newFragment.show(ft, "tutorial_dialog");
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Display preferences are applied again on every resume, so changes made in settings take
	 * effect on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (themeChanged) {
			themeChanged = false;
			this.recreate();
		}

		
		if (preferencesUtils.getBoolean("keep_screen_on", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// 1 locks landscape, 2 locks portrait, and any other value, including the default 0,
		// leaves orientation free.
		int orientationLock = preferencesUtils.getInt("orientation_lock", 0);

		if (orientationLock == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientationLock == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		// The flag is cleared before the dialog is shown, so the tutorial appears on the first
		// resume only.
		if (preferencesUtils.getBoolean("show_help_dialog", true)) {
			preferencesUtils.savePreferences("show_help_dialog", false);
			showTutorialDialog();
		}
	}


	/**
	 * Below Honeycomb, finishing and restarting with the same intent stands in for
	 * Activity.recreate.
	 */
	@Override
	public void recreate ()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			super.recreate();
		}
		else
		{
			finish();
			Intent intent = getIntent();
			startActivity(intent);
		}
	}

	/**
	 * Broadcasts with action "showSubscription" open the same subscription dialog as
	 * ShowSubscriptionDialogEvent.
	 */
	private void registerReceiver() {
		// Filter for the intent
		IntentFilter filter = new IntentFilter("showSubscription");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		sReceiver = new ShowSubscriptionReceiver();
		registerReceiver(sReceiver, filter);
	}

	/**
	 * getFragments can hold null entries, so each one is checked before the cast.
	 */
	public void updateConnectionButton() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment instanceof MainFragment) {
				((MainFragment)fragment).setConnected();
			}
		}
	}

	/**
	 * Every MainFragment is checked, not just the first one that reports a closed dialog. Back
	 * does nothing further when any dialog was closed.
	 */
	@Override
	public void onBackPressed() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		
		boolean closeDialog = false;
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment instanceof MainFragment) {
				// |= keeps calling dismissDialogs on later fragments even after closeDialog is
				// already true.
				closeDialog |= ((MainFragment)fragment).dismissDialogs();
			}
		}
		if (!closeDialog) {
			if (isInEditMode) {
				isInEditMode = false;
				// Panels end edit mode only for an event that carries their tag.
				StopEditModeEvent stop = new StopEditModeEvent();
				stop.tag = editModeTag;
				EventBus.getDefault().post(stop);
			} else {
				showCloseDialog();
			}
		}
	}

	/**
	 * Yes cancels notifications and releases the socket and sounds before finishing; No and the
	 * close button only dismiss.
	 */
	public void showCloseDialog() {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_close);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		title.setText(R.string.app_name);
		View.OnClickListener finishOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNotificationManager != null)
					mNotificationManager.cancelAll();

				RemoteControl.getInstance(getBaseContext()).releaseSocket();

				if (mSoundPoolHelper != null)
					mSoundPoolHelper.release();

				dialog.dismiss();
				finish();
			}
		};
		View.OnClickListener dismissOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		Button yes = (Button) dialog.findViewById(R.id.yes);
		yes.setOnClickListener(finishOnClickListener);

		Button no = (Button) dialog.findViewById(R.id.no);
		no.setOnClickListener(dismissOnClickListener);

		ImageButton close = (ImageButton) dialog.findViewById(R.id.close_button);
		close.setOnClickListener(dismissOnClickListener);

		dialog.show();
	}

	/**
	 * Unregistering stops bus events from reaching this destroyed instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
		if (sReceiver != null)
			unregisterReceiver(sReceiver);
	}

	private void showNotification() {
	}

	public void onEvent(ProgramChangedEvent event) {
		handleProgramChange(event.programName);
	}


	/**
	 * When a new download request is posted, dismisses any dialog already shown under the
	 * "download_requaest_dialog" tag.
	 */
	public void onEvent(DownloadRequestEvent event) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment prev = fragmentManager.findFragmentByTag("download_requaest_dialog");
		if (prev != null) {
			((DialogFragment)prev).dismiss();
			fragmentManager.beginTransaction().remove(prev);
		}

	}


	/**
	 * The name is always saved as last_detected_program, but dialogs are considered only when
	 * preferences report an active program.
	 */
	public void handleProgramChange(String programName) {
		preferencesUtils.savePreferences("last_detected_program", programName);

		if (preferencesUtils.hasActiveProgram()) {
			// Created on first use and reused afterwards.
			if (programsDao == null) {
				programsDao = new ProgramsDAO(
						DatabaseHelper.getInstance(KeyboardExtenderApplication.getAppContext()).openDataBase());
			}

			//check if we can show new program dialog or it's too early
			long lastDetectedTime = preferencesUtils.getLong("last_detected_program_time", 0);
			// A dialog may show if can_show_next_program is true or more than 5000 ms have passed
			// since the last one. Example: last shown at 10000 and a new detection at 14000 with
			// the flag false gives 4000 ms, so the name is parked.
			if (preferencesUtils.getBoolean("can_show_next_program", true)
					|| System.currentTimeMillis() - lastDetectedTime > 5000) {
				preferencesUtils.savePreferences("last_detected_program_time", System.currentTimeMillis());
				preferencesUtils.savePreferences("can_show_next_program", false);

				// With no matching executable in the database, CollaborateDialog is offered
				// instead.
				Program program = programsDao.getProgramWithExecutable(programName);
				if (program != null) {
					// For server-database programs the request is posted when isDownloadedDB is
					// true; for others it is posted when isDownloaded is false. Otherwise
					// DownloadRequestDialog is shown directly.
					Boolean postDownloadRequest = false;
					if (program.isServerDb()) {
						postDownloadRequest = program.isDownloadedDB(KeyboardExtenderApplication.getAppContext());
					} else {
						postDownloadRequest = !program.isDownloaded();
					}

					if (postDownloadRequest) {
						// post a download request for the program
						DownloadRequestEvent event = new DownloadRequestEvent();
						event.programToDownload = program;
						EventBus.getDefault().post(event);
					} else {
						DownloadRequestDialog.showInActivity(this, program, null);
					}
				} else {
					//show collaborate dialog
					CollaborateDialog.showInActivity(this, programName);
				}
			} else {
				//save program name to back stack
				preferencesUtils.savePreferences("last_detected_program_in_stack", programName);
			}
		}
	}

	/**
	 * Reopens can_show_next_program and reposts any parked name as a ProgramChangedEvent, so
	 * handleProgramChange runs again with the flag true. It does nothing when the flag is already
	 * true.
	 */
	public void checkForNextProgram() {
		if (!preferencesUtils.getBoolean("can_show_next_program", false)) {
			preferencesUtils.savePreferences("can_show_next_program", true);
			String nextProgram = preferencesUtils.getString("last_detected_program_in_stack", "");
			if (nextProgram.length() > 0) {
				preferencesUtils.savePreferences("last_detected_program_in_stack", "");
				ProgramChangedEvent event = new ProgramChangedEvent();
				event.programName = nextProgram;
				EventBus.getDefault().post(event);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Example: display "2" resolves to activity_main_2. getIdentifier returns 0 when no layout has
	 * that name.
	 */
	private int layoutResource() {
		return getResources().getIdentifier("activity_main_" + preferencesUtils.getString("display", "1"), "layout", getPackageName());
	}

	/**
	 * The tag must name an attached MainFragment, because the lookup result is used without a null
	 * check.
	 */
	@Override
	public void dismiss(String tag) {
		MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(tag);
		mainFragment.dismissDialogs();
	}

	/**
	 * The billing helper consumes purchase results, and only results it does not handle reach the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!Billing.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows the subscription dialog as onEvent(ShowSubscriptionDialogEvent) does when a
	 * "showSubscription" broadcast arrives.
	 */
	public class ShowSubscriptionReceiver extends BroadcastReceiver {
		public ShowSubscriptionReceiver() {
			super();
		}

		/**
		 * Calls the handler directly rather than posting to the bus. A receiver registered this
		 * way is called on the main thread, so the dialog opens there.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			onEvent(new ShowSubscriptionDialogEvent());
		}
	}
}
