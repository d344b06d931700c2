/*
 * Declares an empty interface, with no methods, that AudioHost implements.
 */
package app.audio;

public interface AudioProvider {
}
