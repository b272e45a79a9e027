package com.elrelia.component.filesystem;

import java.io.IOException;

/**
 * Remote file felolvasás main threadben
 */
public class UiThreadNetworkException extends IOException
{
	/**
	 * Only carries a message, with no cause, since the condition is detected before any I/O is
	 * attempted.
	 */
	public UiThreadNetworkException(String strMessage)
	{
		super(strMessage);
	}
}
