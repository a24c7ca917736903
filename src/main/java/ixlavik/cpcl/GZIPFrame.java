/*
 * Compresses the first len bytes of data into a standalone GZIP byte array, and rethrows any
 * IOException from the stream as an IllegalStateException.
 */
package ixlavik.cpcl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of raster data before it is sent.
 */
public class GZIPFrame {

    public static byte[] codec(byte[] data, int len) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data, 0, len);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The array is read only after try-with-resources has closed the GZIP stream, because
        // closing is what writes the GZIP trailer; reading it inside the block would give a
        // truncated stream.
        return bytes.toByteArray();
    }
}
