/*
 * One row of the saved-calculation list: the title and its date and time, stored as given.
 */
package unnamed;

public final class SavedItem {
    public String title;
    public String details;

    public SavedItem(String title, String details) {
        this.title = title;
        this.details = details;
    }
}
