/*
 * Adds nothing of its own; thread rows use BaseGroupAdapter's behaviour unchanged.
 */
package app.chat.attachment;

public class PlainThreadAdapter extends BaseGroupAdapter {
}
