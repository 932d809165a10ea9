package com.ixleza.client.events;

// simple event that notifies when the operating system of other computer changes.
public class ChangeOSEvent {
}
