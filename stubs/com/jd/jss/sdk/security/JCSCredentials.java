// Stand-in for the host's JD cloud storage (JSS) SDK: the access key pair that signs requests.
package com.jd.jss.sdk.security;

public class JCSCredentials {
    private final String accessKey;
    private final String secretKey;

    public JCSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
