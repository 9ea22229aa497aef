// Stand-in for libpag (PAG animations, native code, not served): a composition is what a PAGView plays.
package org.libpag;

import java.nio.ByteBuffer;

public class PAGComposition {

    /** Length of one run in milliseconds. */
    long durationMs = 1000;
    byte[] audio = new byte[0];

    /** The embedded audio; empty when the file has none. */
    public ByteBuffer audioBytes() {
        return ByteBuffer.wrap(audio);
    }

    public long duration() {
        return durationMs * 1000;
    }
}
