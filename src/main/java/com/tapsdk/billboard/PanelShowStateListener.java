/*
 * Passed to the panel openers; the two-argument openPanel passes null instead.
 */
package com.tapsdk.billboard;

public interface PanelShowStateListener {
  void onClose();
}
