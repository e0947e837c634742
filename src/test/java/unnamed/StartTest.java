/*
 * Checks the first run on a fresh calculator: the import message for the bundled calculations, the
 * language and about screens, and the groups on the main menu. It then uses restart() to confirm
 * that a later start goes straight to that menu and keeps the four imported calculations.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1: the first run, then a later start. */
public class StartTest extends Phone {
    @Test
    public void firstRunImportsTheBundledCalculationsThenLanguageAboutAndMainMenu() {
        assertEquals("Import: Počet importovaných výpočtov: 4", message());
        assertEquals(9, calc.screen);
        assertEquals(1, calc.menuCount);
        menu("Vybrať");
        assertEquals(10, calc.screen);
        menu("OK");
        assertEquals(16, calc.screen);
        StringBuilder groups = new StringBuilder();
        // Joins the group names with commas so the whole list is compared in one assertion.
        for (int i = 0; i < calc.groupCount; i++) {
            groups.append(calc.groupNames[i]).append(',');
        }
        assertEquals(">Všetky výpočty,>Otvoriť uložený výpočet,>Editor výpočtov,Geometria,Fyzika,", groups.toString());

        Calculator later = restart();
        assertEquals(16, later.screen);
        assertEquals(4, later.formulas.length);
        assertEquals("Ohmov zákon", later.formulas[3].title);
        assertEquals("U/I", later.formulas[3].parameters[2].value);
    }
}
