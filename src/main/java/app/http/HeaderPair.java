/*
 * Holds the mutable name and value of one extra header for FastPostHttp.execute.
 */
package app.http;

public class HeaderPair {

    public HeaderPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String name;
    public String value;
}
