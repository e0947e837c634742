/*
 * Drives the calculation screens of the running MIDlet through Phone's key, type, menu and command
 * helpers, then checks fields of the shared Calculator and the MIDlet's forms. Setup passes the
 * first-run screens once per class. Before each test, openRectangle goes from the main menu to
 * "Obdĺžnik", whose variables a, b, S and o sit at indexes 0 to 3. As calc and midlet are static
 * and shared, several tests put back what they change.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 8: browse, compute, expressions, equations, rules, saved calculations, numbers. */
public class CalculationJobsTest extends Phone {
    @BeforeClass
    public static void toMainMenu() {
        passFirstRun();
    }

    @Before
    public void openRectangle() {
        mainMenu();
        // Set directly rather than by keys; the first SELECT opens this group's browse screen and
        // the second opens its highlighted calculation.
        calc.selectedGroup = 0;
        key(SELECT);
        key(SELECT);
        assertEquals("Obdĺžnik", calc.currentFormula().title);
    }

    /**
     * Typed digits and computed results both live here as text; an empty variable reads as the
     * empty string.
     */
    private static String value(int variable) {
        return calc.currentFormula().functions[variable].expression;
    }

    /**
     * Fires SELECT_COMMAND on the item with this exact text, as choosing it on the phone does; a
     * missing item fails the test.
     */
    private static void select(List list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                command(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void browseMovesOverTheGroupAndFiltersByFirstLetter() {
        mainMenu();
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(SELECT);
        assertEquals(1, calc.screen);
        assertEquals("Rýchlosť", calc.currentFormula().title);
        key(DOWN);
        assertEquals("Ohmov zákon", calc.currentFormula().title);
        key(DOWN);
        assertEquals("Rýchlosť", calc.currentFormula().title);
        // Three presses of key 6 give 'o'. With that filter, UP stays on "Ohmov zákon", the only
        // title here starting with it, until key 1 lifts the filter.
        type("666");
        assertEquals('o', calc.filterChar);
        key(UP);
        assertEquals("Ohmov zákon", calc.currentFormula().title);
        key(UP);
        assertEquals("Ohmov zákon", calc.currentFormula().title);
        type("1");
        key(UP);
        assertEquals("Rýchlosť", calc.currentFormula().title);
        menu("Späť");
        assertEquals(16, calc.screen);
    }

    @Test
    public void computeFillsTheEmptyVariablesAndClears() {
        // With a=3 and b=4, SELECT fills the empty S and o with 3*4 = 12 and 2*(3+4) = 14, written
        // as double text.
        assertEquals(2, calc.screen);
        type("3");
        key(DOWN);
        type("4");
        key(SELECT);
        assertEquals("12.0", value(2));
        assertEquals("14.0", value(3));
        // "Vymazať výsledky" empties only computed values and keeps the typed a; "Vymazať" empties
        // the inputs as well.
        menu("Vymazať výsledky");
        assertEquals("3", value(0));
        assertEquals("", value(2));
        menu("Vymazať");
        assertEquals("", value(0));
        assertEquals("", value(1));
    }

    @Test
    public void keysEditTheValue() throws InterruptedException {
        type("#1*5*");
        assertEquals("-1.5", value(0));
        key(POUND);
        key(CLEAR);
        assertEquals("-1.", value(0));
        // One CLEAR press removed a single character; CLEAR held 700 ms before release empties the
        // whole value.
        calc.keyPressed(CLEAR);
        Thread.sleep(700);
        calc.keyReleased(CLEAR);
        assertEquals("", value(0));
    }

    @Test
    public void holdingDownRepeats() throws InterruptedException {
        // DOWN is held about 700 ms (70 samples 10 ms apart). The set keeps each distinct row
        // once, so three or more entries show the held key repeating.
        java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
        calc.keyPressed(DOWN);
        for (int i = 0; i < 70; i++) {
            seen.add(calc.selectedVariable);
            Thread.sleep(10);
        }
        calc.keyReleased(DOWN);
        assertTrue("rows passed " + seen, seen.size() >= 3);
    }

    @Test
    public void aWideDescriptionScrolls() throws InterruptedException {
        // A description wider than the screen makes calc.marquee scroll. waitFor polls for up to 5
        // s until its phase passes 20, and finally restores the description for later tests
        // sharing calc.
        FunctionDef a = calc.currentFormula().functions[0];
        String description = a.description;
        a.description = "strana a obdĺžnika, ktorá je dlhšia než celá šírka obrazovky telefónu";
        calc.repaint();
        try {
            waitFor("the description scrolls", new Condition() {
                public boolean holds() {
                    return calc.marquee != null && calc.marquee.phase > 20;
                }
            });
        } finally {
            a.description = description;
        }
    }

    @Test
    public void aConflictingInputIsOverwrittenAndMarked() {
        // S typed as 10 contradicts S = a*b = 12, so calculate overwrites it with 12.0 and marks
        // the overwritten S editable, not the input a.
        type("3");
        key(DOWN);
        type("4");
        key(DOWN);
        type("10");
        key(SELECT);
        assertEquals("12.0", value(2));
        assertTrue(calc.currentFormula().functions[2].editable);
        assertFalse(calc.currentFormula().functions[0].editable);

        // a lone minus is no number: it counts as empty in S=a*b and conflicts with a=S/b
        menu("Vymazať");
        key(UP);
        key(UP);
        type("#");
        key(DOWN);
        type("4");
        key(DOWN);
        type("12");
        key(SELECT);
        assertEquals("3.0", value(0));
        assertTrue(calc.currentFormula().functions[0].editable);
    }

    @Test
    public void expressionUsesVariablesSavedNumbersAndReportsErrors() {
        type("3");
        // The form opens empty and each insert command opens functionList; choosing "a" then "*"
        // plus the typed 2 gives 3*2 = 6.0.
        menu("Vyčísliť výraz");
        assertEquals("", midlet.expressionField.getString());
        command(midlet.insertInputCommand, midlet.expressionForm);
        select(midlet.functionList, "a");
        command(midlet.insertTemplateCommand, midlet.expressionForm);
        select(midlet.functionList, "*");
        midlet.expressionField.setString(midlet.expressionField.getString() + "2");
        command(midlet.expressionOkCommand, midlet.expressionForm);
        assertEquals("6.0", midlet.resultAlert.getString());
        command(midlet.saveResultCommand, midlet.resultAlert);
        command(midlet.clearExpressionCommand, midlet.expressionForm);
        command(midlet.insertSavedNumberCommand, midlet.expressionForm);
        select(midlet.functionList, "6.0");
        assertEquals("6.0", midlet.expressionField.getString());

        // All three faults appear, one per line in the order met, so evaluation goes on past the
        // division by zero.
        midlet.expressionField.setString("1/0+x+foo(2)");
        command(midlet.expressionOkCommand, midlet.expressionForm);
        assertEquals("Delenie nulou\nNedefinované: x\nNedefinované: foo\n", midlet.resultAlert.getString());
        command(midlet.resultOkCommand, midlet.resultAlert);

        midlet.expressionField.setString("2+2");
        command(midlet.expressionOkCommand, midlet.expressionForm);
        // DOWN moves calc's selection from a to b while the alert is up, and insertResultCommand
        // writes 4.0 into the selected variable.
        key(DOWN);
        command(midlet.insertResultCommand, midlet.resultAlert);
        assertEquals("4.0", value(1));
    }

    @Test
    public void anEquationFillsItsVariable() {
        key(DOWN);
        key(DOWN);
        // "Rovnosť" on the selected S opens a form titled "S=". The 20 is kept in S's unit and
        // used as S, so b=4 gives a = 20/4 = 5.0.
        menu("Rovnosť");
        assertEquals("S=", midlet.expressionForm.getTitle());
        midlet.expressionField.setString("20");
        command(midlet.expressionOkCommand, midlet.expressionForm);
        assertEquals("20", calc.currentFormula().functions[2].unit);
        key(UP);
        type("4");
        key(SELECT);
        assertEquals("20.0", value(2));
        assertEquals("5.0", value(0));
    }

    @Test
    public void formulasAndTheoryAreShown() {
        // key 5 runs item 5 of a longer menu, not the highlighted "Počítať" too
        type("3");
        key(DOWN);
        type("4");
        key(SOFT2);
        key('5');
        assertEquals("", value(2));
        assertEquals("Vzorce: S=a*b\no=2*(a+b)\na=S/b\nb=S/a\n", message());
        // in a short menu it runs the highlighted item alone, also when that opens a longer menu
        menu("Späť");
        // Kept by identity, so the check after the key can tell whether a new message form was
        // made.
        Object shown = midlet.messageForm;
        key(SOFT2);
        key('5');
        assertEquals(2, calc.screen);
        assertTrue(shown == midlet.messageForm);
        menu("Vzorce");
        assertEquals("Vzorce: S=a*b\no=2*(a+b)\na=S/b\nb=S/a\n", message());
        key(SELECT);
        menu("Teória");
        assertEquals("Teória: Obsah S = a*b, obvod o = 2*(a+b).", message());
    }

    @Test
    public void savedCalculationsReopenWithTheirValues() {
        // After saving a=7 and b=2, a is renamed x, so reopening has to match stored values to
        // variables by name.
        type("7");
        key(DOWN);
        type("2");
        menu("Uložiť");
        menu("Vymazať");
        FunctionDef a = calc.currentFormula().functions[0];
        a.name = "x";
        menu("Otvoriť");
        assertEquals(13, calc.screen);
        assertEquals("Obdĺžnik", calc.savedItems[calc.savedCount - 1].title);
        calc.selectedSaved = calc.savedCount - 1;
        menu("Otvoriť");
        assertEquals(2, calc.screen);
        // the renamed variable is skipped, the next one still gets its value
        assertEquals("", value(0));
        assertEquals("2", value(1));
        // the rules name a, which is no variable now
        key(SELECT);
        assertEquals("Nedefinované: a", calc.message);
        a.name = "a";
        menu("Vymazať");
        type("7");
        menu("Uložiť");
        // The title changes only while the list opens; the newest entry still shows the title it
        // was saved under.
        calc.currentFormula().title = "Obdĺžnik 2";
        menu("Otvoriť");
        calc.currentFormula().title = "Obdĺžnik";
        assertEquals("Obdĺžnik", calc.savedItems[calc.savedCount - 1].title);
        calc.selectedSaved = calc.savedCount - 1;
        menu("Otvoriť");
        assertEquals(2, calc.screen);
        assertEquals("7", value(0));
        menu("Otvoriť");
        int count = calc.savedCount;
        calc.selectedSaved = count - 1;
        menu("Vymazať");
        assertEquals(count - 1, calc.savedCount);
        menu("Vymazať všetko");
        assertEquals(0, calc.savedCount);
    }

    @Test
    public void storedNumbersGoBackIntoAVariable() {
        type("8");
        // SOFT1 opens screen 21, where SELECT stores a as a RecentItem labelled with the
        // calculation title and subtitled with the variable and its description.
        key(SOFT1);
        assertEquals(21, calc.screen);
        key(SELECT);
        assertEquals(2, calc.screen);
        RecentItem stored = calc.recentItems[calc.recentCount - 1];
        assertEquals("8", stored.text);
        assertEquals("Obdĺžnik", stored.label);
        assertEquals("a (strana a)", stored.subtitle);
        key(DOWN);
        key(SOFT1);
        key(DOWN);
        key(SELECT);
        assertEquals(18, calc.screen);
        calc.selectedRecent = calc.recentCount - 1;
        menu("Vybrať");
        assertEquals(2, calc.screen);
        assertEquals("8", value(1));
        key(SOFT1);
        key(DOWN);
        key(SELECT);
        menu("Vymazať");
        menu("Vymazať všetko");
        assertEquals(0, calc.recentCount);
    }
}
