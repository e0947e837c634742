/*
 * Tests data import and export, the FileFacade file calls and the midlet's URL reader on one
 * calculator set up by passing the first run once. Import and export change calc.formulas in
 * place. Each of those tests therefore keeps the original array, either to prove that a rejected
 * import left it as the same object or to put it back afterwards. The URL test serves its own
 * replies from a local HttpServer.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Import and export data, the file system through FileFacade and reading a URL. */
public class StorageTest extends Phone {
    @BeforeClass
    public static void toMainMenu() {
        passFirstRun();
    }

    @Test
    public void importRejectsCountsTheDataCannotHold() throws IOException {
        FormulaSet[] kept = calc.formulas;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A count of 1000 followed by only three strings and two zero ints; the import reports 0
        // and keeps the same array.
        out.writeInt(1000);
        out.writeUTF("a");
        out.writeUTF("b");
        out.writeUTF("c");
        out.writeInt(0);
        out.writeInt(0);
        calc.importData(bytes.toByteArray());
        assertEquals("Import: Počet importovaných výpočtov: 0", message());
        assertTrue(kept == calc.formulas);

        byte[] body = bytes.toByteArray();
        // DataOutputStream is big-endian, so byte 3 turns 1000 (0x000003E8) into 769 (0x00000301);
        // length - 5 is the last byte of the first trailing int, which becomes 100.
        body[3] = 1;
        body[body.length - 5] = 100;
        calc.importData(body);
        assertTrue(kept == calc.formulas);
        // Four bytes alone give a count of 255 with nothing after it.
        calc.importData(new byte[] {0, 0, 0, -1});
        assertTrue(kept == calc.formulas);
    }

    @Test
    public void exportWritesTheCheckedOrTheSelectedCalculation() {
        FormulaSet[] kept = calc.formulas;
        // With calculations 1 and 3 checked, those two are exported; with none checked, the row
        // selected in the editor (row 2) is exported.
        calc.formulas[1].enabled = true;
        calc.formulas[3].enabled = true;
        byte[] checked = calc.exportData();
        calc.formulas[1].enabled = false;
        calc.formulas[3].enabled = false;
        calc.selectedEditorRow = 2;
        byte[] selected = calc.exportData();

        // Importing both exports into an empty array appends them, the checked pair first, with
        // titles, notes, descriptions and parameter values intact.
        calc.formulas = new FormulaSet[0];
        calc.importData(checked);
        calc.importData(selected);
        assertEquals(3, calc.formulas.length);
        assertEquals("Kruh", calc.formulas[0].title);
        assertEquals("Ohmov zákon", calc.formulas[1].title);
        assertEquals("Fyzika", calc.formulas[1].subtitle);
        assertEquals("Napätie U = R*I.", calc.formulas[1].notes);
        assertEquals("prúd [A]", calc.formulas[1].functions[2].description);
        assertEquals("o/(2*pi)", calc.formulas[0].parameters[4].value);
        assertEquals("Rýchlosť", calc.formulas[2].title);
        calc.formulas = kept;
    }

    @Test
    public void fileFacadeUsesTheJsr75Roots() {
        String[] roots = FileFacade.listRoots();
        // Sorted so the check does not depend on the order of listRoots.
        java.util.Arrays.sort(roots);
        assertArrayEquals(new String[] {"c", "e"}, roots);
        String path = "e/facade.dat";
        // Deletes any file left in MicroEmulator's file system folder so exists starts false.
        new File(System.getProperty("user.home"), ".microemulator/filesystem/" + path).delete();
        assertTrue(!FileFacade.exists(path));
        // 200 becomes a negative byte, checking that values above 127 come back unchanged.
        byte[] data = {1, 2, 3, (byte) 200};
        assertTrue(FileFacade.writeFile(path, data));
        assertTrue(FileFacade.exists(path));
        assertArrayEquals(data, FileFacade.readFile(path));
        assertEquals(null, FileFacade.readFile("e/none.dat"));
    }

    @Test
    public void readUrlKeepsEveryByteAndRefusesOtherStatuses() throws IOException {
        // All 256 byte values, so any byte the reader drops or alters fails the comparison.
        final byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/all.dat");
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? all.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (found) {
                    out.write(all);
                }
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertArrayEquals(all, midlet.readUrl(base + "/all.dat"));
            try {
                midlet.readUrl(base + "/none.dat");
                fail("a 404 was read");
            } catch (IOException e) {
                assertEquals("Response code: 404", e.getMessage());
            }
        } finally {
            server.stop(0);
        }
    }
}
