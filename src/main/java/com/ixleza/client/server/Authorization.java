/*
 * Talks to the app's REST server for accounts and content: sign-in, social sign-in, sign-up,
 * subscription receipts, device registration, user info and the paged program list. One shared
 * instance from getInstance keeps the context, the base URL and the request credentials from
 * string resources, plus the session token, user id and cached User. Token-bearing calls append
 * the token to the URL or put it in the body. getUserInfo fills the cache.
 * availableWorkspasesAtDate calls getUserInfo before each page, writes programs through
 * ProgramsDAO, and prunes stale ones after the last page.
 */
package com.ixleza.client.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.events.ShowCloseAccountDialog;
import com.ixleza.client.models.Program;
import com.ixleza.client.models.User;
import com.ixleza.client.utils.Installation;
import com.ixleza.client.utils.RestUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Authorization {
    private Context context;
    /**
     * Created lazily on the first getInstance call. The context given then is the one kept, and
     * later contexts are ignored.
     */
    private static Authorization instance = null;

    private String baseURL;
    public String username;
    public String password;
    /**
     * Ids collected across the recursive page calls of availableWorkspasesAtDate. Page 1 resets
     * the list, and the last page uses it to decide which stored programs to delete.
     */
    ArrayList<Integer> programIds = new ArrayList<>();
    /**
     * Empty until setToken is called, so requests made before that carry an empty token value.
     */
    private String token = "";
    private String userId = "";
    private User currentUser = null;


    public static Authorization getInstance(Context context) {
        if(instance == null) {
            instance = new Authorization(context);
        }
        return instance;
    }

    public Authorization(Context context) {
        this.context = context;
        baseURL = context.getString(R.string.api_url);
        username = context.getString(R.string.username);
        password = context.getString(R.string.password);
    }

    /**
     * Registers this installation by posting {"device":{"os":"Android","uid":...}} to the devices
     * path with the token appended. Any failure, including network or JSON errors, is swallowed,
     * and the response is not read.
     */
    public void sendDeviceUUID(Context context) {
        try {
            JSONObject jObject  = new JSONObject();
            JSONObject deviceObject  = new JSONObject();
            deviceObject.put("os", "Android");
            deviceObject.put("uid", Installation.id(context));
            jObject.put("device", deviceObject);

            String url = baseURL + context.getString(R.string.api_devices_path);
            url = url + "token="+token;

            RestUtils restUtils = new RestUtils(url, username, password);
            restUtils.post(jObject);
        } catch (Exception e) {
        }
    }


    /**
     * With needToCkeck false and a cached user, no request is made. Otherwise the server's answer
     * decides the result. A 401 posts ShowCloseAccountDialog on the default EventBus and returns
     * null, leaving the cache as it is. A 200 or 304 parses the body into a new User, saves it to
     * preferences, and updates userId and the cache.
     */
    public User getUserInfo(boolean needToCkeck) {
        if (currentUser != null && !needToCkeck) {
            return currentUser;
        }

        String url = baseURL + context.getString(R.string.api_user_info_path);
        url = url+"token="+token;
        RestUtils restUtils = new RestUtils(url, username, password);
        HttpResponse response = restUtils.getWithResponce();
        User user = null;

        if(response!=null){
            try {
                int status = response.getStatusLine().getStatusCode();
                if(status==401){
                    EventBus.getDefault().post(new ShowCloseAccountDialog());
                    return null;
                }
                if(status==200 || status==304){
                    JSONObject jObject = new JSONObject(EntityUtils.toString(response.getEntity()));
                    user = new User();
                    user.setEmail(jObject.getString("email"));
                    user.setUserId(String.valueOf(jObject.getInt("id")));
                    user.setFirstName(jObject.getString("first_name"));
                    user.setLastName(jObject.getString("last_name"));
                    JSONObject jSubscribtion = jObject.getJSONObject("subscription");
                    user.setSubscriptionType(jSubscribtion.getString("name"));
                    // A null end_date from the server is stored as an empty string rather than
                    // left unset.
                    if (!jSubscribtion.isNull("end_date")) {
                        user.setSubscribeEndDate(jSubscribtion.getString("end_date"));
                    } else {
                        user.setSubscribeEndDate("");
                    }
                    user.saveToPreference(KeyboardExtenderApplication.getAppContext());
                    userId = user.getUserId();
                    currentUser = user;
                    return user;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // fall back to the cached user when the request failed
        user = currentUser;
        return user;
    }

    /**
     * Posts the entered email and password as JSON. The result is the raw response for the caller
     * to inspect, or null if building the JSON failed.
     */
    public HttpResponse signIn(String email, String pass) {
        String url = baseURL + context.getString(R.string.api_sign_in_path);
        RestUtils restUtils = new RestUtils(url, username, password);
        HttpResponse response = null;
        try {
            JSONObject data = new JSONObject();
            data.put("email", email);
            data.put("password", pass);
            response = restUtils.post(data);
        } catch (JSONException e) {}
        return response;
    }

    /**
     * Syncs the program list into the local database one page per call, recursing for the
     * remaining pages. Page 1 clears programIds, and every id from the "user" and "system" arrays
     * is collected along the way. Only the call that handles the last page deletes stored programs
     * whose ids were not collected. The result is false if this page or any later one failed.
     */
    public Boolean availableWorkspasesAtDate(Date date, Integer page) {
        if(page == 1 ) {
            programIds.clear();
        }
        // Runs before every page, so each page of a sync re-fetches the user and can trigger the
        // close-account event on a 401.
        getUserInfo(true);
        Integer currentPage = page;

        String url = baseURL + context.getString(R.string.api_workspaces_path);

        url = url + "page=" + page;
        url = url+"&token="+token;
        if (date != null) {
            // Only the first call can carry a date; later pages are requested with null. It goes
            // in the pattern the server's db_updated_at uses, which needs no escaping in a URL.
            url = url + "&date=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
        }

        RestUtils restUtils = new RestUtils(url, username, password);
        String response = restUtils.get();
        try {
            // A JSONException anywhere below, including a missing key in any item, ends this call
            // with false. Programs already written stay stored, and the deletion step is skipped
            // for the whole sync.
            JSONObject main = new JSONObject(response);
            SQLiteDatabase db = DatabaseHelper.getInstance(KeyboardExtenderApplication.getAppContext()).openDataBase();
            ProgramsDAO progDB = new ProgramsDAO(db);

            for (String key : new String[]{"user", "system"}) {
                JSONArray jArray = main.getJSONArray(key);
                int lenght = jArray.length();
                for (int i = 0; i < lenght; i++)  {
                    JSONObject jObject = (JSONObject) jArray.get(i);

                    // Becomes false when no stored program has this id; addProgram receives the
                    // flag together with the program.
                    Boolean update = true;

                    Program program = progDB.getProgram(jObject.getInt("id"));
                    String name = jObject.getString("name");
                    if (program == null ) {
                        update = false;
                        program = new Program();
                        program.setId(jObject.getInt("id"));
                    }

                    // Every listed id is recorded, whether new or existing, so the final prune
                    // keeps it.
                    programIds.add(program.getId());
                    if (!jObject.isNull("category_id")) {
                        program.setCategoryId(jObject.getInt("category_id"));
                    }

                    if (!jObject.isNull("category_name")) {
                        program.setCategoryName(jObject.getString("category_name"));
                        // An empty category name is replaced with "My Programs", while a null one
                        // leaves the stored category name unchanged.
                        if (program.getCategoryName().length() == 0) {
                            program.setCategoryName("My Programs");
                        }
                    }



                    program.setName(name);
                    program.setCategoryType(jObject.getString("type"));
                    program.setDbName(jObject.getString("db_file_name"));


                    if (!jObject.isNull("executable")) {
                        // Stored in lower case; a null executable becomes an empty string rather
                        // than keeping the old value.
                        program.setExecutableName(jObject.getString("executable").toLowerCase());
                    } else {
                        program.setExecutableName("");
                    }

                    if (!jObject.isNull("icon_c")) {
                        program.setcIconName(jObject.getString("icon_c"));
                    }

                    if (!jObject.isNull("icon_w")) {
                        program.setwIconName(jObject.getString("icon_w"));
                    }

                    program.setOsLinux(jObject.getBoolean("os_linux"));
                    program.setOsMac(jObject.getBoolean("os_macos"));
                    program.setOsWindows(jObject.getBoolean("os_windows"));

                    if (!jObject.isNull("purchased")) {
                        // The server sends purchased as an int. Only 1 counts as purchased, and
                        // null clears the flag.
                        program.setPurcased(jObject.getInt("purchased") == 1);
                    } else {
                        program.setPurcased(false);
                    }
                    program.setCommercial(jObject.getBoolean("commercial"));
                    program.setDownloaded(program.isDownloaded());


                    String updated_at = jObject.getString("db_updated_at");

                    // Update detection applies only to Program and Keyboard types already stored
                    // with a timestamp. If the server's db_updated_at is later than the stored
                    // one, needUpdate becomes true; an equal or earlier one sets it false. A
                    // ParseException leaves needUpdate as it was.
                    if (jObject.getString("type").equals("Program") || jObject.getString("type").equals("Keyboard")) {
                        try {
                            if (update && program.getUpdatedAt() != null){
                                SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
                                Date new_updated_date = formatter.parse(updated_at);
                                Date old_updated_date = formatter.parse(program.getUpdatedAt());
                                if (new_updated_date.after(old_updated_date)) {
                                    program.setNeedUpdate(true);
                                } else {
                                    program.setNeedUpdate(false);
                                }

                                program.setUpdatedAt(updated_at);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    program.setUpdatedAt(updated_at);
                    progDB.addProgram(program, update);
                }
            }

            // fetch remaining pages; once all are seen, drop programs no longer listed
            if (Integer.valueOf(main.getJSONObject("meta").getInt("total_pages")) > currentPage) {
                // Example: with total_pages 3, page 1 recurses to page 2 and page 2 to page 3.
                // Page 3 does the deletion, and its result flows back up as the result of the page
                // 1 call.
                return availableWorkspasesAtDate(null, currentPage + 1);
            } else {
                progDB.deletePrograms(programIds);
            }

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Signs in through a social provider at the same endpoint as signIn. The provider's "id"
     * becomes uid, its whole response goes along as data, and agree is set to 1. A missing "id"
     * raises a JSONException, which is swallowed, so null is returned without any request.
     */
    public HttpResponse socialSignIn(JSONObject socialResponse, String provider) {
        String url = baseURL + context.getString(R.string.api_sign_in_path);
        RestUtils restUtils = new RestUtils(url, username, password);
        HttpResponse response = null;
        try {
            JSONObject data = new JSONObject();
            data.put("provider", provider);
            data.put("uid", socialResponse.getString("id"));
            data.put("data", socialResponse);
            data.put("agree", 1);
            response = restUtils.post(data);
        } catch (JSONException e) {}
        return response;
    }

    /**
     * The password is sent twice, as password and as password_c, with the names as first_name and
     * last_name. The result is the raw response, or null if nothing was posted.
     */
    public HttpResponse signUp(String email, String pass, String firstName, String lastName) {
        HttpResponse response = null;
        String url = baseURL + context.getString(R.string.api_sign_up_path);
        RestUtils restUtils = new RestUtils(url, username, password);
        try {
            JSONObject data = new JSONObject();
            data.put("email", email);
            data.put("password", pass);
            data.put("password_c", pass);
            data.put("first_name", firstName);
            data.put("last_name", lastName);
            // agree 1 is sent with every sign-up, as it is in socialSignIn.
            data.put("agree", 1);
            response = restUtils.post(data);
        } catch (JSONException e) {}
        return response;
    }

    /**
     * Posts a store purchase to the subscribe path. The receipt carries this app's package name,
     * the product id and the purchase token, and the session token travels in the body rather than
     * the URL. Any exception gives null.
     */
    public HttpResponse subscribe(String purchaseToken, String productId) {
        HttpResponse response = null;
        String url = baseURL + context.getString(R.string.api_subscribe_path);
        RestUtils restUtils = new RestUtils(url, username, password);
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("package_name", context.getPackageName());
            receipt.put("product_id", productId);
            receipt.put("purchase_token", purchaseToken);
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("receipt", receipt);
            data.put("provider", "Google");

            response = restUtils.post(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Preference key for the short list, scoped per user. Example: user id 42 gives
     * "42_short_list", and with no cached user the shared key "short_list" is used.
     */
    public String getShortListKey() {
        return currentUser != null ? currentUser.getUserId() + "_short_list" : "short_list";
    }
}
