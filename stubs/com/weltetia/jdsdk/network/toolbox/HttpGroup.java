/* Stand-in for the host SDK's HttpGroup: only its request-settings type, handed to listeners before a request goes out. */
package com.weltetia.jdsdk.network.toolbox;

public class HttpGroup {
    public static class HttpSettingParams {
    }
}
