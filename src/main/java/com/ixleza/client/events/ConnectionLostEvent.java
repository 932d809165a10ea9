package com.ixleza.client.events;

// simple event that notifies when the application stops connection to the remote computer.
public class ConnectionLostEvent {

    private boolean restore;

    /**
     * Defaults to restore=true; AuthorizationStopEvent is the subclass that passes false.
     */
    public ConnectionLostEvent() {
        this(true);
    }

    public ConnectionLostEvent(boolean restore) {
        this.restore = restore;
    }

    public boolean shouldRestore() {
        return restore;
    }
}
