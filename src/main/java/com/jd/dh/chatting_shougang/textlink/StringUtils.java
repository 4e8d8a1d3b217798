/*
 * Compares dot-separated app version strings segment by segment and returns only a sign: negative,
 * zero or positive.
 */
package com.jd.dh.chatting_shougang.textlink;

public class StringUtils {
    /**
     * @return 相等返回0，version1较大返回正数，version1较小返回负数
     * @describe APPVersion比较
     */
    public static int compareAppVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            throw new RuntimeException("版本号不能为空");
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int minLen = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        for (int i = 0; i < minLen; i++) {
            // A shorter segment counts as smaller, and segments of equal length compare as text,
            // so "10" ranks above "9".
            diff = versionArr1[i].length() - versionArr2[i].length();
            if (diff != 0) {
                break;
            }
            diff = versionArr1[i].compareTo(versionArr2[i]);
            if (diff != 0) {
                break;
            }
        }
        // When all shared segments are equal, the version with more segments is larger: "1.2"
        // against "1.2.0" gives -1.
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }
}
