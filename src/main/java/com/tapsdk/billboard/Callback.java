/*
 * A generic result callback: onSuccess carries the value and onError carries a
 * TapBillboardException.
 */
package com.tapsdk.billboard;

import com.tapsdk.billboard.exceptions.TapBillboardException;

public interface Callback<T> {

  void onSuccess(T obj);

  void onError(TapBillboardException e);
}
