package com.elrelia.component.filesystem;

import java.io.IOException;

/**
 * Access hibák wrappelése
 */
public class RemoteAccessDeniedException extends IOException {
    /**
     * Konstruktor - message alapján
     *
     * @param strMessage Hibaüzenet
     * @param throwable eredeti hiba
     */
    public RemoteAccessDeniedException(String strMessage, Throwable throwable) {
        // The prefix is always prepended, so callers see "access denied: " before the given
        // message; the cause is kept for the stack trace.
        super("access denied: " + strMessage, throwable);
    }
}
