/*
 * Shows the power workspace. initViews loads the first power workspace, hands its elements and
 * size factors to CustomButtonsView, and puts its icon and name in the parent's header, always
 * taking the icon with the dark theme prefix. allowResize switches the buttons view to resizing
 * with rotation turned off.
 */
package com.ixleza.client.fragments;

import android.graphics.drawable.Drawable;

import com.ixleza.client.R;
import com.ixleza.client.database.dao.IconsDAO;
import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.enums.Theme;
import com.ixleza.client.models.Workspace;
import com.ixleza.client.views.CustomButtonsView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_power)
public class PowerFragment extends CoreFragment {

    @ViewById(R.id.custom_buttons)
    protected CustomButtonsView customButtonsView;

    @AfterViews
    protected void initViews() {
        // get(0) throws IndexOutOfBoundsException when no power workspace is stored.
        final Workspace powerWorkspace = new WorkspacesDAO(getDB()).getPower().get(0);
        customButtonsView.setItems(powerWorkspace.getElements());
        customButtonsView.setDimensions(powerWorkspace.getSizeFactorX(), powerWorkspace.getSizeFactorY(), powerWorkspace.getSizeOffset());
        updateHeaderView(powerWorkspace);
    }

    private void updateHeaderView(final Workspace powerWorkspace) {
        String theme = Theme.Group.DARK.getPrefix();
        IconsDAO iconsDAO = new IconsDAO(getDB());
        // The icon key is the theme prefix joined to the workspace's icon name, read for the
        // workspace's relation id.
        Drawable icon = iconsDAO.getIcon(theme + powerWorkspace.getIcon(), powerWorkspace.getRelationId());
        HeaderFragment headerFragment = ((MainFragment) getParentFragment()).getHeaderFragment();
        headerFragment.setIcon(icon);
        headerFragment.setTitle(powerWorkspace.getName());
    }

    public CustomButtonsView getCustomButtonsView() {
        return customButtonsView;
    }

    public void allowResize() {
        customButtonsView.allowResize();
        customButtonsView.disallowRotate();
    }

}
