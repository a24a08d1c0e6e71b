// Stand-in for the outside common library's bridge annotation (not served by any registry).
package com.tds.common.bridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BridgeService {
    String value();
}
