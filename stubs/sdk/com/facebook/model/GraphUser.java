package com.facebook.model;

/**
 * Plain stand-in for the Facebook SDK 3 (com.facebook.model): the signed-in Facebook user. The
 * app reads none of its fields.
 */
public interface GraphUser {
}
