/*
 * Reads values in little-endian order, low byte first, through the standard DataInput interface.
 * The short, char, int and long readers fill a shared eight-byte scratch buffer through the inner
 * DataInputStream and build the value from it. Floats and doubles reuse the int and long readers
 * and keep their bit patterns. Single bytes, booleans, lines, UTF strings, skipping, available and
 * close go straight to the DataInputStream and keep its own rules. The two raw read methods go to
 * the source stream. Because every numeric read reuses the one buffer, calls on the same instance
 * must not overlap.
 */
package app.gallery;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian values from the wrapped stream.
 */
public final class DataInputWrapper extends InputStream implements DataInput {
    /**
     * Scratch space for one value. Eight bytes fit the widest read, a long, and each read
     * overwrites the earlier contents.
     */
    public final byte[] buffer;
    public final InputStream source;
    public final DataInputStream data;

    public DataInputWrapper(InputStream source) {
        this.source = source;
        this.data = new DataInputStream(source);
        this.buffer = new byte[8];
    }

    @Override
    public final int read(byte[] bytes, int off, int len) throws IOException {
        return this.source.read(bytes, off, len);
    }

    @Override
    public final boolean readBoolean() throws IOException {
        return this.data.readBoolean();
    }

    @Override
    public final byte readByte() throws IOException {
        return this.data.readByte();
    }

    @Override
    public final char readChar() throws IOException {
        this.data.readFully(this.buffer, 0, 2);
        byte[] bytes = this.buffer;
        // Byte 0 is the low half, so the bytes 0x41, 0x00 give the char 0x0041.
        return (char) (((bytes[1] & 255) << 8) | (bytes[0] & 255));
    }

    @Override
    public final double readDouble() throws IOException {
        // Decodes the eight little-endian bytes as a long, then reads those IEEE 754 bits
        // unchanged as a double.
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public final void readFully(byte[] bytes) throws IOException {
        this.data.readFully(bytes, 0, bytes.length);
    }

    @Override
    public final int readInt() throws IOException {
        this.data.readFully(this.buffer, 0, 4);
        byte[] bytes = this.buffer;
        // bytes[3] needs no mask because the shift by 24 pushes its sign-extended bits out of the
        // int. The lower bytes are masked to 0–255 so they add no sign bits. Example: FF FF FF FF
        // gives -1, and 01 00 00 00 gives 1.
        return (bytes[3] << 24) | ((bytes[2] & 255) << 16) | ((bytes[1] & 255) << 8) | (bytes[0] & 255);
    }

    @Override
    public final String readLine() throws IOException {
        return this.data.readLine();
    }

    @Override
    public final long readLong() throws IOException {
        this.data.readFully(this.buffer, 0, 8);
        byte[] bytes = this.buffer;
        // Only byte 7 goes unmasked, since the shift by 56 drops its sign-extended bits. Each
        // other byte is masked before widening so it fills only its own 8 bits.
        long value = ((long) bytes[7] << 56) | ((long) (bytes[6] & 255) << 48) | ((long) (bytes[5] & 255) << 40)
                | ((long) (bytes[4] & 255) << 32) | ((long) (bytes[3] & 255) << 24) | ((long) (bytes[2] & 255) << 16)
                | ((long) (bytes[1] & 255) << 8);
        // The low byte is ORed in last. The bits of value below bit 8 are all zero.
        return (bytes[0] & 255) | value;
    }

    @Override
    public final short readShort() throws IOException {
        this.data.readFully(this.buffer, 0, 2);
        byte[] bytes = this.buffer;
        // The cast keeps 16 bits, so 0xFF, 0xFF becomes -1 here, while readUnsignedShort gives
        // 65535 for the same bytes.
        return (short) (((bytes[1] & 255) << 8) | (bytes[0] & 255));
    }

    @Override
    public final String readUTF() throws IOException {
        // Unlike the numeric readers, this keeps DataInputStream's big-endian two-byte length
        // prefix.
        return this.data.readUTF();
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        return this.data.readUnsignedByte();
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        this.data.readFully(this.buffer, 0, 2);
        byte[] bytes = this.buffer;
        // There is no cast, so the result stays in 0..65535.
        return ((bytes[1] & 255) << 8) | (bytes[0] & 255);
    }

    @Override
    public final int skipBytes(int count) throws IOException {
        return this.data.skipBytes(count);
    }

    @Override
    public final int read() throws IOException {
        return this.source.read();
    }

    @Override
    public final void readFully(byte[] bytes, int off, int len) throws IOException {
        this.data.readFully(bytes, off, len);
    }

    @Override
    public final int available() throws IOException {
        return this.data.available();
    }

    @Override
    public final void close() throws IOException {
        // Closing data also closes the source stream that it wraps.
        this.data.close();
    }
}
