/*
 * Shows a splash layout for one second, then loads the saved auth token and user id into
 * Authorization. It opens SigninActivity when the token is empty, or otherwise restores the user
 * from preferences and opens MainActivity. Billing setup is attempted on the way, and any
 * exception it throws is ignored so startup still goes on.
 */
package com.ixleza.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixleza.client.billing.Billing;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;

public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		
		// The delay is 1000 ms, and the posted runnable runs on the main thread.
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
        		DatabaseHelper.getInstance(getApplicationContext());
        		
        		Authorization authorization = Authorization.getInstance(getApplicationContext());
        		
        		String token = PreferencesUtils.getInstance(getBaseContext()).getString("auth_token", "");
        		authorization.setToken(token);
        		
        		String userId = PreferencesUtils.getInstance(getBaseContext()).getString("auth_user_id", "");
        		authorization.setUserId(userId);
        		
                Intent intent;
                if(authorization.getToken().equals("")) {
                	intent = new Intent(SplashScreenActivity.this, SigninActivity.class);
                }
                else {
                	authorization.setCurrentUser(User.getUserFromPref(getApplicationContext()));
                	intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                }
                		
   			 try {
   				Billing.getInstance(getApplicationContext()).setup();
   			 } catch (Exception e) {}
                         
                startActivity(intent);        
                // Finished so that Back from the next screen does not return to the splash.
                finish();
            }

        }, 1000);
	}
	
	
}
