/*
 * Instrumentation test case class for ICMCredentialStore, declaring no test methods.
 */
package intercom.intercomsdk.tests;

import android.test.InstrumentationTestCase;

public class ICMCredentialStoreTests extends InstrumentationTestCase {

}
