/*
 * Annotation holding a protobuf field tag and its integer wire encoding, DEFAULT unless set.
 */
package app.protobuf;

import com.google.firebase.encoders.proto.Protobuf;

public @interface ProtobufField {
    int tag();

    Protobuf.IntEncoding intEncoding() default Protobuf.IntEncoding.DEFAULT;
}
