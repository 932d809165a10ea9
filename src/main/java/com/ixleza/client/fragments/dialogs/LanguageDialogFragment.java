/*
 * Lets the user pick or manage keyboard languages for one tag in a three-group expandable list: a
 * short list of chosen ids kept in preferences, the user's own keyboards, and the standard
 * languages from the local database. reloadData builds the groups and the shared LanguageAdapter.
 * A child click starts or reports a database download, toggles a local entry, or makes the item
 * active and closes the dialog. A long click deletes an entry unless it is active. A background
 * thread refreshes workspaces and reloads the list, and a receiver closes the progress dialog when
 * a download finishes.
 */
package com.ixleza.client.fragments.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ixleza.client.R;
import com.ixleza.client.adapters.LanguageAdapter;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.events.UpdateKeyboardEvent;
import com.ixleza.client.events.UpdateLanguagesEvent;
import com.ixleza.client.models.DownloadDBTask;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.views.ThemeTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageDialogFragment extends DialogFragment {

    /**
     * Created on the first reloadData and reused afterwards. The click listeners read its category
     * map directly, so it must exist before they fire.
     */
    private LanguageAdapter adapter;
    private FileDownloadReceiver receiver;
    public PreferencesUtils preferences;
    /**
     * The item a download or warning dialog refers to. It is set just before
     * downloadSelectedProgram or either warning dialog runs, and they read its name and state.
     */
    public Program selectedProgram;
    Handler handler = new Handler();
    public ProgressDialog pd;
    /**
     * Preference key prefix chosen by the caller. A null value is turned into an empty string, so
     * the keys then read like _active_language.
     */
    public String tag;

    public static LanguageDialogFragment newInstance() {
        LanguageDialogFragment f = new LanguageDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * tag is set on the instance, not in its arguments, so a dialog rebuilt by the system starts
     * with a null tag, which reloadData then treats as empty.
     */
    public static void showInActivity(FragmentActivity fragmentActivity, String tag) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = fragmentActivity.getSupportFragmentManager().findFragmentByTag("language_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        LanguageDialogFragment newFragment = LanguageDialogFragment.newInstance();
        newFragment.tag = tag;
        newFragment.show(ft, "language_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }
	



	
	/**
	 * Posts both update events so listeners refresh language and keyboard state, then dismisses.
	 * The overridden dismiss posts one more UpdateLanguagesEvent.
	 */
	public void removeAndUpdateFragment() {
        EventBus.getDefault().post(new UpdateLanguagesEvent());
        EventBus.getDefault().post(new UpdateKeyboardEvent());
        dismiss();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_choose, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.modalBackground));
        // The caller may set preferences beforehand. reloadData and the click listener both need
        // it, so it is filled in before reloadData runs.
        if (preferences == null)
            preferences = PreferencesUtils.getInstance(getActivity());

        pd = new ProgressDialog(getActivity());


        ImageView headerIcon = (ImageView) view.findViewById(R.id.header_icon);
        headerIcon.setImageResource(R.drawable.w_language);

        ThemeTextView dialogTitle = (ThemeTextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setText("Languages");

        ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must come before setAdapter below, because the adapter is created here on first use.
        reloadData();

        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);

        expandableListView.setAdapter(adapter);
        // Opens the short list and the standard list. Positions follow the header order fixed in
        // reloadData, so My list stays collapsed.
        expandableListView.expandGroup(0);
        expandableListView.expandGroup(2);

        // ListView child click listener
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The short list is re-read from preferences on each click, so it includes
                // additions made by earlier clicks.
                Set<String> langs = preferences.getLanguagesList(tag, new HashSet<String>());
                String[] activeLanguages = langs.toArray(new String[langs.size()]);
                Program menuItem = adapter.mCategories.get(adapter.mCategoryHeaders.get(groupPosition)).get(childPosition);
                LanguageAdapter.LanguagesHolder holder = (LanguageAdapter.LanguagesHolder) v.getTag();
                // A server database not yet on the device is never selected directly. One already
                // in progress only gets the wait dialog; otherwise the download starts.
                if (menuItem.isServerDb() && !menuItem.isDownloadedDB(getActivity())) {
                    if (menuItem.isStayDownloading(getActivity()) || menuItem.isDownloading) {
                        selectedProgram = menuItem;
                        showDownloadInProgressDialog();
                    } else if (menuItem.isServerDb() && !menuItem.isDownloadedDB(getActivity())) {
                        selectedProgram = menuItem;
                        downloadSelectedProgram();
                    }
                } else if (!menuItem.isServerDb() && menuItem.isDownloaded()) {
                    holder.checkBoxDbStatus.callOnClick();
                } else {
                    // Otherwise the item is added to the short list only if its id is not there
                    // yet, so repeated picks leave a single entry. It then becomes the tag's
                    // active language.
                    boolean exist = false;
                    for (int i = 0; i < activeLanguages.length; i++) {
                        String lang = activeLanguages[i];
                        if (menuItem.getId() == Integer.valueOf(lang))
                            exist = true;
                    }
                    if (!exist) {
                        preferences.addLanguage(tag, String.valueOf(menuItem.getId()));
                        adapter.updateCheckedValues(menuItem);
                    }
                    preferences.savePreferences(tag + "_active_language", String.valueOf(menuItem.getId()));
                    removeAndUpdateFragment();
                }

                // Returning false leaves the click unconsumed, so the list's default child
                // handling still runs.
                return false;
            }
        });
        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Only rows tagged with a LanguagesHolder are handled here. Any other row falls
                // through to the final return true.
                if (view.getTag().getClass().equals(LanguageAdapter.LanguagesHolder.class)) {
                    LanguageAdapter.LanguagesHolder holder = (LanguageAdapter.LanguagesHolder) view.getTag();

                    if (holder == null) {
                        return true;
                    }
                    // An entry can be removed only if it has an abbreviated name and is either a
                    // downloaded server database or a local layout that is not yet in the
                    // adapter's deleted set.
                    if (holder.program != null && holder.program.getAbbrName() != null && (holder.program.isDownloadedDB(getActivity()) || (!holder.program.isServerDb() && !adapter.deletedPrograms.contains(String.valueOf(holder.program.getId()))))) {
                        // The active layout cannot be deleted

                        if (tag == null)
                            tag = "";

                        // When nothing is saved for this tag, the active id defaults to 30, so
                        // that id is protected from deletion.
                        String activeLanguage = PreferencesUtils.getInstance(getActivity()).getString(tag + "_active_language", "30");
                        if (holder.program.getId() == Integer.valueOf(activeLanguage)) {
                            selectedProgram = holder.program;
                            showCanNotDeleteDialog();
                            return true;
                        }
                        // The adapter receives the whole row holder, not only the program.
                        adapter.deleteKeyboard(holder);
                    }
                }
                return true;
            }
        });
        // Refreshes workspaces off the main thread. The reload is posted back through handler,
        // which was created with the fragment on the UI thread. The dialog may be closed by then,
        // so the thread holds the application context and the reload is skipped once detached.
        final Context appContext = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Authorization.getInstance(appContext).getUserInfo(true) != null) {
                    final Boolean success = Authorization.getInstance(appContext).availableWorkspasesAtDate(null, 1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success && getActivity() != null) {
                                reloadData();
                            }
                        }
                    });

                }
            }
        }).start();

        registerReceiver();

        return view;
    }

    /**
     * Rebuilds all three groups from the database and preferences on each call. The header list
     * fixes group positions 0, 1 and 2, while the HashMap only maps names to rows.
     */
    public void reloadData() {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
        SQLiteDatabase db = dbHelper.openDataBase();

        ProgramsDAO dao = new ProgramsDAO(db);
        ArrayList<Program> items = dao.getLanguagesForCategory("Standard");
        ArrayList<Program> myItems = dao.getLanguagesForCategory("My Keyboards");

        if (tag == null)
            tag = "";

        Set<String> shortList = preferences.getLanguagesList(tag, new HashSet<String>());

        String[] activeLanguages = shortList.toArray(new String[shortList.size()]);
        // Ids are sorted as strings, so {"30", "100", "7"} becomes "100", "30", "7". Ids with no
        // program in the database are skipped below.
        Arrays.sort(activeLanguages);

        ArrayList<Program> menuItems = new ArrayList<>();

        for (int i = 0; i < activeLanguages.length; i++) {
            Program prg = dao.getProgram(Integer.valueOf(activeLanguages[i]));
            if (prg != null)
                menuItems.add(prg);
        }


        // An empty My list gets one placeholder Program that holds only a name, so the group still
        // shows a row.
        if(myItems.size() == 0){
            Program menuItem = new Program();
            menuItem.setName("no data is uploaded to the CLoud");
            myItems.add(menuItem);
        }

        HashMap<String, ArrayList<Program>> categories = new HashMap<String, ArrayList<Program>>();
        categories.put("Short list", menuItems);
        categories.put("My list", myItems);
        categories.put("List of languages", items);

        List<String> categoryHeaders = new ArrayList<String>();
        categoryHeaders.add("Short list");
        categoryHeaders.add("My list");
        categoryHeaders.add("List of languages");

        // The first call creates the adapter with this tag. Later calls swap its data in place and
        // notify, so the ExpandableListView keeps the same adapter.
        if (adapter == null)
            adapter = new LanguageAdapter(getActivity(), R.layout.row_menu_item, categoryHeaders, categories, tag);
        else {
            adapter.mCategories = categories;
            adapter.mCategoryHeaders = categoryHeaders;
            adapter.notifyDataSetChanged();
        }

    }

    public void downloadSelectedProgram() {
        // Marks the program as downloading before starting, so a second click on it shows the wait
        // dialog instead of starting another task. The progress dialog stays up until
        // FileDownloadReceiver cancels it.
        selectedProgram.isDownloading = true;
        DownloadDBTask dbTask = new DownloadDBTask(selectedProgram, getActivity());
        dbTask.startTask();
        pd.setMessage("Downloading");
        pd.show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in onCreateView. Each created view registers a new receiver,
        // so each destroyed view must unregister it.
        getActivity().unregisterReceiver(receiver);
    }

    private void registerReceiver() {

        IntentFilter filter = new IntentFilter(FileDownloadReceiver.PROCESS_RESPONSE);
        // Matches broadcasts with the action file_download in the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new FileDownloadReceiver();
        getActivity().registerReceiver(receiver, filter);

    }

    /**
     * A non-static inner class, so it can reach pd and adapter. Any file_download broadcast closes
     * the progress dialog and redraws the rows with their new state.
     */
    public class FileDownloadReceiver extends BroadcastReceiver {

        public static final String PROCESS_RESPONSE = "file_download";

        @Override
        public void onReceive(Context context, Intent intent) {
            pd.cancel();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The OK button has an empty listener, so pressing it just closes the alert.
     */
    public void showDownloadInProgressDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Attention")
                .setMessage("It looks like the " + selectedProgram.getName() + " program is downloading now. Please Wait few seconds to open it!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void showCanNotDeleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Attention")
                .setMessage("You can not delete " + selectedProgram.getName() + " keyboard layout. It is active now.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears any target fragment when state is saved, so the saved state keeps no link to
        // another fragment.
        setTargetFragment(null, -1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().post(new UpdateLanguagesEvent());
    }
}
