/*
 * Stand-in for the host app's BinderProxyClient (calls into the host's IM service process): a copy of the app's
 * databases for support, and contact details for a chat member (known here: the signed-in doctor).
 */
package com.jd.dh.common.core;

import android.app.Application;

import com.jd.dh.common.AppParam;
import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;
import com.jd.dh.common.utils.AppConfig;
import com.jd.dh.common.utils.CommonUtil;
import com.jd.dh.common.utils.FileUtils;

import java.io.File;

import jd.cdyjy.jimcore.db.dbtable.TbContactInfo;

public class BinderProxyClient {
    /** Copies every database file into the app's external "dbcopy" folder. */
    public static void proxyCopyDatabase() {
        Application app = AppParam.application;
        File out = app.getExternalFilesDir("dbcopy");
        if (out == null) {
            out = new File(app.getFilesDir(), "dbcopy");
        }
        for (String name : app.databaseList()) {
            FileUtils.copyFile(app.getDatabasePath(name).getAbsolutePath(), new File(out, name).getAbsolutePath());
        }
    }

    public static void proxyGetErpDetailInfo(String uid, boolean force, String tag, boolean notify, boolean save) {
        DocInfoEntity me = UserHelper.getDoctorInfo();
        if (me == null || uid == null || !uid.equals(me.pin)) {
            return;
        }
        TbContactInfo info = new TbContactInfo();
        info.uid = uid;
        info.mShowName = me.name;
        info.avatar = me.img;
        info.mChatAvatar = CommonUtil.formatAvatarUrl(me.img);
        AppConfig.getInst().putContactInfo(info);
    }
}
