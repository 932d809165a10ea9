/*
 * Callback that pushes the calculator's result, history, current input and memory strings to a
 * display.
 */
package com.ixleza.client.interfaces;

public interface CalculatorAction
{
	public void setTextFields( String result, String history, String currentInput, String memory ); 
}
