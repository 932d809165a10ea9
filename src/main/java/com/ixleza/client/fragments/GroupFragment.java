/*
 * Shows one page of a workspace as a draggable grid of either the page's groups, which open
 * another page when tapped, or its elements, which send commands through RemoteControl.
 * onCreateView builds two position-sorted lists: allItems with every entry and items with only the
 * visible ones. initGrid then wires the grid's listeners and sizes the columns once the layout has
 * a width. Outside edit mode, addEndRows pads items so end-of-row markers break rows; a long press
 * swaps in allItems for editing, and stopEditMode collapses the padding, saves the new order and
 * restores the visible list. The fragment must sit inside a WorkSpaceFragment that is itself
 * inside a MainFragment, and it reaches sibling grids through the default EventBus.
 */
package com.ixleza.client.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ixleza.client.R;
import com.ixleza.client.adapters.GroupGridAdapter;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ElementsDAO;
import com.ixleza.client.database.dao.IconsDAO;
import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.dynamicgridview.DynamicGridView;
import com.ixleza.client.events.ChangeHideTextSettings;
import com.ixleza.client.events.LinearElementUpdate;
import com.ixleza.client.events.StartEditModeEvent;
import com.ixleza.client.events.StopEditModeEvent;
import com.ixleza.client.models.Element;
import com.ixleza.client.models.Program;
import com.ixleza.client.models.Workspace;
import com.ixleza.client.pagedgrid.Item;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.utils.WorkSpaceLoader;
import com.ixleza.client.views.LockedViewPager;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupFragment extends Fragment  {

    DynamicGridView dynamicGridView;
    View layout;
    /**
     * Visible entries in display order, including any filler cells added by addEndRows; outside
     * edit mode this is the list the adapter shows.
     */
    ArrayList<Item> items;
    /**
     * Every entry of the page, hidden ones included, sorted by stored position; edit mode shows
     * this list, so hidden entries appear there too.
     */
    ArrayList<Item> allItems;
    ElementsDAO elementsDAO;
    WorkspacesDAO workspacesDAO;

    GroupGridAdapter groupGridAdapter;
    /**
     * True while the page lists groups; becomes false when the workspace has no groups and its
     * elements are shown instead, which changes what a tap does.
     */
    boolean group = true;
    float gridSize;
    float spacer;
    Workspace workspace;
    WorkSpaceLoader workSpaceLoader;
    ArrayList<Workspace> workspaces;
    /**
     * Positions of end-of-row markers that addEndRows dropped because they fell at a row start;
     * cleared on each padding pass.
     */
    ArrayList<Integer> savedItems;
    EventBus bus;
    public SQLiteDatabase db ;
    public String dbName = "";
    private boolean mShowCommercialLock;
    PreferencesUtils preferencesUtils;
    RemoteControl remoteControl;

    /**
     * Bound to the thread that creates the fragment; updateItem posts adapter refreshes through
     * it.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_group, container, false);

        // On restore, the database named in the saved state is reopened if db is still null;
        // without saved state the DAOs below use whatever db already holds.
        if (savedInstanceState != null && savedInstanceState.getString("db_name") != null) {
            dbName = savedInstanceState.getString("db_name");
            if(db == null) {
                DatabaseHelper dbHelper;
                if (dbName.length() > 0) {
                    dbHelper = DatabaseHelper.getTempInstance(getActivity(), dbName);
                } else {
                    dbHelper = DatabaseHelper.getInstance(getActivity());
                }
                db = dbHelper.openDataBase();
            }
        }
        bus = EventBus.getDefault();
        // Registered once per view creation and unregistered in `onDestroyView`.
        bus.register(this);


        remoteControl = RemoteControl.getInstance(getActivity());

        Bundle arguments = getArguments();

        // Page index into the parent WorkSpaceFragment's visibleSpaces list.
        final int fragmentIndex = arguments.getInt("page");
        mShowCommercialLock = Helpers.showCommercialLock(getActivity());

        preferencesUtils = PreferencesUtils.getInstance(getActivity());
        // Theme icon prefix, passed to every icon lookup below.
        String iconType = ThemeUtils.getIconPrefix(preferencesUtils);


        items = new ArrayList<Item>();
        allItems = new ArrayList<Item>();
        savedItems = new ArrayList<Integer>();

        IconsDAO iconsDAO = new IconsDAO(db);
        workspacesDAO = new WorkspacesDAO(db);
        elementsDAO =  new ElementsDAO(db);


        // When the parent's program is non-null it decides each item's commercial flag below; when
        // null the flag is left untouched.
        Program program = ((WorkSpaceFragment)(getParentFragment())).program;
        workSpaceLoader = ((WorkSpaceFragment) getParentFragment()).workSpaceLoader;

        // A null active space means there is nothing to show, so the grandparent MainFragment
        // switches to the welcome screen and the grid is never set up.
        workspaces = workSpaceLoader.getActiveSpace();
        if(workspaces == null) {
            ((MainFragment) getParentFragment().getParentFragment()).reloadFragment(WelcomeFragment.class.getName());
            return layout;
        }
        workspace = ((WorkSpaceFragment) getParentFragment()).visibleSpaces.get(fragmentIndex);
        // Per-workspace scale preference keyed as loader tag + "_scale" + workspace id, falling
        // back to the grid dimension; onScaleEnd writes the same key.
        gridSize = preferencesUtils.getInt(workSpaceLoader.getTag()+"_scale"+workspace.getId(), (int)getActivity().getResources().getDimension(R.dimen.grid));
        spacer = getActivity().getResources().getDimension(R.dimen.p_spacer);

        // A workspace with groups shows those groups; otherwise it shows its elements and group
        // becomes false.
        if(workspace.getGroupes().size() > 0) {
            ArrayList<Workspace> groupes = workspace.getGroupes();

            for (int i=0; i < groupes.size(); i++) {
                Workspace workSpace = groupes.get(i);
                Drawable icon = iconsDAO.getIcon(workSpace.getIcon(), iconType, workSpace.getRelationId());

                Item item = new Item(workSpace.getId(), workSpace.getName(), icon);

                // Hidden entries are flagged as deleted and kept only in allItems, so edit mode
                // can still place them.
                item.setDeleted(workSpace.isHidden());
                item.setPosition(workSpace.getOrder());
                item.setType(Item.WORKSPACE);
                item.setWorkspaceType(workSpace.getWorkspaceType());
                // Groups are never marked commercial when a program is present.
                if(program != null) {
                    item.setCommercial(false);
                }
                if(!workSpace.isHidden()) {
                    items.add(item);
                }
                allItems.add(item);
            }
        } else {
            group = false;
            ArrayList<Element> elements = workspace.getElements();
            for (int i=0; i < elements.size(); i++) {
                Element element = elements.get(i);

                Drawable icon = iconsDAO.getIcon(element.getIcon(), iconType, element.getRelationId());

                Item item = new Item(element.getId(), element.getName(), icon);

                item.setData(element.getData());
                item.setDeleted(element.isHidden());
                item.setPosition(element.getOrder());
                item.setWorkspaceType(element.getWorkspaceType());
                // An element whose action is "endrow" is a row-break marker and gets both flags.
                item.setEndOfTheRow(element.getAction().equals("endrow"));
                item.setFirstRow(item.isEndOfTheRow());

                item.setAction(element.getAction());
                // options for slider, switch and number elements
                item.options = element.options;

                if(program != null) {
                    // Locked only when the lock is shown at all, the program is commercial and it
                    // has not been bought.
                    item.setCommercial(mShowCommercialLock && program.isCommercial() && !program.isPurchased());
                }
                // A "url" workspace type wins over a "string" action; anything else is a plain
                // element.
                if(element.getWorkspaceType().equals("url")) {
                    item.setType(Item.URL);
                } else if(element.getAction().equals("string")) {
                    item.setType(Item.TEXT);
                } else {
                    item.setType(Item.ELEMENT);
                }

                if(!element.isHidden()) {
                    items.add(item);
                }
                allItems.add(item);


            }
        }
        // Both lists are ordered by stored position so indexes follow the saved layout; equal
        // positions keep their insertion order because Collections.sort is stable.
        Collections.sort(allItems,  new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });
        Collections.sort(items,  new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });

        // firstInit true makes the grid dimensions wait for the first layout pass.
        initGrid(container, true);


        return layout;
    }

    /**
     * The five power keywords are checked first and each maps to its own power request code,
     * whatever the action. Otherwise the action picks the message kind, and any other action sends
     * the data as a shortcut. Null data sends nothing.
     */
    private void groupButtonClickAction(Item item) {
        RemoteControl remoteControl = RemoteControl.getInstance(this.getActivity());
        String data = item.getSystemData();
        if (data != null) {
            if (data.equals("shutdown")) {
                remoteControl.sendPowerRequest(0);
            } else if (data.equals("restart")) {
                remoteControl.sendPowerRequest(1);
            } else if (data.equals("lock")) {
                remoteControl.sendPowerRequest(4);
            } else if (data.equals("sign_off")) {
                remoteControl.sendPowerRequest(2);
            } else if (data.equals("hibernate")) {
                remoteControl.sendPowerRequest(3);
            } else if (item.getAction().equals("string")) {
                remoteControl.sendString(data);
            } else if (item.getAction().equals("application")) {
                remoteControl.sendMessage(data, RemoteControl.KE_EXECUTE);
            } else if (item.getAction().equals("website")) {
                remoteControl.sendMessage(data, RemoteControl.KE_OPEN_URL);
            } else if (item.getAction().equals("file")) {
                remoteControl.sendMessage(data, RemoteControl.KE_OPEN_FILE);
            } else if (item.getAction().equals("folder")) {
                remoteControl.sendMessage(data, RemoteControl.KE_OPEN_FOLDER);
            } else {
                remoteControl.sendShortcut(data);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreateView reopen the same database after recreation; an empty name means the
        // default database.
        outState.putString("db_name", dbName);

    }

    // Outside edit mode, drops end-of-row markers at a row start and pads the rest of their row with filler items.
    public void addEndRows(int columns, ArrayList<Item> items, boolean editMode) {
        // Zero columns or an empty list leaves the list as it is.
        if(columns != 0 && items.size() > 0) {
            savedItems.clear();
            for (int i = 0; i < items.size(); i++) {
                int toAdd = 0;
                Item item = items.get(i);
                // In edit mode markers stay where they are and every entry just takes its index as
                // position.
                if(editMode) {
                    item.setPosition(i);
                    continue;
                }
                if(item.isEndOfTheRow()) {
                    // A marker at a row start would only yield an empty row, so it is removed and
                    // i steps back to revisit the item that moved into this index.
                    if ((i%columns) == 0) {
                        if(!editMode) {
                            savedItems.add(item.getPosition());
                            items.remove(i);
                            i--;
                        } else {
                            toAdd = columns-1;
                        }
                    } else if (((i + 1) % columns) != 0) {
                        // For a marker mid-row, the rest of the row is filled. With 4 columns and
                        // a marker at index 5 (column 1), toAdd = 4 - 1 - 1 = 2 fillers go at 6
                        // and 7, so the next real item starts the next row at index 8. A marker in
                        // the last column needs none.
                        toAdd = columns-(i%columns)-1;
                    }
                    item.setPosition(i);

                    if (toAdd != 0) {
                        for (int j=0;j < toAdd;j++) {
                            // Fillers are blank items flagged as end-of-row, with id and position
                            // equal to their new index; stopEditMode later drops them because they
                            // follow another marker.
                            Item itemToAdd = new Item();
                            itemToAdd.setId(i + 1 + j);
                            itemToAdd.setPosition(i + 1 + j);
                            itemToAdd.setEndOfTheRow(true);
                            items.add(itemToAdd.getPosition(), itemToAdd);
                        }
                        // Steps past the inserted fillers.
                        i += toAdd;
                    }
                } else {
                    item.setPosition(i);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if(bus != null) {
            bus.unregister(this);
        }
        super.onDestroyView();
    }

    public void onEvent(StopEditModeEvent event) {
        // Only the edit mode started under the same grandparent tag is ended here, and only by a
        // grid that is in edit mode; `StartEditModeEvent` carries that tag.
        if(event.tag == getParentFragment().getParentFragment().getTag() && dynamicGridView.isEditMode()) {
            stopEditMode();
        }
    }

    public void onEvent(ChangeHideTextSettings event) {
        // Re-reads the shared "hide_text" setting (default false) and redraws the cells.
        groupGridAdapter.hideText = PreferencesUtils.getInstance(getActivity()).getBoolean("hide_text", false);
        groupGridAdapter.notifyDataSetChanged();
    }

    public void onEvent(LinearElementUpdate event) {
        // Only the fragment named as target applies the update.
        if (event.target == this) {
            updateItem(event.itemToUpdate);
        }
    }

    /**
     * Re-enables paging, takes the adapter's reordered list, saves it, and shows the visible
     * entries padded for the current column count.
     */
    public void stopEditMode() {
        ((LockedViewPager) ((WorkSpaceFragment) getParentFragment()).mViewPager).setSwipeable(true);

        // The adapter's list after dragging, still holding the fillers that addEndRows put in.
        ArrayList<Item> newItems = (ArrayList<Item>) groupGridAdapter.getItems();

        allItems.clear();
        // Keeps the first marker of each run of end-of-row items and drops the rest, which removes
        // fillers. For example, [A, marker, filler, filler, B] becomes [A, marker, B].
        boolean skip = false;
        for (int i=0; i < newItems.size(); i++) {
            Item item = newItems.get(i);
            if(item.isEndOfTheRow()) {
                if(!skip) {
                    skip = true;
                } else {
                    continue;
                }
                allItems.add(item);
            } else {
                skip = false;
                allItems.add(item);
            }
        }

        // Each entry's stored position becomes its index in `allItems`. Groups (type 0) are
        // written to the workspace table and the rest to the elements table, then the space is
        // refreshed. The same items are renumbered for display below, so that waits for this.
        Thread save = new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < allItems.size(); i++) {
                    Item item = allItems.get(i);
                    item.setPosition(i);
                    if(item.getType() == Item.WORKSPACE) {
                        workspacesDAO.updateItem(item);
                    } else {
                        elementsDAO.updateItem(item);
                    }
                }
                ((WorkSpaceFragment)(getParentFragment())).refreshSpace();
            }
        });
        save.start();

        // Hidden entries stay in allItems but leave the display list.
        ArrayList<Item> visibleItems = new ArrayList<Item>();

        for (int i = 0; i < allItems.size(); i++) {
            Item item = allItems.get(i);
            if(!item.isDeleted()) {
                visibleItems.add(item);
            }
        }

        try {
            save.join();
        } catch (InterruptedException e) {
        }
        // Fresh padding for display, which renumbers the visible items' positions to their indexes
        // in the padded list.
        addEndRows(dynamicGridView.getNumColumns(), visibleItems, false);
        items = visibleItems;

        groupGridAdapter.set(visibleItems);
        dynamicGridView.stopEditMode();
        groupGridAdapter.notifyDataSetInvalidated();
    }

    /**
     * Updates the displayed entry whose index equals the incoming item's position, which relies on
     * positions matching indexes in items as addEndRows keeps them. Name and data are always
     * copied, options only when given. The redraw is posted to the handler so callers may be on
     * another thread.
     */
    public void updateItem(Item item) {
        Item it = items.get(item.getPosition());
        it.setName(item.getName());
        it.setData(item.getData());
        if(item.options != null) {
            it.options = item.options;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                groupGridAdapter.notifyDataSetChanged();
            }
        });
    }
    private void initGrid(final ViewGroup container, boolean firstInit) {
        // Re-read because onScaleEnd saves a new size just before calling this.
        gridSize = preferencesUtils.getInt(workSpaceLoader.getTag() + "_scale" + workspace.getId(), (int) getActivity().getResources().getDimension(R.dimen.grid));

        dynamicGridView = (DynamicGridView) layout.findViewById(R.id.dynamic_grid);
        dynamicGridView.setBiggestChildSize((int)gridSize);
        dynamicGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // Editing is allowed when not scaling and either elements are shown or
                        // there are at least two groups to reorder.
                        if (!dynamicGridView.isScaleModeEnabled() && (!group || workspace.getGroupes().size() >= 2)) {
                            ((LockedViewPager) ((WorkSpaceFragment) getParentFragment()).mViewPager).setSwipeable(false);
                            // Edit mode shows every entry, hidden ones included, numbered by
                            // index.
                            items.clear();
                            items.addAll(allItems);

                            addEndRows(dynamicGridView.getNumColumns(), items, true);

                            groupGridAdapter.set(items);
                            groupGridAdapter.notifyDataSetInvalidated();
                            dynamicGridView.startEditMode();

                            StartEditModeEvent event = new StartEditModeEvent();
                            event.tag = getParentFragment().getParentFragment().getTag();
                            bus.post(event);
                        }
                        // Always consumes the long press, even when edit mode is refused.
                        return true;
                    }

                });

        dynamicGridView.setOnDoubleClickListener(new DynamicGridView.OnDoubleClickListener() {
            @Override
            public void doubleClick(Object item, View child, int position, long id) {
                Item clickedItem = (Item) item;
                // The title becomes the workspace name; the item, this fragment and dbName go to
                // MainFragment.
                clickedItem.setTitle(workspace.getName());
                ((MainFragment) (getParentFragment().getParentFragment())).updateElementAction(clickedItem, GroupFragment.this, dbName);
            }
        });

        dynamicGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        SoundPoolHelper soundPoolHelper = SoundPoolHelper.getInstance(1, getActivity());
                        // A key sound plays on every tap, before any check.
                        soundPoolHelper.play(soundPoolHelper.getSound(), preferencesUtils.getString("keyboard_sound", "classic_keystroke"));

                        Item item = (Item)parent.getItemAtPosition(position);

                        // System items act on touch down and up instead, so taps on them, on
                        // fillers or markers, and any tap in edit mode do nothing here.
                        if (item != null && (item.getAction() == null || !item.getAction().equals("system"))) {
                            if (!dynamicGridView.isEditMode() && !item.isEndOfTheRow()) {
                                // On a group page the tap opens the group by id; on an element
                                // page a locked commercial item shows the subscription dialog
                                // instead of sending.
                                if (group) {
                                    ((WorkSpaceFragment) getParentFragment()).groupUp((int)item.getId());
                                } else {
                                    if(item.isCommercial()) {
                                        SubscriptionDialog.showInActivity(getActivity());
                                    } else {
                                        groupButtonClickAction(item);
                                    }
                                }
                            }
                        }
                    }
                });

        dynamicGridView.setOnItemTouchListener(new DynamicGridView.OnItemTouchListener() {
            @Override
            public boolean onItemTouch(MotionEvent event, Object clickedItem) {
                Item item = (Item)clickedItem;
                // A system item sends a key down on press and a key up on release, so the remote
                // key is held as long as the finger stays down; this is skipped in edit mode.
                if (item.getAction() != null && item.getAction().equals("system") && !dynamicGridView.isEditMode()) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            remoteControl.sendKeyDown(RemoteControl.KE_SYSTEM, item.getSystemData());
                            break;
                        // A cancel (the pager taking over a swipe) lifts the key as UP does.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            remoteControl.sendKeyUp(RemoteControl.KE_SYSTEM, item.getSystemData());
                            break;
                        default:
                            return false;
                    }
                }
                // Always returns false, leaving the touch to the grid's own handling.
                return false;
            }
        });

        dynamicGridView.setOnScaleEndListener(new DynamicGridView.OnScaleEndListener() {
            @Override
            public void onScaleEnd() {
                // Saves the new cell size, then replaces the grid with a freshly inflated one in
                // the same parent and rebuilds it; firstInit false sizes it at once because the
                // layout already has a width.
                preferencesUtils.savePreferences(workSpaceLoader.getTag() + "_scale" + workspace.getId(), dynamicGridView.getBiggestChildSize());
                LinearLayout parent = (LinearLayout) dynamicGridView.getParent();
                parent.removeAllViews();

                dynamicGridView = (DynamicGridView) getActivity().getLayoutInflater().inflate(R.layout.gridview, null);
                parent.addView(dynamicGridView);

                initGrid(container, false);
            }
        });
        if(firstInit) {
            // The width is zero until the first layout, so sizing waits for it, and the listener
            // removes itself so it runs only once.
            dynamicGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (dynamicGridView.getViewTreeObserver().isAlive()) {
                                dynamicGridView
                                        .getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(
                                                this);
                            }
                            setGridDimensions();
                        }
                    });
        } else {
            setGridDimensions();
        }

        // With the commercial lock shown, every drop calls undoLastModification, and if that
        // reports a change the subscription dialog appears.
        if(mShowCommercialLock) {
            dynamicGridView.setUndoSupportEnabled(true);

            dynamicGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
                @Override
                public void onActionDrop() {
                    if (dynamicGridView.undoLastModification()) {
                        SubscriptionDialog.showInActivity(getActivity());
                    }
                }
            });
        }

    }

    /**
     * Columns = floor((width - spacer) / (gridSize + spacer)); with width 1000, spacer 10 and
     * gridSize 150 that is floor(990 / 160) = 6, and gap = 1000 - 6 * 160 = 40 becomes the right
     * padding.
     */
    private void setGridDimensions() {
        float measuredWidth = layout.getWidth();
        int columns = (int)((measuredWidth-spacer)/(gridSize+spacer));
        float gap = measuredWidth - (columns*(gridSize+spacer));
        // Pads items for this column count before a new adapter is built on that list.
        addEndRows(columns, items, false);

        dynamicGridView.setColumnWidth((int)gridSize);
        dynamicGridView.setHorizontalSpacing((int)spacer);
        dynamicGridView.setVerticalSpacing((int)spacer);
        groupGridAdapter = new GroupGridAdapter(
                getActivity(), items,  columns, dynamicGridView);

        dynamicGridView.setAdapter(groupGridAdapter);

        dynamicGridView.setNumColumns(columns);
        dynamicGridView.setPadding((int) spacer, (int) spacer, (int) gap, (int) spacer);
        // If the parent page is in edit mode, the rebuilt grid re-enters it with all entries, as a
        // long press would.
        if (((WorkSpaceFragment)(getParentFragment())).isEditMode) {
            ((LockedViewPager) ((WorkSpaceFragment) getParentFragment()).mViewPager).setSwipeable(false);
            items.clear();
            items.addAll(allItems);
            addEndRows(dynamicGridView.getNumColumns(), items, true);
            groupGridAdapter.set(items);
            groupGridAdapter.notifyDataSetInvalidated();
            dynamicGridView.startEditMode();
        }
    }

}
