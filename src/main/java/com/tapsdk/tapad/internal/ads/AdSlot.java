package com.tapsdk.tapad.internal.ads;

/**
 * What AdRegistry keeps under a key: an adapter that serves ads for one slot.
 */
public interface AdSlot {
}
