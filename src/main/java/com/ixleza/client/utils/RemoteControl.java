/*
 * Keeps one process-wide TCP connection to a desktop host and turns keyboard, mouse, power, text
 * and authorization actions into small little-endian binary frames written to that socket. Hosts
 * are found by broadcasting a UDP datagram and parsing each reply into a Host in knownHosts.
 * connect then opens the socket, sends a client-info frame and reads a handshake reply.
 * setKeepAlive starts a keep-alive writer and an acknowledgement watchdog, and setServer starts a
 * reader thread that dispatches incoming commands to EventBus events, broadcasts or file writes. A
 * ConnectionLostEvent tears down the socket and timers and, when preferences allow, schedules
 * reconnect attempts within reconnectTimeInSeconds.
 */
package com.ixleza.client.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.events.AuthorizationStopEvent;
import com.ixleza.client.events.ColorChangeEvent;
import com.ixleza.client.events.ConnectionLostEvent;
import com.ixleza.client.events.PrintScreenEvent;
import com.ixleza.client.events.ProgramChangedEvent;
import com.ixleza.client.events.ShowSubscriptionDialogEvent;
import com.ixleza.client.models.Host;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimerTask;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

/**
 * Singleton: the socket, timers, active host and counters are shared by every caller of
 * getInstance and by the timer and reader threads it starts. Every frame begins with a 2-byte
 * length that excludes itself, a 4-byte field written as 0 and read back as checksum, and a
 * command byte at offset 6.
 */
public class RemoteControl {

    /**
     * Command byte values placed at offset 6 of a frame, right after the length and checksum
     * fields.
     */
    public static final int KE_SERVER_INFO = 0;
    public static final int KE_CLIENT_INFO = 1;
    public static final int KE_LOGIN = 2;
    public static final int KE_LOGIN_OK = 3;
    public static final int KE_LOGIN_NOOK = 4;
    public static final int KE_KEYDOWN = 5;
    public static final int KE_KEUP = 6;
    public static final int KE_POWER = 7;
    public static final int KE_MOUSEDOWN = 10;
    public static final int KE_MOUSEUP = 11;
    public static final int KE_MOUSEMOVE = 12;
    public static final int KE_EXECUTE = 14;
    public static final int KE_OPEN_FOLDER = 24;
    public static final int KE_OPEN_URL = 32;
    public static final int KE_AUTHORIZATION_STOP = 28;
    public static final int KE_OPEN_FILE = 29;
    public static final int KE_SCREENSHOT = 36;
    public static final int KE_SCREENSHOT_RESP = 37;
    public static final int KE_MOUSESCROLL = 38;
    public static final int KE_AUTHORIZATION = 45;
    public static final int KE_AUTHORIZATION_CHECK = 46;
    public static final int KE_AUTHORIZATION_TRY = 47;
    public static final int KE_STRING = 49;
    public static final int KE_UPLOAD_DB = 50;
    public static final int KE_AUTHORIZATION_OFFLINE = 51;
    public static final int KE_AUTHORIZATION_DATA = 52;
    public static final int KE_SHORTCUT = 35;

    public static final int KE_PROGRAM_CHANGED = 19;

    public static final int KE_ACTIVITY_STARTUP = 0;
    public static final int KE_ACTIVITY_KEYBOARD = 1;
    public static final int KE_ACTIVITY_MOUSE = 2;
    public static final int KE_ACTIVITY_COLOR = 3;
    public static final int KE_ACTIVITY_PROGRAMS = 4;
    public static final int KE_ACTIVITY_PRINT_SCREEN = 4;
    /**
     * Command byte that sendActivity writes; the activity numbers above travel as its payload.
     */
    public static final int KE_ACTIVITY_CHANGED = 20;


    public static final int KE_SET_SENSITIVITY = 39;

    /**
     * Distinct powers of two, so a button and modifiers can be OR-ed into the single button byte
     * sendMouse writes, e.g. KE_MOUSE_LEFT | KE_SHIFT_MOUSE gives 9.
     */
    public static final int KE_MOUSE_LEFT = 1;
    public static final int KE_MOUSE_RIGHT = 2;
    public static final int KE_MOUSE_MIDDLE = 4;
    public static final int KE_SHIFT_MOUSE = 8;
    public static final int KE_CTRL_MOUSE = 0x10;
    public static final int KE_ALT_MOUSE = 0x20;

    /**
     * keyboardMode values for sendKey: KE_UNICODE sends the key as UTF-16LE text, and any other
     * mode parses key as a hexadecimal code.
     */
    public static final int KE_UNICODE = 0;
    public static final int KE_SYSTEM = 1;
    public static final int KE_NUMPAD = 2;
    public static final int KE_MOUSE_POINTER = 13;

    /**
     * Default discovery port; makeUDPRequest uses the "udp" preference instead when one is stored.
     */
    public static final int UDP_SERVER_PORT = 64640;

    private static RemoteControl instance;

