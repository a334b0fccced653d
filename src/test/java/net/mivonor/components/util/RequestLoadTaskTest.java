/*
 * Runs RequestLoadTask against a loopback HTTP server whose answer each test sets per path, and
 * checks the error code and data each response yields under the preload's envelope keys. The
 * server starts once for the class. configure loads the preload before each test so the keys are
 * in place. load registers a body under a fresh path, builds a task for it and runs loadData on
 * the test thread, checking that its boolean result agrees with SUCCESS.
 */
package net.mivonor.components.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.util.DataUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** RequestLoadTask: how a response, with the preload's envelope keys, becomes data or an error code. */
@RunWith(RobolectricTestRunner.class)
public class RequestLoadTaskTest {

    private static HttpServer server;
    /** path -> body answered with 200; "/fail" answers 500; other paths 404. */
    private static final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Numbers the registered bodies so each load gets its own path (/r1, /r2, …). It is never
     * reset, so paths stay distinct across the tests of the class.
     */
    private static int count;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            // A registered path wins with 200. An unregistered path answers 500 for /fail and 404
            // otherwise, still with a failure-shaped JSON body, so only the status tells these
            // cases apart.
            int status = body != null ? 200 : exchange.getRequestURI().getPath().equals("/fail") ? 500 : 404;
            byte[] bytes = (body != null ? body : "{\"SUCCESS\":\"false\"}").getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the string length.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private Context context;
    private RequestLoadTask task;

    @Before
    public void configure() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // the app's own envelope keys: dataRoot "", dataSuccess SUCCESS, errMsg result_msg, errCode result_code
        ComponentManager.getInstance().parseConfigData(context, DataUtil.parseJSON(context.getAssets().open("preload.json")));
    }

    /** Loads that body (null: that path unanswered) and gives the error code; checks loadData's result agrees. */
    private ErrorCode load(String root, String path, String body) {
        if (path == null) {
            path = "/r" + (++count);
            // Single quotes become double quotes so the bodies can be written inline. When a path
            // is given this step is skipped and body is ignored.
            bodies.put(path, body.replace('\'', '"'));
        }
        task = new RequestLoadTask(context, "http://127.0.0.1:" + server.getAddress().getPort() + path, null, null);
        if (root != null) {
            task.setDataRootKey(root);
        }
        // loadData runs on the test thread here, so the error code is already set when it returns.
        boolean ok = task.loadData(task.getUri());
        assertEquals(ok, task.getErrCode() == ErrorCode.SUCCESS);
        return task.getErrCode();
    }

    @Test
    public void successFlagDecidesBetweenDataFailureAndAuthNeeded() throws IOException {
        assertEquals(ErrorCode.SUCCESS, load(null, null, "{'SUCCESS':'Y','list':[1]}"));
        assertEquals(DataUtil.parseJSON("{\"SUCCESS\":\"Y\",\"list\":[1]}"), task.getData());
        // A body without the success key is still taken as data.
        assertEquals(ErrorCode.SUCCESS, load(null, null, "{'list':[1]}"));
        // With dataRoot set to data, the object under that key becomes the data, and its own
        // SUCCESS entry stays inside it.
        assertEquals(ErrorCode.SUCCESS, load("data", null, "{'data':{'SUCCESS':'true','a':1}}"));
        assertEquals(DataUtil.parseJSON("{\"SUCCESS\":\"true\",\"a\":1}"), task.getData());

        assertEquals(ErrorCode.RECEIVED_FAILURE_MESSAGE, load(null, null, "{'SUCCESS':'false','result_msg':'Sold out'}"));
        assertEquals("Sold out", task.getErrMessage());
        assertEquals(ErrorCode.RECEIVED_FAILURE_MESSAGE, load(null, null, "{'SUCCESS':'N','result_code':'E17'}"));
        // A result_code of auth_needed turns the same failure flag into AUTH_NEEDED instead of a
        // plain failure message.
        assertEquals(ErrorCode.AUTH_NEEDED, load(null, null, "{'SUCCESS':'false','result_code':'auth_needed'}"));
    }

    @Test
    public void emptyBrokenOrFailedAnswersGiveTheirCodes() {
        // An empty object is expected as BAD_RESPONSE, an empty object under the data root as
        // NOT_FOUND_DATA, and a body that is not JSON as RESPONSE_FAILURE.
        assertEquals(ErrorCode.BAD_RESPONSE, load(null, null, "{}"));
        assertEquals(ErrorCode.NOT_FOUND_DATA, load("data", null, "{'data':{}}"));
        assertEquals(ErrorCode.RESPONSE_FAILURE, load(null, null, "<html>no json</html>"));
        // Both the 500 path and the 404 path are expected to come back as INTERNAL_SERVER_ERROR.
        assertEquals(ErrorCode.INTERNAL_SERVER_ERROR, load(null, "/fail", null));
        assertEquals(ErrorCode.INTERNAL_SERVER_ERROR, load(null, "/missing", null));
    }
}
