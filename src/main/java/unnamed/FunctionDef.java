/*
 * ExpressionParser matches entries by name. The constructor empties formula and description,
 * clears both flags, and leaves name and unit null.
 */
package unnamed;

public final class FunctionDef { // a named entry of a formula set
    public String name;
    public String formula;
    public String unit;
    public String description;
    public boolean locked;
    public boolean memory;

    public FunctionDef() {
        this.formula = "";
        this.description = "";
        this.locked = false;
        this.memory = false;
    }
}
