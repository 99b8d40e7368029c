/*
 * Single no-argument callback with no return value, named permissionGrant.
 */
package com.torletec.zing.listner;

public interface PermissionListener {
	public void permissionGrant();
}
