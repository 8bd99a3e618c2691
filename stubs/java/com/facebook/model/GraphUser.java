/*
 * Stand-in for the Facebook SDK 3.x user graph object (see GraphObject): the logged-in user.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
