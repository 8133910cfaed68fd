package app.theme;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The compiled nine-patch chunk of a bitmap (as aapt writes it), read for its padding.
 */
class NinePatchChunk {
    final Rect padding = new Rect();

    /** Null when the bytes are not a chunk. */
    static NinePatchChunk parse(byte[] data) {
        if (data == null || data.length < 32) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            return null;
        }
        int xDivs = buffer.get();
        int yDivs = buffer.get();
        int colors = buffer.get();
        // skip the two pointers to the divs and colors arrays
        buffer.getInt();
        buffer.getInt();
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        if (data.length < 32 + (xDivs + yDivs + colors) * 4) {
            return null;
        }
        return chunk;
    }
}
