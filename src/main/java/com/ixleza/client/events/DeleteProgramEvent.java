package com.ixleza.client.events;

import com.ixleza.client.models.Program;

// event that notifies when program should be deleted
public class DeleteProgramEvent {
    /**
     * Public field with no constructor, so it stays null unless the sender assigns it.
     */
    public Program programToDelete;
}
