/*
 * Stand-in for the Facebook SDK (sign-in service): the HTTP method of a Graph request.
 */
package com.facebook;

/**
 * Only DELETE here; the SDK's enum also has GET and POST.
 */
public enum HttpMethod {
	DELETE
}
