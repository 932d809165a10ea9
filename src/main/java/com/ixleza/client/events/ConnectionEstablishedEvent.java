package com.ixleza.client.events;

// simple event that notifies when the application establishes connection to the remote computer.
public class ConnectionEstablishedEvent {
}
