/*
 * Loads a workspace tree from the database by id and tracks a navigation path through it: a list
 * of workspace ids saved in preferences as a comma-separated string under the key tag + "_" + id.
 * The four-argument constructor reads the tree, picks the top-level list, restores the saved path
 * and sets level to the path's last index. addToTabPath and removeFromPath edit the path and write
 * it back at once. loadActiveSpace walks the path to find the list of workspaces to show. Only the
 * four-argument constructor fills the tree, path and preferences that the other methods read.
 */
package com.ixleza.client.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.models.Workspace;

import java.util.ArrayList;
import java.util.Arrays;

public class WorkSpaceLoader {
    ArrayList<Workspace> workspaces;
    ArrayList<Workspace> activeSpace;
    ArrayList<Integer> tabPath = new ArrayList<>();
    int level = 0;
    Context context;
    Workspace program;
    PreferencesUtils preferences;
    String tag;
    private long id;
    SQLiteDatabase db;

    public WorkSpaceLoader(Context context) {
      this.context = context;
    }

    public WorkSpaceLoader(Context context, long id, String tag, SQLiteDatabase mdb)
    {
        this.context = context;

        db = mdb;

        ArrayList<Workspace> spaces = loadConfig(id);

        // When the DAO returns no rows, program, workspaces and preferences stay null and tabPath
        // stays empty.
        if (spaces.size() != 0) {


            program = spaces.get(0);

            // A program with child groups shows those children at the top level; otherwise the
            // loaded list itself is used.
            if (program.getGroupes().size() > 0)
                workspaces = program.getGroupes();
            else
                workspaces = spaces;

            preferences = PreferencesUtils.getInstance(context);

            this.tag = tag;
            this.id = id;

            // For tag "main" and id 7 the key is "main_7".
            String path = preferences.getString(tag + "_" + id, "");

            // With no saved path, the path starts as just the program id, so level ends up 0.
            if (path.equals("")) {
                path = String.valueOf(program.getId());
            }

            ArrayList<String> keys = new ArrayList<String>();
            keys.addAll(Arrays.asList(path.split(",")));

            // Each entry must parse as an integer; for example "3,12,40" gives [3, 12, 40] and
            // level 2.
            for (int i = 0; i < keys.size(); i++){
                tabPath.add(Integer.valueOf(keys.get(i)));
            }

            level = tabPath.size() - 1;
        }
    }

    /**
     * Replaces the id at the current level; when level equals the path size, set throws and the id
     * is appended instead. The new path is then saved.
     */
    public void addToTabPath(int tabId){
        try{
            tabPath.set(level, tabId);
        }
        catch(Exception e)
        {
            tabPath.add(tabId);
    }

        preferences.savePreferences(tag + "_" + id, TextUtils.join(",", tabPath));
    }

    /**
     * Drops the last entry without changing level; an empty path makes remove throw.
     */
    public void removeFromPath(){
        tabPath.remove(tabPath.size() - 1);

        preferences.savePreferences(tag + "_" + id, TextUtils.join(",", tabPath));
    }

    public String getTab(){
        return String.valueOf(tabPath.get(level));
    }

    public ArrayList<Workspace> loadConfig(long id){
        WorkspacesDAO workspacesDAO = new WorkspacesDAO(db);
        return workspacesDAO.getWorkspace(id);
    }

    public Workspace getProgram() {
        return program;
    }

    public ArrayList<Workspace> getActiveSpace() {
        return activeSpace;
    }

    /**
     * Path index 0 holds the program id, so the walk starts at index 1. With path [1, 5, 9], a top
     * entry with id 5 and children [B(9), C] gives [B, C]. If B has no children, a child of C with
     * id 9 is searched next. If none matches, the list stays [B, C].
     */
    public ArrayList<Workspace> loadActiveSpace(){

        ArrayList<Workspace> activeSpace = workspaces;

        // At the top level, several workspaces are wrapped in one synthetic workspace that carries
        // the program name. A program named "Websites" is never wrapped.
        if(level == 0 && workspaces.size() > 1 && !program.getName().equals("Websites"))
        {
            ArrayList<Workspace> wrapper = new ArrayList<>();

            Workspace workspace = new Workspace();
            workspace.setName(program.getName());
            workspace.setGroupes(workspaces);
            wrapper.add(workspace);

            activeSpace = wrapper;
        }
        else {
            for (int i = 1; i < tabPath.size(); i++) {
                int id = tabPath.get(i);

                search:
                for (int j = 0; j < activeSpace.size(); j++) {
                    Workspace workspace = activeSpace.get(j);

                    // A matching entry is entered only when it has children; a leaf match leaves
                    // the list unchanged and scanning goes on.
                    if (workspace.getId() == id) {
                        ArrayList<Workspace> groupes = workspace.getGroupes();
                        if (!groupes.isEmpty()) {
                            activeSpace = groupes;
                            break;
                        }
                    } else {
                        // When the id belongs to a child of this entry, the list switches to this
                        // entry's children, which are the siblings of the id.
                        ArrayList<Workspace> groupes = workspace.getGroupes();
                        for (int k = 0; k < groupes.size(); k++) {
                            Workspace child = groupes.get(k);

                            if (child.getId() == id) {
                                activeSpace = groupes;
                                break search;
                            }
                        }
                    }
                }
            }
        }

        // The result is cached in the field that getActiveSpace returns.
        this.activeSpace = activeSpace;
        return activeSpace;
    }

    public ArrayList<Workspace> refreshSpace(){
        loadActiveSpace();
        return activeSpace;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }
}
