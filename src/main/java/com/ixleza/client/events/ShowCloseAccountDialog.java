package com.ixleza.client.events;

/**
 * Carries no state; the type alone is the signal.
 */
public class ShowCloseAccountDialog {
    // used to confirm that a user wants to close account
}
