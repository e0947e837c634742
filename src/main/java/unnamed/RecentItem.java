/*
 * A stored number: the number, its caption (calculation title or "Vyčíslenie výrazu") and its
 * detail (variable with description, or the expression), stored as given.
 */
package unnamed;

public final class RecentItem {
    public String text;
    public String label;
    public String subtitle;

    public RecentItem(String text, String label, String subtitle) {
        this.text = text;
        this.label = label;
        this.subtitle = subtitle;
    }
}
