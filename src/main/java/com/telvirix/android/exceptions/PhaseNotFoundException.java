/*
 * Checked exception with an empty body and no serial version field, so callers must catch it or
 * declare it.
 */
package com.telvirix.android.exceptions;

public class PhaseNotFoundException extends Exception
{
}
