/*
 * Backs an expandable list of programs grouped under category headers. Each child row shows an
 * icon, a name, a shortlist checkbox and a status icon whose click opens the subscription dialog,
 * downloads, updates, deletes or restores the program. Check states live in mChildCheckStates,
 * keyed by group position and seeded from a stored set of program ids read under the user's
 * shortlist key, and checkbox changes update both. The status icon id kept in each row's holder is
 * the state the click handler reads to choose its action. Deletions are posted as
 * DeleteProgramEvent on the default EventBus.
 */
package com.ixleza.client.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.events.DeleteProgramEvent;
import com.ixleza.client.fragments.ProgramsFragment;
import com.ixleza.client.models.DownloadDBTask;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.ImageLoader;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProgramsAdapter extends BaseExpandableListAdapter {

    private Activity mActivity;
    private List<String> mCategoryHeaders;
    private HashMap<String, ArrayList<Program>> mCategories;
    private int mLockIcon;
    private int mDownloadIcon;
    private int mUpdateIcon;
    private int mDeleteIcon;
    PreferencesUtils preferencesUtils;
    public ImageLoader imageLoader;
    String prefix;
    Set<String> checkedValues;
    /**
     * Maps a group position to one flag per child in that group; index j matches child position j
     * in that category's list.
     */
    private HashMap<Integer, boolean[]> mChildCheckStates;
    public String userId;
    /**
     * Ids, as strings, of non-server programs this user has removed; reloaded after each toggle in
     * the status click handler so that later rows see the change.
     */
    public Set<String> deletedPrograms;
    /**
     * Set by getGroupView when group 0 is titled "My Programs"; this class never clears it.
     */
    public boolean showSeparator;
    public ProgramsFragment programsFragment;
    /**
     * Read once at construction; when true, downloaded server programs and all non-deleted local
     * programs show the lock icon.
     */
    public boolean mShowCommercialLock;

    public ProgramsAdapter(Activity activity, int resource, List<String> categoryHeaders, HashMap<String, ArrayList<Program>> categories) {
        this.mActivity = activity;
        this.mCategoryHeaders = categoryHeaders;
        this.mCategories = categories;
        // The theme icons are resolved once so that their ids can be compared with the id stored
        // in a row's holder.
        mLockIcon = ThemeUtils.resolveAttr(R.attr.lockIcon, mActivity);
        mDownloadIcon = ThemeUtils.resolveAttr(R.attr.downloadIcon, mActivity);
        mUpdateIcon = ThemeUtils.resolveAttr(R.attr.needupdateIcon, mActivity);
        mDeleteIcon = ThemeUtils.resolveAttr(R.attr.deletewIcon, mActivity);
        mShowCommercialLock = Helpers.showCommercialLock(activity);
        preferencesUtils = PreferencesUtils.getInstance(activity);
        imageLoader = new ImageLoader(activity);
        prefix = ThemeUtils.getIconPrefix(PreferencesUtils.getInstance(mActivity));
        // Shortlist entries are program ids stored as strings, so the lookups below use
        // String.valueOf(getId()).
        checkedValues = preferencesUtils.getStringSet(Authorization.getInstance(mActivity.getApplicationContext()).getShortListKey(), new HashSet<String>());
        mChildCheckStates = new HashMap<Integer, boolean[]>();
        userId = Authorization.getInstance(activity.getApplicationContext()).getUserId();
        deletedPrograms = PreferencesUtils.getInstance(mActivity).getDeletePrograms(userId);
        // Check states for group i come from the i-th header, as getChildView reads them back by
        // group position in mCategoryHeaders.
        int i = 0;
        for (String key : categoryHeaders) {
            ArrayList<Program> tempList = categories.get(key);
            boolean[] checkStates = new boolean[tempList.size()];
            for (int j = 0; j < tempList.size(); j++) {
                Program tempProgram = tempList.get(j);
                // For example, a program with id 42 starts checked only if the stored set holds
                // "42".
                if (checkedValues.contains(String.valueOf(tempProgram.getId()))) {
                    checkStates[j] = true;
                } else {
                    checkStates[j] = false;
                }
            }
            this.mChildCheckStates.put(i, checkStates);
            i++;
        }
    }


    /**
     * Swaps the data and rebuilds check states from the shortlist as stored now.
     * Entries whose index is past the new header count stay in mChildCheckStates.
     */
    public void updateData(List<String> categoryHeaders, HashMap<String, ArrayList<Program>> categories) {
        mCategoryHeaders = categoryHeaders;
        mCategories = categories;
        notifyDataSetChanged();
        // The shortlist is reread from preferences, so boxes ticked since construction carry over
        // into the new states.
        checkedValues = preferencesUtils.getStringSet(Authorization.getInstance(mActivity.getApplicationContext()).getShortListKey(), new HashSet<String>());

        int i = 0;
        for (String key : categoryHeaders) {
            ArrayList<Program> tempList = categories.get(key);
            boolean[] checkStates = new boolean[tempList.size()];
            for (int j = 0; j < tempList.size(); j++) {
                Program tempProgram = tempList.get(j);
                if (checkedValues.contains(String.valueOf(tempProgram.getId()))) {
                    checkStates[j] = true;
                } else {
                    checkStates[j] = false;
                }
            }
            this.mChildCheckStates.put(i, checkStates);
            i++;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        String category = mCategoryHeaders.get(groupPosition);
        ArrayList<Program> programs = mCategories.get(category);
        return programs.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Program program = (Program) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so no listener or
        // holder carries over from another program's row.
        convertView = inflater.inflate(R.layout.row_program_child, parent, false);

        ProgramsHolder holder = new ProgramsHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.image);
        holder.name = (TextView) convertView.findViewById(R.id.text);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.checkBoxDbStatus = (ImageView) convertView.findViewById(R.id.status);
        holder.program = program;
        // The holder is also set as the status icon's tag below, so that its click handler can
        // reach this row's program and views.
        convertView.setTag(holder);

        if (program.getIcon() == null) {
            // The prefix is reread for each row so that a theme switch takes effect: "c_" selects
            // getcIconName, any other prefix getwIconName, and ImageLoader fetches the image.
            prefix = ThemeUtils.getIconPrefix(PreferencesUtils.getInstance(mActivity));
            String url;
            if (prefix.equals("c_")) {
                url = program.getcIconName();
            } else {
                url = program.getwIconName();
            }
            imageLoader.DisplayImage(url, holder.image, true);
        } else {
            holder.image.setImageDrawable(program.getIcon());
        }

        holder.name.setText(program.getName());
        // The checked listener is attached only after setChecked below, so restoring the stored
        // state does not write to the shortlist.
        holder.checkBox.setOnCheckedChangeListener(null);

        // A downloaded server program shows lock, update or delete. One not yet downloaded shows
        // the lock only if it is commercial, the lock is on and it is not purchased; otherwise it
        // shows download, and its box is hidden so it cannot be shortlisted.
        if (program.isServerDb()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (program.isDownloadedDB(mActivity)) {
                if (mShowCommercialLock) {
                    holder.setStatusIcon(mLockIcon);
                } else {
                    if (program.isNeedUpdate()) {
                        holder.setStatusIcon(mUpdateIcon);
                    } else {
                        holder.setStatusIcon(mDeleteIcon);
                    }
                }
            } else {
                if (program.isCommercial() && mShowCommercialLock && !program.isPurchased()) {
                    holder.setStatusIcon(mLockIcon);
                } else {
                    holder.setStatusIcon(mDownloadIcon);
                }
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            // A local program counts as present unless its id is in deletedPrograms; present ones
            // take lock, update or delete, and removed ones take only the download icon.
            if (!deletedPrograms.contains(String.valueOf(program.getId()))) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (mShowCommercialLock) {
                    holder.setStatusIcon(mLockIcon);
                } else if (program.isNeedUpdate()) {
                    holder.setStatusIcon(mUpdateIcon);
                } else {
                    holder.setStatusIcon(mDeleteIcon);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.setStatusIcon(mDownloadIcon);
            }
        }

        // A group without stored states gets an all-false array sized to its child count, e.g. a
        // group of 3 children gets {false, false, false}.
        if (mChildCheckStates.containsKey(groupPosition)) {
            boolean[] checkStates = mChildCheckStates.get(groupPosition);
            holder.checkBox.setChecked(checkStates[childPosition]);
        } else {
            boolean[] checkStates = new boolean[getChildrenCount(groupPosition)];
            this.mChildCheckStates.put(groupPosition, checkStates);
            holder.checkBox.setChecked(false);
        }

        holder.checkBoxDbStatus.setTag(holder);
        holder.checkBoxDbStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProgramsHolder h = (ProgramsHolder) v.getTag();
                final Program sProgram = h.program;

                // Both the stored download flag and the in-memory isDownloading flag block any
                // further action until the download ends.
                if (sProgram.isStayDownloading(mActivity) || sProgram.isDownloading) {
                    showDownloadInProgressDialog(sProgram);
                    return;
                }

                int statusIcon = h.getStatusIcon();

                // The lock icon always leads to the subscription dialog, which needs mActivity to
                // be a FragmentActivity.
                if (statusIcon == mLockIcon) {
                    SubscriptionDialog.showInActivity((FragmentActivity) mActivity);
                    return;
                }
                if (sProgram.isServerDb()) {
                    // Download and update share one path. Setting isDownloading first makes a
                    // second click show the in-progress dialog. programsFragment and its pd must
                    // already be set.
                    if (statusIcon == mDownloadIcon || statusIcon == mUpdateIcon) {
                        sProgram.isDownloading = true;
                        DownloadDBTask dbTask = new DownloadDBTask(sProgram, mActivity);
                        dbTask.startTask();
                        programsFragment.pd.setMessage("Downloading");
                        programsFragment.pd.show();
                    }
                    if (statusIcon == mDeleteIcon) {
                        // Deleting clears the database content and posts the event. It then resets
                        // the icon to lock or download by the same rule getChildView uses, and
                        // drops the program's check flag and shortlist entry.
                        sProgram.deleteDBContent(mActivity);
                        sendBroadcast(sProgram);
                        if (sProgram.isCommercial() && mShowCommercialLock && !sProgram.isPurchased()) {
                            h.setStatusIcon(mLockIcon);
                        } else {
                            h.setStatusIcon(mDownloadIcon);
                        }
                        boolean[] checkStates = mChildCheckStates.get(groupPosition);
                        checkStates[childPosition] = false;
                        mChildCheckStates.put(groupPosition, checkStates);
                        preferencesUtils.removeFromShortList(sProgram.getId());
                        h.checkBox.setVisibility(View.GONE);
                    }
                } else {
                    // A local program toggles. A present one is recorded as deleted for this user
                    // and gets the download icon. A deleted one is removed from that record and
                    // gets the delete icon with an unticked, visible box. program and sProgram are
                    // the same object, since the holder was filled from program.
                    if (!deletedPrograms.contains(String.valueOf(sProgram.getId()))) {
                        h.setStatusIcon(mDownloadIcon);
                        sProgram.setDownloaded(true);
                        boolean[] checkStates = mChildCheckStates.get(groupPosition);
                        checkStates[childPosition] = false;
                        mChildCheckStates.put(groupPosition, checkStates);
                        preferencesUtils.removeFromShortList(program.getId());
                        h.checkBox.setVisibility(View.GONE);
                        sendBroadcast(sProgram);
                        PreferencesUtils.getInstance(mActivity).addDeletedProgramForUser(program.getId(), userId);
                    } else {
                        h.setStatusIcon(mDeleteIcon);
                        sProgram.setDownloaded(false);
                        // setChecked fires the listener attached below, so if the box was ticked,
                        // the shortlist entry is removed as well.
                        h.checkBox.setChecked(false);
                        h.checkBox.setVisibility(View.VISIBLE);
                        PreferencesUtils.getInstance(mActivity).removeDeletedProgramForUser(program.getId(), userId);
                    }
                    // Reloading keeps deletedPrograms in step with preferences, so the next
                    // getChildView shows the new state.
                    deletedPrograms = PreferencesUtils.getInstance(mActivity).getDeletePrograms(userId);
                }
            }
        });

        holder.checkBox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Writes the flag at this row's captured group and child positions and
                        // mirrors it into the stored shortlist by program id.
                        boolean[] checkStates = mChildCheckStates.get(groupPosition);
                        checkStates[childPosition] = isChecked;
                        mChildCheckStates.put(groupPosition, checkStates);
                        if (isChecked) {
                            preferencesUtils.addToShortList(program.getId());
                        } else {
                            preferencesUtils.removeFromShortList(program.getId());
                        }
                    }
                });

        return convertView;
    }

    /**
     * The OK button has no action of its own; the dialog closes on click, as AlertDialog buttons
     * do.
     */
    public void showDownloadInProgressDialog(Program program) {
        new AlertDialog.Builder(mActivity)

                .setTitle("Attention").setMessage("It looks like the " + program.getName() + " program is downloading now. Please Wait few seconds to open it!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String category = mCategoryHeaders.get(groupPosition);
        return mCategories.get(category).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategoryHeaders.get(groupPosition);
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_program_group, parent, false);

            holder = new CategoryHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text);
            holder.separator = convertView.findViewById(R.id.separator);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        String headerTitle = (String) getGroup(groupPosition);
        holder.name.setText(headerTitle);
        // Hidden first because group views are reused, so a separator shown for group 1 would
        // otherwise stay visible on another group.
        holder.separator.setVisibility(View.GONE);

        // Only a first header titled "My Programs" turns the flag on; once it is on, group 1 shows
        // its separator.
        if (groupPosition == 0 && headerTitle.equals("My Programs")) {
            showSeparator = true;
        }

        if (groupPosition == 1 && showSeparator) {
            holder.separator.setVisibility(View.VISIBLE);
        }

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

    /**
     * Posts the program on the default EventBus as a DeleteProgramEvent; called after a server
     * database is deleted and after a local program is marked deleted.
     */
    public void sendBroadcast(Program program) {
        DeleteProgramEvent deleteProgramEvent = new DeleteProgramEvent();
        deleteProgramEvent.programToDelete = program;
        EventBus.getDefault().post(deleteProgramEvent);
    }

    static class CategoryHolder {
        TextView name;
        View separator;
    }


    /**
     * Keeps the status icon's resource id beside the ImageView, because the ImageView does not
     * report it back; the click handler uses the id to tell which action the icon stands for.
     */
    public static class ProgramsHolder {
        ImageView image;
        TextView name;
        CheckBox checkBox;
        public ImageView checkBoxDbStatus;
        int checkBoxDBStatusIcon;
        public Program program;

        public void setStatusIcon(int resId) {
            checkBoxDBStatusIcon = resId;
            checkBoxDbStatus.setImageResource(checkBoxDBStatusIcon);
        }

        public int getStatusIcon() {
            return checkBoxDBStatusIcon;
        }
    }
}
