/*
 * Shows the signed-in account and nests the user's programs list. initViews runs once the views
 * are bound. It fills the email, name and subscription texts and puts a new ProgramsFragment into
 * programs_container, whose height setContainerHeight sets later.
 */
package com.ixleza.client.fragments.settings.sub;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.events.LogOutEvent;
import com.ixleza.client.fragments.ProgramsFragment;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

/**
 * Settings profile page when signed in: the account, a sign-out button and the user's programs
 * (a ProgramsFragment, which sizes its container through setContainerHeight).
 */
@EFragment(R.layout.fragment_settings_sign_out)
public class SignoutSubFragment extends Fragment {

    /**
     * These views are assigned by SignoutSubFragment_.onViewChanged before it calls initViews.
     */
    @ViewById(R.id.profile_email)
    protected TextView emailText;
    @ViewById(R.id.profile_name)
    protected TextView nameText;
    @ViewById(R.id.profile_subscription)
    protected TextView subscriptionText;
    @ViewById(R.id.programs_container)
    protected View programsContainer;

    @AfterViews
    protected void initViews() {
        // The current user comes from the Authorization singleton. When that has none, the user
        // stored in preferences is used instead.
        User user = Authorization.getInstance(getActivity().getApplicationContext()).getCurrentUser();
        if (user == null) {
            user = User.getUserFromPref(getActivity());
        }
        emailText.setText(user.getEmail());
        nameText.setText(user.getUserName());
        String endDate = user.getSubscribeEndDateString();
        // When the end date is empty, the " until" part is dropped, leaving "Subscription: "
        // followed by the capitalized type.
        subscriptionText.setText("Subscription: " + user.getSubscribtionTypeCapitalized() + (endDate.length() > 0 ? " until " + endDate : ""));
        // replace is used rather than add, so each new view swaps in a fresh ProgramsFragment
        // instead of stacking one per creation. The child fragment manager ties it to this page.
        getChildFragmentManager().beginTransaction().replace(R.id.programs_container, new ProgramsFragment()).commit();
    }

    // MainActivity, open below Settings, logs out on this event (forceLogOut).
    @Click(R.id.button_sign_out)
    void signOut() {
        EventBus.getDefault().post(new LogOutEvent());
    }

    public void setContainerHeight(int height) {
        // Changes the height on the existing layout params, and requestLayout makes the change
        // take effect. programsContainer must already be bound.
        programsContainer.getLayoutParams().height = height;
        programsContainer.requestLayout();
    }
}
