/*
 * Stand-in for the host app's Application: before any screen opens it sets what the host sets up: the
 * Application for the common library, the signed-in doctor (the seed data's "doctor" object, /seed.json on the
 * class path), the private-domain ids, the screen size, the front-activity tracker, the doctor's own contact
 * card, and the image views (SimpleDraweeView needs a controller supplier; images load through Glide 4).
 */
package com.jd.dh.host;

import android.app.Application;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.dh.common.AppParam;
import com.jd.dh.common.PrivateDomainConfig;
import com.jd.dh.common.core.BinderProxyClient;
import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;
import com.jd.dh.common.utils.ActivityManagerUtil;
import com.jd.dh.common.utils.BitmapUtils;
import com.jd.dh.common.utils.UserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppParam.application = this;
        DocInfoEntity doctor = readSeedDoctor();
        UserHelper.setDoctorInfo(doctor);
        PrivateDomainConfig.JIM_APP_ID = doctor.imAppId;
        PrivateDomainConfig.TENANT_TYPE = doctor.tenantId;
        if (doctor.appId != null && doctor.appId.matches("\\d+")) {
            UserUtils.APPID = Long.parseLong(doctor.appId);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        BitmapUtils.mScreenWidth = dm.widthPixels;
        BitmapUtils.mScreenHeight = dm.heightPixels;
        ActivityManagerUtil.register(this);
        BinderProxyClient.proxyGetErpDetailInfo(doctor.pin, true, "HostApplication", false, true);
        SimpleDraweeView.initialize(() -> new GlideOnlyDraweeBuilder(this));
    }

    private static DocInfoEntity readSeedDoctor() {
        try (InputStream in = HostApplication.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/seed.json is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            return new Gson().fromJson(seed.get("doctor"), DocInfoEntity.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }

    /** Fresco's image pipeline is not part of this build: drawee views get their images from Glide, never from a controller. */
    private static class GlideOnlyDraweeBuilder
            extends AbstractDraweeControllerBuilder<GlideOnlyDraweeBuilder, Object, Object, Object> {
        private static final String NO_PIPELINE = "no Fresco pipeline here: load images into drawee views with Glide";

        GlideOnlyDraweeBuilder(Application app) {
            super(app, Collections.emptySet(), Collections.emptySet());
        }

        @Override
        public GlideOnlyDraweeBuilder setUri(Uri uri) {
            throw new UnsupportedOperationException(NO_PIPELINE);
        }

        @Override
        public GlideOnlyDraweeBuilder setUri(String uri) {
            throw new UnsupportedOperationException(NO_PIPELINE);
        }

        @Override
        protected AbstractDraweeController obtainController() {
            throw new UnsupportedOperationException(NO_PIPELINE);
        }

        @Override
        protected DataSource<Object> getDataSourceForRequest(DraweeController controller, String controllerId,
                                                             Object request, Object callerContext, CacheLevel cacheLevel) {
            throw new UnsupportedOperationException(NO_PIPELINE);
        }
    }
}
