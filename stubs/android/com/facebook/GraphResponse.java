/*
 * Stand-in for the Facebook SDK (sign-in service): the answer to a Graph request, handed to the
 * request's callback.
 */
package com.facebook;

public class GraphResponse {

	GraphResponse() {
	}
}
