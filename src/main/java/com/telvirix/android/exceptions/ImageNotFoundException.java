/*
 * Checked exception carrying no fields beyond its serial version, so callers must catch it or
 * declare it.
 */
package com.telvirix.android.exceptions;

public class ImageNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;
}
