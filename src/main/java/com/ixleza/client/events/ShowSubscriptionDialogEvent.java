package com.ixleza.client.events;

// simple event that notifies when the application should show the subscription dialog.
public class ShowSubscriptionDialogEvent {

}
