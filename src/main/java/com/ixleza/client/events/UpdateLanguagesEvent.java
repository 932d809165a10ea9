package com.ixleza.client.events;

// simple event that notifies when application should update languages
public class UpdateLanguagesEvent {
}
