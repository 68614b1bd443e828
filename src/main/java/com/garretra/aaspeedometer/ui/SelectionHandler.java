/*
 * Base handler whose two callbacks both throw NullPointerException unless a subclass overrides
 * them.
 */
package com.garretra.aaspeedometer.ui;

public class SelectionHandler{
	public void onSelected(int selectedItemIndex ){
		throw new NullPointerException();
	}
	public void onCancelled(int selectedItemIndex ){
		throw new NullPointerException();
	}


}
