package com.ixleza.client.events;

// connection lost event after which the connection should not be restored
public class AuthorizationStopEvent extends ConnectionLostEvent {
    /**
     * Passes restore=false, so shouldRestore() always returns false here.
     */
    public AuthorizationStopEvent() {
        super(false);
    }
}
