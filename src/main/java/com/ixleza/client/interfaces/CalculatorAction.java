package com.ixleza.client.interfaces;

/**
 * Callback that receives four text values in a single call.
 */
public interface CalculatorAction
{
	public void setTextFields( String string1, String string2, String string3, String string4 ); 
}
