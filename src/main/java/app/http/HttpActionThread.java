/*
 * Thread subclass whose only addition is a public ActionTag field, tag.
 */
package app.http;

public class HttpActionThread extends Thread{
	 public ActionTag tag; 
}
