/*
 * Plain container whose fields all start null or false until other code assigns them.
 */
package unnamed;

public final class FormulaSet { // a formula set with its named entries
    public String title;
    public String subtitle;
    public String notes;
    public FunctionDef[] functions;
    public Parameter[] parameters;
    public boolean enabled;

}
