package com.facebook;

/**
 * Plain stand-in for the Facebook SDK 3 (com.facebook): the reply that comes with a Graph API
 * answer. Nothing is read from it.
 */
public class Response {
}
