// Stand-in for the outside common library's host switch (not served by any registry): system property "tds.hosts" = "host=base,..." points fixed hosts elsewhere.
package com.tds.common.net.util;

public class HostReplaceUtil {
    private static final HostReplaceUtil INSTANCE = new HostReplaceUtil();

    public static HostReplaceUtil getInstance() {
        return INSTANCE;
    }

    /** Replaces scheme://host[:port] by the base whose host equals the URL's host or is a parent domain of it. */
    public String getReplacedHost(String url) {
        String hosts = System.getProperty("tds.hosts");
        if (url == null || hosts == null) return url;
        int start = url.indexOf("://");
        if (start < 0) return url;
        start += 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) end++;
        String host = url.substring(start, end);
        host = host.substring(host.lastIndexOf('@') + 1);
        int colon = host.indexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        for (String entry : hosts.split(",")) {
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            String from = entry.substring(0, eq).trim();
            if (host.equalsIgnoreCase(from) || host.toLowerCase().endsWith("." + from.toLowerCase())) {
                return entry.substring(eq + 1).trim() + url.substring(end);
            }
        }
        return url;
    }
}
