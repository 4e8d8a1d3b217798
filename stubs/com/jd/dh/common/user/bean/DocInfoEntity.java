/* Stand-in for the host app's signed-in doctor record (filled from the seed data's "doctor" object). */
package com.jd.dh.common.user.bean;

import java.io.Serializable;

public class DocInfoEntity implements Serializable {
    public long id;
    public String pin;
    public String name;
    public String img;
    public int titleId;
    public String titleName;
    public long secondDepartmentId;
    public String secondDepartmentName;
    public int rightsPackageNum;
    public String tenantId;
    public String appId;
    public String imAppId;
}
