package com.ixleza.client.events;

// event sent when edit mode should be stopped
public class StopEditModeEvent extends BaseEvent {
}
