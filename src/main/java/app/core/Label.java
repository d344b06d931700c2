/*
 * Defines a class whose constructor takes a string value and stores nothing.
 */
package app.core;

public class Label {
    public Label(String value){
    }
}
