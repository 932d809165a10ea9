/*
 * Stand-in for the desktop program on the computer that the app remote-controls (the peer of
 * com.ixleza.client.utils.RemoteControl). Written from RemoteControl's side of the protocol:
 * little-endian frames [u16 size = total - 2][i32 checksum 0][u8 cmd][payload].
 * - UDP discovery on 127.0.0.1 and 127.0.0.255 (default port 64640): "Hello World" is answered
 *   with [i32 tcp port][u8 version][255 bytes name][.. at 261: "127.0.0.1"].
 * - TCP on 127.0.0.1 (default port 64641): handshake (OS code 0 windows, 1 linux, 2 macos, and
 *   whether a password is needed), password login, keep-alive acks, screenshots as a PNG of its
 *   own state. Every message received is printed as one decoded line (see decode()).
 * - Lines on standard input send the desktop-side messages: program <name>, color <r> <g> <b>,
 *   upload <path>, auth_check, auth_try, offline, auth_stop.
 * Run: java stubs/server/stubserver/DesktopServer.java [--os windows|linux|macos]
 *      [--password secret] [--tcp 64641] [--udp 64640] [--name Desktop]
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class DesktopServer {

    public String name = "Desktop";
    public final int tcpPort;
    private final int udpPort, os;
    private final String osName, password;
    private final List<String> lines = new ArrayList<>();
    private final List<String> pending = new ArrayList<>();
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private volatile Conn current;
    private ServerSocket server;
    private DatagramSocket udpLo, udpBc;

    /** os: windows, linux or macos; password: null or "" when none is needed. */
    public DesktopServer(int tcpPort, int udpPort, String os, String password) {
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.osName = os;
        this.os = switch (os) {
            case "windows" -> 0;
            case "linux" -> 1;
            case "macos" -> 2;
            default -> throw new IllegalArgumentException("os: windows, linux or macos");
        };
        this.password = password == null ? "" : password;
    }

    public void start() throws IOException {
        server = new ServerSocket(tcpPort, 5, InetAddress.getByName("127.0.0.1"));
        udpLo = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
        thread(this::accept);
        thread(() -> discovery(udpLo));
        try { // the app broadcasts to <net>.255; on loopback only a socket bound to .255 gets it
            udpBc = new DatagramSocket(new InetSocketAddress("127.0.0.255", udpPort));
            thread(() -> discovery(udpBc));
        } catch (IOException e) {
            System.err.println("no discovery on 127.0.0.255: " + e);
        }
    }

    public void stop() {
        close(server);
        close(udpLo);
        close(udpBc);
        for (Conn c : conns) close(c.socket);
    }

    /** All decoded lines so far, oldest first. */
    public List<String> received() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Waits for the oldest line starting with prefix that no earlier await returned; null on timeout. */
    public String await(String prefix, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (lines) {
            while (true) {
                for (int i = 0; i < pending.size(); i++)
                    if (pending.get(i).startsWith(prefix)) return pending.remove(i);
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                lines.wait(left);
            }
        }
    }

    /** Program changed (19): the name, UTF-8, NUL-padded to 512 bytes. */
    public void sendProgram(String program) throws IOException {
        byte[] b = program.getBytes(StandardCharsets.UTF_8);
        client().send(frame(519, 19).put(b, 0, Math.min(b.length, 511)));
    }

    /** Colour (13): R G B. */
    public void sendColor(int r, int g, int b) throws IOException {
        client().send(frame(10, 13).put((byte) r).put((byte) g).put((byte) b));
    }

    /** Upload a database (50): [i32 name length][i64 name length + content length][name][content]. */
    public void sendUpload(Path file) throws IOException {
        byte[] n = file.getFileName().toString().getBytes(StandardCharsets.UTF_8);
        byte[] content = Files.readAllBytes(file);
        client().send(frame(19 + n.length + content.length, 50)
                .putInt(n.length).putLong(n.length + content.length).put(n).put(content));
    }

    public void sendAuthCheck() throws IOException {
        client().send(frame(7, 46));
    }

    public void sendAuthTry() throws IOException {
        client().send(frame(7, 47));
    }

    public void sendOffline() throws IOException {
        client().send(frame(7, 51));
    }

    public void sendAuthStop() throws IOException {
        client().send(frame(7, 28));
    }

    private Conn client() throws IOException {
        Conn c = current;
        if (c == null) throw new IOException("no client connected");
        return c;
    }

    private static ByteBuffer frame(int total, int cmd) {
        ByteBuffer b = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        return b.putShort((short) Math.min(total - 2, 0xFFFF)).putInt(0).put((byte) cmd);
    }

    private void log(String line) {
        System.out.println(line);
        synchronized (lines) {
            lines.add(line);
            pending.add(line);
            lines.notifyAll();
        }
    }

    private void accept() {
        try {
            while (true) {
                Conn c = new Conn(server.accept());
                conns.add(c);
                current = c;
                thread(c::run);
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void discovery(DatagramSocket in) {
        byte[] buf = new byte[512];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                in.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
                log("DISCOVERY " + text);
                if (!text.equals("Hello World")) continue;
                byte[] n = name.getBytes(StandardCharsets.UTF_8);
                ByteBuffer r = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
                r.putInt(server.getLocalPort()).put((byte) 1).put(n, 0, Math.min(n.length, 255));
                r.position(261);
                r.put("127.0.0.1".getBytes(StandardCharsets.US_ASCII));
                udpLo.send(new DatagramPacket(r.array(), 512, p.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private class Conn {
        final Socket socket;
        final OutputStream out;
        boolean loggedIn;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void run() {
            log("CONNECTED " + socket.getRemoteSocketAddress());
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int size = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
                    byte[] b = new byte[size + 2];
                    in.readFully(b, 2, size);
                    handle(b);
                }
            } catch (IOException e) {
                // client gone
            }
            close(socket);
            conns.remove(this);
            if (current == this) current = null;
            log("DISCONNECTED");
        }

        void handle(byte[] b) throws IOException {
            int cmd = b[6] & 0xFF;
            if (cmd == 2) loggedIn = password.isEmpty() || password.equals(text(b, 263, b.length, StandardCharsets.UTF_8));
            String line = decode(cmd, b);
            if (!password.isEmpty() && !loggedIn && cmd != 1 && cmd != 2 && cmd != 17) {
                log("UNAUTHORIZED " + line);
                return;
            }
            log(line);
            // In this stub only the handshake (1), login (2), keep-alive (17) and screenshot (36)
            // get a reply. Key, mouse, power, activity, open, execute and the other commands are
            // only logged here, with nothing done on the computer, unlike the remote-controlled
            // desktop program, which acts on them.
            if (cmd == 1) send(frame(9, 0).put((byte) os).put((byte) (password.isEmpty() ? 0 : 1)));
            if (cmd == 2) send(frame(7, loggedIn ? 3 : 4));
            if (cmd == 17) send(frame(7, 18));
            if (cmd == 36) {
                byte[] png = screenshot();
                ByteBuffer f = frame(12 + png.length, 37).put((byte) 0).putInt(png.length).put(png);
                send(f.putShort(0, (short) 10)); // the size covers the 12-byte header only
            }
        }

        String decode(int cmd, byte[] b) {
            ByteBuffer p = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            switch (cmd) {
                case 1:
                    return "CLIENT_INFO tablet=" + b[7] + " "
                            + text(b, 12, b.length, Charset.forName("windows-1252")).replace('\n', '|');
                case 2:
                    return "LOGIN " + (loggedIn ? "accepted" : "refused") + " password="
                            + text(b, 263, b.length, StandardCharsets.UTF_8);
                case 5:
                case 6:
                    String key = cmd == 5 ? "KEY_DOWN type=" : "KEY_UP type=";
                    if (b[7] == 0) return key + "0 text=" + text(b, 8, 12, StandardCharsets.UTF_16LE);
                    return key + b[7] + " code=0x" + Integer.toHexString(p.getInt(8)).toUpperCase();
                case 7:
                    return "POWER " + b[7];
                case 10:
                case 11:
                case 12:
                case 38:
                    String m = cmd == 10 ? "MOUSE_DOWN" : cmd == 11 ? "MOUSE_UP" : cmd == 12 ? "MOUSE_MOVE" : "MOUSE_SCROLL";
                    return m + " dx=" + num(p.getFloat(7)) + " dy=" + num(p.getFloat(11))
                            + " buttons=0x" + String.format("%02X", b[15]);
                case 14:
                case 24:
                case 29:
                case 32:
                case 35:
                case 49:
                    String t = cmd == 14 ? "EXECUTE" : cmd == 24 ? "OPEN_FOLDER" : cmd == 29 ? "OPEN_FILE"
                            : cmd == 32 ? "OPEN_URL" : cmd == 35 ? "SHORTCUT" : "STRING";
                    return t + " " + text(b, 7, b.length, StandardCharsets.UTF_8);
                case 17:
                    return "KEEP_ALIVE";
                case 20:
                    return "ACTIVITY display=" + b[7] + " activity=" + b[8];
                case 36:
                    return "SCREENSHOT";
                case 39:
                    return "SENSITIVITY sensitivity=" + b[7] + " acceleration=" + b[8];
                case 45:
                    return "AUTHORIZATION flag=" + b[7] + " token=" + text(b, 8, b.length, StandardCharsets.UTF_8);
                case 52:
                    return "AUTHORIZATION_DATA subscription=" + text(b, 7, 39, StandardCharsets.UTF_8)
                            + " end=" + text(b, 39, 71, StandardCharsets.UTF_8)
                            + " email=" + text(b, 71, 295, StandardCharsets.UTF_8)
                            + " name=" + text(b, 295, b.length, StandardCharsets.UTF_8);
                default:
                    StringBuilder hex = new StringBuilder();
                    for (int i = 7; i < b.length; i++) hex.append(String.format("%02x", b[i]));
                    return "CMD " + cmd + " " + hex;
            }
        }

        /** One message per write, then a pause: the app reads whatever is available as one message. */
        synchronized void send(ByteBuffer frame) throws IOException {
            out.write(frame.array());
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Text from b[from..to) up to the first NUL (a zero UTF-16 unit for UTF-16LE). */
    private static String text(byte[] b, int from, int to, Charset cs) {
        int step = cs == StandardCharsets.UTF_16LE ? 2 : 1, end = from;
        while (end + step <= Math.min(to, b.length) && (b[end] != 0 || (step == 2 && b[end + 1] != 0))) end += step;
        return from >= b.length ? "" : new String(b, from, end - from, cs);
    }

    private static String num(float f) {
        return new java.math.BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
    }

    /** A PNG of this desktop's state: a bar per recent message, coloured by kind, and the last lines. */
    private byte[] screenshot() throws IOException {
        List<String> shown = new ArrayList<>();
        for (String l : received())
            if (!l.startsWith("KEEP_ALIVE") && !l.startsWith("DISCOVERY")) shown.add(l);
        BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x203040));
        g.fillRect(0, 0, 480, 320);
        List<String> last = shown.subList(Math.max(0, shown.size() - 66), shown.size());
        for (int i = 0; i < last.size(); i++) {
            g.setColor(Color.getHSBColor((last.get(i).split(" ")[0].hashCode() & 255) / 255f, 0.6f, 0.9f));
            g.fillRect(8 + i * 7, 300, 5, 12);
        }
        try {
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            g.setColor(Color.WHITE);
            g.drawString(name + " (" + osName + ") messages: " + shown.size(), 8, 18);
            List<String> tail = shown.subList(Math.max(0, shown.size() - 17), shown.size());
            for (int i = 0; i < tail.size(); i++) g.drawString(tail.get(i), 8, 40 + i * 15);
        } catch (Throwable t) {
            // no fonts on this machine: the bars alone tell the state
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "DesktopServer");
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String os = "windows", pass = "", name = "Desktop";
        int tcp = 64641, udp = 64640;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--os" -> os = args[i + 1];
                case "--password" -> pass = args[i + 1];
                case "--tcp" -> tcp = Integer.parseInt(args[i + 1]);
                case "--udp" -> udp = Integer.parseInt(args[i + 1]);
                case "--name" -> name = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        DesktopServer s = new DesktopServer(tcp, udp, os, pass);
        s.name = name;
        s.start();
        System.err.println("desktop stand-in: tcp 127.0.0.1:" + tcp + " udp " + udp + " os " + os
                + (pass.isEmpty() ? "" : " with password"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = in.readLine()) != null; ) {
            String[] w = l.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "" -> { }
                    case "program" -> s.sendProgram(arg);
                    case "color" -> {
                        String[] c = arg.split("\\s+");
                        s.sendColor(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
                    }
                    case "upload" -> s.sendUpload(Paths.get(arg));
                    case "auth_check" -> s.sendAuthCheck();
                    case "auth_try" -> s.sendAuthTry();
                    case "offline" -> s.sendOffline();
                    case "auth_stop" -> s.sendAuthStop();
                    default -> System.err.println("commands: program <name> | color <r> <g> <b> | upload <path>"
                            + " | auth_check | auth_try | offline | auth_stop");
                }
            } catch (Exception e) {
                System.err.println("not sent: " + e);
            }
        }
        Thread.currentThread().join(); // stdin closed: keep serving until killed
    }
}