    /**
     * Current TCP connection, set by connect and set back to null by releaseSocket when it closes
     * an open socket. Every send method checks it for null and does nothing when it is absent; the
     * Server loop stops once it is null.
     */
    public Socket socket;
    final int MAX_UDP_DATAGRAM_LEN = 1024;
    final int TCP_SERVER_PORT = 64641;
    /**
     * Length of the retry window, measured from startOfreconnect, during which onEvent keeps
     * attempting to reconnect.
     */
    public Integer reconnectTimeInSeconds = 60;
    /**
     * Only the retry runnable in onEvent sets or clears this; it holds the time of the first retry
     * in the current window.
     */
    public Date startOfreconnect;
    Context mContext;
    public ArrayList<Host> knownHosts;
    /**
     * Bound to the looper of the thread that first calls getInstance; runnables posted through it
     * run there, which is how results from the background threads reach callers.
     */
    Handler handler = new Handler();
    JSONObject responseJSON = null;
    /**
     * Timers are cancelled and replaced with new instances rather than reused, because a cancelled
     * java.util.Timer cannot schedule further tasks.
     */
    java.util.Timer timer = new java.util.Timer();
    java.util.Timer keepAliveOktimer = new java.util.Timer();
    java.util.Timer reconnectTimer;
    TimerTask timerTask;
    TimerTask keepAliveOkTimerTask;
    /**
     * Missed acknowledgement counter: KeepAliveOk increments it every 3 seconds and the Server
     * thread resets it to 0 on command 18; once it exceeds 3 the connection is forced down.
     */
    Integer needToDisconectCount = 0;
    TimerTask serverTask;
    java.util.Timer timer1 = new java.util.Timer();
    Thread serverThread;
    /**
     * Stored with mActiveHost so that a reconnect from onEvent can repeat the last connect call.
     */
    private Runnable mAFterConnectRunnable;
    private Host mActiveHost;
    private PreferencesUtils mPreferencesUtils;

    /**
     * Registering with the default EventBus is what routes posted ConnectionLostEvents into
     * onEvent.
     */
    private RemoteControl(Context context) {
        knownHosts = new ArrayList<Host>();
        mContext = context;
        mPreferencesUtils = PreferencesUtils.getInstance(context);
        EventBus.getDefault().register(this);
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static RemoteControl getInstance(Context context) {
        if (instance == null)
            instance = new RemoteControl(context);
        return instance;
    }

    public ArrayList<Host> getHosts() {
        return knownHosts;
    }

    /**
     * Socket.isConnected stays true once a connection was made, even after the peer goes away, so
     * this reports a connected socket not yet released, not a live peer.
     */
    public boolean isConnected() {
        if (socket != null)
            return socket.isConnected();
        else
            return false;
    }

    public void findHsots(Runnable runnable) {
        final String localIp = getLocalIpAddress();
        if (localIp != null)
            new Thread(new Runnable() {
                public void run() {
                    String[] myIPArray = localIp.split("\\.");
                    makeUDPRequest(myIPArray[0] + "." + myIPArray[1] + "." + myIPArray[2] + "." + String.valueOf(255));
                    handler.post(runnable);
                }
            }).start();
    }

    /**
     * Sends a keep-alive frame immediately and then every 3000 ms on a fresh timer, and restarts
     * the acknowledgement watchdog alongside it.
     */
    public void setKeepAlive() {
        timerTask = new KeepAlive();
        timer.cancel();
        timer = new java.util.Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 3000);

        checkKeepAliveOk();
    }

    /**
     * The first check comes after 3000 ms and then every 3000 ms, so four checks in a row without
     * a reset, roughly 12 seconds, lead KeepAliveOk to force a disconnect.
     */
    public void checkKeepAliveOk() {
        keepAliveOkTimerTask = new KeepAliveOk();
        keepAliveOktimer.cancel();
        keepAliveOktimer = new java.util.Timer();
        keepAliveOktimer.scheduleAtFixedRate(keepAliveOkTimerTask, 3000, 3000);
    }

    /**
     * Each call starts a new reader thread; a thread exits once socket becomes null, which
     * releaseSocket causes.
     */
    public void setServer() {
        serverThread = new Thread(new Server());
        serverThread.start();
    }

