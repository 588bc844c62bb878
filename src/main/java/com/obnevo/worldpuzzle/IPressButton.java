/*
 * Callback for SButton presses, given the button's id and the button.
 */
package com.obnevo.worldpuzzle;

public interface IPressButton {
	public void itemPressed( int id, SButton mSButton);
}
