/*
 * Tests how ServiceBase reads the status/content envelope and renews an expired token, driving
 * UserService, PushNotificationService, AlertService and DeviceService against the server that
 * startServer builds for each test. The handler logs every request into requests and answers from
 * answers, so a test sets answers first, makes one call, then checks the reply, the tokens on core
 * and the request log. Each test gets a fresh server on a new port and a fresh ApiCore, so tokens
 * rewritten by a renewal never carry over to the next test.
 */
package com.att.app2.core.api.rest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The envelope rules and the 403.300 re-authentication of ServiceBase, against a local HTTPS
 * server on 127.0.0.1 whose answers are set per request ("METHOD path?query" or, to answer one
 * token only, "METHOD path?query authToken" -> body).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServiceEnvelopeTest {

    private HttpsServer server;
    /**
     * A ConcurrentHashMap because the handler reads it on the server's thread while the test
     * thread writes it.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    /** "METHOD path?query authToken" of every request, in order. */
    private final List<String> requests = new ArrayList<String>();
    private ApiCore core;

    @Before
    public void startServer() throws Exception {
        // the certificate for 127.0.0.1 that the build makes and the test JVM trusts
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The trust store file also serves as the server's key store, so the client that trusts it
        // accepts the server's certificate.
        ks.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No trust managers are given, so the server never checks client certificates.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back when core.host is set.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // getRequestURI keeps the query string, which is why the sign-in POST key carries
            // "?appKey=K&domain=D".
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            // When the request has no authToken header, getFirst gives null and the key ends in "
            // null".
            String keyWithToken = key + " " + exchange.getRequestHeaders().getFirst("authToken");
            // The ArrayList is not thread-safe, and the handler appends to it on the server's
            // thread.
            synchronized (requests) {
                requests.add(keyWithToken);
            }
            // An answer for one token wins over the general one. With "GET /penguin/api/ping"
            // mapped to 403.300 and "GET /penguin/api/ping A2" mapped to alive, a ping sent with
            // A1 expires and a ping sent with A2 succeeds.
            String body = answers.containsKey(keyWithToken) ? answers.get(keyWithToken) : answers.get(key);
            if (key.startsWith("POST /penguin/api/authtokens?")) {
                exchange.getResponseHeaders().add("Set-Cookie", "SID=abc");
            }
            byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
            // When there is no answer the body is empty, and -1 tells the server to send no body
            // at all.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        core = new ApiCore(false);
        core.host = "127.0.0.1:" + server.getAddress().getPort();
        core.authToken = "A1";
        core.requestToken = "R1";
        core.appKey = "K";
        core.domain = "D";
        core.gateWay = "GW";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void successIsReturnedAndOtherStatusesBecomeTheLastError() throws Exception {
        UserService service = new UserService(core);
        answers.put("GET /penguin/api/ping", "{\"status\":\"0\",\"content\":\"alive\"}");
        // Status "0" is success, and the content comes back on the returned message.
        assertEquals("alive", service.ping().content);

        answers.put("GET /penguin/api/ping", "{\"status\":\"400.400\",\"content\":\"bad input\"}");
        BaseMessageString failed = service.ping();
        assertEquals("400.400", failed.status);
        // On any other status the returned message keeps only the status, while getLastError holds
        // the whole reply, content included.
        assertNull(failed.content);
        assertEquals("400.400", service.getLastError().status);
        assertEquals("bad input", service.getLastError().content);

        answers.remove("GET /penguin/api/ping");
        // With no answer the reply body is empty, and ping reports this status value instead of
        // throwing.
        assertEquals("-12344321", service.ping().status);

        // Here content is a JSON object where a string is expected, and parsing it must throw
        // RestServicesException.
        answers.put("GET /penguin/api/ping", "{\"status\":\"0\",\"content\":{\"not\":\"text\"}}");
        try {
            service.ping();
            fail("content of the wrong kind must not pass");
        } catch (RestServicesException expected) {
        }
    }

    @Test
    public void restResultClassIsAnsweredWithThePlainEnvelope() {
        answers.put("POST /penguin/api/GW/pushNotification", "{\"status\":\"0\",\"content\":\"42\"}");
        BaseMessage result = new PushNotificationService(core).setPushPreference("GW", new PushPreference());
        // Even though the call returns the general BaseMessage type, the object it builds is the
        // string envelope.
        assertTrue(result instanceof BaseMessageString);
        assertEquals("42", ((BaseMessageString) result).content);
    }

    @Test
    public void expiredTokenIsRenewedWithPutAndTheCallRepeated() throws Exception {
        // With secToken set, renewal also fetches a new one from "PUT /penguin/api/GW/secToken".
        // That call is answered only in this test, and S2 is expected back.
        core.secToken = "S1";
        answers.put("GET /penguin/api/ping", "{\"status\":\"403.300\"}");
        answers.put("PUT /penguin/api/authtokens", "{\"status\":\"0\",\"content\":{\"authToken\":\"A2\",\"requestToken\":\"R2\"}}");
        answers.put("PUT /penguin/api/GW/secToken", "{\"status\":\"0\",\"content\":\"S2\"}");
        answers.put("GET /penguin/api/ping A2", "{\"status\":\"0\",\"content\":\"alive\"}");

        assertEquals("0", new UserService(core).ping().status);
        assertEquals("A2", core.authToken);
        assertEquals("R2", core.requestToken);
        assertEquals("S2", core.secToken);
        // The renewal PUT is sent with the old token, A1.
        assertTrue(requests.contains("PUT /penguin/api/authtokens A1"));
        assertTrue(requests.contains("GET /penguin/api/ping A2"));
    }

    @Test
    public void failedPutFallsBackToPostThatStoresTheCookie() throws Exception {
        answers.put("GET /penguin/api/ping", "{\"status\":\"403.300\"}");
        // The PUT fails as well, so renewal falls back to POST on authtokens with appKey and
        // domain in the query.
        answers.put("PUT /penguin/api/authtokens", "{\"status\":\"403.300\"}");
        answers.put("POST /penguin/api/authtokens?appKey=K&domain=D", "{\"status\":\"0\",\"content\":{\"authToken\":\"A3\",\"requestToken\":\"R3\"}}");
        answers.put("GET /penguin/api/ping A3", "{\"status\":\"0\",\"content\":\"alive\"}");
        assertEquals("0", new UserService(core).ping().status);
        assertEquals("A3", core.authToken);
        // The SID=abc cookie that the handler adds to sign-in POSTs ends up in core.cookiesMap.
        assertEquals("abc", core.cookiesMap.get("SID"));
    }

    @Test
    public void renewalIsTriedThreeTimesAtMost() throws Exception {
        answers.put("GET /penguin/api/ping", "{\"status\":\"403.300\"}");
        answers.put("PUT /penguin/api/authtokens", "{\"status\":\"403.300\"}");
        // Every renewal path keeps answering 403.300, so no repeated call can succeed.
        answers.put("POST /penguin/api/authtokens?appKey=K&domain=D", "{\"status\":\"403.300\",\"content\":\"expired\"}");
        UserService service = new UserService(core);
        assertEquals("403.300", service.ping().status);
        assertEquals("403.300", service.getLastError().status);
        int pings = 0;
        for (String r : requests) {
            if (r.startsWith("GET /penguin/api/ping")) pings++;
        }
        // Four pings are the first call plus one repeat for each of the three renewal attempts.
        assertEquals(4, pings);
    }

    @Test
    public void alertsAnsweredWithoutContentLeaveAnEmptyMap() throws Exception {
        // A success reply with no content field.
        answers.put("GET /penguin/api/GW/devices/alerts", "{\"status\":\"0\"}");
        AlertService service = new AlertService(core);
        assertEquals("0", service.getAlerts("GW").status);
        // getAlerts() without a gateway reads what the call above stored, and it is an empty map.
        assertEquals(Integer.valueOf(0), service.getAlerts().getCount());
    }

    @Test
    public void expiredTokenRepeatsTheDevicePut() throws Exception {
        // Only the A1 request expires. Any token other than A1 or A2 has no answer for this path
        // at all.
        answers.put("PUT /penguin/api/GW/devices/G1/level A1", "{\"status\":\"403.300\"}");
        answers.put("PUT /penguin/api/authtokens", "{\"status\":\"0\",\"content\":{\"authToken\":\"A2\",\"requestToken\":\"R2\"}}");
        answers.put("PUT /penguin/api/GW/devices/G1/level A2", "{\"status\":\"0\",\"content\":7}");
        assertEquals("0", new DeviceService(core).changeDeviceValueUsingPut("GW", "G1", "level", "50").status);
        assertTrue(requests.contains("PUT /penguin/api/GW/devices/G1/level A2"));
    }
}
