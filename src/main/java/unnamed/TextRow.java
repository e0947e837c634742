/*
 * One coloured line of the about screen: the text and its red, green and blue parts.
 */
package unnamed;

public final class TextRow {
    public String text;
    public int red;
    public int green;
    public int blue;

    public TextRow(String text, int red, int green, int blue) {
        this.text = text;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
