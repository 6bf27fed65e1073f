/*
 * Debugger.e writes at FULL and returns at once at NONE.
 */
package com.sy277.sdk.log;

public enum LogLevel {
    FULL, NONE
}
