// Stand-in for the outside common library's region enum (not served by any registry).
package com.tds.common.oauth;

public enum RegionType {
    CN, IO
}
