package com.zennerix.busevents;

/**
 * Signals that the app must be updated.
 */
public class AppUpdateRequiredEvent {
}
