/*
 * Drives the settings screens through the Phone base class's menu and key helpers, then checks the
 * calculator's fields, using restart() to see what was stored. The first run is passed once for
 * the class and each test starts from the main menu, so all tests share one calculator. For that
 * reason the colour and saver tests end by storing values the later tests can start from. Waits
 * are done by polling a Condition, because the saver opens on a timer.
 */
package unnamed;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 9 to 12: colours, language, the screen saver and the about screen. */
public class SettingsJobsTest extends Phone {
    @BeforeClass
    public static void toMainMenu() {
        // Runs once, so the first-run screens are gone before any test opens the main menu.
        passFirstRun();
    }

    @Before
    public void showMainMenu() {
        mainMenu();
    }

    @Test
    public void coloursAreChangedFromThePaletteStoredAndRestored() {
        menu("Nastavenia farieb");
        assertEquals(5, calc.screen);
        key(DOWN);
        key(RIGHT);
        // colors[1].count is tracked through the test: 50 here, 59 after picking from the
        // 125-entry palette, 58 after LEFT, 59 again after Späť, and 49 after Pôvodné.
        assertEquals(50, calc.colors[1].count);
        menu("Zmeniť");
        assertEquals(8, calc.screen);
        assertEquals(125, calc.paletteSize);
        key(DOWN);
        key(LEFT);
        menu("Vybrať");
        assertEquals(5, calc.screen);
        assertEquals(59, calc.colors[1].count);
        // The picked palette entry is also what colorByName returns for "vyber".
        assertArrayEquals(calc.palette[59], calc.colorByName("vyber"));
        menu("Uložiť");
        assertEquals(16, calc.screen);

        // LEFT changes the value without storing it, Späť undoes that change, and the restart
        // shows that only the earlier Uložiť was kept.
        menu("Nastavenia farieb");
        key(LEFT);
        assertEquals(58, calc.colors[1].count);
        menu("Späť");
        assertEquals(59, calc.colors[1].count);
        assertEquals(59, restart().colors[1].count);

        menu("Nastavenia farieb");
        // Pôvodné alone only sets 49; the following Uložiť makes it survive the restart and leaves
        // it for later tests.
        menu("Pôvodné");
        assertEquals(49, calc.colors[1].count);
        menu("Uložiť");
        assertEquals(49, restart().colors[1].count);
    }

    @Test
    public void languageIsChosenAndStored() {
        menu("Jazyk");
        assertEquals(9, calc.screen);
        // Two entries here, while StartTest expects one on the first run.
        assertEquals(2, calc.menuCount);
        menu("Vybrať");
        assertEquals(16, calc.screen);
        menu("Jazyk");
        menu("Späť");
        assertEquals(16, calc.screen);
        // The language index saved by Vybrať is read back from the fresh Calculator returned by
        // restart().
        assertEquals("Slovenčina", calc.languages[restart().selectedLanguage].text);
    }

    /**
     * Fills the saver form in order: start checkboxes, the delay in seconds as text, stop
     * checkboxes, then type option 2, which the test later reads back as clockMode 2. It ends by
     * confirming with OK.
     */
    private static void saver(boolean[] start, int seconds, boolean[] stop) {
        menu("Šetrič");
        for (int i = 0; i < start.length; i++) {
            midlet.screensaverStartGroup.setSelectedIndex(i, start[i]);
        }
        midlet.autoStartField.setString(String.valueOf(seconds));
        for (int i = 0; i < stop.length; i++) {
            midlet.screensaverShutdownGroup.setSelectedIndex(i, stop[i]);
        }
        midlet.screensaverTypeGroup.setSelectedIndex(2, true);
        command(midlet.settingsOkCommand, midlet.settingsForm);
    }

    /**
     * Polls through waitFor until the calculator shows the given screen; screen is final so the
     * anonymous Condition can read it.
     */
    private static void waitForScreen(final int screen) throws InterruptedException {
        waitFor("screen " + screen, new Condition() {
            public boolean holds() {
                return calc.screen == screen;
            }
        });
    }

    @Test
    public void screenSaverStartsAndStopsAsSet() throws InterruptedException {
        // Start option 0 with a one-second delay lets the saver open by itself, and stop option 3
        // lets the '5' key close it.
        saver(new boolean[] {true, false, false}, 1, new boolean[] {false, false, false, true});
        assertTrue(calc.saverStartFlags[0]);
        assertEquals(2, calc.clockMode);
        waitForScreen(19);
        key('5');
        assertEquals(16, calc.screen);
        saver(new boolean[] {true, false, false}, 600, new boolean[] {false, false, false, true});

        // With start options 1 and 2 and stop options 0 to 2 set, holding POUND opens and closes
        // the saver, '5' no longer closes it, and STAR held with POUND toggles it as well.
        saver(new boolean[] {false, true, true}, 60, new boolean[] {true, true, true, false});
        calc.keyPressed(POUND);
        waitForScreen(19);
        calc.keyReleased(POUND);
        key('5');
        assertEquals(19, calc.screen);
        calc.keyPressed(POUND);
        waitForScreen(16);
        calc.keyReleased(POUND);
        calc.keyPressed(STAR);
        key(POUND);
        calc.keyReleased(STAR);
        assertEquals(19, calc.screen);
        calc.keyPressed(STAR);
        key(POUND);
        calc.keyReleased(STAR);
        assertEquals(16, calc.screen);
        calc.openClock();
        // the idle timer runs out while the saver is open
        calc.openClock();
        key(-11);
        assertEquals(16, calc.screen);

        // Back discards the typed 5, so the stored delay stays 60.
        menu("Šetrič");
        midlet.autoStartField.setString("5");
        command(midlet.settingsBackCommand, midlet.settingsForm);
        assertEquals(60, calc.autoStartSeconds);
        // an emptied field keeps its value, the rest is stored and the form closes
        menu("Šetrič");
        midlet.autoStartField.setString("");
        midlet.screensaverTypeGroup.setSelectedIndex(1, true);
        command(midlet.settingsOkCommand, midlet.settingsForm);
        waitFor("the form closes", new Condition() {
            public boolean holds() {
                return midlet.display.getCurrent() == calc;
            }
        });
        // The emptied field leaves the delay at 60, while type option 1 is still applied.
        assertEquals(60, calc.autoStartSeconds);
        assertEquals(1, calc.clockMode);
        // Confirming type 2 again on the same form object, then restarting, shows the stored flags
        // from the third saver call and clockMode 2.
        midlet.screensaverTypeGroup.setSelectedIndex(2, true);
        command(midlet.settingsOkCommand, midlet.settingsForm);
        Calculator later = restart();
        assertFalse(later.saverStartFlags[0]);
        assertTrue(later.saverStartFlags[2]);
        assertFalse(later.saverStopFlags[3]);
        assertEquals(2, later.clockMode);
        // Stores no start option and a 60-second delay for the tests that run after this one.
        saver(new boolean[] {false, false, false}, 60, new boolean[] {false, false, false, true});
    }

    @Test
    public void aboutScrollsAndReturns() {
        menu("O programe...");
        assertEquals(10, calc.screen);
        // Each DOWN or UP moves aboutScroll by 10: two DOWNs give 20, and one UP brings it back to
        // 10.
        key(DOWN);
        key(DOWN);
        assertEquals(20, calc.aboutScroll);
        key(UP);
        assertEquals(10, calc.aboutScroll);
        menu("OK");
        assertEquals(16, calc.screen);
    }
}
