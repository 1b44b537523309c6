/*
 * Checks RestApi.GetServerConfig against a CloudServer started for each test. With the server's
 * clock an hour ahead, the call still returns the configured servers. With a wrong password, it
 * returns null.
 */
package com.lorreno.lcsdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorreno.lcsdk.login.ServerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RestApiTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void serverConfigIsSignedAndRetriedWithTheServersDateAfter412() {
        // One hour in milliseconds, so the client's time and the server's clock disagree.
        cloud.setClockOffset(60 * 60 * 1000);
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");

        List<ServerInfo> servers = RestApi.getInstance().GetServerConfig(1);

        // Type 1 gives a single p2p server whose host and port point back at the test server; type
        // 0 gives two servers.
        assertEquals(1, servers.size());
        assertEquals("p2p", servers.get(0).type);
        assertEquals(cloud.address(), servers.get(0).host + ":" + servers.get(0).port);
        assertEquals(2, RestApi.getInstance().GetServerConfig(0).size());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        RestApi.getInstance().init(cloud.address(), 0, "demo", "wrong");

        // A refused login gives null, not an empty list.
        assertNull(RestApi.getInstance().GetServerConfig(0));
    }
}
