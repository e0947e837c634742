/*
 * Pairs a title with an array of item strings, stored as passed.
 */
package unnamed;

public final class NamedItems {
    public String title;
    public String[] items;

    public NamedItems(String title, String[] items) {
        this.title = title;
        this.items = items;
    }
}
