/*
 * An empty Binder subclass that adds no methods or state.
 */
package sip.service;

import android.os.Binder;

public class SipBinder extends Binder {
}
