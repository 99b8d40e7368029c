/*
 * Single no-argument callback with no return value, named getCurrentLocation.
 */
package com.torletec.zing.listner;

public interface GetCurrentLocation {
	public void getCurrentLocation();
}
