/*
 * Holds the JSS storage settings and the upload service built from them as a lazily created
 * singleton. Construction calls init, which reads a private SharedPreferences file, AES-decrypts
 * the keys and host with CoreCommonUtils.getKey(), initializes ConfigManager and builds a
 * JCSRestService from the credentials. initJSSConfig compares a login auth body with the current
 * values. If anything differs, it writes the new values to the same preferences, updates the
 * singleton's fields and rebuilds ConfigManager and the service. In timeline mode only the access
 * and secret keys are read, compared and stored; host and bucket names keep their defaults. clear
 * drops the singleton, so the next getInst reloads from preferences.
 */
package com.jd.dh.chatting_shougang.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.jss.sdk.service.config.ConfigManager;
import com.jd.jss.sdk.service.impl.rest.httpclient.JCSRestService;

import java.io.Serializable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.AESUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tcp.protocol.down.auth_result;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

public class JSSConfigUtils implements Serializable {

    /**
     * Preference keys in SHARED_PREFERENCE_NAME. Access key, secret key and host are stored
     * AES-encrypted; the two bucket names are stored as plain text.
     */
    public static final String PK_JSSFILEBUCKETNAME ="jssFileBucketName";
    public static final String PK_JSSHOSTNAME ="jssHostName";
    public static final String PK_JSSIMGBUCKETNAME ="jssImgBucketName";
    public static final String PK_JSSTIMEOUT ="jssTimeout";
    public static final String PK_JSSACCESSKEY="jssAccessKey";
    public static final String PK_JSSSERCRETKEY="jssSercretkey";
    public static final String PK_DATETIME="jssdateTime";

    /**
     * Both init and initJSSConfig open this file, so values written by initJSSConfig are what a
     * later init reads back.
     */
    private static final String SHARED_PREFERENCE_NAME = "__jss_sdk_config__";
    /**
     * These defaults are kept in timeline mode and are replaced from preferences or the auth body
     * only outside it.
     */
    public String jssFileBucketName = "storage.example";
    public String jssHostName = "https://storage.example";
    public String jssImgBucketName = "storage.example";
    /**
     * Passed as a string to ConfigManager.init. Nothing in this class loads or changes it, so it
     * keeps this default.
     */
    public String jssTimeout = "60000";
    /**
     * Decrypted plain-text credentials, null until preferences or an auth body supply them.
     */
    public String jssAccessKey;
    public String jssSercretkey;
    private static final long serialVersionUID = 1L;
    private static JSSConfigUtils mInst;
    /**
     * Replaced by both init and initJSSConfig. JSSUploadFileUtils reads it and calls init again
     * when it is null.
     */
    public JCSRestService service;

    private JSSConfigUtils() {
        init(App.getAppContext());
    }

    /**
     * Synchronized, so concurrent first callers build and load only one instance.
     */
    public static synchronized JSSConfigUtils getInst() {
        if (mInst == null)
            mInst = new JSSConfigUtils();
        return mInst;
    }

    /**
     * Only the reference is dropped; the stored preferences stay, so the next getInst rebuilds the
     * same state from them.
     */
    public static synchronized void clear() {
        mInst = null;
    }

    @Override
    public String toString() {
        return "JSSConfigMessage [jssAccessKey=" + jssAccessKey
                + ", jssFileBucketName=" + jssFileBucketName + ", jssHostName="
                + jssHostName + ", jssImgBucketName=" + jssImgBucketName
                + ", jssSercretkey=" + jssSercretkey + ", jssTimeout="
                + jssTimeout + "]";
    }

    /**
     * Any exception, for example from decryption, is logged and swallowed. Fields set before it
     * stay changed, and service keeps its earlier value, which is null on first construction.
     */
    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            String d = sp.getString(PK_JSSACCESSKEY, null);
            // An absent or empty entry leaves the field as it was instead of decrypting nothing.
            if (!TextUtils.isEmpty(d))
                jssAccessKey = AESUtils.decrypt(d, CoreCommonUtils.getKey());

            d = sp.getString(PK_JSSSERCRETKEY, null);
            if (!TextUtils.isEmpty(d)) {
                jssSercretkey = AESUtils.decrypt(d, CoreCommonUtils.getKey());
            }

            // 只有在非timeline模式下，以下字段才从配置中读取
            if (!TcpConstant.IS_TIMLINE_MODE) {
                // Unlike the keys and the host, the bucket names have no empty check; a missing
                // entry keeps the current value.
                jssImgBucketName = sp.getString(PK_JSSIMGBUCKETNAME, jssImgBucketName);
                jssFileBucketName = sp.getString(PK_JSSFILEBUCKETNAME, jssFileBucketName);
                d = sp.getString(PK_JSSHOSTNAME, null);
                if (!TextUtils.isEmpty(d)) {
                    jssHostName = AESUtils.decrypt(d, CoreCommonUtils.getKey());
                }
            }

