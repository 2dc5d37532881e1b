package com.a.a.e;

/**
 * Listener type of the request-manager fragment's inner listener.
 */
public interface l {
}
