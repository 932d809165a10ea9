/*
 * Shows a tools grid as a child fragment over its parent's view, with a backdrop and a centred
 * panel sized to 80% of the parent. Each grid tap calls the matching action on the parent
 * MainFragment, sends an analytics event labelled from the tools string array, and removes this
 * fragment. The backdrop, the close icon and dismiss also remove it.
 */
package com.ixleza.client.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.adapters.MenuAdapter;
import com.ixleza.client.fragments.MainFragment;
import com.ixleza.client.interfaces.OnDismissListener;
import com.ixleza.client.views.dialogs.CustomDialog;

public class MenuDialogFragment extends Fragment implements OnDismissListener {

    private Tracker mTracker;

    /**
     * Works only while this fragment is held by its parent's child fragment manager. fadeout is
     * used as both the enter and the exit animation.
     */
    public void removeFragment() {
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fadeout, R.anim.fadeout);
        fragmentTransaction.remove(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KeyboardExtenderApplication application = (KeyboardExtenderApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        View view = inflater.inflate(R.layout.fragment_menu_dialog, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.modalBackground));
        View parentView = getParentFragment().getView();
        // Divides before multiplying, so the size is rounded down to a multiple of 80: a width of
        // 1079 gives 1079 / 100 = 10, then 800. A parent that has not been laid out yet has a
        // width and height of 0, so the panel gets 0 too.
        int width = parentView.getWidth() / 100 * 80;
        int height = parentView.getHeight() / 100 * 80;

        CustomDialog customDialog = (CustomDialog)view.findViewById(R.id.custom_dialog);

        // Taps on the backdrop view close the fragment.
        customDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });

        RelativeLayout content = (RelativeLayout) view.findViewById(R.id.dialog_content);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Centres the content in the backdrop.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        content.setLayoutParams(layoutParams);
        MainActivity activity = (MainActivity)getActivity();
        MenuAdapter adapter = new MenuAdapter(activity, R.layout.row_menu_item);

        ImageView tools = (ImageView)view.findViewById(R.id.header_icon);
        tools.setImageResource(R.drawable.w_tools_list);

        ImageView closeButton = (ImageView)view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });

        TextView dialogTitle = (TextView)view.findViewById(R.id.dialog_title);
        dialogTitle.setText("List of Tools");
        // Grid positions index this array for the analytics label, so its order must match the
        // switch below.
        final String[] actions = getActivity().getResources().getStringArray(R.array.tools);

        GridView gridView = (GridView) view.findViewById(R.id.menuGrid);
        gridView.setAdapter(adapter);
        // run the tool for the clicked item
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The parent must be a MainFragment, or this cast throws ClassCastException.
                MainFragment fragment = (MainFragment)MenuDialogFragment.this.getParentFragment();
                switch (position) {
                    case 0:
                        // Only the first action takes the position, which here is always 0.
                        fragment.handAction(position);
                        break;
                    case 1:
                        fragment.settingsAction();
                        break;
                    case 2:
                        fragment.programsAction();
                        break;
                    case 3:
                        fragment.keyboardAction();
                        break;
                    case 4:
                        fragment.mouseAction();
                        break;
                    case 5:
                        fragment.numBlockAction();
                        break;
                    case 6:
                        fragment.colorAction();
                        break;
                    case 7:
                        fragment.printScreenAction();
                        break;
                    case 8:
                        fragment.clockAction();
                        break;
                    case 9:
                        fragment.calendarAction();
                        break;
                    case 10:
                        fragment.browsersAction();
                        break;
                    case 11:
                        fragment.tutorialAction();
                        break;
                    case 12:
                        fragment.donateAction();
                        break;
                    case 13:
                        fragment.feedbackAction();
                        break;
                    default:
                        break;
                }
                // Sent after the action runs, labelled with the tools entry at the same position.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Tools")
                        .setAction("button_press")
                        .setLabel(actions[position])
                        .build());
                // Every tap closes the fragment, including taps at positions that have no action.
                removeFragment();
            }
        });

        return view;
    }

    @Override
    public void dismiss(String tag) {
        removeFragment();
    }
}
