// Stand-in for the outside common library's bridge service marker (not served by any registry).
package com.tds.common.bridge;

public interface IBridgeService {
}
