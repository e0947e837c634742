/*
 * Passes the first-run screens and runs "Koniec" from the menu. It then waits up to five seconds
 * until MIDletBridge no longer reports this MIDlet as current.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

/** Job 16: "Koniec" ends the MIDlet. */
public class ExitTest extends Phone {
    @Test
    public void koniecEndsTheMidlet() throws InterruptedException {
        passFirstRun();
        menu("Koniec");
        waitFor("the MIDlet ended", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
