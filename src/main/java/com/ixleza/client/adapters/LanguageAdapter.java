/*
 * Shows programs (keyboards) grouped into expandable categories and manages which of them are
 * active and installed. Each child row shows a checkbox that adds or removes the program's id in
 * the preference list named by tag and in the "Short list" category. A status toggle shows a
 * download, update or delete icon, and the same icon decides what a click does. Server-backed
 * programs are fetched with DownloadDBTask or have their content erased. Local ones are marked
 * deleted in a per-user preference set and in the database. Deletion updates preferences and sends
 * a "delete_keyboard" broadcast, and most state changes end with notifyDataSetChanged.
 */
package com.ixleza.client.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.models.DownloadDBTask;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    public List<String> mCategoryHeaders;
    /**
     * Category name to its programs. The short-list methods require a "Short list" key, since they
     * call methods on the result of get() without a null check.
     */
    public HashMap<String, ArrayList<Program>> mCategories;
    PreferencesUtils preferencesUtils;
    String tag;
    /**
     * Program ids, as strings, that are checked for this tag. It is reloaded from preferences
     * after every change so the checkboxes match the stored list.
     */
    Set<String> checkedValues;
    /**
     * Drawable ids resolved once from theme attributes. The click handler compares a row's stored
     * icon against them to decide between download and delete.
     */
    public int mDownloadIcon;
    public int mUpdateIcon;
    public int mDeleteIcon;
    public String userId;
    /**
     * Ids of local programs this user has deleted. It is reloaded from preferences after each add
     * or remove.
     */
    public Set<String> deletedPrograms;

    public LanguageAdapter(Context context, int resource, List<String> categoryHeaders, HashMap<String, ArrayList<Program>> categories, String tag) {
        super();
        this.mContext = context;
        this.mCategoryHeaders = categoryHeaders;
        this.mCategories = categories;
        this.preferencesUtils = PreferencesUtils.getInstance(context);
        this.tag = tag;
        this.checkedValues = preferencesUtils.getLanguagesList(tag, new HashSet<String>());

        mDownloadIcon = ThemeUtils.resolveAttr(R.attr.downloadIcon, mContext);
        mUpdateIcon = ThemeUtils.resolveAttr(R.attr.needupdateIcon, mContext);
        mDeleteIcon = ThemeUtils.resolveAttr(R.attr.deletewIcon, mContext);
        userId = Authorization.getInstance(mContext.getApplicationContext()).getUserId();
        deletedPrograms = preferencesUtils.getDeleteKeyboards(userId);
    }

    /**
     * Per-row state. program is reassigned on every bind, and the status click handler reads it
     * from the holder rather than from a captured variable, so a recycled row acts on the program
     * it currently shows.
     */
    public static class LanguagesHolder {
        TextView code;
        TextView name;
        CheckBox checkBox;
        public CheckBox checkBoxDbStatus;
        public Program program;
        int checkBoxDBStatusIcon;

        /**
         * Keeps the id alongside the drawable, because the click handler later compares this value
         * with mDownloadIcon, mUpdateIcon and mDeleteIcon.
         */
        public void setStatusIcon(int statusIcon) {
            checkBoxDBStatusIcon = statusIcon;
            checkBoxDbStatus.setButtonDrawable(checkBoxDBStatusIcon);
        }

        public int getStatusIcon() {
            return checkBoxDBStatusIcon;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Group position selects a header, and the header selects the program list.
        return  mCategories.get(mCategoryHeaders.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,    boolean isLastChild, View convertView, ViewGroup parent) {
        Program program = (Program) getChild(groupPosition, childPosition);
        LanguagesHolder holder;
        if (convertView==null) {
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.row_language_child, parent,false);
            holder=new LanguagesHolder();
            holder.code=(TextView)convertView.findViewById(R.id.code);
            holder.name=(TextView)convertView.findViewById(R.id.text);
            holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkbox);
            holder.checkBoxDbStatus=(CheckBox)convertView.findViewById(R.id.status);
            holder.program = program;


            convertView.setTag(holder);
        }
        else {
            holder=(LanguagesHolder)convertView.getTag();
            // Rebinds the holder to the new program, because the status listener finds the program
            // through the holder.
            holder.program = program;
        }


        // A program without an abbreviation is shown as a centred plain title with no code or
        // controls.
        if(program.getAbbrName()==null) {
            holder.name.setText(program.getName());
            holder.name.setGravity(Gravity.CENTER);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBoxDbStatus.setVisibility(View.GONE);
            holder.code.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBoxDbStatus.setVisibility(View.GONE);
            // Server programs: downloaded and current shows the checkbox (delete state).
            // Downloaded but outdated shows the update toggle. Not downloaded shows the download
            // toggle.
            if(program.isServerDb()) {
                if(program.isDownloadedDB(mContext)) {
                    if(!program.isNeedUpdate()) {
                        holder.setStatusIcon(mDeleteIcon);
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBoxDbStatus.setVisibility(View.VISIBLE);
                        holder.setStatusIcon(mUpdateIcon);
                    }
                } else {
                    holder.checkBoxDbStatus.setVisibility(View.VISIBLE);
                    holder.setStatusIcon(mDownloadIcon);
                }
            } else {
                // Local programs are never downloaded. Membership in deletedPrograms alone decides
                // between the checkbox and the download toggle.
                if(!deletedPrograms.contains(String.valueOf(program.getId()))) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBoxDbStatus.setVisibility(View.GONE);
                    holder.setStatusIcon(mDeleteIcon);
                }else{
                    holder.checkBox.setVisibility(View.GONE);
                    holder.checkBoxDbStatus.setVisibility(View.VISIBLE);
                    holder.setStatusIcon(mDownloadIcon);
                }

            }
            holder.code.setVisibility(View.VISIBLE);
            holder.name.setGravity(Gravity.LEFT);
            holder.code.setText(program.getAbbrName());
            // Underscores in the name are shown as spaces, after a " - " separator following the
            // code.
            holder.name.setText(" - "+program.getName().replace("_"," "));
            // Detaches the previous binding's listener first. Otherwise setChecked below would
            // fire it and change the stored list for a recycled row's old program.
            holder.checkBox.setOnCheckedChangeListener(null);
            boolean isChecked = checkedValues.contains(String.valueOf(program.getId()));
            holder.checkBox.setTag(program);
            holder.checkBox.setChecked(isChecked);
            holder.checkBoxDbStatus.setTag(holder);
            holder.checkBoxDbStatus.setOnCheckedChangeListener(null);
            holder.checkBoxDbStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LanguagesHolder h = (LanguagesHolder)v.getTag();
                    Program sProgram = h.program;

                    // Blocks any action while a download is marked active, and only shows a
                    // notice.
                    if(sProgram.isStayDownloading(mContext) || sProgram.isDownloading) {
                        showDownloadInProgressDialog(sProgram);
                        return;
                    }

                    int statusIcon = h.getStatusIcon();

                    if(sProgram.isServerDb()) {
                        // Download and update both start a fresh DownloadDBTask. isDownloading is
                        // set first so a second click is caught by the check above.
                        if((statusIcon == mDownloadIcon || statusIcon == mUpdateIcon)) {
                            sProgram.isDownloading = true;
                            DownloadDBTask dbTask = new DownloadDBTask(sProgram, mContext);
                            dbTask.startTask();
                        }

                        if(statusIcon == mDeleteIcon) {
                        }

                    } else {
                        // Restoring a local program: it clears the flag that deleteKeyboard sets
                        // to true, saves it, shows an unchecked checkbox, and drops the id from
                        // the user's deleted set.
                        h.checkBoxDbStatus.setVisibility(View.GONE);
                        sProgram.setDownloaded(false);
                        ProgramsDAO programDAO = new ProgramsDAO(DatabaseHelper.getInstance(mContext).openDataBase());
                        programDAO.updateProgram(sProgram);
                        h.checkBox.setChecked(false);
                        h.checkBox.setVisibility(View.VISIBLE);
                        PreferencesUtils.getInstance(mContext).removeDeletedKeyboardForUser(sProgram.getId(), userId);
                        deletedPrograms = PreferencesUtils.getInstance(mContext).getDeleteKeyboards(userId);
                    }
                }
            });

            // Reads the program from the checkbox tag, which is set on each bind, so the listener
            // matches the row's current program.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    Program item = (Program) buttonView.getTag();
                    // Checking stores the id, appends the program to "Short list", reloads
                    // checkedValues and refreshes the list.
                    if(isChecked) {
                        preferencesUtils.addLanguage(tag, String.valueOf(item.getId()));
                        updateCheckedValues(item);
                    } else {
                        Set<String> activeLanguages = preferencesUtils.getLanguagesList(tag, new HashSet<String>());
                        // The last checked language cannot be unchecked. CompoundButton does not
                        // call this listener again for the setChecked(true) below, made from
                        // inside it, so the short list is left as it is.
                        if(activeLanguages.size() == 1) {
                            holder.checkBox.setChecked(true);
                        } else {
                            // Unchecking, when more than one language is active, removes the id
                            // from preferences and the program from "Short list", then refreshes.
                            preferencesUtils.removeLanguage(tag, String.valueOf(item.getId()));
                            removeFromShortList(item);
                            checkedValues = preferencesUtils.getLanguagesList(tag, new HashSet<String>());
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * An informational notice only. The OK button does nothing beyond closing the dialog.
     */
    public void showDownloadInProgressDialog(Program program) {
        new AlertDialog.Builder(mContext)
                .setTitle("Attention")
                .setMessage("It looks like the "+program.getName()+" program is downloading now. Please Wait few seconds to open it!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Not cancelable by back or outside touch, so only YES, which deletes, or NO can close it.
     */
    public void showDeleteDialog(final LanguagesHolder holder, Program program) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Attention")
                .setMessage("Are you sure you want to delete " + program.getName() + " keyboard?")
                .setCancelable(false)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteKeyboard(holder);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The program of the most recent deleteKeyboard call, kept between calls.
     */
    Program programToDelete;
    public void deleteKeyboard(LanguagesHolder h) {
        programToDelete = h.program;
        // If the box was checked, this fires the checkbox listener bound in getChildView, which
        // removes the language itself unless it is the last one.
        h.checkBox.setChecked(false);
        // Server programs have their downloaded content erased. Local programs are marked deleted
        // only once, guarded by the deletedPrograms check.
        if(programToDelete.isServerDb()) {
            programToDelete.deleteDBContent(mContext);
        } else {
            if(!deletedPrograms.contains(String.valueOf(programToDelete.getId()))) {
                h.setStatusIcon(mDownloadIcon);
                programToDelete.setDownloaded(true);
                ProgramsDAO programDAO = new ProgramsDAO(DatabaseHelper.getInstance(mContext).openDataBase());
                programDAO.updateProgram(programToDelete);
                h.checkBox.setVisibility(View.GONE);
                PreferencesUtils.getInstance(mContext).addDeletedKeyboardsForUser(programToDelete.getId(), userId);
            }
        }

        // Runs for both kinds: removes the id from the active list and from "Short list", then
        // reloads checkedValues.
        preferencesUtils.removeLanguage(tag, String.valueOf(programToDelete.getId()));
        removeFromShortList(programToDelete);
        checkedValues = preferencesUtils.getLanguagesList(tag, new HashSet<String>());
        // Sends the program id so other components can react to the deletion.
        sendBroadcast(String.valueOf(programToDelete.getId()));
        // Puts the row into the download state directly, before the list refresh rebinds it.
        h.checkBox.setVisibility(View.GONE);
        h.checkBoxDbStatus.setVisibility(View.VISIBLE);
        h.setStatusIcon(mDownloadIcon);
        deletedPrograms = PreferencesUtils.getInstance(mContext).getDeleteKeyboards(userId);
        notifyDataSetChanged();
    }

    /**
     * Matches by id because "Short list" may hold a different Program instance for the same id. If
     * no id matches, the passed object itself is removed if the list contains it.
     */
    public void removeFromShortList(Program itemToremove) {
        Program deleteItem = itemToremove;
        for(Program item : mCategories.get("Short list")) {
            if(item.getId() == itemToremove.getId()) {
                deleteItem = item;
                break;
            }
        }
        mCategories.get("Short list").remove(deleteItem);
    }

    /**
     * Appends without checking for duplicates, then reloads the checked ids and rebinds the list.
     */
    public void updateCheckedValues(Program item) {
        mCategories.get("Short list").add(item);
        checkedValues = preferencesUtils.getLanguagesList(tag, new HashSet<String>());
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mCategories.get(mCategoryHeaders.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return  mCategoryHeaders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mCategoryHeaders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView==null) {
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.row_language_group, parent,false);
            holder=new CategoryHolder();
            holder.name=(TextView)convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }
        else {
            holder=(CategoryHolder)convertView.getTag();
        }

        String headerTitle = (String) getGroup(groupPosition);
        holder.name.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class CategoryHolder {
        TextView name;
    }

    /**
     * An implicit broadcast with action "delete_keyboard", the default category and the id under
     * "server_id", sent through the application context.
     */
    public void sendBroadcast(String server_id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("delete_keyboard");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("server_id", server_id);

        KeyboardExtenderApplication.getAppContext().sendBroadcast(broadcastIntent);
    }

}
