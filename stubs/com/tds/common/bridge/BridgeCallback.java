// Stand-in for the outside common library's bridge result callback (not served by any registry).
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
