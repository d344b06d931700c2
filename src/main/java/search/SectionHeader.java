/*
 * Pairs a section key with the string resource used as its header title.
 */
package search;

public class SectionHeader {
    public int titleRes;
    public int type;

    public SectionHeader(int type, int titleRes) {
        this.titleRes = titleRes;
        this.type = type;
    }

}
