/*
 * Checks directly what the calculation screens rest on: ExpressionParser through eval, calculate
 * on small calculations built by open, the Calculator maths against java.lang.Math, and the
 * first-letter filter with an accented title. eval first clears statusText, message and evalError,
 * so each call's diagnostics stand alone. Its x decides how faults show: at x = 0 they also set
 * evalError or message, otherwise they are logged to statusText. Tests that replace calc.formulas
 * keep the old array in kept, which restore puts back.
 */
package unnamed;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the expression parser, calculate, the maths and the letter filter. */
public class RulesTest extends Phone {
    private FormulaSet[] kept;

    @BeforeClass
    public static void toMainMenu() {
        passFirstRun();
    }

    /**
     * JUnit makes a new instance per test, so kept is null unless this test replaced the list; the
     * main menu is shown again either way.
     */
    @After
    public void restore() {
        mainMenu();
        if (kept != null) {
            calc.formulas = kept;
        }
    }

    private static double eval(String text, double x) {
        calc.statusText = "";
        calc.message = "";
        calc.evalError = false;
        return new ExpressionParser(text, x, calc).result;
    }

    /**
     * x = 1.0 keeps faults such as 6/0 in the statusText log rather than setting evalError.
     */
    private static double eval(String text) {
        return eval(text, 1.0);
    }

    /** Opens a calculation made of "name" variables and "name=value" rules on screen 2. */
    private void open(String[] names, String[] rules) {
        kept = calc.formulas;
        FormulaSet set = new FormulaSet();
        set.title = "Test";
        set.subtitle = "Test";
        set.notes = "";
        set.functions = new FunctionDef[names.length];
        for (int i = 0; i < names.length; i++) {
            set.functions[i] = new FunctionDef();
            set.functions[i].name = names[i];
        }
        set.parameters = new Parameter[rules.length];
        for (int i = 0; i < rules.length; i++) {
            set.parameters[i] = new Parameter();
            set.parameters[i].name = rules[i].substring(0, rules[i].indexOf('='));
            set.parameters[i].value = rules[i].substring(rules[i].indexOf('=') + 1);
        }
        // This set becomes the only calculation; computeLayout and setMenu(2) put it on the
        // calculation screen, where names resolve to its variables.
        calc.formulas = new FormulaSet[] {set};
        calc.selectedFormula = 0;
        calc.computeLayout();
        calc.setMenu(2);
    }

    @Test
    public void operatorsBindAndRunLeftToRight() {
        assertEquals(14.0, eval("2+3*4"), 0);
        assertEquals(5.0, eval("8-2-1"), 0);
        assertEquals(2.0, eval("16/4/2"), 0);
        assertEquals(9.0, eval("(1+2)*3"), 0);
        assertEquals(-3.0, eval("-5+2"), 0);
        assertEquals(7.0, eval("((1+2)*(4-2))+1"), 0);
        assertEquals(-6.0, eval("2*-3"), 0);
    }

    @Test
    public void numbersTakeCommaPointAndExponent() {
        // Comma and point both mark the decimals.
        assertEquals(3.25, eval("3,25"), 1e-12);
        assertEquals(3.25, eval("3.25"), 1e-12);
        assertEquals(150.0, eval("1.5E2"), 1e-9);
        assertEquals(0.001, eval("1E-3"), 1e-12);
    }

