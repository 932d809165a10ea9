/*
 * Inflates the program-types layout and requires the host activity to act as its
 * OnDismissListener.
 */
package com.ixleza.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixleza.client.R;
import com.ixleza.client.interfaces.OnDismissListener;

public class ProgramTypesFragment extends CoreFragment {

    View layout;
    OnDismissListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_program_types, container, false);
        // Check if parent Activity implements OnDismissListener
        try {
            // A host that doesn't implement OnDismissListener fails here with a ClassCastException
            // that names the activity.
            mListener = (OnDismissListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnDismissListener");
        }
        // Reading the id of the program
        getArguments().getInt("program_id");

        return layout;
    }
}
