/* Stand-in for the host app's IM bean library (com.jd.dh.jdh_im): a member mentioned with @ in a text message. */
package com.jd.dh.jdh_im.bean;

import java.io.Serializable;

public class AtUser implements Serializable {
    public String pin;
    public String name;
}
