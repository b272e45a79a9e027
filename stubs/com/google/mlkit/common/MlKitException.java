package com.google.mlkit.common;

/** Stand-in for ML Kit's exception with an error code. */
public class MlKitException extends Exception {
    public final int code;

    public MlKitException(String message, int code) {
        super(message);
        this.code = code;
    }

    public MlKitException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
