/*
 * Static helpers that prefix messages and log them under the TapBillboard tag. Debug output can be
 * turned off through enableDebug, while warnings and errors are always written.
 */
package com.tapsdk.billboard.utils;

import android.util.Log;

public class TapBillboardLogger {

  private static final String TAG = "TapBillboard";
  /**
   * Starts true, so debug lines appear until enableDebug(false) is called.
   */
  private static boolean debuggable = true;

  public static void enableDebug(boolean debuggable) {
    TapBillboardLogger.debuggable = debuggable;
  }

  public static void d(String message) {
    if (debuggable) {
      Log.d(TAG, "debug ----- message: " + message);
    }
  }

  public static void e(String message) {
    Log.e(TAG, "error ----- message: " + message);
  }

  public static void w(String message) {
    Log.w(TAG, "warning ----- message: " + message);
  }

  /**
   * Logs only the exception's message, never its stack trace.
   */
  public static void printStackTrace(final Exception exception, boolean warning) {
    if (exception != null) {
      if (warning) {
        w(exception.getMessage());
      } else {
        e(exception.getMessage());
      }
    }
  }

  public static void printStackTrace(final Exception exception) {
    if (exception != null) {
      printStackTrace(exception, false);
    }
  }

  public static void printStackTrace(final Throwable e) {
    if (e != null) {
      // new Exception(e) takes e.toString() as its message, so the throwable's class name is
      // logged along with its message.
      final Exception exception = new Exception(e);
      printStackTrace(exception, false);
    }
  }
}
