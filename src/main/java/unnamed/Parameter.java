/*
 * A rule of a calculation, name = value, where value is the expression text.
 */
package unnamed;

public final class Parameter {
    public String name;
    public String value;
}
