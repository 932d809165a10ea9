package com.ixleza.client.models;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A desktop the app can connect to. Type 0 is a host found by discovery; a UDP port of 0 marks a
 * host added by hand. The OS code is the one the host reports in its handshake.
 * The address is kept as its text form and the state flags are transient, so a Host can be
 * stored as JSON with plain fields.
 */
public class Host {
    private int type;
    private String name;
    private String address;
    private int port;
    private int udpPort;
    private int os;
    private boolean authRequired;
    private transient boolean connected;
    private transient boolean outOfRange;

    public Host() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The stored address is a literal IP, so no name lookup takes place here.
     */
    public InetAddress getAddress() {
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public void setAddress(InetAddress address) {
        this.address = address.getHostAddress();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getUDPPort() {
        return udpPort;
    }

    public void setUDPPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isOutOfRange() {
        return outOfRange;
    }

    public void setOutOfRange(boolean outOfRange) {
        this.outOfRange = outOfRange;
    }

    @Override
    public String toString() {
        return name + " (" + address + ")";
    }
}
