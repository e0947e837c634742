/*
 * Holds a name, a hint and a count as public fields set by the constructor.
 */
package unnamed;

public final class ItemInfo {
    public String name;
    public String hint;
    public int count;

    public ItemInfo(String name, String hint, String t, int count) {
        this.name = name;
        this.hint = hint;
        this.count = count;
    }
}
