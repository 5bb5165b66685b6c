package com.zeus.core.impl.base;

/**
 * Outcome reported in a debug log line.
 */
public enum LogResult {
    OK,
    ERROR,
    /**
     * For a log line whose outcome is neither known success nor failure.
     */
    UNKNOWN
}
