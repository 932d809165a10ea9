/*
 * Wraps one private SharedPreferences file as a process-wide singleton, with typed save and get
 * methods that the other helpers here build on. Each save opens a fresh editor, writes one key and
 * commits synchronously, so the value is on disk when the call returns. On top of these sit
 * set-valued lists: languages, a short list whose key comes from Authorization, and per-user
 * deleted program and keyboard ids. It also holds per-user hand alignment, a check over per-screen
 * active fragments, and an operating-system match for program JSON. Set updates copy the stored
 * set, change the copy and save it back.
 */
package com.ixleza.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixleza.client.models.Host;
import com.ixleza.client.server.Authorization;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtils {

    /**
     * Shared preferences key
     */
    public static final String PREFERENCES_KEY = "keyboardExtenderPreferences";
    public static final String DISPLAY_KEY = "display";
    public static final String UDP_KEY = "udp";
    public static final String DECIMAL_PLACES_KEY = "decimal_places";
    public static final String THEME_KEY = "theme";
    public static final String MOUSE_SENSITIVITY_KEY = "sensitivity";
    public static final String MOUSE_ACCELERATION_KEY = "acceleration";
    public static final String MOUSE_INDEX_KEY = "mouse_index_key";
    public static final String HIDE_TEXT = "hide_text";
    public static final String SHORTLIST_KEY = "short_list";
    public static final String CONNECT_LAST_TIME = "connect_last_time";
    public static final String LAST_DETECTED_PROGRAM = "last_detected_program";
    public static final String LAST_DETECTED_PROGRAM_TIME = "last_detected_program_time";
    public static final String LAST_DETECTED_PROGRAM_IN_STACK = "last_detected_program_in_stack";
    public static final String FLIP_SOUND = "flip_sounds";
    public static final String CLICK_SOUND = "keyboard_sound";
    public static final String HAPTIC_FEEDBACK = "haptic_feedback";
    public static final String KEEP_SCREEN_ON = "keep_screen_on";
    public static final String KEEP_WIFI = "keep_wifi";
    public static final String SIDE_BAR_EXPANDED = "side_bar_expanded";
    public static final String AUTO_PROGRAM_DETECTION = "auto_program_detection";
    public static final String AUTO_PROGRAM_DETECTION_ON = "auto_program_detection_on";
    public static final String CAN_SHOW_NEXT_PROGRAM = "can_show_next_program";
    public static final String SHOW_HELP_DIALOG = "show_help_dialog";
    public static final String SHOW_TOOL_DIALOG = "show_tool_dialog";
    public static final String PROGRAMS_STATE = "programs_state";
    public static final String LANGUAGES_KEY = "languages";
    public static final String HELP_DIALOG_INDEX = "help_dialog_index";
    public static final String LAYOUTS_HISTORY = "layouts_history";
    public static final String ONE_FINGER_KEY = "one_finger";
    public static final String TWO_FINGER_KEY = "two_finger";
    public static final String FINGER_SCROLL_KEY ="finger_scroll";
    /**
     * Used as a suffix: hasActiveProgram reads keys such as screen1_active_fragment, made of
     * "screen", the screen number and this text.
     */
    public static final String ACTIVE_FRAGMENT ="_active_fragment";
    public static final String ACTIVE_LANGUAGE ="_active_language";
    public static final String AUTH_USER_ID = "auth_user_id";
    public static final String AUTH_USER_INFO = "auth_user_info";
    public static final String AUTH_TOKEN_KEY = "auth_token";
    public static final String AUTH_USER_SUBSCRIPTION = "auth_user_subscription";
    public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    public static final String PINNED = "_pinned";
    public static final String PARTIAL_PINNED = "_partial_pinned";
    public static final String HOSTS = "hosts";
    public static final String CONN_STAY_CONNECTED_KEY = "stay_connected";
    public static final String SCALE = "_scale";
    public static final String COLOR_FORMAT = "_color_format";
    public static final String ACTIVE_COLOR = "_active_color";
    public static final String ACTIVE_GRADIENT = "_active_gradient";
    public static final String ACTIVE_BUTTON2 = "_active_button2";
    public static final String ACTIVE_PROGRAM = "_active_program";
    public static final String ACTIVE_EVENT = "_active_event";
    public static final String ACTIVE_NUMBLOCK = "_active_numblock";
    public static final String ACTIVE_TAB = "active_tab";
    /**
     * Appended to a user string by getHandAlignment and saveHandAlignment, so alignment is kept
     * per user, e.g. user "u1" gives the key "u1_align".
     */
    public static final String HAND_ALIGNMENT = "_align";
    public static final String ORIENTATION_LOCK = "orientation_lock";
    public static final String OS_LOCK = "os_lock";



    /**
     * Preferences single instance
     */
    private static PreferencesUtils instance;

    /**
     * Android preferences
     */
    private SharedPreferences preferences;
    /**
     * Kept so the short-list methods can reach Authorization through the application context.
     */
    private Context mContext;

    private PreferencesUtils(Context context) {
        mContext = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Lazily creates the single instance; only the first call's context is used, and later calls
     * return the same object whatever context they pass.
     */
    public static PreferencesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesUtils(context);
        }
        return instance;
    }

    /**
     * Save a integer value in the preferences store
     */
    public void savePreferences(String key, int value) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    /**
     * Save a long value in the preferences store
     */
    public void savePreferences(String key, long value) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    /**
     * Save a string value in the preferences store
     */
    public void savePreferences(String key, String value) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public void remove(String key) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.remove(key);
        prefsEditor.commit();
    }

    /**
     * Save a StringSet value in the preferences store
     */
    public void savePreferences(String key, Set<String> value) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putStringSet(key, value);
        prefsEditor.commit();
    }

    /**
     * Save a boolean value in the preferences store
     */
    public void savePreferences(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public void savePreferences(String key, byte[] value) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // Bytes are stored as a Base64 string because SharedPreferences has no byte-array type;
        // the line breaks that DEFAULT adds are skipped by Base64.decode in getByteArray.
        String saveThis = Base64.encodeToString(value, Base64.DEFAULT);
        prefsEditor.putString(key, saveThis);
        prefsEditor.commit();
    }

    /*
	 * Get method for all the primitive java datatypes
	 */

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public byte[] getByteArray(String key, byte[] defaultValue){
        // The default is encoded before the lookup so a stored value and a missing key both go
        // through the same decode; a missing key yields a decoded copy of defaultValue.
        String encoded = preferences.getString(key,Base64.encodeToString(defaultValue,Base64.DEFAULT));
        return Base64.decode(encoded,Base64.DEFAULT);
    }

    /**
     * Remove entry from preferences with specified key
     * @param key Key to remove
     */
    public void removePreference(String key) {
        preferences.edit().remove(key).commit();
    }

    public Set<String> getLanguagesList(String key, Set<String> defValue) {
        // Always reads LANGUAGES_KEY; when that set is empty and defValue is not, defValue is
        // saved and returned, so the first call seeds the list. E.g. stored {} and defValue {"en"}
        // saves and returns {"en"}; both empty returns the empty set.
        Set<String> languages = preferences.getStringSet(PreferencesUtils.LANGUAGES_KEY, new HashSet<String>());
        if (languages.size() == 0 && defValue.size() > 0) {
            savePreferences(PreferencesUtils.LANGUAGES_KEY, defValue);
            languages = defValue;
        }
        return languages;
    }

    public void addLanguage(String key, String value) {
        // The set returned by getStringSet must not be modified in place, so it is copied into a
        // new HashSet first; a value already present leaves the set unchanged, but it is still
        // saved.
        Set<String> languages = new HashSet<String>(preferences.getStringSet(PreferencesUtils.LANGUAGES_KEY, new HashSet<String>()));
        if (!languages.contains(value)) {
            languages.add(value);
        }
        savePreferences(PreferencesUtils.LANGUAGES_KEY, languages);
    }

    public void removeLanguage(String key, String value) {
        // Same copy-then-save pattern; removing an absent value rewrites the set unchanged.
        Set<String> languages = new HashSet<String>(preferences.getStringSet(PreferencesUtils.LANGUAGES_KEY, new HashSet<String>()));
        languages.remove(value);
        savePreferences(PreferencesUtils.LANGUAGES_KEY, languages);
    }

    public String getShortListQuery() {
        // The key is asked from Authorization on each call rather than fixed here.
        Set<String> shortList = preferences.getStringSet(Authorization.getInstance(mContext.getApplicationContext()).getShortListKey(), new HashSet<String>());
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Joins the ids with commas and no trailing comma, e.g. {"3","7"} gives "3,7"; a HashSet
        // has no fixed order, so it may also give "7,3". An empty set gives "".
        for (String s : shortList) {
            sb.append(s);

            if (i != shortList.size() - 1) {
                sb.append(",");
            }
            i++;
        }
        return sb.toString();
    }

    public void addToShortList(int value) {
        // Ids are stored as decimal strings, e.g. 12 becomes "12"; the stored set is copied before
        // it is changed.
        Set<String> shortList = new HashSet<String>(preferences.getStringSet(Authorization.getInstance(mContext.getApplicationContext()).getShortListKey(), new HashSet<String>()));
        String val = String.valueOf(value);
        if (!shortList.contains(val)){
            shortList.add(val);
        }
        savePreferences(Authorization.getInstance(mContext.getApplicationContext()).getShortListKey(), shortList);
    }

    public Set<String> getDeletePrograms(String userId) {
        // Deleted program ids live under "user_id_" plus the user id, e.g. "42" gives
        // "user_id_42"; deleted keyboards use the prefix "keyboards_user_id_", so the two lists
        // never share a key. The set returned here is the stored instance and must not be
        // modified.
        String key = "user_id_"+userId;
        return preferences.getStringSet(key, new HashSet<String>());
    }

    public void addDeletedProgramForUser(int value,String userId) {
        String key = "user_id_"+userId;
        // Copy, add if missing, save; adding an id twice leaves one entry, since a set holds no
        // duplicates.
        Set<String> deletedIds = new HashSet<String>(preferences.getStringSet(key, new HashSet<String>()));
        if (!deletedIds.contains(String.valueOf(value))){
            deletedIds.add(String.valueOf(value));
        }
        savePreferences(key, deletedIds);
    }

    public void removeDeletedProgramForUser(int value,String userId) {
        String key = "user_id_"+userId;
        // Removing an id that is not present still commits the same set.
        Set<String> deletedIds = new HashSet<String>(preferences.getStringSet(key, new HashSet<String>()));
        if (deletedIds.contains(String.valueOf(value))){
            deletedIds.remove(String.valueOf(value));
        }
        savePreferences(key, deletedIds);
    }

    public Set<String> getDeleteKeyboards(String userId) {
        // Same shape as getDeletePrograms, but under "keyboards_user_id_" plus the user id.
        String key = "keyboards_user_id_"+userId;
        return preferences.getStringSet(key, new HashSet<String>());
    }

    public void addDeletedKeyboardsForUser(int value,String userId) {
        String key = "keyboards_user_id_"+userId;
        Set<String> deletedIds = new HashSet<String>(preferences.getStringSet(key, new HashSet<String>()));
        if (!deletedIds.contains(String.valueOf(value))){
            deletedIds.add(String.valueOf(value));
        }
        savePreferences(key, deletedIds);
    }

    public void removeDeletedKeyboardForUser(int value,String userId) {
        String key = "keyboards_user_id_"+userId;
        Set<String> deletedIds = new HashSet<String>(preferences.getStringSet(key, new HashSet<String>()));
        if (deletedIds.contains(String.valueOf(value))){
            deletedIds.remove(String.valueOf(value));
        }
        savePreferences(key, deletedIds);
    }

    public void removeFromShortList(int value) {
        // Copied before removing, as in addToShortList; the key is fetched from Authorization
        // again for the save.
        Set<String> shortList = new HashSet<String>(preferences.getStringSet(Authorization.getInstance(mContext.getApplicationContext()).getShortListKey(), new HashSet<String>()));
        String val = String.valueOf(value);
        if (shortList.contains(val)){
            shortList.remove(val);
        }
        savePreferences(Authorization.getInstance(mContext.getApplicationContext()).getShortListKey(), shortList);
    }

    public int getHandAlignment(String user, int defaultValue) {
        // Alignment is stored as an int under the user string plus "_align".
        return getInt(user + HAND_ALIGNMENT, defaultValue);
    }

    public boolean hasActiveProgram(){
        // Only the first character of the DISPLAY_KEY string is read as the screen count, with "1"
        // as the default; e.g. a value starting with "2" checks screen1 and screen2. A first
        // character that is not a digit makes Integer.valueOf throw NumberFormatException.
        String displays = getString(PreferencesUtils.DISPLAY_KEY,"1").substring(0,1);
        Integer displayCount = Integer.valueOf(displays);

        String fragmentMame = "com.ixleza.client.fragments.WorkSpaceFragment_";

        for(int i=1; i<=displayCount; i++){
            // Returns true on the first screen whose active-fragment key equals the fragment class
            // name with its trailing underscore; a screen with no entry reads "" and does not
            // match.
            String pref = "screen"+String.valueOf(i)+"_active_fragment";
            if(getString(pref,"").equals(fragmentMame)){
                return true;
            }
        }
        return false;
    }

    public void saveHandAlignment(String user, int align) {
        savePreferences(user + HAND_ALIGNMENT, align);
    }

    public static boolean checkSystem(JSONObject programm) {
        // The OS starts from the OS_LOCK preference (default 0) and is replaced by the active
        // host's OS when there is one, so a connected host wins over the saved lock.
        int os = PreferencesUtils.getInstance(null).getInt(PreferencesUtils.OS_LOCK, 0);
        Host host = RemoteControl.getInstance(null).getActiveHost();
        if (host != null) {
            os = host.getOs();
        }
        boolean match = true;
        try {
            // 0, 1 and 2 select the os_windows, os_macos and os_linux flags; any other value
            // leaves match true. E.g. os 1 with {"os_macos": false} returns false.
            if (os == 0) {
                if (!programm.getBoolean("os_windows")) match = false;
            } else if (os == 1) {
                if (!programm.getBoolean("os_macos")) match = false;
            } else if (os == 2) {
                if (!programm.getBoolean("os_linux")) match = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return match;
    }
}
