/*
 * Empty class with no fields, methods or constructors of its own.
 */
package app.util3;

public class EmptyStub {}
