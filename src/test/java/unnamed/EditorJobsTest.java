/*
 * Drives the editor of calculations through its pop-up menu, keys and the MIDlet's lists and
 * forms; before each test it is opened from the main menu as screen 6. titles() renders every
 * calculation's title with '*' when its enabled flag is set, so order and checks compare as one
 * string. The tests change the shared calc.formulas and then restore it, either by reassigning a
 * kept array or by deleting what they added. The file test works under the phone's root c in the
 * home folder and also serves an exported file from a local HTTP server.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 13 to 15: the editor of calculations, editing one calculation, import and export. */
public class EditorJobsTest extends Phone {
    @BeforeClass
    public static void toMainMenu() {
        passFirstRun();
    }

    @Before
    public void openEditor() {
        mainMenu();
        calc.selectedGroup = 0;
        key(DOWN);
        key(DOWN);
        key(SELECT);
        assertEquals(6, calc.screen);
    }

    private static String titles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < calc.formulas.length; i++) {
            titles.append(calc.formulas[i].title).append(calc.formulas[i].enabled ? "*" : "").append(',');
        }
        return titles.toString();
    }

    private static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        command(List.SELECT_COMMAND, list);
    }

    /**
     * Menu actions with no row checked work on this selected row; it is found by title so the test
     * does not depend on the current order.
     */
    private static void row(String title) {
        calc.selectedEditorRow = calc.findFormula(title);
    }

    @Test
    public void editorArrangesTheCheckedOrTheSelectedRows() throws Exception {
        String start = titles();
        assertEquals("Obdĺžnik,Kruh,Rýchlosť,Ohmov zákon,", start);
        // "Nový" appends a calculation titled "new" and "Kopírovať" appends a copy of the selected
        // row, which is the new one; the two deletes then remove both.
        menu("Nový");
        assertEquals(start + "new,", titles());
        menu("Kopírovať");
        assertEquals(start + "new,new,", titles());
        menu("Vymazať");
        menu("Vymazať");
        assertEquals(start, titles());

        // SELECT checks the selected row and UP moves to the one above, checking Rýchlosť and
        // Ohmov zákon; the moves below shift the checked pair as a block.
        key(SELECT);
        key(UP);
        key(SELECT);
        menu("Na prvé miesto");
        assertEquals("Rýchlosť*,Ohmov zákon*,Obdĺžnik,Kruh,", titles());
        menu("Na posl. miesto");
        assertEquals("Obdĺžnik,Kruh,Rýchlosť*,Ohmov zákon*,", titles());
        key(LEFT);
        assertEquals("Obdĺžnik,Rýchlosť*,Ohmov zákon*,Kruh,", titles());
        menu("Dole");
        assertEquals("Obdĺžnik,Kruh,Rýchlosť*,Ohmov zákon*,", titles());
        menu("Odobrať všetko");
        // With nothing checked, RIGHT moves only the selected row one place down, and the
        // selection follows it to index 1.
        calc.selectedEditorRow = 0;
        key(RIGHT);
        assertEquals("Kruh,Obdĺžnik,Rýchlosť,Ohmov zákon,", titles());
        assertEquals(1, calc.selectedEditorRow);
        menu("Hore");
        assertEquals(start, titles());

        FormulaSet[] kept = calc.formulas;
        // Deleting every row still leaves one calculation, and a further delete is refused with a
        // message; the kept array is then put back.
        menu("Vybrať všetko");
        menu("Vymazať");
        assertEquals(1, calc.formulas.length);
        menu("Vymazať");
        assertEquals(1, calc.formulas.length);
        assertEquals("Informácia: Nedá sa vymazať posledný výpočet.", message());
        calc.formulas = kept;
        menu("Odobrať všetko");

        // Kruh moves below Rýchlosť and the editor is left. restart then builds a second
        // Calculator on the stored data, which starts on screen 16 with that new order.
        key(DOWN);
        key(RIGHT);
        menu("Späť");
        assertEquals(16, calc.screen);
        Calculator later = restart();
        assertEquals(16, later.screen);
        assertEquals("Rýchlosť", later.formulas[1].title);
        assertEquals("Kruh", later.formulas[2].title);
        assertEquals(5, later.groupCount);
        key(SELECT);
        key(LEFT);
        menu("Späť");
    }

    @Test
    public void editOneCalculation() {
        row("Kruh");
        menu("Kopírovať");
        menu("Upraviť");
        select(midlet.editorList, 0);
        assertEquals("Kruh", midlet.nameField.getString());
        midlet.categoryField.setString("");
        midlet.commandAction(midlet.insertNameCommand, midlet.categoryField);
        // Item 1 of the name list fills the cleared category with "Fyzika"; nameOkCommand then
        // writes both fields into the copy.
        select(midlet.functionList, 1);
        assertEquals("Fyzika", midlet.categoryField.getString());
        midlet.nameField.setString("Kružnica");
        command(midlet.nameOkCommand, midlet.nameForm);
        FormulaSet set = calc.formulas[calc.selectedEditorRow];
        assertEquals("Kružnica", set.title);
        assertEquals("Fyzika", set.subtitle);

        // Item 1 edits the variables: a new one named x and its copy make six rows. Moving row 3
        // down swaps o with x, and the list selection follows o, so moving up swaps them back.
        select(midlet.editorList, 1);
        command(midlet.newDataCommand, midlet.dataList);
        select(midlet.dataList, 4);
        midlet.dataNameField.setString("x");
        command(midlet.dataOkCommand, midlet.dataForm);
        command(midlet.copyDataCommand, midlet.dataList);
        midlet.dataList.setSelectedIndex(3, true);
        command(midlet.moveDataDownCommand, midlet.dataList);
        assertEquals("x", set.functions[3].name);
        assertEquals("o", set.functions[4].name);
        assertEquals("x", set.functions[5].name);
        command(midlet.moveDataUpCommand, midlet.dataList);
        assertEquals("o", set.functions[3].name);
        // Deleting from the end removes both x rows, and four more deletes still leave one
        // variable; the original Kruh variables are put back before going back.
        midlet.dataList.setSelectedIndex(5, true);
        command(midlet.deleteDataCommand, midlet.dataList);
        command(midlet.deleteDataCommand, midlet.dataList);
        assertEquals("r,d,S,o", set.functions[0].name + "," + set.functions[1].name + ","
            + set.functions[2].name + "," + set.functions[3].name);
        for (int i = 0; i < 4; i++) {
            command(midlet.deleteDataCommand, midlet.dataList);
        }
        assertEquals(1, set.functions.length);
        set.functions = calc.formulas[calc.findFormula("Kruh")].functions;
        command(midlet.dataBackCommand, midlet.dataList);

        // A new rule goes at the end of parameters. Its name comes from the variable list (item 1,
        // d) and its value from inserting variable r, the template * and a typed 2, giving d =
        // r*2.
        select(midlet.editorList, 2);
        command(midlet.newFormulaCommand, midlet.formulaList);
        select(midlet.formulaList, set.parameters.length - 1);
        midlet.formulaNameField.setString("");
        midlet.commandAction(midlet.insertInputNameCommand, midlet.formulaNameField);
        select(midlet.functionList, 1);
        midlet.formulaField.setString("");
        midlet.commandAction(midlet.insertFormulaInputCommand, midlet.formulaField);
        select(midlet.functionList, 0);
        midlet.commandAction(midlet.insertFormulaCommand, midlet.formulaField);
        select(midlet.functionList, 2);
        midlet.formulaField.setString(midlet.formulaField.getString() + "2");
        command(midlet.formulaOkCommand, midlet.formulaForm);
        assertEquals("d", set.parameters[5].name);
        assertEquals("r*2", set.parameters[5].value);
        command(midlet.copyFormulaCommand, midlet.formulaList);
        command(midlet.deleteFormulaCommand, midlet.formulaList);
        assertEquals(6, set.parameters.length);
        command(midlet.deleteFormulaCommand, midlet.formulaList);
        command(midlet.formulaListBackCommand, midlet.formulaList);

        // Item 3 opens the copy on the calculation screen, where r = 2 gives d = 4.0; after Späť,
        // Vymazať deletes the copy from the editor.
        select(midlet.editorList, 3);
        assertEquals(2, calc.screen);
        type("2");
        key(SELECT);
        assertEquals("4.0", set.functions[1].expression);
        menu("Späť");
        assertEquals(6, calc.screen);
        menu("Vymazať");
    }

    private static void file(String command, String path) {
        menu(command);
        midlet.filePathField.setString(path);
        command(midlet.fileOkCommand, midlet.fileForm);
    }

    @Test
    public void importAndExportFilesUrlsAndResources() throws Exception {
        // The phone's c root maps to this home folder, so the exported file can be read from disk;
        // removing it first keeps the first export from finding it already there.
        File misc = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/Misc");
        new File(misc, "kruh.dat").delete();
        int count = calc.formulas.length;
        menu("Odobrať všetko");
        row("Kruh");
        menu("Export");
        assertEquals("c/Misc/", midlet.filePathField.getString());
        midlet.filePathField.setString("c/Misc/kruh.dat");
        command(midlet.fileOkCommand, midlet.fileForm);
        final byte[] exported = Files.readAllBytes(new File(misc, "kruh.dat").toPath());
        file("Export", "c/Misc/kruh.dat");
        assertEquals("Chyba: Súbor už existuje.", message());

        file("Import", "c/Misc/kruh.dat");
        assertEquals("Import: Počet importovaných výpočtov: 1", message());
        assertEquals("Kruh", calc.formulas[count].title);
        file("Import", "c/Misc/chyba.dat");
        assertTrue(message().startsWith("Chyba: "));

        file("Import jar", "/zaklad.dat");
        assertEquals("Import: Počet importovaných výpočtov: 4", message());
        file("Import jar", "/chyba.dat");
        assertTrue(message().startsWith("Chyba: "));

        // Port 0 lets the system pick a free port. The handler answers any path with the exported
        // bytes, so importing the URL adds Kruh again, making 1 + 4 + 1 = 6 new calculations.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, exported.length);
                OutputStream out = exchange.getResponseBody();
                out.write(exported);
                out.close();
            }
        });
        server.start();
        try {
            menu("Import www");
            assertEquals("http://calc.example/java/jalnenex/vypocty/", midlet.filePathField.getString());
            midlet.filePathField.setString("http://127.0.0.1:" + server.getAddress().getPort() + "/kruh.dat");
            command(midlet.fileOkCommand, midlet.fileForm);
        } finally {
            server.stop(0);
        }
        assertEquals(count + 6, calc.formulas.length);
        assertEquals("Kruh", calc.formulas[count + 5].title);
        assertEquals("polomer", calc.formulas[count + 5].functions[0].description);
        // Trims the imported calculations off, so later tests see the original list.
        calc.formulas = java.util.Arrays.copyOf(calc.formulas, count);
    }
}
