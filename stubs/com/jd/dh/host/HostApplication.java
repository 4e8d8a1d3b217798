/*
 * Stand-in for the host app's Application: before any screen opens it sets what the host sets up: the
 * Application for the common library, the signed-in doctor (the seed data's "doctor" object, /seed.json on the
 * class path), the private-domain ids, the screen size, the front-activity tracker, the doctor's own contact
 * card, the image views (SimpleDraweeView needs a controller supplier; images load through Glide 4), and the
 * pull-to-refresh header and footer (SmartRefreshLayout's kernel has none; the host app supplies them).
 */
package com.jd.dh.host;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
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

import com.jd.dh.host.server.GatewayServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;
import com.jd.dh.host.server.ImServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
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
        startStandInServers();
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
        // Fresco's SimpleDraweeView.setImageURI hands the uri to this supplier's builder through
        // setUri, so any such call throws UnsupportedOperationException here, while Fresco with
        // its own pipeline builder would start loading the image into the view.
        SimpleDraweeView.initialize(() -> new GlideOnlyDraweeBuilder(this));
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new RefreshHeaderWrapper(refreshBar(context, "下拉刷新")));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            TextView bar = refreshBar(context, "加载中...");
            return new RefreshFooterWrapper(bar) {
                @Override
                public boolean setNoMoreData(boolean noMoreData) {
                    bar.setText(noMoreData ? "没有更多数据了～" : "加载中...");
                    return true;
                }
            };
        });
    }

    private static TextView refreshBar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setText(text);
        bar.setGravity(Gravity.CENTER);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (60 * context.getResources().getDisplayMetrics().density)));
        return bar;
    }

    /**
     * Points the settings that are still empty at the stand-in servers on this machine's loopback, and sends
     * requests for the placeholder hosts in the code (*.example) there through a proxy setting.
     */
    private static void startStandInServers() {
        if (HostSettings.gatewayUrl == null) {
            GatewayServer.start();
        }
        if (HostSettings.imPort == 0) {
            ImServer.start();
        }
        if (HostSettings.fileUrl == null) {
            HostSettings.fileUrl = HostSettings.gatewayUrl;
        }
        final Uri gateway = Uri.parse(HostSettings.gatewayUrl);
        final ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost() != null && uri.getHost().endsWith(".example")) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(gateway.getHost(), gateway.getPort())));
                }
                return system != null ? system.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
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
