package com.ixleza.client.events;

// event that notifies when the add-on program in slave computer should be changed to specified one.
public class ProgramChangedEvent {

    /**
     * No constructor fills this, so it stays null unless the sender assigns it.
     */
    public String programName;

}