    @Test
    public void functionFamilies() {
        // Two-argument functions take two bracket groups, as in pow(2)(10) = 1024 and root(27)(3)
        // = 3. cosd, tand, cotgd, arccosd and arctand work in degrees, and the empty statusText
        // shows no fault was logged.
        assertEquals(Math.PI, eval("pi"), 0);
        assertEquals(1.0, eval("log(ee)"), 1e-9);
        assertEquals(3.0, eval("logd(1000)"), 1e-9);
        assertEquals(1.0, eval("sin(pi/2)") + eval("cos(0)") - 1, 1e-12);
        assertEquals(0.5, eval("cosd(60)"), 1e-9);
        assertEquals(1.0, eval("tand(45)"), 1e-9);
        assertEquals(1.0, eval("cotgd(45)"), 1e-9);
        assertEquals(1.0 / Math.tan(1), eval("cotan(1)"), 1e-9);
        assertEquals(Math.tan(1), eval("tg(1)"), 1e-9);
        assertEquals(1024.0, eval("pow(2)(10)"), 1e-9);
        assertEquals(3.0, eval("root(27)(3)"), 1e-9);
        assertEquals(2.0, eval("abs(0-2)"), 0);
        assertEquals(0.25, eval("prh(4)"), 0);
        assertEquals(-2.0, eval("opc(2)"), 0);
        assertEquals(120.0, eval("fakt(5)"), 0);
        assertEquals(3.0, eval("clcp(7)(2)"), 0);
        assertEquals(1.0, eval("zv(7)(2)"), 0);
        assertEquals(Math.PI / 2, eval("arcsin(1)"), 1e-9);
        assertEquals(90.0, eval("arccosd(0)"), 1e-6);
        assertEquals(Math.PI / 4, eval("arctg(1)"), 1e-6);
        assertEquals(45.0, eval("arctand(1)"), 1e-6);
        assertEquals("", calc.statusText);
    }

    @Test
    public void errorsAreLoggedAndFlaggedOnlyAtXZero() {
        // At x = 1, the division 6/0 returns 6.0 and only logs "Delenie nulou"; at x = 0, the same
        // text sets evalError.
        assertEquals(6.0, eval("6/0", 1.0), 0);
        assertEquals("Delenie nulou\n", calc.statusText);
        assertFalse(calc.evalError);
        eval("6/0", 0.0);
        assertTrue(calc.evalError);

        String[] flagged = {"prh(0)", "zv(1)(0)", "clcp(1)(0)", "pow(0-1)(0.5)", "cotgd(0)", "cotg(0)",
            "clcp(7)(0.5)", "zv(7)(0.5)"};
        for (int i = 0; i < flagged.length; i++) {
            eval(flagged[i], 0.0);
            assertTrue(flagged[i], calc.evalError);
            assertFalse(flagged[i], calc.statusText.equals(""));
        }

        eval("(1+2", 1.0);
        assertEquals("Chýba )\n", calc.statusText);
        assertEquals("", calc.message);
        eval("(1+2", 0.0);
        assertEquals("Vo vzorci chýba )", calc.message);
        eval("sin 2", 0.0);
        assertTrue(calc.statusText.startsWith("Chýba (\n"));
        eval("sin", 0.0);
        assertEquals("Chýba (\n", calc.statusText);
    }

    @Test
    public void namesAreVariablesOnlyOnTheCalculationScreen() {
        // Off the calculation screen an unknown name is logged as an unknown function and counts
        // as 0, so q+1 gives 1.
        assertEquals(0.0, eval("q+1") - 1, 0);
        assertEquals("Neznáma funkcia: q\n", calc.statusText);

        // With a = 2.5, a*2 gives 5. At x = 0 an unknown name becomes a message, while the empty
        // variable b is logged as missing its value.
        open(new String[] {"a", "b"}, new String[] {"b=a"});
        calc.currentFormula().functions[0].expression = "2.5";
        assertEquals(5.0, eval("a*2"), 0);
        eval("q", 0.0);
        assertEquals("Nedefinované: q", calc.message);
        eval("b", 1.0);
        assertEquals("Chýba hodnota: b\n", calc.statusText);
    }

