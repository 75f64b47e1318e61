/*
 * Tests the download service end to end against a local HTTP server, checking the saved bytes and
 * the notification's status text. Before each test, a 5000-byte body of counting bytes is served
 * at two paths. One path sends the body whole. The other declares 5000 bytes in its header but
 * closes after sending 1000. Each test sets the simulated storage state, calls the shared download
 * helper and reads the results back. The server is stopped after every test.
 */
package com.dalsalin.phonegap.test;

import static com.dalsalin.phonegap.test.DownloadExample.download;
import static com.dalsalin.phonegap.test.DownloadExample.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {
    /**
     * Status text the notification must show for every failing case below.
     */
    private static final String FAILED = "视频/音频文件下载失败";
    private final byte[] body = new byte[5000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Byte i holds i mod 256 as a signed byte, so index 300 holds 44. A shifted or truncated
        // copy fails the array comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // Port 0 lets the OS pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/clip.mp3", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The header promises 5000 bytes but only 1000 are sent before closing, so the client sees
        // a connection cut short.
        server.createContext("/media/cut/clip.mp3", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body, 0, 1000);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private File saved() {
        return new File(Environment.getExternalStorageDirectory(), "download/clip.mp3");
    }

    @Test
    public void downloadsFileAndShowsFinishedNotification() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View view = download(base + "/media/clip.mp3");
        assertArrayEquals(body, Files.readAllBytes(saved().toPath()));
        assertEquals("视频/音频文件下载完成", text(view, R.id.tv_custom_progress_status));
        assertEquals(View.GONE, view.findViewById(R.id.custom_progressbar).getVisibility());
    }

    @Test
    public void showsFailureWithoutStorageOrOnHttpErrorBadUrlOrCutConnection() throws Exception {
        // With storage unmounted the download must fail and write nothing, even though the server
        // would serve the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(FAILED, text(download(base + "/media/clip.mp3"), R.id.tv_custom_progress_status));
        assertFalse(saved().exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No context matches /media/missing/clip.mp3, so the server answers 404.
        assertEquals(FAILED, text(download(base + "/media/missing/clip.mp3"), R.id.tv_custom_progress_status));
        assertEquals(FAILED, text(download(""), R.id.tv_custom_progress_status));
        // This check comes before the cut-connection case, and no assertion is made about a
        // partial file from that case.
        assertFalse(saved().exists());
        assertEquals(FAILED, text(download(base + "/media/cut/clip.mp3"), R.id.tv_custom_progress_status));
    }
}
