/*
 * Empty class; LooperThread's constructor takes an instance as its only parameter.
 */
package app.util3;

public class EmptyStubTwo {}