    @Test
    public void calculateRunsPassesUntilNothingChanges() {
        // Each rule needs the one listed after it. calculate keeps passing until nothing changes,
        // reaching d = 1+1+1+1 = 4.0; computed d is marked builtin, the input a is not.
        open(new String[] {"a", "b", "c", "d"}, new String[] {"d=c+1", "c=b+1", "b=a+1"});
        calc.currentFormula().functions[0].expression = "1";
        calc.calculate();
        assertEquals("4.0", calc.currentFormula().functions[3].expression);
        assertTrue(calc.currentFormula().functions[3].builtin);
        assertFalse(calc.currentFormula().functions[0].builtin);
        assertEquals("", calc.message);

        calc.clearValues();
        // Inputs b = 5 and c = 5 conflict with c = b+1, so c is overwritten with 6.0 and marked
        // editable. d follows as 7.0, and a has no rule to fill it.
        calc.currentFormula().functions[1].expression = "5";
        calc.currentFormula().functions[2].expression = "5";
        calc.calculate();
        assertEquals("6.0", calc.currentFormula().functions[2].expression);
        assertTrue(calc.currentFormula().functions[2].editable);
        assertEquals("7.0", calc.currentFormula().functions[3].expression);
        assertEquals("", calc.currentFormula().functions[0].expression);
    }

    @Test
    public void calculateStopsAfterOneHundredPasses() {
        // x=x+1 changes x on every pass, so nothing settles; after the pass limit the message is
        // "Nedopočítané." and y is left empty.
        open(new String[] {"x", "y"}, new String[] {"x=x+1", "y=x"});
        calc.currentFormula().functions[0].expression = "1";
        calc.calculate();
        assertEquals("Nedopočítané.", calc.message);
        assertEquals("", calc.currentFormula().functions[1].expression);
    }

    @Test
    public void mathsAgreeWithJavaLang() {
        double[] values = {0.001, 0.3, 1.0, 2.5, 10.0, 123.4};
        for (int i = 0; i < values.length; i++) {
            double v = values[i];
            assertEquals(Math.log(v), Calculator.ln(v), 1e-9);
            assertEquals(Math.log10(v), Calculator.log10(v), 1e-9);
            assertEquals(Math.exp(v / 10), Calculator.exp(v / 10), 1e-9);
            assertEquals(Math.exp(-v / 10), Calculator.exp(-v / 10), 1e-9);
            assertEquals(Math.pow(v, 1.7), Calculator.power(v, 1.7), 1e-6 * Math.pow(v, 1.7));
            assertEquals(Math.atan(v), calc.atan(v), 1e-6);
            assertEquals(Math.atan(-v), calc.atan(-v), 1e-6);
        }
        // A negative base with an integer exponent works, as (-2)^-3 = -0.125, while exponent 0.5
        // and ln(0) give NaN.
        assertEquals(-0.125, Calculator.power(-2, -3), 0);
        assertTrue(Double.isNaN(Calculator.power(-2, 0.5)));
        assertTrue(Double.isNaN(Calculator.ln(0)));
        for (double a = -1; a <= 1; a += 0.25) {
            assertEquals(Math.asin(a), calc.asin(a), 1e-6);
            assertEquals(Math.acos(a), calc.acos(a), 1e-6);
        }
        assertTrue(Double.isNaN(calc.asin(1.5)));
    }

    @Test
    public void letterFilterFoldsAccentedTitles() {
        kept = calc.formulas;
        // Čas gets the subtitle Fyzika and goes in at index 3, between Rýchlosť and Ohmov zákon;
        // initFormulaGroups rebuilds the groups from this list.
        FormulaSet cas = new FormulaSet();
        cas.title = "Čas";
        cas.subtitle = "Fyzika";
        calc.formulas = new FormulaSet[] {kept[0], kept[1], kept[2], cas, kept[3]};
        calc.initFormulaGroups();
        mainMenu();
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(SELECT);
        // Three presses of key 2 give 'c', which matches the title starting with Č, so DOWN lands
        // on index 3.
        type("222");
        assertEquals('c', calc.filterChar);
        key(DOWN);
        assertEquals(3, calc.selectedFormula);
        // Key 7 three times gives 'r', reaching Rýchlosť. Key 1 then lifts the filter, and UP
        // wraps round to the last title, Ohmov zákon.
        type("777");
        key(DOWN);
        assertEquals("Rýchlosť", calc.currentFormula().title);
        type("1");
        key(UP);
        assertEquals("Ohmov zákon", calc.currentFormula().title);
        // Groups are rebuilt here too, since restore only puts back the formulas.
        calc.formulas = kept;
        calc.initFormulaGroups();
    }
}
