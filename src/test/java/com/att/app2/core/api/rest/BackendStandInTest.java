package com.att.app2.core.api.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.BaseMessageBoolean;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.MessageGenericReturn;
import com.att.app2.core.api.rest.message.RestResultString;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceController;
import com.att.app2.core.api.rest.message.UserAuthentication.MessageUserAuthentication;
import com.att.app2.core.api.rest.message.WeatherController.MessageWeather;
import com.att.app2.core.api.rest.service.UserService;
import com.att.app2.core.api.rest.service.eservice.EServiceClient;
import com.att.app2.core.api.rest.service.eservice.EServiceListener;
import com.att.digitallife.stubserver.StubServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sign-in through UserService and one call of each envelope kind through ApiServiceAdapter,
 * against the stand-in backend (stubs/) on 127.0.0.1 with the certificate the build makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendStandInTest {

    private static final String API = "https://{0}/penguin/api/{1}/";

    private StubServer server;
    private RestServicesManager rest;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0, System.getProperty("javax.net.ssl.trustStore"));
        rest = new RestServicesManager("127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void seededUserSignsInAndTheHomeLoads() throws Exception {
        UserService users = rest.getUserService();
        MessageUserAuthentication m = users.authenticateUser("master", "Master#2024", "DL", true, false);
        assertEquals("0", m.status);
        assertNull(users.getLastError());
        assertEquals("GW-7F3A-1001", users.getUserDetails().getGateways().get(0).getId());
        assertTrue(rest.getCookiesString().contains("SID="));

        assertNull(rest.initSuperController());
        assertEquals(23, rest.getDeviceService().getUserDevices().size());
        assertEquals("true", rest.getDeviceService().getDeviceConfig().get("light-control").getDisplay());
        assertEquals("Home", rest.getDashboardService().getUserDashboards().get(0).getName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        UserService users = rest.getUserService();
        MessageUserAuthentication m = users.authenticateUser("master", "Guest#2024", "DL", false, false);
        assertEquals("401", m.status);
        assertEquals("Invalid+ID+or+Password", users.getLastError().content);
        assertNull(users.getUserDetails());
    }

    @Test
    public void eachEnvelopeKindAndPinProtectedDisarm() throws Exception {
        ApiCore core = rest.core;
        rest.getUserService().authenticateUser("master", "Master#2024", "DL", false, false);
        ApiServiceAdapter a = new ApiServiceAdapter(core);
        List<String> gw = Arrays.asList(core.host, core.gateWay);

        assertEquals("0", ((BaseMessageString) a.getRestData(BaseMessageString.class, "https://{0}/penguin/api/ping", gw)).status);
        assertEquals("Dallas", ((MessageWeather) a.getRestData(MessageWeather.class, API + "weather", gw)).getContent().getCity());
        assertTrue(((BaseMessageBoolean) a.getRestData(BaseMessageBoolean.class, API + "profiles/1001/alarmPin", gw)).content);

        long cqid = ((BaseMessageLong) a.postRestData(BaseMessageLong.class, "", API + "devices/LT-1/switch/off", gw)).content;
        assertTrue(cqid > 0);
        for (Device d : ((MessageDeviceController) a.getRestData(MessageDeviceController.class, API + "devices", gw)).getContent()) {
            if (d.getDeviceGuid().equals("LT-1")) {
                assertEquals("off", d.getAttributeValue("switch"));
            }
        }
        assertEquals("0", a.postRestData(MessageGenericReturn.class, "[{\"name\":\"Away\",\"dashboard\":{\"items\":[]}}]", API + "dashboard", gw).status);
        assertTrue(a.getRawData(API + "dashboard", gw).contains("\"name\":\"Away\""));
        assertEquals("3", ((BaseMessageString) a.postRestData(RestResultString.class, "{\"name\":\"Test\",\"actions\":[]}", API + "program", gw)).content);
        assertEquals("false", ((BaseMessageString) a.deleteRestData(BaseMessageString.class, API + "profiles/1001/duressPin", gw)).content);
        File clip = File.createTempFile("clip", ".mp4");
        assertEquals(200, a.getRawMediaData(clip.getPath(), API + "inbox/502/data", gw));
        assertTrue(clip.length() > 1000);

        assertEquals("0", a.putRestData(BaseMessageLong.class, "", API + "alarm/AWAY", gw).status);
        assertEquals("403.400", a.putRestData(BaseMessageLong.class, "", API + "alarm/HOME", gw).status);
        assertEquals("403.423", rest.getUserService().authenticatePin(core.gateWay, "9999").status);
        assertEquals("0", rest.getUserService().authenticatePin(core.gateWay, "1234").status);
        assertEquals("0", a.putRestData(BaseMessageLong.class, "", API + "alarm/HOME", gw).status);
        assertEquals("Home", ((BaseMessageString) a.getRestData(BaseMessageString.class, API + "alarm", gw)).content);
    }

    @Test
    public void deviceCommandComesBackOnTheEventStreamWithItsCqid() throws Exception {
        rest.getUserService().authenticateUser("master", "Master#2024", "DL", false, false);
        final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<Map<String, String>>();
        EServiceClient client = rest.getEServiceClientForHost(rest.core.gateWay, "1", rest.getHost());
        client.setShowAllEvents(true);
        client.addListener(new EServiceListener() {
            public void eventRecieved(Map<String, String> event) { events.add(event); }
            public void eserviceDropped(String message) { }
            public void reConnected() { }
            public void connected() { events.add(Map.of("label", "connected")); }
            public void showProblem(String display) { }
        });
        client.start();
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS).get("label"));
        Long cqid = ((BaseMessageLong) new ApiServiceAdapter(rest.core).postRestData(BaseMessageLong.class, "",
                API + "devices/SP-1/switch/on", Arrays.asList(rest.core.host, rest.core.gateWay))).content;
        Map<String, String> event = events.poll(10, TimeUnit.SECONDS);
        client.shutdown();
        assertEquals("SP-1", event.get("dev"));
        assertEquals("on", event.get("value"));
        assertEquals(String.valueOf(cqid), event.get("cqid"));
    }
}
