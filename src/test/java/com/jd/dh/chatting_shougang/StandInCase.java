package com.jd.dh.chatting_shougang;

import com.jd.dh.host.server.GatewayServer;
import com.jd.dh.host.server.ImServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests: each starts with the stand-in servers holding the seed data alone. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInCase {
    @Before
    public void freshServers() {
        GatewayServer.reset();
        ImServer.reset();
    }
}
