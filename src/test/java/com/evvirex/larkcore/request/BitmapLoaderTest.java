/*
 * Serves images from the mock web server and checks what BitmapLoader hands its callback. A real
 * PNG decodes to a bitmap of its own size, fetched from the start-logo path. Bytes that are no
 * image give the decode failure text, and an HTTP 404 gives a message with its code. The last test
 * also reads the loader's OkHttp client by reflection to see its connection pool emptied.
 */
package com.evvirex.larkcore.request;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

public class BitmapLoaderTest extends WebServerTest {
    /**
     * Completed by whichever callback fires, so it holds a Bitmap on success or the error string
     * on failure; the tests cast or compare it accordingly.
     */
    private final CompletableFuture<Object> done = new CompletableFuture<>();
    private final BitmapLoader.Callback callback = new BitmapLoader.Callback() {
        @Override public void onSuccess(Bitmap bitmap) { done.complete(bitmap); }
        @Override public void onFail(String err) { done.complete(err); }
    };

    @Test
    public void servedPngBecomesABitmap() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 image compressed to PNG gives real image bytes, so the width and height read
        // back prove the body was decoded.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        new BitmapLoader(BitmapLoader.IMAGE_START_LOGO).getBitmap(callback);
        Bitmap bitmap = (Bitmap) await(done);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals("/images/start_logo.png", path(take()));
    }

    @Test
    public void bytesThatAreNoImageFailToDecode() throws Exception {
        // as Android's decoder does: no bitmap from bytes that are no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server.enqueue(new MockResponse().setBody("not an image"));
        new BitmapLoader(BitmapLoader.IMAGE_FOOTER_LOGO, callback).getBitmap(callback);
        assertEquals("decode stream failed.", await(done));
    }

    @Test
    public void httpErrorGivesItsCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("no such image"));
        BitmapLoader loader = new BitmapLoader(BitmapLoader.IMAGE_FOOTER_LOGO);
        loader.getBitmap(callback);
        assertEquals("http request failed 404", await(done));
        // the loader's connection is given back
        Field client = Base.class.getDeclaredField("mClient");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(loader)).connectionPool();
        // The connection may be released only after the callback has run, so the count is polled
        // up to 50 times 20 ms, about one second, before zero is asserted.
        for (int i = 0; i < 50 && pool.connectionCount() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, pool.connectionCount());
    }
}
