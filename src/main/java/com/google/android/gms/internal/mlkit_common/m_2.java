package com.google.android.gms.internal.mlkit_common;

/**
 * Stand-in for the Places SDK's autocomplete settings object (Play services Places is not
 * served): the location picker of the batch metadata dialog carries one; it holds no settings.
 */
public final class m_2 {
}
