/*
 * ExpressionParser matches entries by name. The constructor empties expression and description,
 * clears both flags, and leaves name and unit null.
 */
package unnamed;

public final class FunctionDef { // a named entry of a formula set
    public String name;
    public String expression;
    public String unit;
    public String description;
    public boolean builtin;
    public boolean editable;

    public FunctionDef() {
        this.expression = "";
        this.description = "";
        this.builtin = false;
        this.editable = false;
    }
}
