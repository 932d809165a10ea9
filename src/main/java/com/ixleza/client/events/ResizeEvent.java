package com.ixleza.client.events;

// simple event that notifies when application needs to resize it's content
public class ResizeEvent {
}
