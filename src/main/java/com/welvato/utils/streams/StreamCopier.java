/*
 * Copies everything from an input stream to an output stream in chunks of up to 2048 bytes until
 * read returns -1, and neither flushes nor closes either stream.
 */
package com.welvato.utils.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {
    public void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[2048];
        while (true) {
            int byteCount = in.read(buffer);
            if (byteCount == -1) {
                return;
            }
            out.write(buffer, 0, byteCount);
        }
    }
}
