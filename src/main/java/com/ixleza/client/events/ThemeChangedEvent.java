package com.ixleza.client.events;

// simple event that notifies when theme has been changed.
public class ThemeChangedEvent {
}
