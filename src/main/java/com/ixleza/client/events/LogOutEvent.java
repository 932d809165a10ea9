package com.ixleza.client.events;

// simple event that notifies when the application should log out.
public class LogOutEvent {

}
