/*
 * Serializes objects into protobuf wire format on an output stream, and serves as the context that
 * object encoders call back into. Each add call reaches encodeObject or encodeLong, which read the
 * field's ProtobufField property for its tag and integer encoding and write a key followed by the
 * value. Strings, byte arrays and nested messages are length-delimited. Nested messages go through
 * nestedEncode, which runs the encoder once against a counting stream to learn the size and then
 * again against the real stream. The out field is the state swapped during that counting pass, so
 * one writer serves one encoding at a time.
 */
package app.protobuf;

import codec.MapEntryEncoder;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.gms.internal.mlkit_vision_common.i_2;
import com.google.firebase.encoders.EncodingException;

import encoders.Encoder;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;

import proto.ProtobufBuilder;

import util.NumberFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ProtobufWriter implements ObjectEncoderContext {
    /**
     * Charset used to turn CharSequence values into bytes.
     */
    public static final Charset UTF8_ENCODER = Charset.forName("UTF-8");
    /**
     * keyField and valueField are named key and value with tags 1 and 2, the field numbers of the
     * protobuf map-entry layout; both are built in the static block.
     */
    public static final FieldDescriptor keyField;
    public static final MapEntryEncoder mapEntryEncoder;
    public static final FieldDescriptor valueField;
    /**
     * Context handed to value encoders; a single shared instance whose fields are overwritten
     * before each use in encodeObject.
     */
    public final i_2 nestedWriter = new i_2(this, 2);
    /**
     * Current destination; not final because nestedEncode swaps in a counting stream for the
     * sizing pass and restores it afterwards.
     */
    public OutputStream out;
    /**
     * Keyed by exact runtime class, so a subclass of a registered class does not match.
     */
    public final HashMap objectEncoders;
    /**
     * Used for any object that no other branch of encodeObject handles.
     */
    public final ObjectEncoder fallbackEncoder;
    public final HashMap valueEncoders;

    static {
        // Each descriptor stores a ProtobufFieldImpl under the ProtobufField key, so
        // getProtobufTag finds its tag through getProperty.
        ProtobufBuilder keyBuilder = ProtobufBuilder.builder();
        keyBuilder.tag = 1;
        ProtobufFieldImpl keyConfig = keyBuilder.build();
        HashMap hashMap = new HashMap();
        hashMap.put(ProtobufField.class, keyConfig);
        keyField = new FieldDescriptor("key", NumberFormatter.unmodifiableCopy(hashMap));
        ProtobufBuilder valueBuilder = ProtobufBuilder.builder();
        valueBuilder.tag = 2;
        ProtobufFieldImpl valueConfig = valueBuilder.build();
        HashMap hashMap2 = new HashMap();
        hashMap2.put(ProtobufField.class, valueConfig);
        valueField = new FieldDescriptor("value", NumberFormatter.unmodifiableCopy(hashMap2));
        mapEntryEncoder = new MapEntryEncoder(1);
    }

    /**
     * Accepts a ByteArrayOutputStream but keeps it as a plain OutputStream, so nestedEncode can
     * replace it temporarily.
     */
    public ProtobufWriter(ByteArrayOutputStream byteArrayOutputStream, HashMap objectEncoders, HashMap valueEncoders, ObjectEncoder fallbackEncoder) {
        this.out = byteArrayOutputStream;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Reads the field number from the descriptor's ProtobufField property. The instanceof test is
     * also false when no property is stored and null comes back, which raises EncodingException.
     */
    public static int getProtobufTag(FieldDescriptor descriptor) {
        ProtobufField protobufField = (ProtobufField) descriptor.getProperty(ProtobufField.class);
        if (protobufField instanceof ProtobufField) {
            return protobufField.tag();
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor descriptor, Object obj) throws IOException {
        encodeObject(descriptor, obj, true);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor descriptor, long value) throws IOException {
        encodeLong(descriptor, value, true);
        return this;
    }

    /**
     * With skipDefault set, zero writes nothing, not even the key. DEFAULT and SIGNED use wire
     * type 0 (varint); FIXED uses wire type 5 with four little-endian bytes. For example, tag 1
     * with value 300 under DEFAULT gives 0x08, then 0xAC 0x02.
     */
    public void encodeInt(FieldDescriptor descriptor, int value, boolean skipDefault) throws IOException {
        if (!skipDefault || value != 0) {
            ProtobufField protobufField = (ProtobufField) descriptor.getProperty(ProtobufField.class);
            if (protobufField instanceof ProtobufField) {
                switch (protobufField.intEncoding()) {
                    case DEFAULT:
                        writeVarint32(protobufField.tag() << 3);
                        // A negative int takes five bytes, because writeVarint32 shifts without
                        // sign extension.
                        writeVarint32(value);
                        return;
                    case SIGNED:
                        writeVarint32(protobufField.tag() << 3);
                        // ZigZag mapping turns 0, -1, 1, -2 into 0, 1, 2, 3 so small negatives
                        // stay short; for -1, (-2) ^ (-1) gives 1.
                        writeVarint32((value << 1) ^ (value >> 31));
                        return;
                    case FIXED:
                        writeVarint32((protobufField.tag() << 3) | 5);
                        this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
                        return;
                    default:
                        return;
                }
            }
            throw new EncodingException("Field has no @Protobuf config");
        }
    }

    /**
     * Same scheme for long values. FIXED uses wire type 1 with eight little-endian bytes, and a
     * negative value under DEFAULT takes ten bytes through writeVarint64.
     */
    public void encodeLong(FieldDescriptor descriptor, long value, boolean skipDefault) throws IOException {
        if (!skipDefault || value != 0L) {
            ProtobufField protobufField = (ProtobufField) descriptor.getProperty(ProtobufField.class);
            if (protobufField instanceof ProtobufField) {
                switch (protobufField.intEncoding()) {
                    case DEFAULT:
                        writeVarint32(protobufField.tag() << 3);
                        writeVarint64(value);
                        return;
                    case SIGNED:
                        writeVarint32(protobufField.tag() << 3);
                        // 64-bit ZigZag: -3 becomes (-1) ^ (-6) = 5, and 3 becomes 6.
                        writeVarint64((value >> 63) ^ (value << 1));
                        return;
                    case FIXED:
                        writeVarint32((protobufField.tag() << 3) | 1);
                        this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
                        return;
                    default:
                        return;
                }
            }
            throw new EncodingException("Field has no @Protobuf config");
        }
    }

    /**
     * Dispatches on the runtime type, and null writes nothing. Double and Float are tested before
     * Number so they keep their 64- and 32-bit fixed wire types instead of being cut down through
     * longValue.
     */
    public void encodeObject(FieldDescriptor descriptor, Object obj, boolean skipDefault) throws IOException {
        if (obj == null) {
            return;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (!skipDefault || charSequence.length() != 0) {
                // Key with wire type 2, then the UTF-8 byte length rather than the char count,
                // then the bytes; a one-char string "é" writes length 2.
                writeVarint32((getProtobufTag(descriptor) << 3) | 2);
                byte[] bytes = charSequence.toString().getBytes(UTF8_ENCODER);
                writeVarint32(bytes.length);
                this.out.write(bytes);
            }
        } else if (obj instanceof Collection) {
            // Each element becomes its own field under the same tag, forming a repeated field.
            // Passing false keeps empty or zero elements, while an empty collection writes nothing
            // at all.
            for (Object element : (Collection) obj) {
                encodeObject(descriptor, element, false);
            }
        } else if (obj instanceof Map) {
            for (Object entry : ((Map) obj).entrySet()) {
                // Each entry becomes a length-delimited nested message under this field's tag,
                // written by mapEntryEncoder.
                nestedEncode(mapEntryEncoder, descriptor, entry, false);
            }
        } else if (obj instanceof Double) {
            double doubleValue = (Double) obj;
            // -0.0 compares equal to 0.0, so it is also skipped as a default; NaN is written.
            if (!skipDefault || doubleValue != 0.0d) {
                writeVarint32((getProtobufTag(descriptor) << 3) | 1);
                this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
            }
        } else if (obj instanceof Float) {
            float floatValue = (Float) obj;
            if (!skipDefault || floatValue != 0.0f) {
                writeVarint32((getProtobufTag(descriptor) << 3) | 5);
                this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
            }
        } else if (obj instanceof Number) {
            // Other Number types are reduced with longValue, so any fraction is dropped.
            encodeLong(descriptor, ((Number) obj).longValue(), skipDefault);
        } else if (obj instanceof Boolean) {
            encodeInt(descriptor, ((Boolean) obj).booleanValue() ? 1 : 0, skipDefault);
        } else if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            if (!skipDefault || bytes.length != 0) {
                writeVarint32((getProtobufTag(descriptor) << 3) | 2);
                writeVarint32(bytes.length);
                this.out.write(bytes);
            }
        } else {
            // Exact-class lookups in this order: registered object encoders, which write a nested
            // message; then registered value encoders, which write in place; then the enum cases;
            // then the fallback encoder.
            ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
            if (objectEncoder != null) {
                nestedEncode(objectEncoder, descriptor, obj, skipDefault);
                return;
            }
            Encoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
            if (valueEncoder != null) {
                // The shared context's fields are overwritten with this call's descriptor and
                // skipDefault flag before the value encoder runs.
                i_2 context = this.nestedWriter;
                context.b = false;
                context.d = descriptor;
                context.c = skipDefault;
                valueEncoder.encode(obj, context);
            } else if (obj instanceof LogEventDropped.Reason) {
                // Both enum cases pass skipDefault true, so a zero number or first ordinal is left
                // out even inside a collection. Reason is tested before Enum so that, if it is an
                // enum, its own number is used rather than its ordinal.
                encodeInt(descriptor, ((LogEventDropped.Reason) obj).getNumber(), true);
            } else if (obj instanceof Enum) {
                encodeInt(descriptor, ((Enum) obj).ordinal(), true);
            } else {
                nestedEncode(this.fallbackEncoder, descriptor, obj, skipDefault);
            }
        }
    }

    /**
     * The encoder runs twice and must produce the same bytes both times, because the length prefix
     * written here comes from the first run.
     */
    public void nestedEncode(ObjectEncoder encoder, FieldDescriptor descriptor, Object obj, boolean skipDefault) throws IOException {
        // The first pass only counts the encoded length, the second one writes the bytes.
        long size;
        try (com.google.android.gms.internal.mlkit_vision_common.d_2 counter = new com.google.android.gms.internal.mlkit_vision_common.d_2(2)) {
            counter.b = 0L;
            OutputStream outputStream = this.out;
            this.out = counter;
            try {
                encoder.encode(obj, this);
            } finally {
                // Restored in finally, so an exception during counting does not leave the writer
                // pointed at the counter.
                this.out = outputStream;
            }
            size = counter.b;
        }
        // An empty nested message is dropped only under skipDefault; map entries pass false and
        // are always written.
        if (skipDefault && size == 0L) {
            return;
        }
        writeVarint32((getProtobufTag(descriptor) << 3) | 2);
        writeVarint64(size);
        encoder.encode(obj, this);
    }

    /**
     * Base-128 varint: seven bits per byte, lowest group first, with the high bit set on every
     * byte but the last; 150 becomes 0x96 0x01.
     */
    public void writeVarint32(int value) throws IOException {
        while ((value & ~0x7f) != 0) {
            this.out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        this.out.write(value & 0x7f);
    }

    public void writeVarint64(long value) throws IOException {
        while ((value & ~0x7fL) != 0L) {
            this.out.write(((int) value & 0x7f) | 0x80);
            value >>>= 7;
        }
        this.out.write((int) value & 0x7f);
    }
}
