/*
 * Single callback reporting which control was clicked, as an int type.
 */
package com.torletec.zing.listner;

public interface CustomController {
	public void clickOnController(int type);
}
