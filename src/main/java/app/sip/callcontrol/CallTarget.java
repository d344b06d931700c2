/*
 * Call target value that keeps only the label and drops its other arguments.
 */
package app.sip.callcontrol;

public class CallTarget {
	public final String label;
	
	public CallTarget(String label, String content, boolean added, String lastNumber) {
		super();
		this.label = label;
	}
}
