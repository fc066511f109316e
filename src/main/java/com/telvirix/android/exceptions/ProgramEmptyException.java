/*
 * Checked exception with no extra state, so any method that throws it must declare it.
 */
package com.telvirix.android.exceptions;

public class ProgramEmptyException extends Exception
{
	private static final long serialVersionUID = 1L;
}
