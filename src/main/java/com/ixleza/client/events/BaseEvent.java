/*
 * Gives subclassed events a public tag the sender may set.
 */
package com.ixleza.client.events;

public class BaseEvent {
    public String tag;
}
