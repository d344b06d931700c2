/*
 * Declares an empty type; QrSendTask only stores an instance of it in its holder field.
 */
package app.lanvarex;

public class ResultHolder {
}
