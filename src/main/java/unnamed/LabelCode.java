/*
 * Pairs an integer code with a text label, stored as given.
 */
package unnamed;

public final class LabelCode {
    public int code;
    public String text;

    public LabelCode(int code1, String text) {
        this.code = code1;
        this.text = text;
    }
}
