package com.ixleza.client.events;

import com.ixleza.client.models.Program;

public class DownloadRequestEvent {
    /**
     * Public field with no constructor, so it stays null unless the sender assigns it.
     */
    public Program programToDownload;
    // the tag of the fragment or context for which this download request is sent
    public String tag;
}