            // The second argument is 1 in timeline mode and 3 otherwise. The host is whatever the
            // steps above produced.
            ConfigManager.getInstance().init(
                    App.getAppContext(),
                    TcpConstant.IS_TIMLINE_MODE ? 1 : 3,
                    jssHostName,
                    jssTimeout);

            // The credentials may be null when nothing was stored yet; callers detect this by
            // checking the key fields afterwards.
            JCSCredentials cf = new JCSCredentials(jssAccessKey, jssSercretkey);
            service = new JCSRestService(cf);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * timeline模式下只使用body中的jssAccessKey和jssSecretKey字段，
     * 并使用默认的jssTimeout时间
     */
    public static void initJSSConfig(Context context, auth_result.Body body) {

        // Each check runs only while isChanged is false, so the first difference found ends the
        // comparison. A null field in the body means no new value and never counts as a change.
        boolean isChanged = false;
        try {
            // getInst() here may build the singleton first, so the comparison is against the
            // values loaded from preferences.
            if (body.jssAccessKey != null && !body.jssAccessKey.equals(JSSConfigUtils.getInst().jssAccessKey))
                isChanged = true;

            if (!isChanged && body.jssSecretKey != null && !body.jssSecretKey.equals(JSSConfigUtils.getInst().jssSercretkey))
                isChanged = true;

            // 只对非timeline模式才校验
            if (!TcpConstant.IS_TIMLINE_MODE) {
                // A single body.jssBucket is compared with both the file and the image bucket
                // names; a mismatch with either one triggers the update.
                if (!isChanged && body.jssBucket != null && !body.jssBucket.equals(JSSConfigUtils.getInst().jssFileBucketName))
                    isChanged = true;

                if (!isChanged && body.jssBucket != null && !body.jssBucket.equals(JSSConfigUtils.getInst().jssImgBucketName))
                    isChanged = true;

                if (!isChanged && body.jssHost != null && !body.jssHost.equals(JSSConfigUtils.getInst().jssHostName))
                    isChanged = true;
            }

            if (isChanged) {

                // Example: a body with a new access key and a null secret key stores only the
                // access key. The old secret key stays both in preferences and in memory.
                SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Each non-null key is rewritten whenever any checked field differs, even if only
                // one of them changed.
                if (body.jssAccessKey != null)
                    editor.putString(PK_JSSACCESSKEY, AESUtils.encrypt(body.jssAccessKey, CoreCommonUtils.getKey()));
                if (body.jssSecretKey != null)
                    editor.putString(PK_JSSSERCRETKEY, AESUtils.encrypt(body.jssSecretKey, CoreCommonUtils.getKey()));
                if (!TcpConstant.IS_TIMLINE_MODE) {
                    if (body.jssHost != null)
                        editor.putString(PK_JSSHOSTNAME, AESUtils.encrypt(body.jssHost, CoreCommonUtils.getKey()));
                    if (body.jssBucket != null) {
                        editor.putString(PK_JSSFILEBUCKETNAME, body.jssBucket);
                        editor.putString(PK_JSSIMGBUCKETNAME, body.jssBucket);
                    }
                }
                // commit writes synchronously, so preferences already hold the new values before
                // the in-memory fields and service change.
                editor.commit();

                // The in-memory fields follow the same null rules as the stored entries, so memory
                // and preferences stay in step.
                if (body.jssAccessKey != null)
                    JSSConfigUtils.getInst().jssAccessKey = body.jssAccessKey;
                if (body.jssSecretKey != null)
                    JSSConfigUtils.getInst().jssSercretkey = body.jssSecretKey;
                if (!TcpConstant.IS_TIMLINE_MODE) {
                    if (body.jssBucket != null) {
                        JSSConfigUtils.getInst().jssImgBucketName = body.jssBucket;
                        JSSConfigUtils.getInst().jssFileBucketName = body.jssBucket;
                    }
                    if (body.jssHost != null)
                        JSSConfigUtils.getInst().jssHostName = body.jssHost;
                }

                // The rebuild uses the merged fields, which mixes new values with untouched old
                // ones. It runs only when a change was found.
                ConfigManager.getInstance().init(
                        App.getAppContext(),
                        TcpConstant.IS_TIMLINE_MODE ? 1 : 3,
                        JSSConfigUtils.getInst().jssHostName,
                        JSSConfigUtils.getInst().jssTimeout);
                JCSCredentials cf = new JCSCredentials(JSSConfigUtils.getInst().jssAccessKey, JSSConfigUtils.getInst().jssSercretkey);
                JSSConfigUtils.getInst().service = new JCSRestService(cf);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

}
