/*
 * Runs FileUploader against a loopback server that always answers 200 with SUCCESS false, so the
 * upload is refused once response checking is on. Each listener callback the test cares about
 * appends its name to calls. The test idles the main looper until stop arrives, then cancels, and
 * checks the whole order of callbacks.
 */
package net.mivonor.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** FileUploader: the queue as the posting screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {

    @Test
    public void cancelAfterARefusedUploadEndsTheQueueAsCancelled() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The upload body is drained before the response is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"SUCCESS\":\"false\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            final List<String> calls = new ArrayList<>();
            FileUploader uploader = new FileUploader(RuntimeEnvironment.getApplication(), 10, new FileUploader.FileUploadListener() {
                public void onUploadReady(FileUploader.UploadRequest r, int total, int index) {}
                public void onUploadStart(FileUploader.UploadRequest r, int total, int index) {}
                public void onUploadProgressChanged(FileUploader.UploadRequest r, int total, int index, int progress) {}
                public void onUploadStatusChanged(FileUploader.UploadRequest r, int total, int index) {}
                public void onUploadSuccess(FileUploader.UploadRequest r, int total, int index) { calls.add("success"); }
                public void onUploadCancel(FileUploader.UploadRequest r, int total, int index) { calls.add("cancel"); }
                public void onUploadFailure(FileUploader.UploadRequest r, int total, int index, ErrorCode code, String message) { calls.add("failure"); }
                public void onUploadStop(FileUploader.UploadRequest r, int total, int index) { calls.add("stop"); }
                public void onUploadFinish(ArrayList<FileUploader.UploadRequest> uploads, boolean cancelled) { calls.add("finish " + cancelled); }
            });
            // With validation on and SUCCESS as the key, the SUCCESS false in a 200 body is
            // expected to count as a refused upload and to be reported as failure.
            uploader.setValidateResponse(true);
            uploader.setDataSuccessKey("SUCCESS");
            // An empty temporary file is enough, because only the server's answer decides the
            // outcome.
            File photo = File.createTempFile("photo", ".png");
            uploader.uploadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "talk_img_file", photo);
            // Listener calls are delivered on the main looper, which Robolectric does not run by
            // itself here. It is idled every 20 ms until stop appears or 10 seconds pass.
            for (long end = System.currentTimeMillis() + 10000; !calls.contains("stop") && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Cancelling after the stop is expected to end the queue with finish true, with no
            // success or cancel callback.
            uploader.cancelAll();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[failure, stop, finish true]", calls.toString());
        } finally {
            // The server is stopped in finally so a failed assertion does not leave its port
            // bound.
            server.stop(0);
        }
    }
}
