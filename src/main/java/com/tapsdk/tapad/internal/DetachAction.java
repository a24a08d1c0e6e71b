package com.tapsdk.tapad.internal;

/**
 * Sent by a banner view when it leaves the window: its presenter stops drawing on it.
 */
public class DetachAction {
}
