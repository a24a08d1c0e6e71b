/*
 * Exposes TapBillboard.init through the Isc annotations as service "TapBillboard", method "init".
 */
package com.tapsdk.billboard;

import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;

@IscService("TapBillboard")
class IscTapBillboardService {

  @IscMethod("init")
  public static void init(TapConfig config) {
    TapBillboard.init(config);
  }
}
