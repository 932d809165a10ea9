/*
 * Holds one package-private string, reachable only within this package.
 */
package com.ixleza.client.events;

public class CollaborationEvent {

    String executableString;
}
