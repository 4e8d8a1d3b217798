/* Stand-in for the host app's private-domain settings; the host-app stand-in fills them from the seed's doctor. */
package com.jd.dh.common;

public class PrivateDomainConfig {
    /** The IM app id that the doctor's messages carry. */
    public static String JIM_APP_ID;
    public static String TENANT_TYPE;
}
