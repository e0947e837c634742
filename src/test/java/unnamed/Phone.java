package unnamed;

import JalneNex.JalneNex_2;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet on MicroEmulator's headless phone, once per test class (each class runs in its
 * own JVM), and drives it by keys and commands as its user does.
 */
public abstract class Phone {
    public static final int SOFT1 = -6, SOFT2 = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3,
            RIGHT = -4, CLEAR = -8, STAR = 42, POUND = 35;

    protected static JalneNex_2 midlet;
    protected static Calculator calc;

    @BeforeClass
    public static void startPhone() throws Exception {
        if (midlet != null) {
            return;
        }
        // the phone's file roots c (with its Misc folder) and e
        File roots = new File(System.getProperty("user.home"), ".microemulator/filesystem");
        new File(roots, "c/Misc").mkdirs();
        new File(roots, "e").mkdirs();
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system",
            "JalneNex.JalneNex_2"});
        long end = System.currentTimeMillis() + 20000;
        while (calc == null || !calc.finished) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet did not start");
            }
            Thread.sleep(20);
            midlet = (JalneNex_2) MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                calc = midlet.calc;
            }
        }
    }

    /** Goes through the first run's language and about screens to the main menu. */
    protected static void passFirstRun() {
        if (calc.noRecordStores) {
            menu("Vybrať");
            menu("OK");
        }
    }

    /** Starts the canvas again as a later start of the program does, on the stored data. */
    protected static Calculator restart() {
        Calculator later = new Calculator(midlet, midlet.display);
        later.run();
        return later;
    }

    /** Presses and releases a key. */
    protected static void key(int code) {
        calc.keyPressed(code);
        calc.keyReleased(code);
    }

    /** Types digits (and '*', '#') as keys. */
    protected static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            key(keys.charAt(i));
        }
    }

    /** Runs a pop-up menu item by its caption: right soft key, down to it, select. */
    protected static void menu(String caption) {
        key(SOFT2);
        for (int i = 0; i < calc.menuCount; i++) {
            if (calc.menuItems[i].description.equals(caption)) {
                for (int j = 0; j < i; j++) {
                    key(DOWN);
                }
                key(SELECT);
                return;
            }
        }
        fail("no menu item " + caption);
    }

    /** Shows the main menu, the start of most jobs. */
    protected static void mainMenu() {
        calc.setMenu(16);
        midlet.display.setCurrent(calc);
    }

    protected static void command(Command command, Displayable screen) {
        midlet.commandAction(command, screen);
    }

    /** The text of the message form that showMessage made last. */
    protected static String message() {
        Form form = midlet.messageForm;
        return form.getTitle() + ": " + ((StringItem) form.get(0)).getText();
    }

    protected static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected interface Condition {
        boolean holds();
    }
}
