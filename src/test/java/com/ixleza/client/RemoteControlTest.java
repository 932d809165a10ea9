package com.ixleza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixleza.client.events.PrintScreenEvent;
import com.ixleza.client.models.Host;
import com.ixleza.client.utils.RemoteControl;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.DesktopServer;

/** The link to the desktop as Settings > Connection and the input screens drive RemoteControl. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    private volatile PrintScreenEvent screen;
    private DesktopServer desktop;
    private RemoteControl rc;

    @Before
    public void setUp() {
        TestApp.reset();
        rc = RemoteControl.getInstance(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        rc.releaseSocket();
        if (desktop != null) {
            desktop.stop();
        }
    }

    public void onEvent(PrintScreenEvent event) {
        screen = event;
    }

    @Test
    public void handshakeThenInputAndScreenshot() throws Exception {
        Host host = connect(null);
        assertEquals(1, host.getOs()); // linux
        assertFalse(host.isAuthRequired());
        assertNotNull(desktop.await("CLIENT_INFO tablet=0 Android ", 2000));

        rc.setServer();
        rc.setKeepAlive();
        rc.sendKeyDown(RemoteControl.KE_UNICODE, "é");
        rc.sendKeyUp(RemoteControl.KE_SYSTEM, "A0");
        rc.sendMouseMove(3.5f, -2f, RemoteControl.KE_MOUSE_LEFT);
        rc.sendString("hello world");
        rc.sendScreenShot();
        assertEquals("KEY_DOWN type=0 text=é", desktop.await("KEY_DOWN", 2000));
        assertEquals("KEY_UP type=1 code=0xA0", desktop.await("KEY_UP", 2000));
        assertEquals("MOUSE_MOVE dx=3.5 dy=-2 buttons=0x01", desktop.await("MOUSE_MOVE", 2000));
        assertEquals("STRING hello world", desktop.await("STRING", 2000));
        TestApp.waitFor(() -> screen != null);
        assertEquals(480, screen.getData().getBitmap().getWidth()); // the stand-in's 480x320 PNG
    }

    @Test
    public void loginAcceptsOnlyTheRightPasswordAndAClosedPortReportsAnError() throws Exception {
        Host host = connect("secret");
        assertTrue(host.isAuthRequired());
        rc.login(host, "wrong", () -> outcomes.add("ok"), () -> outcomes.add("refused"));
        TestApp.waitFor(() -> outcomes.size() == 2);
        rc.login(host, "secret", () -> outcomes.add("ok"), () -> outcomes.add("refused"));
        TestApp.waitFor(() -> outcomes.size() == 3);
        assertEquals("[connected, refused, ok]", outcomes.toString());
        assertEquals("LOGIN refused password=wrong", desktop.await("LOGIN", 2000));
        assertEquals("LOGIN accepted password=secret", desktop.await("LOGIN", 2000));

        host.setPort(freePort());
        rc.connect(host, () -> outcomes.add("connected"), () -> outcomes.add("error"), false);
        TestApp.waitFor(() -> outcomes.size() == 4);
        assertEquals("error", outcomes.get(3));
    }

    /** Starts a linux desktop on free ports and connects to it as ConnectionFragment does. */
    private Host connect(String password) throws Exception {
        int udp;
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            udp = s.getLocalPort();
        }
        int tcp = freePort();
        desktop = new DesktopServer(tcp, udp, "linux", password);
        desktop.start();
        Host host = new Host();
        host.setAddress(InetAddress.getByName("127.0.0.1"));
        host.setPort(tcp);
        rc.connect(host, () -> outcomes.add("connected"), () -> outcomes.add("error"), false);
        TestApp.waitFor(() -> !outcomes.isEmpty());
        return host;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
