/*
 * An empty support Fragment subclass that adds no behaviour of its own.
 */
package com.ixleza.client.fragments.dialogs;

import android.support.v4.app.Fragment;

public class CustomDialogFragment extends Fragment{
}
