package com.ixleza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.database.dao.WorkspacesDAO;
import com.ixleza.client.models.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSeedTest {

    @Test
    public void freshInstallCopiesTheBundledDatabase() {
        TestApp.reset();
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDataBase();
        WorkspacesDAO workspaces = new WorkspacesDAO(db);

        ArrayList<Keyboard> keyboards = workspaces.getKeyboard(workspaces.getDefaultKeyboardId("English_(USA)"), false);
        assertEquals("English_(USA)", keyboards.get(0).getName());
        assertFalse(keyboards.get(0).getElements().isEmpty());
        assertEquals("Websites", new ProgramsDAO(db).getProgram(1).getName());
        assertFalse(workspaces.getNumblock().get(0).getElements().isEmpty());
        assertFalse(workspaces.getPower().isEmpty());
    }
}
