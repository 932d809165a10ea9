package com.ixleza.client.events;

import android.graphics.drawable.BitmapDrawable;

// sent when printscreen data is received on client end.
public class PrintScreenEvent {

    /**
     * Package-private, so code outside this package reads it through getData().
     */
    BitmapDrawable data;

    public PrintScreenEvent(BitmapDrawable data) {
        this.data = data;
    }

    public BitmapDrawable getData() {
        return data;
    }
}
