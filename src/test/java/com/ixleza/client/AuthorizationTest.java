/*
 * Robolectric tests that run the catalogue sync against a local ApiServer serving files under
 * stubs/api and then read the programs table through ProgramsDAO. They also start a download with
 * the server stopped and delete a downloaded database file. Every test begins with TestApp.reset,
 * starts the server on the api_url port, takes the Authorization singleton and registers on the
 * default bus for DownloadRequestEvent. The server is stopped after each test.
 */
package com.ixleza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.events.DownloadRequestEvent;
import com.ixleza.client.models.DownloadDBTask;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ApiServer;

/** The catalogue sync and a failed download of Authorization and DownloadDBTask against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because the bus calls onEvent on whatever thread posts the event, which
     * need not be the test thread that reads it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private ApiServer api;
    private Authorization auth;

    @Before
    public void setUp() throws Exception {
        // Must come before getInstance below, so that this test gets a fresh Authorization and
        // database helper instead of those left by an earlier test.
        TestApp.reset();
        // The port is taken from the app's api_url so that the app's requests reach this server.
        api = new ApiServer(Uri.parse(app.getString(R.string.api_url)).getPort(), Paths.get("stubs/api"));
        api.start();
        auth = Authorization.getInstance(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * The bus finds this handler by the name onEvent and its parameter type.
     */
    public void onEvent(DownloadRequestEvent event) {
        events.add(event);
    }

    @Test
    public void catalogueSyncReadsEveryPageAndDropsWhatIsNoLongerListed() {
        // The token that addUser returns signs the app in, so the sync's requests are authorised.
        auth.setToken(api.addUser("cat@example.com", "password1"));
        SQLiteDatabase db = DatabaseHelper.getInstance(app).openDataBase();
        // Two rows: 101, which the served catalogue still lists, and 999, which the sync must
        // delete because the catalogue no longer lists it.
        db.execSQL("insert into programs(server_id, name, category_name, db_name, server_db, updated_at) values (?, ?, ?, ?, 1, ?), (?, ?, ?, ?, 1, ?)",
                new Object[]{101, "Old", "Office", "old", "2016-01-01T00:00:00", 999, "Gone", "Office", "gone", "2016-01-01T00:00:00"});

        // Passes only if the sync reports success.
        assertTrue(auth.availableWorkspasesAtDate(null, 1));
        ProgramsDAO dao = new ProgramsDAO(db);
        assertEquals("Text Editor", dao.getProgram(101).getName()); // page 1, kept by the last page's clean-up
        assertEquals("My Programs", dao.getProgram(103).getCategoryName()); // page 2, empty category
        assertNull(dao.getProgram(999));
        Cursor c = db.rawQuery("select need_updater from programs where server_id = ?", new String[]{"101"});
        assertTrue(c.moveToFirst() && c.getInt(0) == 1); // newer db_updated_at than the stored one
        StringBuilder keyboards = new StringBuilder();
        for (Program keyboard : dao.getAllKeyboards()) keyboards.append(keyboard.getName()).append(',');
        // The joined names are the failure message, so a failing run shows which keyboards were
        // stored.
        assertTrue(keyboards.toString(), keyboards.toString().contains("German,"));
    }

    /** A database from before the server_db, category_type and executable columns gains them on the sync. */
    @Test
    public void catalogueSyncAddsTheColumnsAnOlderDatabaseLacks() {
        auth.setToken(api.addUser("old@example.com", "password1"));
        SQLiteDatabase db = DatabaseHelper.getInstance(app).openDataBase();
        // Dropping these columns leaves a table shaped like an older database's, which the sync
        // must then extend.
        for (String column : new String[]{"server_db", "category_type", "executable"}) {
            db.execSQL("alter table programs drop column " + column);
        }
        assertTrue(auth.availableWorkspasesAtDate(null, 1));
        Program editor = new ProgramsDAO(db).getProgramWithExecutable("texteditor.exe");
        // Both values come from columns that were missing before the sync, so reading them shows
        // the columns were added and filled.
        assertEquals("Program", editor.getCategoryType());
        assertTrue(editor.isServerDb());
    }

    @Test
    public void failedDownloadShowsTheErrorAndKeepsNoFile() {
        // Signs in, syncs and returns row 101, so the download has a real program to work on.
        Program program = syncedProgram();
        // With the server down the download request fails, which is the path under test.
        api.stop();
        download(program);
        assertFalse(program.isDownloadedDB(app));
        assertFalse(program.isDownloaded());
        // events.get(0) throws when no event was posted, so this also requires at least one
        // DownloadRequestEvent.
        assertTrue(events.get(0) instanceof DownloadRequestEvent);
        // The failure has to surface as an alert dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A database name with a space is kept and deleted under underscores. */
    @Test
    public void aDownloadedDatabaseWhoseNameHasASpaceIsDeleted() throws Exception {
        Program program = syncedProgram();
        program.setDbName("text editor");
        // The path built from user id, server id 101 and the name "text editor" with its space
        // replaced: databases/<userId>/system/101_text_editor.remote under the app's data
        // directory.
        File file = new File(app.getFilesDir().getParentFile(), "databases/" + auth.getUserId() + "/system/101_text_editor.remote");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The file first has to count as downloaded, so that the last assert shows the file was
        // deleted and not just never found.
        assertTrue(program.isDownloadedDB(app));
        program.deleteDBContent(app);
        assertFalse(program.isDownloadedDB(app));
    }

    private Program syncedProgram() {
        auth.setToken(api.addUser("dan@example.com", "password1"));
        // The sync's result is not checked here; getProgram below fails if the row was not stored.
        auth.availableWorkspasesAtDate(null, 1);
        return new ProgramsDAO(DatabaseHelper.getInstance(app).openDataBase()).getProgram(101);
    }

    /** Starts the download as ProgramsFragment does and waits for the task to end. */
    private Program download(Program program) {
        // Set before the task starts, so that waitFor cannot return before the task has run and
        // cleared the flag.
        program.isDownloading = true;
        new DownloadDBTask(program, app).startTask();
        // Gives up after 10 seconds with an AssertionError.
        TestApp.waitFor(() -> !program.isDownloading);
        return program;
    }
}
