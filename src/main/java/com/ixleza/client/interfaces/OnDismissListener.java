/*
 * Listener told that the item identified by a string tag was dismissed.
 */
package com.ixleza.client.interfaces;

public interface OnDismissListener
{
	void dismiss( String tag );
}
