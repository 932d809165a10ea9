/*
 * Robolectric tests for Settings > Connection, where the app links to desktops. A desktop is
 * started by TestApp or built on free ports, and hosts are added by search or by hand. The tests
 * check the host list rows, the login dialog and the toasts, and whether the RemoteControl
 * singleton is connected. setUp stores user 7 before each test, so the preference keys and
 * database paths are per-user. TestApp.reset() between launches checks what survives a restart.
 * login and page are helpers for the password dialog and for finding the connection fragment's
 * view.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.fragments.settings.ConnectionFragment;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.DesktopServer;

/** Job 1: linking the app to a desktop in Settings > Connection. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Before
    public void setUp() {
        TestApp.reset();
        // Stores user id 7, which the per-user preference key and database folder in the search
        // test are built from.
        TestApp.storeUser("token-1", "7", "user@example.com");
    }

    @Test
    public void connectWithPasswordKeepAndDeleteHost() throws Exception {
        // This desktop asks for the password "secret", so linking needs the login dialog.
        DesktopServer desktop = TestApp.startDesktop("windows", "secret");
        try {
            Activity main = TestApp.launch();
            assertEquals(View.VISIBLE, main.findViewById(R.id.no_connect).getVisibility());
            Activity settings = TestApp.connect(main, desktop, "secret");
            assertNotNull(desktop.await("LOGIN accepted", 3000));
            assertEquals(View.GONE, main.findViewById(R.id.no_connect).getVisibility());
            ListView hosts = (ListView) page(settings).findViewById(R.id.hosts_list);
            View row = hosts.getAdapter().getView(0, null, hosts);
            // A host added by address shows only its TCP port, whereas a found host shows both
            // ports.
            assertEquals("IP:127.0.0.1; TCP port " + desktop.tcpPort, ((TextView) row.findViewById(R.id.address)).getText().toString());
            assertEquals(ThemeUtils.resolveAttr(R.attr.boxConnectedIcon, settings),
                    shadowOf(((ImageView) row.findViewById(R.id.connected)).getDrawable()).getCreatedFromResId());

            // a restart keeps the host added by hand; a wrong password is refused, the right one connects
            TestApp.reset();
            main = TestApp.launch();
            main.findViewById(R.id.no_connect).performClick();
            settings = TestApp.next(main);
            hosts = (ListView) page(settings).findViewById(R.id.hosts_list);
            assertEquals(1, hosts.getCount());
            RemoteControl remote = RemoteControl.getInstance(main);
            // login waits for a new password dialog, fills it in and confirms it. The refused
            // attempt ends with the link closed and a "Wrong password" toast.
            login(hosts, "guess");
            assertNotNull(desktop.await("LOGIN refused password=guess", 3000));
            TestApp.waitFor(() -> !remote.isConnected());
            assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
            // the desktop gets the 32 bytes its password field holds
            login(hosts, "a password of more than thirty-two bytes");
            // Only the first 32 bytes reach the desktop, so the text is cut after "thirty-t".
            assertNotNull(desktop.await("LOGIN refused password=a password of more than thirty-t", 3000));
            TestApp.waitFor(() -> !remote.isConnected());
            login(hosts, "secret");
            assertNotNull(desktop.await("LOGIN accepted", 3000));
            TestApp.waitFor(() -> remote.isConnected() && remote.getActiveHost().isConnected());

            // delete removes it for good
            hosts.getAdapter().getView(0, null, hosts).findViewById(R.id.delete).performClick();
            // Delete empties the list at once, and the later relaunch confirms the host was also
            // removed from storage.
            assertEquals(0, hosts.getCount());
            TestApp.reset();
            main = TestApp.launch();
            main.findViewById(R.id.no_connect).performClick();
            assertEquals(0, ((ListView) page(TestApp.next(main)).findViewById(R.id.hosts_list)).getCount());
        } finally {
            desktop.stop();
        }
    }

    @Test
    public void searchListsTheDesktopThatAnswersAndLinksIt() throws Exception {
        int tcp;
        int udp;
        // Binds a TCP and a UDP socket to port 0 to get two free port numbers, then closes them so
        // the desktop server can bind those same ports.
        try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            tcp = s.getLocalPort();
            udp = d.getLocalPort();
        }
        DesktopServer desktop = new DesktopServer(tcp, udp, "linux", null);
        desktop.name = "Studio PC";
        desktop.start();
        try {
            Activity main = TestApp.launch();
            main.findViewById(R.id.no_connect).performClick();
            View page = page(TestApp.next(main));
            ((EditText) page.findViewById(R.id.udp_port)).setText(String.valueOf(udp));
            page.findViewById(R.id.search_hosts).performClick();
            ListView hosts = (ListView) page.findViewById(R.id.hosts_list);
            TestApp.waitFor(() -> hosts.getCount() == 1);
            View row = hosts.getAdapter().getView(0, null, hosts);
            assertEquals("Studio PC", ((TextView) row.findViewById(R.id.name)).getText().toString().trim());
            // A found host shows both ports as udp/tcp, unlike one added by hand.
            assertEquals("IP:127.0.0.1; port " + udp + "/" + tcp, ((TextView) row.findViewById(R.id.address)).getText().toString());
            hosts.performItemClick(row, 0, 0);
            RemoteControl remote = RemoteControl.getInstance(main);
            assertNotNull(desktop.await("CLIENT_INFO", 3000));
            // an upload and a colour sent once the handshake is read, before the main thread sets
            // up the link's reader, come in one read: the file holds the upload alone
            for (int i = 0; i < 300 && remote.getActiveHost().getOs() != 1; i++) Thread.sleep(10);
            Path upload = Files.createTempFile("upload", ".remote");
            Files.write(upload, "uploaded database".getBytes(StandardCharsets.UTF_8));
            desktop.sendUpload(upload);
            desktop.sendColor(1, 2, 3);
            TestApp.waitFor(() -> remote.isConnected() && remote.getActiveHost().isConnected());
            assertEquals(View.GONE, main.findViewById(R.id.no_connect).getVisibility());
            // The upload lands under the user's folder, databases/7/user/, and its file name is
            // stored under the 7_web_name key, so both are waited for and checked.
            TestApp.waitFor(() -> PreferencesUtils.getInstance(main).getString("7_web_name", "").equals(upload.getFileName().toString()));
            assertEquals("uploaded database", new String(Files.readAllBytes(
                    new File(main.getFilesDir().getParentFile(), "databases/7/user/" + upload.getFileName()).toPath()), StandardCharsets.UTF_8));
        } finally {
            desktop.stop();
        }
    }

    @Test
    public void manualFormTakesAnAddressAndAPortOnceAndAClosedPortCannotConnect() throws Exception {
        int closed;
        // Binds and closes a socket to get a port number that nothing is listening on.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Activity main = TestApp.launch();
        main.findViewById(R.id.no_connect).performClick();
        View page = page(TestApp.next(main));
        // Three entries are saved, but the list ends with one row, so two are refused, including
        // the repeat of the same address and port.
        String[][] entries = {{"desktop.local", "64641"}, {"127.0.0.1", "" + closed}, {"127.0.0.1", "" + closed}};
        for (String[] entry : entries) {
            page.findViewById(R.id.add_host).performClick();
            ((EditText) page.findViewById(R.id.manual_address)).setText(entry[0]);
            ((EditText) page.findViewById(R.id.manual_port)).setText(entry[1]);
            page.findViewById(R.id.manual_save).performClick();
        }
        ListView hosts = (ListView) page.findViewById(R.id.hosts_list);
        assertEquals(1, hosts.getCount());
        hosts.performItemClick(hosts.getAdapter().getView(0, null, hosts), 0, 0);
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cannot connect to 127.0.0.1", ShadowToast.getTextOfLatestToast());

        // nor can one that drops the link during the handshake
        int shown = ShadowToast.shownToastCount();
        try (ServerSocket dropping = new ServerSocket(0)) {
            page.findViewById(R.id.add_host).performClick();
            ((EditText) page.findViewById(R.id.manual_address)).setText("127.0.0.1");
            ((EditText) page.findViewById(R.id.manual_port)).setText("" + dropping.getLocalPort());
            page.findViewById(R.id.manual_save).performClick();
            // The new host is the second row, so index 1 is clicked.
            hosts.performItemClick(hosts.getAdapter().getView(1, null, hosts), 1, 0);
            Socket link = dropping.accept();
            // A zero linger time makes close reset the connection at once, so the app sees the
            // link dropped before the handshake ends.
            link.setSoLinger(true, 0);
            link.close();
            TestApp.waitFor(() -> ShadowToast.shownToastCount() > shown);
        }
        assertEquals("Cannot connect to 127.0.0.1", ShadowToast.getTextOfLatestToast());
    }

    private static void login(ListView hosts, String password) {
        // Keeps the current dialog, so the wait ends only when the row click has shown a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        hosts.performItemClick(hosts.getAdapter().getView(0, null, hosts), 0, 0);
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by confirming, so the login attempt has started before the caller
        // waits on the desktop.
        TestApp.idle(0);
    }

    private static View page(Activity settings) {
        for (Fragment fragment : ((FragmentActivity) settings).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConnectionFragment) {
                return fragment.getView();
            }
        }
        // Fails the test when no connection fragment is attached, instead of returning null and
        // failing later with a less clear error.
        throw new AssertionError("no connection page");
    }
}
