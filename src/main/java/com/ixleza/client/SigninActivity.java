/*
 * Runs the sign-in screen, where a TabHost serves only as a scrollable tab strip and is kept in
 * step with a ViewPager that shows the signup and login fragments. onCreate restores the saved
 * token and user id into Authorization, applies the stored theme, builds the tabs and sizes the
 * logo once layout is measured. For Facebook sign-in, SessionStatusCallback sends the Graph user
 * to the server on a worker thread. Every dialog and screen change is posted back through handler
 * to the main thread, and a successful reply stores the session and user, then opens MainActivity.
 */
package com.ixleza.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.fragments.signin.BasicAuthFragment;
import com.ixleza.client.fragments.signin.LoginSubFragment_;
import com.ixleza.client.fragments.signin.SignupSubFragment_;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.ThemeTextView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	
	/**
	 * Preferences wrapper, also read by the tab listeners for the flip sound setting and for
	 * saving the active tab.
	 */
	public PreferencesUtils preferencesUtils;
	public Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Created along with the activity on the main thread, so runnables that worker threads post to
	 * it run where dialogs and activity changes are allowed.
	 */
	Handler handler = new Handler();

	DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    
    TabHost mTabHost;
    ViewPager  mViewPager;
    /**
     * Set by the pager adapter's setPrimaryItem and returned by getCurrentFragment.
     */
    Fragment mCurrentFragment;
    
    HorizontalScrollView scrollview;
    RelativeLayout slogan;
    /**
     * Tab titles from R.array.login_tabs; the pager adapter reads this array for its page count
     * and page titles.
     */
    static String[] tabs;
    ImageView sloganImage;
    ImageView logoImage;
    
    private SoundPoolHelper mSoundPoolHelper;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Crash reporting is started before any other setup runs.
		Fabric.with(this, new Crashlytics());
		
		// set theme
		preferencesUtils = PreferencesUtils.getInstance(this.getBaseContext());
        
		// Token and user id default to empty strings when they were never saved.
		String token = preferencesUtils.getString("auth_token", "");
		Authorization.getInstance(this.getApplicationContext()).setToken(token);

		String userId = preferencesUtils.getString("auth_user_id", "");
		Authorization.getInstance(this.getApplicationContext()).setUserId(userId);
		
    	// The theme is applied before setContentView, because a theme set after the layout is
    	// inflated would not reach the views already created.
    	setTheme(ThemeUtils.getCurrentTheme(preferencesUtils).getResId());
		
		setContentView(R.layout.activity_sign_in);
		
		preferencesUtils = PreferencesUtils.getInstance(this.getBaseContext());
		mSoundPoolHelper = SoundPoolHelper.getInstance(1, this);
		
		tabs = getResources().getStringArray(R.array.login_tabs);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mViewPager = (ViewPager)findViewById(R.id.pager);
        scrollview = (HorizontalScrollView)findViewById(R.id.scrollview);
        slogan = (RelativeLayout)findViewById(R.id.slogan);
        sloganImage = (ImageView)findViewById(R.id.sloganImage);
        logoImage = (ImageView)findViewById(R.id.logoImage);
        
        // Tapping the slogan area returns to the first tab.
        slogan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(0);				
			}
		});
        
        
        // Measured sizes stay zero until a layout pass has run, so this listener fires on each
        // pass until both images have a nonzero size, then resizes them once and removes itself.
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	
			
			@Override
			public void onGlobalLayout() {
				int size = getResources().getConfiguration().screenLayout &
		                  Configuration.SCREENLAYOUT_SIZE_MASK;
				
				RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
				RelativeLayout.LayoutParams sloganParams = (RelativeLayout.LayoutParams) sloganImage.getLayoutParams();
				
				if ((sloganImage.getMeasuredWidth()*sloganImage.getMeasuredHeight() != 0) && (logoImage.getMeasuredWidth()*logoImage.getMeasuredHeight() != 0)) {
					float sloganRatio = (float) sloganImage.getMeasuredWidth() / sloganImage.getMeasuredHeight();
					float logoRatio = (float) logoImage.getMeasuredWidth() / logoImage.getMeasuredHeight();
					
					// On large and extra-large screens the images keep their layout sizes, and
					// only the bottom-alignment rule is added.
					switch(size) {
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						break;
					default:
						// Example: with a slogan 600 px wide and a 400x200 logo (ratio 2), the
						// logo becomes 300x150, and a slogan image with ratio 3 becomes 300x100. A
						// logo with a ratio of at most 1 instead takes half the slogan's height
						// and gets its width from the ratio.
						if (logoRatio > 1) {
							logoParams.width = (int)((float)slogan.getMeasuredWidth()*0.5); 
							logoParams.height = (int)(logoParams.width/logoRatio);
							sloganParams.width = logoParams.width;
							sloganParams.height = (int)(sloganParams.width/sloganRatio);
						}
						else {
							logoParams.height = (int)((float)slogan.getMeasuredHeight()*0.5); 
							logoParams.width = (int)(logoParams.height*logoRatio);
							sloganParams.width = logoParams.width;
							sloganParams.height = (int)(sloganParams.width/sloganRatio);
						}
					}
					sloganParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					sloganImage.setLayoutParams(sloganParams);
					logoImage.setLayoutParams(logoParams);
									
					// removeOnGlobalLayoutListener exists only from API 16, so older devices use
					// the deprecated name.
					if (Build.VERSION.SDK_INT < 16) {
						scrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} 
					else {
						scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}		
				 }
			}
		});
        
       
		
		mTabHost.setup();
        
        mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mDemoCollectionPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
          // Called on a swipe: selects the matching tab, scrolls it into view, records it and
          // closes the keyboard.
          @Override
          public void onPageSelected(int position) {
            // When swiping between different app sections, select the corresponding tab.
            
        	mTabHost.setCurrentTab(position);
            View tabView = mTabHost.getTabWidget().getChildAt(position);     
           
            if (tabView != null) {
            	int scrollWidth =  scrollview.getWidth();
            	int tabWidth = tabView.getWidth();            	            	
            	
            	// Centers the tab in the scroll view. With a 480 px scroll view, a 160 px tab and
            	// the tab's left edge at 400, the offset is 160 and the strip scrolls to 240.
            	int offsetForCentering = (scrollWidth-tabWidth)/2;
                int scrollPos = tabView.getLeft()-offsetForCentering;
                scrollview.scrollTo(scrollPos, 0);
            }
            tabView.callOnClick();
            
	        // The page index is stored under "active_tab" in preferences.
	        preferencesUtils.savePreferences("active_tab", position);
	        
	        // Focus moves off any text field on the page just left, and the soft keyboard is
	        // closed.
	        scrollview.requestFocus();
            hideKeyboard(scrollview);
          }
        });   
        
        // One tab per login_tabs entry. Each tab's content is an empty view from MyTabFactory,
        // because the ViewPager shows the real pages.
        for (String s : tabs) {
        	TabHost.TabSpec tabSpec = mTabHost.newTabSpec(s).setIndicator(createTabView(getBaseContext(), s));
            tabSpec.setContent(new MyTabFactory(SigninActivity.this));
        	mTabHost.addTab(tabSpec);
        }
        
        // An extra tab with no pager page behind it (getCount uses tabs.length); its indicator is
        // hidden below.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("hiddenTab").setIndicator(createTabView(getBaseContext(), "hiddenTab"));
        tabSpec.setContent(new MyTabFactory(SigninActivity.this));
        mTabHost.addTab(tabSpec);
       
        // Child 2 is this hidden tab only when login_tabs holds exactly two entries.
        mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
        
        slogan.setVisibility(View.GONE);
        
        // The change listener is registered after the first tab is selected, so setup neither
        // plays the flip sound nor moves the pager.
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(this);
	}
	
	/**
	 * Closes the soft keyboard of the window that holds the given view.
	 */
	public void hideKeyboard(View view) {
	    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   // Passes results to the active Facebook session so its login flow can finish after
	   // returning from the Facebook sign-in screen.
	   Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	} 

	/**
	 * Inflated without a parent, so the tab widget supplies the layout params when it adds the
	 * indicator.
	 */
	private static View createTabView(final Context context, final String text) {
	    View view = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
	    ThemeTextView tv = (ThemeTextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	}
	
    @Override
    public void onTabChanged(String tabId) {
		slogan.setVisibility(View.GONE);
		
		mSoundPoolHelper.play(mSoundPoolHelper.getFlipSound(), preferencesUtils.getString("flip_sounds", "no_sound"));
		int pos = mTabHost.getCurrentTab();

		mViewPager.setCurrentItem(pos);
    }
    
    /**
     * Selecting a tab here also moves the pager, through onTabChanged.
     */
    public void changeTab(int tab) {
		mTabHost.setCurrentTab(tab);  	
    }
    
    /**
     * Returns the fragment the pager adapter last made primary; null before the first page is
     * shown.
     */
    public Fragment getCurrentFragment(){
    	return mCurrentFragment;
    }
    
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current tab index under "activeTab".
        savedInstanceState.putInt("activeTab", mTabHost.getCurrentTab());
    }
    
	/**
	 * Only an opened session starts sign-in, and nothing happens if the Graph request returns no
	 * user.
	 */
	public class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				// make request to the /me API
				Request.newMeRequest(session, new Request.GraphUserCallback() {
      			  // callback after Graph API response with user object
      			  @Override
      			  public void onCompleted(GraphUser user, Response response) {
      				  if (user != null) {
      					  // The server call and response reading run on a new thread so they don't
      					  // block the main thread. Results reach the UI only through handler.post.
      					  new Thread( new Runnable() {
      						  public void run() {
      							final Authorization authorization = Authorization.getInstance(KeyboardExtenderApplication.getAppContext());
      							// If the Facebook profile has no email, the server call is skipped
      							// and a warning dialog is shown.
      							if (!user.getInnerJSONObject().has("email")) {
      								handler.post(new Runnable() {
      								
									    @Override
									    public void run() {
      										showError("Warning", getResources().getString(R.string.auth_face_book_email_error));								    
									    }
										
	  								});  
      							}
      							else {
      								HttpResponse responce = authorization.socialSignIn(user.getInnerJSONObject(), "facebook");   
	      							  
	    							JSONObject responceMessage;
	    							// Set for a null response or an IO or JSON failure. A non-200
	    							// reply shows its own server error instead, so the generic
	    							// dialog is not shown for it.
	    							Boolean isServerError = false;
	    							
	    							try {
	    								if (responce != null) {
	    									responceMessage = new JSONObject(EntityUtils.toString(responce.getEntity()));

	    									if (responce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    										// Token and user id are stored before the user
	    										// object is parsed, so a JSON failure further down
	    										// still leaves them set and shows the generic error.
	    										authorization.setToken(responceMessage.getString("token"));
	    										authorization.setUserId(responceMessage.getString("user_id"));
	
	    										DatabaseHelper.getInstance(SigninActivity.this);
							        			final String token = authorization.getToken();	    										
	    										
	    										JSONObject jObject = responceMessage.getJSONObject("user");
	    										User user = new User();
	    										
	    										user.setEmail(jObject.getString("email"));	
	    										user.setUserId(String.valueOf(jObject.getInt("id")));
	    										user.setFirstName(jObject.getString("first_name"));
	    										user.setLastName(jObject.getString("last_name"));
	    										
	    										JSONObject jSubscribtion = jObject.getJSONObject("subscription");
	    										
	    										user.setSubscriptionType(jSubscribtion.getString("name"));
	    										
	    										// A JSON null end_date is stored as an empty string.
	    										if (!jSubscribtion.isNull("end_date")) {
	    											user.setSubscribeEndDate(jSubscribtion.getString("end_date"));
	    										}
	    										else {
	    											user.setSubscribeEndDate("");
	    										}
	    										
	    										user.saveToPreference(KeyboardExtenderApplication.getAppContext());
	    										
	    										authorization.setCurrentUser(user);
	    										
	    										handler.post(new Runnable() {
	    											@Override
										            public void run() {

	    							    				 // Runs on the main thread: passes the new token to
	    							    				 // RemoteControl, opens MainActivity and finishes
	    							    				 // this activity so Back does not return to sign-in.
	    							    				 RemoteControl.getInstance(SigninActivity.this).sendAuthorization(token, 1);
	
	////////////// Opening a MainActivity
	    							    		        Intent intent = new Intent(SigninActivity.this, MainActivity.class);
	    							    		        startActivity(intent);
	    							    		       
	    							    				finish();								    
	    				          					    		Toast.makeText(getBaseContext(),
	    												              "Login Successful!", Toast.LENGTH_LONG).show();
							            				  	// Workspace loading runs on its own thread after the
							            				  	// screen switch.
							            				  	new Thread( new Runnable() {
															  public void run() {
																	authorization.availableWorkspasesAtDate(null, 1);
															  }			
														}).start();
	    				            				  		
	    				          				    	}
							              	});
	    									}
	    									else {			
	    										// Error replies carry a "title" and a "message"
	    										// array, and BasicAuthFragment joins the array into
	    										// one string.
	    										final String errorTitle = responceMessage.getString("title");
	    										final String errorMessage = BasicAuthFragment.getErrorMessage(responceMessage.getJSONArray("message"));

	    										handler.post(new Runnable() {
												    
	    											@Override
												    public void run() {
	    												showError(errorTitle, errorMessage);								    
												    }
    												
	    		  								});  
    		  									
	    									}
	    								}
	    								else {
	    									isServerError = true;
	    								}
	    							} catch (IOException e) {
	    								isServerError = true;
	    								e.printStackTrace();
	    							} catch (JSONException e) {
	    								isServerError = true;
	    								e.printStackTrace();
	    							}
	    							
	    							if (isServerError) {
	    								handler.post(new Runnable() {
	    								
										    @Override
										    public void run() {
	    										showError(getResources().getString(R.string.login_error_title), getResources().getString(R.string.something_error));								    
										    }
											
	  									});  
	    							}
      							}
      						  }
      					  }).start();
      				  }

      			  }
      			}).executeAsync();
			}
		}
    }
	
	/**
	 * Must run on the main thread, which is why worker threads post to handler before calling it.
	 * The OK button has no action of its own, and the dialog closes when it is tapped.
	 */
	public void showError(String title, String error) {
		new AlertDialog.Builder(this)
	    .setTitle(title)
	    .setMessage(error)
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        }
	     })

	     .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
  }
	
	/**
	 * Gives each tab an empty, zero-size view, so the TabHost shows nothing itself and the
	 * ViewPager holds the visible content.
	 */
	public class MyTabFactory implements TabHost.TabContentFactory {

		private final Context mContext;
		
		public MyTabFactory(Context context) {
			this.mContext = context;
		}
		
		public View createTabContent(String tag) {
	        View v = new View(mContext);
	        v.setMinimumWidth(0);
	        v.setMinimumHeight(0);
	        return v;
		}
		
	}
	
	/**
	 * Position 0 maps to signup and 1 to login, and any other position also yields a signup
	 * fragment. As a FragmentStatePagerAdapter, it may destroy off-screen pages and recreate them
	 * through getItem.
	 */
	public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {
	    public DemoCollectionPagerAdapter(FragmentManager fm) {
	      super(fm);  
	    }

	    @Override
	    public Fragment getItem(int i) {
	      Fragment fragment;
	      switch (i) {
	    	  case 0:
	    		  fragment = new SignupSubFragment_();		  		  
	    		  break;
	    	  case 1:
	    		  fragment = new LoginSubFragment_();
	    		  break;
	    	  default:
	    		  fragment = new SignupSubFragment_();
	    		  break;
	      }
	      return fragment;
	    }

	    @Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	    	if (mCurrentFragment != object) {
	    		mCurrentFragment = ((Fragment)object);
	    	}
	        super.setPrimaryItem(container, position, object);
	    }
	    
	    @Override
	    public int getCount() {
	      // The page count follows tabs, so the hidden tab has no page.
	      return tabs.length;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	      return tabs[position];
	    }
	  }
	
}
