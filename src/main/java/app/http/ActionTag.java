/*
 * Empty marker interface; HttpActionThread keeps one in its tag field.
 */
package app.http;

public interface ActionTag {

}
