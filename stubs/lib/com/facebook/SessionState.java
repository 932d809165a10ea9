// Stand-in for the Facebook SDK 3.x session states.
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED
}
