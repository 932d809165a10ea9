package com.ixleza.client.events;

// simple event that informs that the dialog should be dismissed.
public class DialogDismissEvent {
}
