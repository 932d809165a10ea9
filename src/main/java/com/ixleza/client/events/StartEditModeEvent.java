package com.ixleza.client.events;

// event sent when you press and hold one of the elements
public class StartEditModeEvent extends BaseEvent {
}
