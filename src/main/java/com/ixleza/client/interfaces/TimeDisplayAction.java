/*
 * Time display callback that either resets to zero or shows a duration split into days down to
 * milliseconds.
 */
package com.ixleza.client.interfaces;

public interface TimeDisplayAction
{
	void setZeroTime();

	void display( long days, long hours, long minutes, long seconds, long milliSeconds );
}
