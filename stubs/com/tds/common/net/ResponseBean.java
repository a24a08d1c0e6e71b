// Stand-in for the outside common library's reply envelope (not served by any registry): "data" built as T.
package com.tds.common.net;

public class ResponseBean<T> {
    public final T data;

    ResponseBean(T data) {
        this.data = data;
    }
}
