/*
 * Stand-in for the host app's server settings (not part of this module). Every network stand-in reads its
 * addresses here: the gateway's base URL, the IM server's host and port, and the file server's base URL.
 * Each may be set with a system property; the host-app stand-in fills those left empty with the addresses
 * of the stand-in servers it starts on this machine's loopback.
 */
package com.jd.dh.host;

public final class HostSettings {
    /** Base URL of the gateway, e.g. http://127.0.0.1:8123/ */
    public static volatile String gatewayUrl = System.getProperty("gateway.url");
    /** The IM server. */
    public static volatile String imHost = System.getProperty("im.host", "127.0.0.1");
    public static volatile int imPort = Integer.getInteger("im.port", 0);
    /** Base URL that uploads go to and downloads come from. */
    public static volatile String fileUrl = System.getProperty("file.url");

    private HostSettings() {
    }
}
