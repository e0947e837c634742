/*
 * Pairs an integer code with a text label, stored as given.
 */
package unnamed;

public final class LabelCode {
    public int code;
    public String text;

    public LabelCode(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
