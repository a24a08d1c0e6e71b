/*
 * Receives the url string of a custom link when that link is clicked.
 */
package com.tapsdk.billboard;

public interface CustomLinkListener {
  void onCustomUrlClick(String url);
}
