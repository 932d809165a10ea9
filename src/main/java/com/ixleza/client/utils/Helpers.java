/*
 * Static Android helpers that share no state: reading the Wi-Fi MAC address, classifying screen
 * orientation from display size, hex-encoding an MD5 digest, capitalizing words, looking up
 * resource ids by name, deciding the commercial lock from the user's subscription, and starting
 * Crashlytics. The lock check and the Crashlytics setup both read the user from the Authorization
 * singleton.
 */
package com.ixleza.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Display;

import com.crashlytics.android.Crashlytics;
import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Helpers {

  public static String getMacAddress(Context context) {
    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInf = wifiMan.getConnectionInfo();
    return wifiInf.getMacAddress();
  }

  public static int getScreenOrientation(android.app.Activity context)
  {
       Display display = context.getWindowManager().getDefaultDisplay();
       int orientation;
       
       // Compares raw display width and height, so a 1080x1920 display gives portrait and equal
       // sides give square.
       if(display.getWidth()==display.getHeight()){
           orientation = Configuration.ORIENTATION_SQUARE;
       } else{ 
           if(display.getWidth() < display.getHeight()){
               orientation = Configuration.ORIENTATION_PORTRAIT;
           }else { 
                orientation = Configuration.ORIENTATION_LANDSCAPE;
           }
       }

        return orientation;  
  }

  public static final String md5(final String s) {
    final String MD5 = "MD5";
    String digestHash = "";
    try {
        // Create MD5 Hash
        MessageDigest digest = java.security.MessageDigest
                .getInstance(MD5);
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // across devices.
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();

        // Create Hex String
        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff", and padding turns 10
            // into "0a", keeping two digits per byte.
            String h = Integer.toHexString(0xFF & aMessageDigest);
            while (h.length() < 2)
                h = "0" + h;
            hexString.append(h);
        }
        digestHash = hexString.toString();

    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
    }
    return digestHash;
  }

  public static String titleize(String source)
  {
      char[] out = source.toCharArray();
      boolean cap = true;
      int len = source.length();

      // Only the first non-whitespace character after whitespace, or at the start, is uppercased,
      // so "hello  wORLD" gives "Hello  WORLD".
      for(int i = 0; i < len; i++)
      {
          if(Character.isWhitespace(out[i]))
          {
              cap = true;
          }
          else if(cap)
          {
              out[i] = Character.toUpperCase(out[i]);
              cap = false;
          }
      }
      return new String(out);
  }

  public static int layoutResource(Context context, String name, String type){
   // Returns 0 when no resource of that name and type exists.
   return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  public static boolean showCommercialLock(Context context) {
      // When the cached user is missing, it is loaded from preferences and stored as the current
      // user.
      User user = Authorization.getInstance(KeyboardExtenderApplication.getAppContext()).getUserInfo(false);
      if(user == null)
      {
          user = User.getUserFromPref(KeyboardExtenderApplication.getAppContext());
          Authorization.getInstance(KeyboardExtenderApplication.getAppContext()).setCurrentUser(user);
      }
      // With no user at all the lock shows; otherwise it shows only for the "basic" subscription.
      return user != null ? user.getSubscriptionType().equals("basic"): true;
  }
  public static void initCrashlytics(Context context){
      // Fabric is set up before the user details below are attached.
      Fabric.with(context, new Crashlytics());
      User user = Authorization.getInstance(context.getApplicationContext()).getCurrentUser();
      if(user!= null) {
          Crashlytics.setUserIdentifier(user.getUserId());
          Crashlytics.setUserEmail(user.getEmail());
          Crashlytics.setUserName(user.getUserName());
      }
  }


}
