package com.ixleza.client.events;

// simple event that notifies when the application should display tool menu.
public class ShowToolMenuEvent {
}
