// Stand-in for the outside common library's service-call annotation (not served by any registry).
package com.tds.common.isc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IscService {
    String value();
}
