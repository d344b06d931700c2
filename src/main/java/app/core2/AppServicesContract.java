/*
 * Declares no members; AppServices implements it and getInstance returns its instance under this
 * type.
 */
package app.core2;

public interface AppServicesContract {
}
