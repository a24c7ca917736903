// Stand-in for the printer SDK's CPCL image compression (vendor library, not served): zlib deflate.
package com.print.sdk;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class CpclCompress {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
