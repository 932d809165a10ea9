package com.ixleza.client.events;

// simple event that notifies when the keyboard should be updated.
public class UpdateKeyboardEvent {
}
