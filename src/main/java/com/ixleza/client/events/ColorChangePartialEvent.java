/*
 * Reuses the color event's data and display value unchanged, differing only in type so handlers
 * can tell the two apart.
 */
package com.ixleza.client.events;

public class ColorChangePartialEvent extends ColorChangeEvent {
    public ColorChangePartialEvent(byte[] data) {
        super(data);
    }

    public ColorChangePartialEvent(byte[] data, int display) {
        super(data, display);
    }
}
