/* Stand-in for the host SDK's image display options: the image shown when loading fails. */
package com.weltetia.app.util.image;

public class JDDisplayImageOptions {
    private int failRes;

    public static JDDisplayImageOptions createSimple() {
        return new JDDisplayImageOptions();
    }

    public JDDisplayImageOptions showImageOnFail(int resId) {
        failRes = resId;
        return this;
    }

    public int getImageOnFail() {
        return failRes;
    }
}
