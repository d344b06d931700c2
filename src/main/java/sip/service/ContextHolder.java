/*
 * Holds a single Context in a public mutable field set at construction.
 */
package sip.service;

import android.content.Context;

public class ContextHolder {
	
	public Context context;
	
	public ContextHolder(Context context){
		this.context = context;
	}
}