    /**
     * Called from timer threads; posting through handler delivers the ConnectionLostEvent, and so
     * onEvent here, on the handler's thread. getActiveHost must not be null when this runs.
     */
    public void forceDissconnect() {
        getActiveHost().setConnected(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ConnectionLostEvent());
            }
        });
    }

    /**
     * Closes the socket and cancels the keep-alive, watchdog and auxiliary timers, then resets
     * errorCount. After this, setKeepAlive must be called again, since the cancelled timers cannot
     * be reused.
     */
    public void releaseSocket() {
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (keepAliveOktimer != null) {
            keepAliveOktimer.cancel();
        }
        if (keepAliveOkTimerTask != null) {
            keepAliveOkTimerTask.cancel();
        }
        if (serverTask != null) {
            serverTask.cancel();
        }
        if (timer1 != null) {
            timer1.cancel();
        }
        if (serverThread != null) {

        }
        errorCount = 0;
    }

    /**
     * Returns the Wi-Fi subnet's broadcast address when Wi-Fi is associated; otherwise the first
     * non-loopback IPv4 address containing 192.168 found on any interface; otherwise null.
     */
    public String getLocalIpAddress() {

        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

        // A network id of -1 means Wi-Fi is not associated, so the interfaces are searched
        // instead.
        if (mWifiInfo == null || mWifiInfo.getNetworkId() == -1) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                            if (inetAddress.getHostAddress().contains("192.168"))
                                return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("IP Address", ex.toString());
            }
        } else {
            int ip = mWifiInfo.getIpAddress();
            // Broadcast address of the Wi-Fi subnet
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + String.valueOf(255);
        }
        return null;
    }

    /**
     * Clears knownHosts, sends one probe datagram to the given address, then collects replies
     * until none arrives for 1000 ms. Each reply adds a Host unless one with the same address, TCP
     * port and UDP port is already listed. An exception other than the timeout ends discovery,
     * keeping the hosts gathered so far.
     */
    public void makeUDPRequest(String address) {
        try {
            String messageStr = "Hello World";
            int server_port = RemoteControl.UDP_SERVER_PORT;
            knownHosts.clear();
            // The "udp" preference takes precedence over the default port; the chosen port is also
            // stored on each found host so checkIfHostActive probes the same one.
            server_port = PreferencesUtils.getInstance(mContext).getInt("udp", RemoteControl.UDP_SERVER_PORT);
            DatagramSocket s = new DatagramSocket();
            s.setBroadcast(true);
            InetAddress broadcastAddress = InetAddress.getByName(address);
            int msg_length = messageStr.length();
            byte[] message = messageStr.getBytes();
            DatagramPacket p = new DatagramPacket(message, msg_length, broadcastAddress, server_port);
            s.send(p);
            s.setSoTimeout(1000);
            boolean error = false;
            while (!error) {
                try {
                    byte[] buf = new byte[512];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    s.receive(packet);

                    // Reply layout, little-endian: bytes 0-3 the TCP port, byte 4 a version, bytes
                    // 5-259 the server name, byte 260 skipped, and from offset 261 the host
                    // address as ASCII text padded with zeros.
                    ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.position(0);
                    int port = buffer.getInt();
                    byte version = buffer.get();
                    final byte[] serverName = new byte[255];
                    buffer.get(serverName);
                    buffer.position(261);
                    byte[] ip = new byte[buffer.remaining()];
                    buffer.get(ip);
                    // Zero bytes are counted out so the address string is built only from the
                    // non-zero bytes of the field.
                    int length = 0;
                    for (int i = 0; i < ip.length; i++)
                        if (ip[i] != 0)
                            length++;
                    byte[] ips = new byte[length];
                    for (int i = 0; i < ip.length; i++)
                        if (ip[i] != 0)
                            ips[i] = ip[i];

                    Host host = new Host();
                    host.setType(0);
                    // The name keeps all 255 bytes, including any zero padding, decoded with the
                    // default charset.
                    host.setName(new String(serverName, 0, serverName.length));
                    host.setAddress(InetAddress.getByName(new String(ips, 0, ips.length)));
                    host.setPort(port);
                    host.setUDPPort(server_port);
                    // A host already reached by the current socket is flagged connected, so a
                    // rescan still shows the live connection.
                    if (socket != null && socket.isConnected() && host.getAddress().equals(socket.getInetAddress())) {
                        host.setConnected(true);
                    }
                    // Duplicate replies, for example from a host answering twice, are dropped by
                    // comparing address text, TCP port and UDP port.
                    boolean add = true;
                    for (Host knownHost : knownHosts) {
                        if (knownHost.getAddress().getHostAddress().equals(host.getAddress().getHostAddress()) && knownHost.getPort() == host.getPort() && knownHost.getUDPPort() == host.getUDPPort())
                            add = false;
                    }
                    if (add)
                        knownHosts.add(host);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for up to about a second: sends the probe straight to the host's
     * stored address and UDP port and waits for one reply. Returns true only if a reply arrives
     * and its first four bytes, read little-endian, give a positive port; timeouts and other
     * failures return false.
     */
    public boolean checkIfHostActive(Host host) {
        boolean result = false;
        try {
            String messageStr = "Hello World";
            int server_port = host.getUDPPort();
            DatagramSocket s = new DatagramSocket();
            s.setBroadcast(true);
            InetAddress address = host.getAddress();
            int msg_length = messageStr.length();
            byte[] message = messageStr.getBytes();
            DatagramPacket p = new DatagramPacket(message, msg_length, address, server_port);
            s.send(p);
            s.setSoTimeout(1000);

            byte[] buf = new byte[261];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            s.receive(packet);

            byte[] bytes = packet.getData();
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(0);
            int port = buffer.getInt();
            byte version = (byte) buffer.getChar();
            final byte[] serverName = new byte[buffer.remaining()];
            buffer.get(serverName);
            s.close();
            result = port > 0;
        } catch (Exception e) {
        }
        return result;
    }

    public void subscribe() {
    }

    /**
     * Does nothing when not connected; a failure is only logged.
     */
    public void setBufferSize(final int size) {
        if (socket != null) {
            try {
                socket.setSendBufferSize(size);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Server thread calls this with false when a KE_UPLOAD_DB transfer begins and with true
     * after the file is written; receivers match the "web_uploaded" action.
     */
    public void sendBroadcastWebUploaded(Boolean finished) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("web_uploaded");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("finished", finished);

        KeyboardExtenderApplication.getAppContext().sendBroadcast(broadcastIntent);
    }

    public void sendBroadcastShowSubscriptionDialog() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("showSubscription");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        KeyboardExtenderApplication.getAppContext().sendBroadcast(broadcastIntent);
    }

    /**
     * Answers KE_AUTHORIZATION_CHECK: a non-empty token is sent with data byte 1, an empty one
     * with data byte 0. With a token, the subscription broadcast goes out first whenever
     * Helpers.showCommercialLock returns true. getToken must not return null.
     */
    public void makeAuthorization() {
        String token = Authorization.getInstance(mContext.getApplicationContext()).getToken();
        if (!token.equals("")) {
            if (Helpers.showCommercialLock(KeyboardExtenderApplication.getAppContext())) {
                sendBroadcastShowSubscriptionDialog();
            }
            sendAuthorization(token, 1);
        } else {
            sendAuthorization(token, 0);
        }
    }

    /**
     * Uppercase hex of each byte, high nibble first: {0x0A, 0xF3} gives "0AF3". Null or empty
     * input returns null rather than an empty string.
     */
    public static String byteArrayToByteString(byte[] in) {

        byte ch = 0x00;
        int i = 0;
        if (in == null || in.length <= 0)
            return null;
        String pseudo[] = {"0", "1", "2",
                "3", "4", "5", "6", "7", "8",
                "9", "A", "B", "C", "D", "E",
                "F"};

        StringBuffer out = new StringBuffer(in.length * 2);
        while (i < in.length) {
            ch = (byte) (in[i] & 0xF0); // Strip off HIGH nibble
            // Worked example for 0xF3: the masked 0xF0 is stored as byte -16, the shift leaves
            // byte -1, and the following mask turns it into index 15, "F".
            ch = (byte) (ch >>> 4);
            // shift the bits down
            ch = (byte) (ch & 0x0F);
            // must do this is high order bit is on!
            out.append(pseudo[ch]);
            ch = (byte) (in[i] & 0x0F); // Strip off LOW nibble
            out.append(pseudo[ch]);
            i++;
        }
        return new String(out);
    }

    /**
     * Remembers host and runnable for later reconnects, releases any previous socket and timers,
     * then connects on a new thread. After a handshake, runnable is posted to handler and
     * reconnectTimer, if any, is cancelled. UnknownHost, Connect and other IO errors post
     * errorHandler when given; with reconnect set, the latter two also call onEvent directly to
     * schedule the next retry. Keep-alive and the reader thread are not started here.
     */
    public void connect(final Host host, final Runnable runnable, final Runnable errorHandler, final boolean reconnect) {
        mActiveHost = host;
        mAFterConnectRunnable = runnable;
        releaseSocket();
        new Thread(new Runnable() {
            public void run() {
                try {
                    socket = new Socket(host.getAddress(), host.getPort());
                    socket.setKeepAlive(true);
                    socket.setTcpNoDelay(true);

                    final OutputStream out = socket.getOutputStream();
                    // Client-info frame: length 261, zero checksum, KE_CLIENT_INFO, a tablet flag,
                    // bytes 0 and 1, a short 1, then the getClientInfo text in windows-1252 from
                    // offset 12.
                    ByteBuffer buffer = ByteBuffer.allocate(263);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.putShort((short) 261);
                    buffer.putInt(0);
                    buffer.put((byte) KE_CLIENT_INFO);
                    if (RemoteControl.isTablet())
                        buffer.put((byte) 1);
                    else
                        buffer.put((byte) 0);
                    buffer.put((byte) 0);
                    buffer.put((byte) 1);
                    buffer.putShort((short) 1);
                    buffer.put(getClientInfo().getBytes("windows-1252"));
                    buffer.rewind();
                    // array() returns the whole backing array regardless of position, so all 263
                    // bytes are written, zero padding included.
                    byte[] bytes = buffer.array();
                    out.write(bytes);
                    final byte[] response = new byte[256];
                    final InputStream is = socket.getInputStream();
                    // A single read of up to 256 bytes; the fields below come from whatever it
                    // filled.
                    is.read(response);
                    final ByteBuffer readBuffer = ByteBuffer.wrap(response);
                    readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    // getChar reads two bytes, and the byte cast keeps the low one, which is the
                    // first byte in little-endian order; so cmd is byte 6, the OS is byte 7, and
                    // the auth flag is byte size + 1, e.g. byte 21 for a size of 20. A size above
                    // 253 throws and lands in the final catch.
                    short size = readBuffer.getShort();
                    final int checksum = readBuffer.getInt();
                    final byte cmd = (byte) readBuffer.getChar();
                    readBuffer.position(7);
                    byte os = (byte) readBuffer.getChar();
                    host.setOs(os);
                    readBuffer.position(size + 1);
                    if ((byte) readBuffer.getChar() == 1) {
                        host.setAuthRequired(true);
                    }
                    handler.post(runnable);
                    if (reconnectTimer != null) {
                        reconnectTimer.cancel();
                    }
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                    if (errorHandler != null)
                        handler.post(errorHandler);
                } catch (ConnectException e2) {
                    e2.printStackTrace();
                    if (reconnect == true) {
                        onEvent(new ConnectionLostEvent());
                    }
                    if (errorHandler != null)
                        handler.post(errorHandler);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    if (reconnect == true) {
                        onEvent(new ConnectionLostEvent());
                    }
                    if (errorHandler != null)
                        handler.post(errorHandler);
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    Crashlytics.logException(e1);
                    e1.printStackTrace();
                }
            }
        }

        ).

        start();

    }

    /**
     * True for large and extra-large screen layouts in the application's current configuration.
     */
    public static boolean isTablet() {

        return (KeyboardExtenderApplication.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Sends the login frame on a new thread and returns false at once; the outcome arrives by
     * posting successHandler on KE_LOGIN_OK or errorHandler on any other reply code. The reply is
     * checked once, one second after sending; if nothing has arrived by then, or an exception
     * occurs, neither handler runs. The host argument is not used.
     */
    public boolean login(final Host host, final String password, final Runnable successHandler, final Runnable errorHandler) {
        if (socket != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        byte[] bytes = new byte[256];
                        ByteBuffer buffer = ByteBuffer.allocate(295);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        buffer.putShort((short) 293);
                        buffer.putInt(0);
                        buffer.put((byte) KE_LOGIN);
                        // 256 zero bytes precede the password, so it starts at offset 263 and at
                        // most its first 32 bytes are copied; a 40-byte password sends bytes 0-31.
                        buffer.put(bytes);
                        buffer.put(password.getBytes(), 0, Math.min(password.getBytes().length, 32));
                        buffer.rewind();
                        byte[] arr = buffer.array();
                        OutputStream out = socket.getOutputStream();
                        out.write(arr);
                        out.flush();
                        Thread.sleep(1000);
                        final InputStream is = socket.getInputStream();
                        int available;
                        if ((available = is.available()) > 0) {
                            // The reply's result code is byte 6, right after the length and
                            // checksum fields.
                            bytes = new byte[is.available()];
                            is.read(bytes);
                            ByteBuffer readBuffer = ByteBuffer.wrap(bytes);
                            readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            short size = readBuffer.getShort();
                            int checksum = readBuffer.getInt();
                            byte response = readBuffer.get();
                            if (response == KE_LOGIN_OK) {
                                handler.post(successHandler);
                            } else {
                                handler.post(errorHandler);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return false;
    }

    /**
     * The screenshot arrives later as KE_SCREENSHOT_RESP on the Server thread and is published as
     * a PrintScreenEvent.
     */
    public void sendScreenShot() {
        if (socket != null) {
            try {
                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(8);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 6);
                buffer.putInt(0);
                buffer.put((byte) KE_SCREENSHOT);
                buffer.put((byte) 0);
                buffer.rewind();
                byte[] bytes = buffer.array();

                out.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 261-byte frame: header, KE_AUTHORIZATION, the data byte, then the token's default-charset
     * bytes from offset 8, zero-padded to 253 bytes. A longer token throws and nothing is written.
     */
    public void sendAuthorization(String token, int data) {
        if (socket != null) {
            try {
                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(261);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 259);
                buffer.putInt(0);
                buffer.put((byte) KE_AUTHORIZATION);
                buffer.put((byte) data);
                byte[] b = token.getBytes();
                buffer.put(b);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed-offset 519-byte record: subscription type at offset 7, end date at 39, email at 71 and
     * user name at 295, each zero-padded up to the next field. The slots hold 32, 32, 224 and 224
     * bytes. The current user and its fields must not be null, or the exception is only logged.
     */
    public void sendAuthorizationData() {
        if (socket != null) {
            try {
                User user = Authorization.getInstance(mContext.getApplicationContext()).getCurrentUser();

                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(519);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 517);
                buffer.putInt(0);
                buffer.put((byte) KE_AUTHORIZATION_DATA);
                buffer.put(user.getSubscriptionType().getBytes());
                buffer.position(39);
                buffer.put(user.getSubscribeEndDate().getBytes());
                buffer.position(71);
                buffer.put(user.getEmail().getBytes());
                buffer.position(295);
                buffer.put(user.getUserName().getBytes());
                buffer.rewind();

                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 9-byte frame: KE_ACTIVITY_CHANGED, then num, then action, in the reverse of the parameter
     * order.
     */
    public void sendActivity(int action, int num) {
        if (socket != null) {
            try {
                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(9);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 7);
                buffer.putInt(0);
                buffer.put((byte) KE_ACTIVITY_CHANGED);
                buffer.put((byte) num);
                buffer.put((byte) action);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The action byte is followed by a short 1; errors are ignored without logging.
     */
    public void sendPowerRequest(int action) {
        if (socket != null)
            try {
                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(10);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 8);
                buffer.putInt(0);
                buffer.put((byte) KE_POWER);
                buffer.put((byte) action);
                buffer.putShort((short) 1);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
            }
    }

    public void sendKeyDown(int keyboardMode, String key) {
        sendKey(keyboardMode, key, KE_KEYDOWN);
    }

    /**
     * KE_KEUP is the key-up command code.
     */
    public void sendKeyUp(int keyboardMode, String key) {
        sendKey(keyboardMode, key, KE_KEUP);
    }

    /**
     * Lowercase hex, two digits per byte: {-1, 10} gives "ff0a".
     */
    public static String toHexString(byte[] ba) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < ba.length; i++)
            str.append(String.format("%02x", ba[i]));
        return str.toString();
    }

    /**
     * 12-byte frame: mode, KE_KEYDOWN or KE_KEUP, at offset 6, keyboardMode at 7, then 4 bytes of
     * key data at 8-11.
     */
    public void sendKey(int keyboardMode, String key, int mode) {
        try {
            Socket socket = this.socket;
            if (socket != null) {
                Log.d("Hex = ", key);
                OutputStream out = this.socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(12);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 10);
                buffer.putInt(0);
                buffer.put((byte) mode);
                buffer.put((byte) keyboardMode);
                // UTF-16LE fits the 4 remaining bytes only for up to two UTF-16 units: "a" becomes
                // 61 00 with the rest left zero, while longer text throws and nothing is written.
                if (keyboardMode == KE_UNICODE) {
                    byte[] b = key.getBytes("utf-16le");
                    buffer.put(b);
                } else {
                    // Other modes treat key as hex with spaces removed: "1B" becomes 27 and "00
                    // 5B" becomes 91, written as a little-endian int. Non-hex input throws and is
                    // only logged.
                    int keyCode = Integer.valueOf(key.replace(" ", ""), 16);
                    buffer.putInt(keyCode);
                }
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the sensitivity and acceleration preferences, 0 when unset, and sends each truncated
     * to one byte.
     */
    public void sendMouseSensitivity() {
        if (socket != null) {
            try {
                OutputStream out = socket.getOutputStream();
                PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
                int sensitivity = preferencesUtils.getInt("sensitivity", 0);
                int acceleration = preferencesUtils.getInt("acceleration", 0);
                ByteBuffer buffer = ByteBuffer.allocate(9);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 7);
                buffer.putInt(0);
                buffer.put((byte) KE_SET_SENSITIVITY);
                buffer.put((byte) sensitivity);
                buffer.put((byte) acceleration);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 16-byte frame shared by all mouse commands: action at offset 6, x and y as little-endian
     * floats at 7 and 11, button byte at 15.
     */
    public void sendMouse(float x, float y, int action, int button) {
        if (socket != null) {
            try {
                System.out.println();
                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(16);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 14);
                buffer.putInt(0);
                buffer.put((byte) action);
                buffer.putFloat(x);
                buffer.putFloat(y);
                buffer.put((byte) button);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
            }
        }
    }

    public void sendMouseDown(int mouseButton) {
        sendMouse(0, 0, RemoteControl.KE_MOUSEDOWN, mouseButton);
    }

    /**
     * The scroll amount travels in the y field with x fixed at 0.
     */
    public void sendMouseScroll(float y, int mouseButton) {
        sendMouse(0, y, RemoteControl.KE_MOUSESCROLL, mouseButton);
    }

    public void sendMouseUP(int mouseButton) {
        sendMouse(0, 0, RemoteControl.KE_MOUSEUP, mouseButton);
    }

    public void sendMouseMove(float x, float y, int mouseButton) {
        sendMouse(x, y, RemoteControl.KE_MOUSEMOVE, mouseButton);
    }

    /**
     * Generic 519-byte frame: any action code followed by up to 512 bytes of str in the default
     * charset. Longer text throws, and nothing is written or logged.
     */
    public void sendMessage(String str, int action) {
        if (socket != null)
            try {
                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(519);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 517);
                buffer.putInt(0);
                buffer.put((byte) action);
                byte[] b = str.getBytes();
                buffer.put(b);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
            }
    }

    /**
     * 71-byte frame, leaving 64 bytes for the shortcut text at offset 7.
     */
    public void sendShortcut(String shortcut) {
        if (socket != null) {
            try {
                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(71);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 69);
                buffer.putInt(0);
                buffer.put((byte) KE_SHORTCUT);

                byte[] b = shortcut.getBytes();
                buffer.put(b);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Text over 512 bytes is cut to its first 511 bytes; shorter text is zero-padded within the
     * 512-byte field.
     */
    public void sendString(String str) {
        if (socket != null) {
            try {
                byte[] b = str.getBytes();
                if (b.length > 512) {
                    b = Arrays.copyOfRange(b, 0, 511);
                }
                OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(519);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 517);
                buffer.putInt(0);
                buffer.put((byte) KE_STRING);

                buffer.put(b);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
            } catch (Exception e) {
            }
        }
    }

    /**
     * EventBus calls this on the posting thread; connect's thread also calls it directly. It
     * releases the socket and timers every time, then, when the event asks to restore and
     * stay_connected (default true) is on, schedules one reconnect attempt 3 seconds later.
     */
    public void onEvent(ConnectionLostEvent connectionLostEvent) {
        releaseSocket();
        boolean stayConnected = mPreferencesUtils.getBoolean("stay_connected", true);

        if (connectionLostEvent.shouldRestore() && stayConnected) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("cmd", "reconnect");
                    // The first retry stamps the start of the window; with the default 60 seconds,
                    // a retry running 61 seconds after that stamp clears it instead of connecting,
                    // ending the cycle.
                    if (startOfreconnect == null) {
                        startOfreconnect = new Date();
                    }

                    if ((new Date().getTime() - startOfreconnect.getTime()) / 1000 < reconnectTimeInSeconds) {
                        // With a null errorHandler and reconnect set, a failed attempt calls
                        // onEvent again, which chains the next retry.
                        connect(mActiveHost, mAFterConnectRunnable, null, true);
                    } else {
                        startOfreconnect = null;
                    }
                }
            }, 3000);
        }
    }

    public Host getActiveHost() {
        return mActiveHost;
    }

    public void setActiveHost(Host mActiveHost) {
        this.mActiveHost = mActiveHost;
    }

    /**
     * Builds newline-separated text: Android version, rounded diagonal in inches, display size in
     * pixels, the getLocalIpAddress value (ending in .255 on Wi-Fi, "null" when none), and the
     * MAC, followed by "/0".
     */
    private String getClientInfo() {
        String androidVersion = "Android " + Build.VERSION.RELEASE;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation") DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = 0, y = 0;
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        int dens = dm.densityDpi;
        // Diagonal example: 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16)
        // = 4.59 rounds to "5in".
        double wi = (double) widthPixels / (double) dens;
        double hi = (double) heightPixels / (double) dens;
        x = Math.pow(wi, 2);
        y = Math.pow(hi, 2);
        long screenInches = Math.round(Math.sqrt(x + y));
        String diagonal = screenInches + "in";

        Point s = new Point();
        display.getSize(s);
        int width = s.x;
        int height = s.y;
        String dimension = width + "x" + height;
        String ip = getLocalIpAddress();
        String mac = Helpers.getMacAddress(mContext);
        return androidVersion + "\n" + diagonal + "\n" + dimension + "\n" + ip + "\n" + mac + "/0";
    }

    class ReconnectTask extends TimerTask {
        public void run() {
            if (!isConnected()) {

            }
        }
    }

    /**
     * Writes a 7-byte frame carrying only opcode 17. A SocketException forces a disconnect at
     * once. Other failures, a null socket included, are counted in errorCount and force it only
     * when the count reaches exactly 3.
     */
    class KeepAlive extends TimerTask {
        public void run() {
            try {
                final OutputStream out = socket.getOutputStream();
                ByteBuffer buffer = ByteBuffer.allocate(7);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 5);
                buffer.putInt(0);
                buffer.put((byte) 17);
                buffer.rewind();
                byte[] bytes = buffer.array();
                out.write(bytes);
                Log.d("cmd", "send keep alive");
            } catch (SocketException e) {
                forceDissconnect();
                e.printStackTrace();
            } catch (Exception e) {
                errorCount++;
                if (errorCount == 3) {
                    forceDissconnect();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the watchdog timer thread and only counts; the reset comes from the Server thread
     * when an acknowledgement arrives.
     */
    class KeepAliveOk extends TimerTask {
        public void run() {
            needToDisconectCount++;
            if (needToDisconectCount > 3) {
                forceDissconnect();
            }
            Log.d("cmd", "get keep alive");
        }
    }

    /**
     * Shared by KeepAlive runs; only releaseSocket resets it.
     */
    int errorCount = 0;

    /**
     * Polls the socket in a loop. Each pass reads what is available, treats it as the start of one
     * frame and dispatches on the command byte at offset 6, so a read is expected to begin on a
     * frame boundary. An exception ends only that pass, and the loop runs until socket is null.
     */
    private class Server implements Runnable {

        @Override
        public void run() {
            while (socket != null) {
                try {
                    InputStream is = socket.getInputStream();
                    int available;
                    if ((available = is.available()) > 0) {
                        byte[] bytes = new byte[is.available()];
                        is.read(bytes);
                        ByteBuffer readBuffer = ByteBuffer.wrap(bytes);
                        readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        short size = readBuffer.getShort();
                        int checksum = readBuffer.getInt();
                        final byte cmd = readBuffer.get();
                        Log.e("cmd", String.valueOf(cmd));
                        // A screenshot header has size 10: image type at byte 7 and image length
                        // at bytes 8-11. Image bytes already read are kept, and a negative length
                        // skips the frame.
                        if (cmd == KE_SCREENSHOT_RESP && size == 10 && checksum == 0) {
                            Log.e("cmd", "KE_SCREENSHOT_RESP");
                            byte imageType = readBuffer.get();
                            int imageSize = readBuffer.getInt();
                            if (imageSize < 0) {
                                continue;
                            }
                            byte[] im = new byte[readBuffer.remaining()];
                            readBuffer.get(im);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            baos.write(im);
                            // Spins on available() until imageSize bytes are held. Each read is
                            // trimmed so it never goes past the image: with 900 of 1000 bytes held
                            // and 300 available, only 100 are requested.
                            while (baos.size() < imageSize) {
                                if ((available = is.available()) > 0) {
                                    int s = baos.size();
                                    byte[] b;
                                    if (s + available > imageSize) {
                                        int count = (s + available) - imageSize;
                                        b = new byte[available - count];
                                    } else
                                        b = new byte[available];
                                    is.read(b);
                                    baos.write(b);
                                }
                            }
                            final byte[] image = baos.toByteArray();
                            // decodeByteArray returns null for undecodable data; the event is
                            // posted from this reader thread.
                            Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                            EventBus.getDefault().post(new PrintScreenEvent(new BitmapDrawable(mContext.getResources(), bmp)));
                        } else if (cmd == KE_UPLOAD_DB && checksum == 0) {
                            sendBroadcastWebUploaded(false);
                            int fileNameSize = readBuffer.getInt();
                            long dbSize = readBuffer.getLong();
                            if (fileNameSize < 0 || fileNameSize > readBuffer.remaining()
                                    || dbSize < fileNameSize || dbSize - fileNameSize > Integer.MAX_VALUE) {
                                continue;
                            }

                            byte[] fileNameBytes = new byte[fileNameSize];
                            readBuffer.get(fileNameBytes, 0, fileNameSize);
                            String dbName = new String(fileNameBytes, "UTF-8");
                            // Only the last path segment is kept: "a/b/user.db" becomes "user.db".
                            dbName = dbName.split("/")[dbName.split("/").length - 1];
                            // Content already in this read is taken up to dbSize - fileNameSize;
                            // the loop below pulls the rest with the same trimming as the
                            // screenshot case.
                            byte[] content = new byte[(int) Math.min(readBuffer.remaining(), dbSize - fileNameSize)];
                            readBuffer.get(content);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            baos.write(content);
                            while (baos.size() < dbSize - fileNameSize) {
                                if ((available = is.available()) > 0) {
                                    int s = baos.size();
                                    byte[] b;
                                    if (s + available > dbSize - fileNameSize) {
                                        long count = (s + available) - (dbSize - fileNameSize);
                                        b = new byte[(int) (available - count)];
                                    } else
                                        b = new byte[(int) available];
                                    is.read(b);
                                    baos.write(b);
                                }
                            }

                            // Saved under the app data directory in databases/<userId>/user,
                            // created if missing. The name is stored in the <userId>_web_name
                            // preference before the finished broadcast.
                            File userDbDirectory = new File(KeyboardExtenderApplication.getAppContext().getFilesDir().getParentFile().getPath() + "/databases/" + Authorization.getInstance(mContext.getApplicationContext()).getUserId() + "/user");
                            if (!userDbDirectory.exists()) {
                                userDbDirectory.mkdirs();
                            }
                            FileOutputStream fos = new FileOutputStream(userDbDirectory + File.separator + dbName);
                            baos.writeTo(fos);
                            fos.close();
                            PreferencesUtils.getInstance(mContext).savePreferences(Authorization.getInstance(mContext.getApplicationContext()).getUserId() + "_web_name", dbName);
                            sendBroadcastWebUploaded(true);
                            Log.e("KE_UPLOAD_DB", "KE_UPLOAD_DB");
                        } else if (cmd == KE_AUTHORIZATION_CHECK && checksum == 0) {
                            Log.e("KE_AUTHORIZATION_CHECK", "KE_AUTHORIZATION_CHECK");
                            makeAuthorization();
                        } else if (cmd == 47 && checksum == 0) {
                            Log.e("KE_AUTHORIZATION_TRY", "KE_AUTHORIZATION_TRY");
                            final String subscriptionType = Authorization.getInstance(mContext.getApplicationContext()).getCurrentUser().getSubscriptionType();
                            if (!subscriptionType.equals("premium")) {
                                EventBus.getDefault().post(new ShowSubscriptionDialogEvent());
                            }
                        } else if (cmd == 51) {
                            sendAuthorizationData();
                        } else if (cmd == 28) {
                            EventBus.getDefault().post(new AuthorizationStopEvent());
                        } else if (cmd == KE_SERVER_INFO && checksum == 0) {
                            Log.e("KE_SERVER_INFO", "KE_SERVER_INFO");
                            byte imageVersion = readBuffer.get();
                        } else if (cmd == KE_PROGRAM_CHANGED) {
                            // Reads 511 name bytes into a 512-byte array. trim removes the zero
                            // padding because zero counts as whitespace, and the name is
                            // lowercased, e.g. "Editor" with padding becomes "editor". Fewer than
                            // 511 bytes after the header throws, and the pass is dropped. Events
                            // are posted only with auto_program_detection on, which defaults to
                            // off.
                            byte[] programNameBytes = new byte[512];
                            readBuffer.get(programNameBytes, 0, 511);
                            final String programName = (new String(programNameBytes, "UTF-8")).trim().toLowerCase();
                            boolean programAutoDetection = PreferencesUtils.getInstance(KeyboardExtenderApplication.getAppContext()).getBoolean("auto_program_detection", false);
                            if (programAutoDetection) {
                                ProgramChangedEvent event = new ProgramChangedEvent();
                                event.programName = programName;
                                EventBus.getDefault().post(event);
                            }
                            Log.d("KE_PROGRAM_CHANGED", programName);
                        } else if (cmd == 18) {
                            // keep-alive acknowledgement from the server
                            needToDisconectCount = 0;
                            Log.d("cmd", "KE_KeepAlive ok");
                        } else if (cmd == 13 && size == 8 && checksum == 0) {
                            byte[] data = new byte[size - 5];
                            readBuffer.get(data);
                            EventBus.getDefault().post(new ColorChangeEvent(data));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
