/*
 * Immutable triple whose constructor assigns its three string arguments, in order, to a, b and c.
 */
package com.google.android.gms.internal.consent_sdk;

/**
 * An SMB address split by StorageUtils.parseSmbUrl: a = the "smb://" address without user
 * information, b = the user (null when the address named none), c = the password.
 */
public final class n_2 {
	public final String a;
	public final String b;
	public final String c;

	public n_2(String a, String b, String c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
