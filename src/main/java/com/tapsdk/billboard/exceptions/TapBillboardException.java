/*
 * Carries a billboard error code and message as plain data; the class does not extend Throwable.
 */
package com.tapsdk.billboard.exceptions;

import android.util.Pair;

import com.tapsdk.billboard.constants.Constants;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.util.HttpUtil;

public class TapBillboardException {

    public int code;

    public String message;

    public TapBillboardException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Server errors are decoded by HttpUtil.parseServerException; every other throwable gets the
     * unknown code and its own message.
     */
    public TapBillboardException(Throwable ex) {
        if (ex instanceof ServerException) {
            try {
                Pair<Integer, String> pair = HttpUtil.parseServerException((ServerException) ex);
                // A parsed code of -1 is replaced with 19999 so callers see the SDK's unknown code
                // instead.
                if (pair.first == -1) {
                    this.code = Constants.BillboardError.ERROR_CODE_UNKNOWN;
                } else {
                    this.code = pair.first;
                }
                this.message = pair.second;
            } catch (Exception e) {
                this.code = Constants.BillboardError.ERROR_CODE_UNKNOWN;
                this.message = "parse server response error:" + e.getMessage();
            }
        } else {
            this.code = Constants.BillboardError.ERROR_CODE_UNKNOWN;
            // Falls back to toString when the message is null, so the message holds at least the
            // exception's class name.
            this.message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
    }

    @Override
    public String toString() {
        return "TapBillboardException{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
