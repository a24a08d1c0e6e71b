/*
 * Gathers the billboard SDK's shared constants: per-region host templates for the API, web and
 * tracking servers, the names under which the models fetch their Skynet API clients, the fallback
 * error code and message, and the string values of billboard types and marquee positions.
 */
package com.tapsdk.billboard.constants;

public class Constants {

    public static class Api {

        /**
         * The {client_id} segment is left in the string as written; nothing in this class fills it
         * in.
         */
        public static final String BASE_SERVER_URL_IO = "https://{client_id}.billboard.ap-sg.tapapis.com";
        public static final String BASE_SERVER_URL_CN = "https://{client_id}.billboard.tds1.tapapis.cn";

        public static final String BASE_WEB_URL_IO = "https://{client_id}.billboard.ap-sg.tapapis.com";

        public static final String BASE_TRACK_URL_IO = "https://tap-tds-data-hk.log-global.aliyuncs.com";
        public static final String BASE_TRACK_URL_CN = "https://tap-tds-data-bj.cn-beijing.log.aliyuncs.com";
        public static final String SDK_NAME = "TapBillboardSDK";
        public static final String SDK_TRACK_NAME = "TapBillboardTrackSDK";

    }

    public static class BillboardError {
        /**
         * TapBillboardException uses this code when the server reports -1 or when an error can't
         * be parsed.
         */
        public static final int ERROR_CODE_UNKNOWN = 19_999;
        public static final String ERROR_MESSAGE_DEFAULT = "unknown";
    }

    public enum BillboardType {
        NAVIGATE("navigate"), SPLASH("splash");

        public String value;

        BillboardType(String value) {
            this.value = value;
        }
    }

    public enum MarqueePosition {
        TOP("top"), TOP_LEFT("topLeft"), TOP_RIGHT("topRight"), BOTTOM("bottom"), BOTTOM_LEFT("bottomLeft"), BOTTOM_RIGHT("bottomRight");

        public final String value;

        MarqueePosition(String value) {
            this.value = value;
        }
    }
}
