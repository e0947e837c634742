/*
 * Builds and switches the LCDUI screens that sit around a Calculator canvas: screensaver settings,
 * a formula editor (name, category and theory, data items, formula parameters), expression
 * evaluation, insertion lists, messages and file, URL or resource import and export. Each show
 * method creates fresh screen and command objects and stores them in public fields. Both
 * commandAction methods tell screens and commands apart by comparing against those fields, so only
 * the latest instance of each screen gets handled. Shared state lives in calc (selectedEditorRow,
 * selectedFormula, selectedVariable, the recent items) and in insertTarget, editMode and
 * fileAction. These must hold the right values before the matching list, expression form or file
 * form is used. Most return paths pair display.setCurrent(calc) with calc.exitClock(); the
 * editor's testing entry shows calc without it.
 */
package JalneNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ExpressionParser;
import unnamed.RecentItem;
import unnamed.Calculator;
import unnamed.Parameter;
import unnamed.FileFacade;
import unnamed.FunctionDef;

/**
 * Hlavny MIDlet kalkulacky so vzorcami.
 */
public class JalneNex_2 extends MIDlet implements CommandListener, ItemCommandListener
{
    // display
    public Display display;
    // kalkulacky
    public Calculator calc;
    // vlakno
    public Thread thread;

    // spustenie setriča
    public ChoiceGroup screensaverStartGroup;
    // spustenie setrica, priame zadanie zaciatku v sekundach
    public TextField autoStartField;
    // dlzka stlacenia
    public TextField pressLengthField;
    // vypnutie setriča
    public ChoiceGroup screensaverShutdownGroup;
    // zadanie dlzky stlacenia
    public TextField shutdownPressField;
    // typ setriča
    public ChoiceGroup screensaverTypeGroup;
    
    // nastavenia
    public Form settingsForm;
    public Command settingsBackCommand;
    /**
     * Settings are copied into calc only when this command arrives; the back command leaves calc
     * untouched, so unsaved changes are dropped.
     */
    public Command settingsOkCommand;
    
    // zoznam
    public List editorList;
    // tlacidlo spat
    public Command editorBackCommand;
    // formular meno, kategoria, teoria
    public Form nameForm;
    // vstup pre meno
    public TextField nameField;
    // vstup pre kategoriu
    public TextField categoryField;
    // tlacidlo pre vlozenie zo zoznamu
    public Command insertNameCommand;
    // vstup pre teoriu
    public TextField theoryField;
    public Command nameOkCommand;
    /**
     * Both name form commands go back to editorList; only the OK command writes the three fields
     * into the edited formula.
     */
    public Command nameBackCommand;
    // zoznam udajov
    public List dataList;
    /**
     * The data list commands are checked in an if-else chain in commandAction; any command not
     * matched there, which is the list's implicit select, opens dataForm for the selected item.
     */
    public Command newDataCommand;
    public Command editDataCommand;
    public Command copyDataCommand;
    public Command moveDataUpCommand;
    public Command moveDataDownCommand;
    public Command deleteDataCommand;
    public Command dataBackCommand;
    // formular udajov
    public Form dataForm;
    /**
     * These fields are filled from the data item at dataList's selected index and written back to
     * that same index on OK.
     */
    public TextField dataNameField;
    public TextField dataDescriptionField;
    // tlacidlo pre potvrdenie
    public Command dataOkCommand;
    // tlacidlo pre zrusenie
    public Command dataCancelCommand;
    // zoznam vzorcov
    public List formulaList;
    // potrebne Command objekty
    public Command newFormulaCommand;
    /**
     * These mirror the data list commands but act on the parameters array of the edited formula;
     * an unmatched command again opens formulaForm.
     */
    public Command editFormulaCommand;
    public Command copyFormulaCommand;
    public Command moveFormulaUpCommand;
    public Command moveFormulaDownCommand;
    public Command deleteFormulaCommand;
    // tlacidlo spat
    public Command formulaListBackCommand;
    // formular pre upravovanie vzorca
    public Form formulaForm;
    // vstup pre meno vzorca
    public TextField formulaNameField;
    // tlacidlo pre vkladanie mena udaju
    public Command insertInputNameCommand;
    // vstup pre vzorec
    public TextField formulaField;
    // vlozenie vzorca
    public Command insertFormulaCommand;
    // vlozenie mena udaju do vzorca
    public Command insertFormulaInputCommand;
    /**
     * OK writes the name and value back into the parameter at formulaList's selected index; cancel
     * returns without writing.
     */
    public Command formulaOkCommand;
    public Command formulaCancelCommand;
    // zoznam funkcii pre vzorce
    public List functionList;
    // zobrazenie popisu
    public Command functionDescriptionCommand;
    // tlacidlo spat
    public Command functionBackCommand;
    
    // cislo objektu, kam sa ma vlozit vystup funkcie
    public int insertTarget;
    // nazvy
    public String[] itemNames;
    // popisy
    public String[] itemDescriptions;
    
    // hlasenie
    public Alert infoAlert;
    // tlacidlo OK hlaseni
    public Command infoAlertOkCommand;
    
    // vypocet vo vyraze
    public Form expressionForm;
    // vstupne policko vyrazu
    public TextField expressionField;
    // tlacidlo vypoctu vyrazu
    public Command expressionOkCommand;
    // tlacidlo vlozenia funkcie
    public Command insertTemplateCommand;
    // tlacidlo vlozenia udaju
    public Command insertInputCommand;
    // tlacidlo vlozenia ulozeneho zaznamu
    public Command insertSavedNumberCommand;
    // vycistit vyraz
    public Command clearExpressionCommand;
    // tlacidlo spat
    public Command expressionBackCommand;
    // vysledok
    public Alert resultAlert;
    // tlacidlo OK
    public Command resultOkCommand;
    // tlacidlo pre vlozenie vysledku
    public Command insertResultCommand;
    // tlacidlo pre ulozenie vysledku
    public Command saveResultCommand;
    // ci sa vyraz zapisuje do zvoleneho udaju namiesto vypoctu
    public boolean editMode;
    
    // info
    public Form messageForm;
    // tlacidlo zatvor info
    public Command messageOkCommand;
    
    // meno suboru
    public Form fileForm;
    // vstupne meno suboru
    public TextField filePathField;
    // tlacidlo OK
    public Command fileOkCommand;
    // tlacidlo zrusit
    public Command fileCancelCommand;
    
    // operacia: 0 - otvorit subor, 1 - otvorit url, 2 - ulozit subor, 3 - otvorit zdroj aplikacie
    public int fileAction;    
    
    /**
     * Asks FileFacade for the roots and returns the first one followed by "/". Returns "" when
     * listRoots gives null or an empty array, so callers must handle an empty path.
     */
    public final String getCurrentPath()
    {
    	String sourcePath = "";
    	String[] roots = null;
    	// ziska vsetky korene
    	if ((roots = FileFacade.listRoots()) == null || roots.length == 0) return sourcePath;
    	
    	// aktualna cesta je prvy koren
    	sourcePath = roots[0] + "/";
    	return sourcePath;
    }
    
    /**
     * Zobraz formular s menom suboru.
     *
     */
    public final void showFileForm()
    {
        // vytvorenie formularu
        fileForm = new Form("");
        // vstupne pole
        filePathField = new TextField("", "", 256, TextField.ANY);
        // tlacidla
        fileOkCommand = new Command("OK", Command.OK, 1); 
        // tlacidlo spat
        fileCancelCommand = new Command("Späť", Command.BACK, 2);
        // pridaj sluzbu
        fileForm.setCommandListener(this);
        // pridaj tlacidla
        fileForm.addCommand(fileOkCommand);
        // The form has no title or label, and OK runs whichever operation fileAction names, so
        // fileAction must be set before the user confirms. This method does not change it.
        fileForm.addCommand(fileCancelCommand);
        // pridaj policka
        fileForm.append(filePathField);
        // nastavenie aktualneho formularu
        display.setCurrent(fileForm);
    }
    
    /**
     * Zobraz hlasenie a nastav teda aj aktualny formular.
     *
     * @param  title     nadpis hlasenia
     * @param  message   text hlasenia
     */
    public final void showMessage(String title, String message)
    {
        // vytvorenie hlasenia
        messageForm = new Form(title);
        // pridaj text
        messageForm.append(message);
        // vytvor tlacidlo a nastav sluzbu
        messageOkCommand = new Command("Späť", Command.BACK, 1);
        // pridaj tlacidlo
        messageForm.addCommand(messageOkCommand);
        // A new form and command are made on each call, and commandAction matches only these
        // latest objects; its back command always returns to calc.
        messageForm.setCommandListener(this);
        // nastav aktualny form
        display.setCurrent(messageForm);
    }
    
    /**
     * Zobraz formular pre výpočet výrazu a teda aj formular.
     *
     * @param  edit     ci sa nastavuje jednotka alebo zobrazi vysledok
     */
    public final void showExpressionForm(boolean edit)
    {
        // Kept in a field because commandAction reads it when OK arrives. True stores the typed
        // text as the unit of the selected data item, and false evaluates it.
        editMode = edit;
        // vytvorenie formularu
        expressionForm = new Form("Vyčísliť výraz");
        // vstupne pole
        expressionField = new TextField("", "", 1024, TextField.ANY);
        // tlacidla
        expressionOkCommand = new Command("OK", Command.OK, 1);
        // vlozenie funkcie
        insertTemplateCommand = new Command("Vložiť", Command.SCREEN, 2);
        // vlozenie udaju
        insertInputCommand = new Command("Vložiť údaj", Command.SCREEN, 3);
        // vlozenie ulozeneho cisla
        insertSavedNumberCommand = new Command("Vložiť uložené číslo", Command.SCREEN, 4);
        // vynuluj zadane
        clearExpressionCommand = new Command("Vymazať", Command.SCREEN, 5);
        // navrat do aplikacie
        expressionBackCommand = new Command("Späť", Command.BACK, 6);
        // pridaj sluzbu
        expressionForm.setCommandListener(this);
        // pridaj tlacidla
        expressionForm.addCommand(expressionOkCommand);
        // Every other command is always added; only the data item insert depends on the screen.
        expressionForm.addCommand(insertTemplateCommand);
        // vlozenie udaju iba pri obrazovke 2
        if (calc.screen == 2)
        expressionForm.addCommand(insertInputCommand);
        // The data item insert is offered only when calc.screen is 2, because it lists the data
        // items of calc.selectedFormula (showItemList type 1, editorMode false).
        expressionForm.addCommand(insertSavedNumberCommand);
        expressionForm.addCommand(clearExpressionCommand);
        expressionForm.addCommand(expressionBackCommand);
        // pridaj policka
        expressionForm.append(expressionField);
        // nastavenie aktualneho formularu
        display.setCurrent(expressionForm);
    }
    
    /**
     * Zobraz zoznam poloziek na vlozenie a teda aj formular.
     *
     * @param  type         typ zoznamu: 0 - funkcie a operatory, 1 - udaje vzorca,
     *                      2 - kategorie, 3 - ulozene cisla
     * @param  target       cislo objektu do ktoreho sa ma vlozit vybrana polozka: 0 - meno vzorca,
     *                      1 - vzorec, 2 - kategoria, 3 - vyraz
     * @param  editorMode   ci sa udaje beru z upravovaneho vzorca v editore alebo zo zvoleneho vzorca
     */
    public final void showItemList(int type, int target, boolean editorMode)
    {
        // nastav informaciu o cieli
        insertTarget = target;
        
        // itemNames and itemDescriptions are parallel arrays: the description command and the
        // select branch both index them with the same list position, so they must keep the same
        // length and order.
        if (type == 0)
        {
            // Thirty names matching thirty descriptions below; a name is inserted as plain text,
            // so entries such as "pow()()" appear with their empty parentheses for the user to
            // fill.
            itemNames = new String[] { "+", "-", "*", "/", "sin()", "cos()", "tan()", "cotan()", "sind()", "cosd()", "tand()", "cotand()", "arcsin()", "arccos()", "arctan()",
            "arcsind()", "arccosd()", "arctand()", "ee", "pi", "abs()", "prh()", "opc()", "fakt()", "pow()()", "root()()", "clcp()()", "zv()()", "log()", "logd()" };
            itemDescriptions = new String[] { "sčítanie",  "odčítanie",  "násobenie", "delenie",
            "sínus (radiány)", "kosínus (radiány)", "tangens (radiány)",
            "kotangens (radiány)", "sínus (stupne)", "kosínus (stupne)", "tangens (stupne)",
            "kotangens (stupne)", "arcsin", "arccos", "arctan", "arcsin - stupne",
            "arccos - stupne", "arctand - stupne", "konštanta e", "konštanta pi",
            "absolútna hodnota", "prevrátená hodnota", "opačné číslo", "faktoriál",
            "mocnina (číslo)(exponent)", "odmocnina(číslo)(odmocnina)", "celočíselný podiel",
            "zvyšok po celočíselnom delení", "prirodzený logaritmus", "dekadický logaritmus" };
        }
        
        // Type 1 lists data item names. With editorMode the row is the formula being edited,
        // otherwise the formula chosen on the calculator. For example, the editor's formula field
        // uses selectedEditorRow, while the expression form uses selectedFormula.
        if (type == 1)
        {
            int row = 0;
            if (editorMode)
            row = calc.selectedEditorRow;
            else
            row = calc.selectedFormula;
            
            // The arrays are sized from the row's functions, so a formula with no data items
            // yields an empty list.
            itemNames = new String[calc.formulas[row].functions.length];
            itemDescriptions = new String[calc.formulas[row].functions.length];
            // pre kazdy udaj pridaj nazov a popis
            for (int d = 0; d < calc.formulas[row].functions.length; d++)
            {
                itemNames[d] = calc.formulas[row].functions[d].name;
                itemDescriptions[d] = calc.formulas[row].functions[d].description;
            }
        }
        
        // Groups serve as both name and description, so the description command just shows the
        // group name again.
        if (type == 2)
        {
            itemNames = calc.getGroups();
            itemDescriptions = calc.getGroups();
        }
        
        // Only the first recentCount entries of recentItems are listed, each by its number, which
        // is what gets inserted. The description joins the number and its detail, for example 4
        // and expression 2*2 give "4 (2*2)".
        if (type == 3)
        {
            itemNames = new String[calc.recentCount];
            itemDescriptions = new String[calc.recentCount];
            
            for (int a = 0; a < calc.recentCount; a++)
            {
                itemNames[a] = calc.recentItems[a].text;
                itemDescriptions[a] = calc.recentItems[a].text + " (" + calc.recentItems[a].subtitle + ")";
            }
        }
        
        // vytvor zoznam
        functionList = new List("Vložiť", List.IMPLICIT, itemNames, null);
        // zoznam tlacidiel
        functionDescriptionCommand = new Command("Popis", Command.SCREEN, 1);
        // This command is of type BACK and returns to the screen named by insertTarget; choosing
        // an entry arrives as the list's implicit select command instead and is handled by the
        // final else branch.
        functionBackCommand = new Command("Späť", Command.BACK, 2);
        // pridanie sluzby a tlacidla
        functionList.setCommandListener(this);
        functionList.addCommand(functionDescriptionCommand);
        functionList.addCommand(functionBackCommand);
        // nastavenie aktualneho formularu
        display.setCurrent(functionList);
    }
    
    /**
     * Vytvor menu editora, z ktoreho sa pokracuje na dalsie formulare.
     *
     */
    public final void showEditor()
    {
        // The list is built but not shown; the caller sets it current. The entry order 0 to 3 must
        // match the index checks in commandAction.
        editorList = new List("Editor", List.IMPLICIT);
        // nastav polozky
        editorList.append("Názov, kategória a teória", null);
        editorList.append("Údaje", null);
        editorList.append("Vzorce", null);
        editorList.append("Testovanie", null);
        // nastav tlacidla
        editorBackCommand = new Command("Späť", Command.BACK, 1);
        // pridaj sluzbu a tlacidla
        editorList.setCommandListener(this);
        editorList.addCommand(editorBackCommand);
    }
    
    /**
     * Vytvor formular pre vstup mena, kategorie a teorie (nastavuje tiez aj vstupne hodnoty).
     *
     */
    public final void showNameForm()
    {
        // vytvorenie formularu
        nameForm = new Form("Názov, kategória a teória");
        // vstupne polia
        nameField = new TextField("Názov:", calc.formulas[calc.selectedEditorRow].title, 128, TextField.ANY);
        // Fields start with the edited formula's current values; the formula changes only when OK
        // copies them back.
        categoryField = new TextField("Kategória:", calc.formulas[calc.selectedEditorRow].subtitle, 128, TextField.ANY);
        theoryField = new TextField("Teória:", calc.formulas[calc.selectedEditorRow].notes, 1024, TextField.ANY);
        // pridaj policko
        nameForm.append(nameField);
        nameForm.append(categoryField);
        nameForm.append(theoryField);
        // vytvor tlacidlo a zaregistruj
        nameOkCommand = new Command("OK", Command.OK, 1);
        nameBackCommand = new Command("Späť", Command.BACK, 2);
        // pridaj policko a tlacidlo
        nameForm.setCommandListener(this);
        nameForm.addCommand(nameOkCommand);
        nameForm.addCommand(nameBackCommand);
        // vloz tlacidlo
        insertNameCommand = new Command("Vložiť", Command.SCREEN, 1);
        // Only the category field gets an item command, which item commandAction turns into the
        // group list (type 2, target 2).
        categoryField.setItemCommandListener(this);
        categoryField.addCommand(insertNameCommand);
    }
    
    /**
     * Vytvor zoznam udajov.
     *
     */
    public final void showDataList()
    {
        // vytvorenie zoznamu
        dataList = new List("Údaje", List.IMPLICIT);
        // pridaj nazvy vsetkych udajov
        for (int a = 0; a < calc.formulas[calc.selectedEditorRow].functions.length; a++)
        {
            // List position equals the functions index; every data list handler relies on this to
            // address the array through getSelectedIndex.
            dataList.append(calc.formulas[calc.selectedEditorRow].functions[a].name, null);
        }
        // zaregistruj sluzbu
        dataList.setCommandListener(this);
        // zoznam prikazov
        newDataCommand = new Command("Nový", Command.SCREEN, 1);
        editDataCommand = new Command("Upraviť", Command.SCREEN, 2);
        copyDataCommand = new Command("Kopírovať", Command.SCREEN, 3);
        moveDataUpCommand = new Command("Hore", Command.SCREEN, 4);
        moveDataDownCommand = new Command("Dole", Command.SCREEN, 5);
        deleteDataCommand = new Command("Vymazať", Command.SCREEN, 6);
        dataBackCommand = new Command("Späť", Command.BACK, 7);
        // pridaj tlacidla
        dataList.addCommand(newDataCommand);
        dataList.addCommand(editDataCommand);
        dataList.addCommand(copyDataCommand);
        dataList.addCommand(moveDataUpCommand);
        dataList.addCommand(moveDataDownCommand);
        dataList.addCommand(deleteDataCommand);
        dataList.addCommand(dataBackCommand);
    }
    
    /**
     * Vytvor formular pre vstup udajov a vloz do neho potrebne data.
     *
     */
    public final void showDataForm()
    {
        // vytvorenie formularu
        dataForm = new Form("Údaj");
        // vstupne polia
        dataNameField = new TextField("Názov:", calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()].name, 128, TextField.ANY);
        // Reads dataList's selected index, so showDataList must have run and the list must still
        // hold the selection the user picked.
        dataDescriptionField = new TextField("Popis:", calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()].description, 128, TextField.ANY);
        // pridaj policko
        dataForm.append(dataNameField);
        dataForm.append(dataDescriptionField);
        // vytvor tlacidlo a zaregistruj
        dataOkCommand = new Command("OK", Command.OK, 1);
        dataCancelCommand = new Command("Späť", Command.BACK, 2);
        // pridaj policko a tlacidlo
        dataForm.setCommandListener(this);
        // Like the other builders, this leaves showing the form to the caller.
        dataForm.addCommand(dataOkCommand);
        dataForm.addCommand(dataCancelCommand);
    }
    
    /**
     * Vytvor zoznam vzorcov.
     *
     */
    public final void showFormulaList()
    {
        // vytvorenie zoznamu
        formulaList = new List("Vzorce", List.IMPLICIT);
        // vloz vsetky polozky
        for (int a = 0; a < calc.formulas[calc.selectedEditorRow].parameters.length; a++)
        {
            // Each row reads name=value, for example a parameter named x with value a*2 shows as
            // "x=a*2".
            formulaList.append(calc.formulas[calc.selectedEditorRow].parameters[a].name + "=" + calc.formulas[calc.selectedEditorRow].parameters[a].value, null);
        }
        // zaregistruj sluzbu
        formulaList.setCommandListener(this);
        
        // vytvor zoznam prikazov
        newFormulaCommand = new Command("Nový", Command.SCREEN, 1);
        editFormulaCommand = new Command("Upraviť", Command.SCREEN, 2);
        copyFormulaCommand = new Command("Kopírovať", Command.SCREEN, 3);
        moveFormulaUpCommand = new Command("Hore", Command.SCREEN, 4);
        moveFormulaDownCommand = new Command("Dole", Command.SCREEN, 5);
        deleteFormulaCommand = new Command("Vymazať", Command.SCREEN, 6);
        formulaListBackCommand = new Command("Späť", Command.BACK, 7);
        // pridaj tlacidla
        formulaList.addCommand(newFormulaCommand);
        formulaList.addCommand(editFormulaCommand);
        formulaList.addCommand(copyFormulaCommand);
        formulaList.addCommand(moveFormulaUpCommand);
        formulaList.addCommand(moveFormulaDownCommand);
        formulaList.addCommand(deleteFormulaCommand);
        // navrat
        formulaList.addCommand(formulaListBackCommand);
    }
    
    /**
     * Vytvor editor vzorca s vyplnenymi polami.
     *
     */
    public final void showFormulaForm()
    {
        // vytvorenie formularu
        formulaForm = new Form("Vzorec");
        // vstupne polia
        formulaNameField = new TextField("Údaj:", calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()].name, 128, TextField.ANY);
        // Both fields use formulaList's selected index, which is also the index the OK handler
        // writes back to.
        formulaField = new TextField("Vzorec:", calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()].value, 1024, TextField.ANY);
        // pridaj policko
        formulaForm.append(formulaNameField);
        formulaForm.append(formulaField);
        // vytvor tlacidlo a zaregistruj
        formulaOkCommand = new Command("OK", Command.OK, 1);
        formulaCancelCommand = new Command("Späť", Command.BACK, 2);
        // pridaj policko a tlacidlo
        formulaForm.setCommandListener(this);
        formulaForm.addCommand(formulaOkCommand);
        formulaForm.addCommand(formulaCancelCommand);
        // vloz tlacidlo
        insertInputNameCommand = new Command("Vložiť", Command.SCREEN, 1);
        // The name field inserts data item names (type 1, target 0). The formula field offers
        // operators and functions (type 0, target 1) and data item names (type 1, target 1).
        formulaNameField.setItemCommandListener(this);
        formulaNameField.addCommand(insertInputNameCommand);
        // vloz vzorec
        insertFormulaCommand = new Command("Vložiť", Command.SCREEN, 1);
        insertFormulaInputCommand = new Command("Vložiť údaj", Command.SCREEN, 2);
        formulaField.setItemCommandListener(this);
        formulaField.addCommand(insertFormulaCommand);
        formulaField.addCommand(insertFormulaInputCommand);
    }
    
    /**
     * Vytvor formular nastaveni setriča.
     *
     */
    public final void showSettingsForm()
    {
        // vytvorenie formularu
        settingsForm = new Form("Šetrič - nastavenia:");

        // spustenie setriča
        screensaverStartGroup = new ChoiceGroup("Spustenie šetriča:", ChoiceGroup.MULTIPLE);
        // pridaj nastavenia
        screensaverStartGroup.append("automaticky", null);
        screensaverStartGroup.append("po dlhom stlačení #", null);
        screensaverStartGroup.append("po stlačení * a zároveň #", null);
        
        // Checkbox z mirrors saverStartFlags[z], so the flag order must match the order of the
        // three appended options.
        for (int z = 0; z < calc.saverStartFlags.length; z++)
        {
            screensaverStartGroup.setSelectedIndex(z, calc.saverStartFlags[z]);
        }
        // nastavenie textoveho vstupu
        autoStartField = new TextField("Automatické spustenie (sekundy):", calc.autoStartSeconds + "", 4, TextField.NUMERIC);
        // NUMERIC fields of at most four characters, prefilled by concatenating the stored ints
        // with "".
        pressLengthField = new TextField("Dĺžka stlačenia # (sekundy):", calc.startPressSeconds + "", 4, TextField.NUMERIC);
        
        // vypnutie setriča
        screensaverShutdownGroup = new ChoiceGroup("Vypnutie šetriča:", ChoiceGroup.MULTIPLE);
        // pridaj nastavenia
        screensaverShutdownGroup.append("po dlhom stlačení #", null);
        screensaverShutdownGroup.append("po stlačení * a zároveň #", null);
        screensaverShutdownGroup.append("tlačidlo pre ukončenie hovoru", null);
        screensaverShutdownGroup.append("akékoľvek tlačidlo", null);
        
        // Same pairing as above: saverStopFlags[z] drives the z-th of the four shutdown options.
        for (int z = 0; z < calc.saverStopFlags.length; z++)
        {
            screensaverShutdownGroup.setSelectedIndex(z, calc.saverStopFlags[z]);
        }
        // dlzka stlacenia pre vypnutie
        shutdownPressField = new TextField("Dĺžka stlačenia # (sekundy):", calc.stopPressSeconds + "", 4, TextField.NUMERIC);
        
        // typ setriča
        screensaverTypeGroup = new ChoiceGroup("Typ šetriča", ChoiceGroup.EXCLUSIVE);
        screensaverTypeGroup.append("čierne", null);
        screensaverTypeGroup.append("biele", null);
        screensaverTypeGroup.append("čas", null);
        // clockMode is used directly as the index of the selected option in this exclusive group,
        // and is read back the same way on OK.
        screensaverTypeGroup.setSelectedIndex(calc.clockMode, true);
        
        // vloz polozky formularu
        settingsForm.append(screensaverStartGroup);
        settingsForm.append(autoStartField);
        settingsForm.append(pressLengthField);
        settingsForm.append(screensaverShutdownGroup);
        settingsForm.append(shutdownPressField);
        settingsForm.append(screensaverTypeGroup);
        settingsForm.setCommandListener(this);
        
        // vytvor tlacidla
        settingsOkCommand = new Command("OK", Command.OK, 1);
        settingsBackCommand = new Command("Späť", Command.BACK, 2);
        
        // vloz tlacidla
        settingsForm.addCommand(settingsOkCommand);
        settingsForm.addCommand(settingsBackCommand);
    }
    
    /**
     * Vyber tlacidla, ktore bolo vybrate.
     *
     * @param  comm         volane tlacidlo
     * @param  able         plocha na ktorej bolo tlacidlo volane
     */
    public final void commandAction(Command comm, Displayable able)
    {
        // Each block below compares the event's screen with one stored field; blocks are separate
        // ifs, so the order does not matter as long as each screen object belongs to one field.
        if (able == settingsForm)
        {
            if (comm == settingsBackCommand)
            {
                // Nothing from the form is copied back, so leaving this way discards edits.
                display.setCurrent(calc);
                calc.exitClock();
            }
            
            if (comm == settingsOkCommand)
            {
                // Checkbox states are copied back by index, the inverse of the loop in
                // showSettingsForm.
                for (int a = 0; a < calc.saverStartFlags.length; a++)
                calc.saverStartFlags[a] = screensaverStartGroup.isSelected(a);
                
                // The three numeric fields are parsed and stored in calc before saveSettings runs,
                // so all values must be in calc before saving. An empty field keeps its old value.
                try
                {
                    calc.autoStartSeconds = Integer.parseInt(autoStartField.getString());
                }
                catch (NumberFormatException e) {}
                try
                {
                    calc.startPressSeconds = Integer.parseInt(pressLengthField.getString());
                }
                catch (NumberFormatException e) {}
                
                for (int a = 0; a < calc.saverStopFlags.length; a++)
                calc.saverStopFlags[a] = screensaverShutdownGroup.isSelected(a);
                
                try
                {
                    calc.stopPressSeconds = Integer.parseInt(shutdownPressField.getString());
                }
                catch (NumberFormatException e) {}
                
                // getSelectedIndex on an exclusive group returns the single chosen option, 0 to 2
                // here.
                calc.clockMode = screensaverTypeGroup.getSelectedIndex();
                
                // Persists everything copied above, then returns to the calculator.
                calc.saveSettings();
                
                display.setCurrent(calc);
                calc.exitClock();
            }
        }
        
        // The back command leaves; any other command is the implicit select, dispatched by the
        // selected row index.
        if (able == editorList)
        {
            // vratenie sa do kalkulacky
            if (comm == editorBackCommand)
            {
                display.setCurrent(calc);
                calc.exitClock();
            }
            else
            {
                // Each entry rebuilds its screen from the current formula data before showing it,
                // so reopening a screen always reflects the latest edits.
                if (editorList.getSelectedIndex() == 0)
                {
                    showNameForm();
                    display.setCurrent(nameForm);
                }
                if (editorList.getSelectedIndex() == 1)
                {
                    showDataList();
                    display.setCurrent(dataList);
                }
                if (editorList.getSelectedIndex() == 2)
                {
                    showFormulaList();
                    display.setCurrent(formulaList);
                }
                if (editorList.getSelectedIndex() == 3)
                {
                    // Testing points selectedFormula at the edited row and flags the editor as
                    // origin, then recomputes the layout and switches calc to menu 2 before
                    // showing it.
                    calc.fromEditor = true;
                    calc.selectedFormula = calc.selectedEditorRow;
                    calc.computeLayout();
                    calc.setMenu(2);
                    display.setCurrent(calc);
                }
            }
        }
        
        if (able == nameForm)
        {
            if (comm == nameOkCommand)
            {
                // Name, category and theory are written together; the back command writes none of
                // them.
                calc.formulas[calc.selectedEditorRow].title = nameField.getString();
                calc.formulas[calc.selectedEditorRow].subtitle = categoryField.getString();
                calc.formulas[calc.selectedEditorRow].notes = theoryField.getString();
                
                display.setCurrent(editorList);
            }
            if (comm == nameBackCommand)
            display.setCurrent(editorList);
        }
        
        if (able == dataList)
        {
            // vloz novy udaj
            if (comm == newDataCommand)
            {
                // Arrays are fixed-size, so adding builds one slot longer, copies the references
                // and fills the last slot. For example, three items grow to four, with the new
                // item named "new" at index 3.
                FunctionDef[] newDataList = new FunctionDef[calc.formulas[calc.selectedEditorRow].functions.length + 1];
                for (int a = 0; a < calc.formulas[calc.selectedEditorRow].functions.length; a++)
                newDataList[a] = calc.formulas[calc.selectedEditorRow].functions[a];
                newDataList[calc.formulas[calc.selectedEditorRow].functions.length] = new FunctionDef();
                newDataList[calc.formulas[calc.selectedEditorRow].functions.length].name = "new";
                newDataList[calc.formulas[calc.selectedEditorRow].functions.length].description = "new";
                
                calc.formulas[calc.selectedEditorRow].functions = newDataList;
                
                // zobraz polia
                showDataList();
                
                // vyber poslednu polozku
                dataList.setSelectedIndex(dataList.size() - 1, true);
                // showDataList made a new List, so selection is set again to the appended last row
                // before showing it.
                display.setCurrent(dataList);
            }
            else
            if (comm == copyDataCommand)
            {
                // The copy is appended at the end, not next to the source, and only name and
                // description are carried into the new FunctionDef.
                FunctionDef[] newDataList = new FunctionDef[calc.formulas[calc.selectedEditorRow].functions.length + 1];
                for (int a = 0; a < calc.formulas[calc.selectedEditorRow].functions.length; a++)
                newDataList[a] = calc.formulas[calc.selectedEditorRow].functions[a];
                newDataList[calc.formulas[calc.selectedEditorRow].functions.length] = new FunctionDef();
                newDataList[calc.formulas[calc.selectedEditorRow].functions.length].name = calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()].name;
                newDataList[calc.formulas[calc.selectedEditorRow].functions.length].description = calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()].description;
                
                calc.formulas[calc.selectedEditorRow].functions = newDataList;
                
                // zobraz polia
                showDataList();
                
                // vyber poslednu polozku
                dataList.setSelectedIndex(dataList.size() - 1, true);
                display.setCurrent(dataList);
            }
            else
            if (comm == moveDataUpCommand)
            {
                // Row 0 cannot move up. Otherwise the item swaps places with the one above in the
                // same array, so no reallocation is needed.
                if (dataList.getSelectedIndex() > 0)
                {
                    FunctionDef temp = calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()];
                    calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()] = calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex() - 1];
                    calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex() - 1] = temp;
                    
                    // The index is saved before showDataList replaces the list, then the selection
                    // follows the moved item one row up.
                    int select = dataList.getSelectedIndex();
                    showDataList();
                    dataList.setSelectedIndex(select - 1, true);
                    
                    display.setCurrent(dataList);
                }
            }
            else
            if (comm == moveDataDownCommand)
            {
                // The bottom row cannot move down; the swap and re-selection mirror the move-up
                // case.
                if (dataList.getSelectedIndex() < dataList.size() - 1)
                {
                    FunctionDef temp = calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()];
                    calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()] = calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex() + 1];
                    calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex() + 1] = temp;
                    
                    int select = dataList.getSelectedIndex();
                    showDataList();
                    dataList.setSelectedIndex(select + 1, true);
                    
                    display.setCurrent(dataList);
                }
            }
            else
            if (comm == deleteDataCommand) // odstran udaj
            {
                // At least one data item is kept: with a single row the delete does nothing.
                if (dataList.size() > 1)// posledny udaj sa nemaze
                {
                    int index = 0;
                    // Copies every item except the selected one into an array one shorter. For
                    // example, deleting index 1 of four items keeps items 0, 2 and 3 at positions
                    // 0, 1 and 2.
                    FunctionDef[] newDataList = new FunctionDef[calc.formulas[calc.selectedEditorRow].functions.length - 1];
                    for (int a = 0; a < calc.formulas[calc.selectedEditorRow].functions.length; a++)
                    {
                        if (a != dataList.getSelectedIndex())
                        {
                            newDataList[index] = calc.formulas[calc.selectedEditorRow].functions[a];
                            
                            index++;
                        }
                    }
                    calc.formulas[calc.selectedEditorRow].functions = newDataList;
                    
                    // zapametaj poziciu
                    int select = dataList.getSelectedIndex();
                    
                    // After rebuilding, the same index stays selected if it still exists,
                    // otherwise the new last row. For example, deleting index 3 of four leaves
                    // three rows, so row 2 is selected.
                    showDataList();
                    
                    // vyselektuj dalsiu
                    if (select <= dataList.size() - 1)
                    dataList.setSelectedIndex(select, true);
                    else
                    dataList.setSelectedIndex(dataList.size() - 1, true);
                    
                    display.setCurrent(dataList);
                }
            }
            else
            if (comm == dataBackCommand)
            {
                // Returns to the editor menu, which keeps its selection because it was not
                // rebuilt.
                display.setCurrent(editorList);
            }
            else
            {
                // zavolaj editor
                showDataForm();
                // The implicit select opens the editor for the highlighted data item.
                display.setCurrent(dataForm);
            }
        }
        
        if (able == dataForm)
        {
            if (comm == dataOkCommand)
            {
                // zapis vlastnosti
                calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()].name = dataNameField.getString();
                // dataList has not been rebuilt since dataForm opened, so its selected index still
                // names the item being edited.
                calc.formulas[calc.selectedEditorRow].functions[dataList.getSelectedIndex()].description = dataDescriptionField.getString();
                
                // obnov zoznam
                int tempIndex2 = dataList.getSelectedIndex();
                // The list is rebuilt to show the new name, and the saved index restores the
                // selection.
                showDataList();
                dataList.setSelectedIndex(tempIndex2, true);
                
                display.setCurrent(dataList);
            }
            if (comm == dataCancelCommand)
            {
                // idi do zoznamu
                display.setCurrent(dataList);
            }
        }
        
        if (able == formulaList)
        {
            if (comm == newFormulaCommand)
            {
                // New parameters are appended with name "new" and value "0", following the same
                // grow-and-copy steps as data items.
                Parameter[] newFormulaList = new Parameter[calc.formulas[calc.selectedEditorRow].parameters.length + 1];
                for (int a = 0; a < calc.formulas[calc.selectedEditorRow].parameters.length; a++)
                newFormulaList[a] = calc.formulas[calc.selectedEditorRow].parameters[a];
                newFormulaList[calc.formulas[calc.selectedEditorRow].parameters.length] = new Parameter();
                newFormulaList[calc.formulas[calc.selectedEditorRow].parameters.length].name = "new";
                newFormulaList[calc.formulas[calc.selectedEditorRow].parameters.length].value = "0";
                
                calc.formulas[calc.selectedEditorRow].parameters = newFormulaList;
                
                // zobraz polia
                showFormulaList();
                
                // vyber poslednu polozku
                formulaList.setSelectedIndex(formulaList.size() - 1, true);
                display.setCurrent(formulaList);
            }
            else
            if (comm == copyFormulaCommand)
            {
                // The copy duplicates name and value and is placed at the end of the parameters
                // array.
                Parameter[] newFormulaList = new Parameter[calc.formulas[calc.selectedEditorRow].parameters.length + 1];
                for (int a = 0; a < calc.formulas[calc.selectedEditorRow].parameters.length; a++)
                newFormulaList[a] = calc.formulas[calc.selectedEditorRow].parameters[a];
                newFormulaList[calc.formulas[calc.selectedEditorRow].parameters.length] = new Parameter();
                newFormulaList[calc.formulas[calc.selectedEditorRow].parameters.length].name = calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()].name;
                newFormulaList[calc.formulas[calc.selectedEditorRow].parameters.length].value = calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()].value;
                
                calc.formulas[calc.selectedEditorRow].parameters = newFormulaList;
                
                // zobraz polia
                showFormulaList();
                
                // vyber poslednu polozku
                formulaList.setSelectedIndex(formulaList.size() - 1, true);
                display.setCurrent(formulaList);
            }
            else
            if (comm == moveFormulaUpCommand)
            {
                // Swaps the selected parameter with the one above and keeps it selected after the
                // rebuild; row 0 is left as is.
                if (formulaList.getSelectedIndex() > 0)
                {
                    Parameter temp = calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()];
                    calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()] = calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex() - 1];
                    calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex() - 1] = temp;
                    
                    int select = formulaList.getSelectedIndex();
                    showFormulaList();
                    formulaList.setSelectedIndex(select - 1, true);
                    
                    display.setCurrent(formulaList);
                }
            }
            else
            if (comm == moveFormulaDownCommand)
            {
                // Swaps with the parameter below; the last row is left as is.
                if (formulaList.getSelectedIndex() < formulaList.size() - 1)
                {
                    Parameter temp = calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()];
                    calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()] = calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex() + 1];
                    calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex() + 1] = temp;
                    
                    int select = formulaList.getSelectedIndex();
                    showFormulaList();
                    formulaList.setSelectedIndex(select + 1, true);
                    
                    display.setCurrent(formulaList);
                }
            }
            else
            if (comm == deleteFormulaCommand) // odstran vzorec
            {
                // At least one parameter is kept. Deletion compacts the array, and the selection
                // clamps to the new last row when needed, as with data items.
                if (formulaList.size() > 1)// posledny vzorec sa nemaze
                {
                    int index = 0;
                    Parameter[] newFormulaList = new Parameter[calc.formulas[calc.selectedEditorRow].parameters.length - 1];
                    for (int a = 0; a < calc.formulas[calc.selectedEditorRow].parameters.length; a++)
                    {
                        if (a != formulaList.getSelectedIndex())
                        {
                            newFormulaList[index] = calc.formulas[calc.selectedEditorRow].parameters[a];
                            
                            index++;
                        }
                    }
                    calc.formulas[calc.selectedEditorRow].parameters = newFormulaList;
                    
                    // zapametaj poziciu
                    int select = formulaList.getSelectedIndex();
                    
                    showFormulaList();
                    
                    // vyselektuj dalsiu
                    if (select <= formulaList.size() - 1)
                    formulaList.setSelectedIndex(select, true);
                    else
                    formulaList.setSelectedIndex(formulaList.size() - 1, true);
                    
                    display.setCurrent(formulaList);
                }
            }
            else
            if (comm == formulaListBackCommand)
            {
                display.setCurrent(editorList);
            }
            else
            {
                // zavolaj editor
                showFormulaForm();
                display.setCurrent(formulaForm);
            }
        }
        
        if (able == formulaForm)
        {
            if (comm == formulaOkCommand)
            {
                // zapis vlastnosti
                calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()].name = formulaNameField.getString();
                // formulaList still holds the selection the form was opened from, so the edit
                // lands on that parameter.
                calc.formulas[calc.selectedEditorRow].parameters[formulaList.getSelectedIndex()].value = formulaField.getString();
                
                // obnov zoznam
                int tempIndex2 = formulaList.getSelectedIndex();
                showFormulaList();
                formulaList.setSelectedIndex(tempIndex2, true);
                
                display.setCurrent(formulaList);
            }
            if (comm == formulaCancelCommand)
            {
                // idi do zoznamu
                display.setCurrent(formulaList);
            }
        }
        
        // insertTarget decides where the back and select commands return: 0 and 1 go to
        // formulaForm, 2 to nameForm, 3 to expressionForm. The description command shows the
        // entry's name and description in an alert that stays until confirmed.
        if (able == functionList)
        {
            if (comm == functionBackCommand)
            {
                // navrat do editora vzorca
                if (insertTarget == 0)
                display.setCurrent(formulaForm);
                
                // navrat do editora vzorca
                if (insertTarget == 1)
                display.setCurrent(formulaForm);
                
                // navrat do formularu mena, kategorie a teorie
                if (insertTarget == 2)
                display.setCurrent(nameForm);
                
                // navrat do vypoctu vyrazu
                if (insertTarget == 3)
                display.setCurrent(expressionForm);
            }
            else
            if (comm == functionDescriptionCommand)
            {
                // an empty list has no entry to describe
                if (functionList.getSelectedIndex() == -1) return;
                
                // vytvorenie upozornenia info
                infoAlert = new Alert(itemNames[functionList.getSelectedIndex()]);
                // nastavenie textu
                infoAlert.setString(itemDescriptions[functionList.getSelectedIndex()]);
                // nastavenie casu
                infoAlert.setTimeout(Alert.FOREVER);
                
                // vytvor tlacidlo
                infoAlertOkCommand = new Command("OK", Command.BACK, 1);
                // zaregistruj sluzbu
                infoAlert.setCommandListener(this);
                // pridaj tlacidlo
                infoAlert.addCommand(infoAlertOkCommand);
                
                // zobraz hlasenie
                display.setCurrent(infoAlert);
            }
            else // vybral polozku a vratil sa spat
            {
                // The chosen name is appended to the end of the target field's text, not at the
                // cursor. For example, "2*" becomes "2*pi" after picking pi.
                String item = itemNames[functionList.getSelectedIndex()];
                
                // vloz do mena v editore vzorca
                if (insertTarget == 0)
                {
                    // Targets 0 and 1 both belong to formulaForm, so the fields from the last
                    // showFormulaForm call receive the text.
                    formulaNameField.setString(formulaNameField.getString() + item);
                    
                    display.setCurrent(formulaForm);
                }
                // vloz do vzorca v editore vzorca
                if (insertTarget == 1)
                {
                    formulaField.setString(formulaField.getString() + item);
                    
                    display.setCurrent(formulaForm);
                }
                // vloz do kategorie v editore
                if (insertTarget == 2)
                {
                    categoryField.setString(categoryField.getString() + item);
                    
                    display.setCurrent(nameForm);
                }
                // vloz do vyrazu
                if (insertTarget == 3)
                {
                    expressionField.setString(expressionField.getString() + item);
                    
                    display.setCurrent(expressionForm);
                }
            }
        }
        
        // Confirming the description returns to the same list object, so its selection is kept.
        if (able == infoAlert)
        {
            if (comm == infoAlertOkCommand)
            {
                // navrat do zoznamu
                display.setCurrent(functionList);
            }
        }
        
        // Separate ifs check each expression command; only OK and back leave the form through
        // calc.
        if (able == expressionForm)
        {
            if (comm == expressionOkCommand)
            {
                if (editMode)
                {
                    // The results are cleared before the unit is replaced, then the scroll state
                    // is updated so the canvas shows the new unit.
                    calc.clearResults(true);
                    // In edit mode the raw text is stored as the unit of the data item at
                    // selectedVariable in calc's current formula, with no evaluation.
                    calc.currentFormula().functions[calc.selectedVariable].unit = expressionField.getString();
                    calc.updateScroll();
                    
                    display.setCurrent(calc);
                    calc.exitClock();
                }
                else
                {
                    // vypocitaj
                    resultAlert = new Alert("výsledok");
                    resultAlert.setTimeout(Alert.FOREVER);
                    // statusText is reset before parsing, and a non-empty value afterwards marks
                    // an error. Without the reset, an earlier message would hide the result and
                    // suppress the insert and save commands.
                    calc.statusText = "";
                    // The parser does its work in the constructor and its result is read from the
                    // field and turned into text for the alert.
                    resultAlert.setString("" + new ExpressionParser(expressionField.getString(), 1.0, calc).result);
                    if (!calc.statusText.equals(""))
                    resultAlert.setString(calc.statusText);
                    
                    insertResultCommand = new Command("Vložiť", Command.SCREEN, 1);
                    saveResultCommand = new Command("Uložiť", Command.SCREEN, 2);
                    resultOkCommand = new Command("OK", Command.BACK, 3);
                    // The insert command is added only with no error and calc on screen 2; save
                    // needs only no error; OK is always present.
                    resultAlert.setCommandListener(this);
                    // iba ak nenastala chyba a kalkulacka je na obrazovke 2
                    if (calc.statusText.equals("") && calc.screen == 2)
                    resultAlert.addCommand(insertResultCommand);
                    // ulozenie iba ak nenastala chyba
                    if (calc.statusText.equals(""))
                    resultAlert.addCommand(saveResultCommand);
                    resultAlert.addCommand(resultOkCommand);
                    display.setCurrent(resultAlert);
                }
            }
            
            if (comm == insertTemplateCommand)
            {
                // Operators and functions go into the expression (target 3).
                showItemList(0, 3, false);
            }
            
            // vlozi udaj
            if (comm == insertInputCommand)
            {
                // Data item names of calc.selectedFormula, since editorMode is false.
                showItemList(1, 3, false);
            }
            
            // vycisti zadane
            if (comm == clearExpressionCommand)
            {
                // Empties the field and stays on the form.
                expressionField.setString("");
            }
            
            // vlozi ulozene cislo
            if (comm == insertSavedNumberCommand)
            {
                // Saved numbers from the recent list; their labels are what gets inserted.
                showItemList(3, 3, false);
            }
            
            // vratenie sa do kalkulacky
            if (comm == expressionBackCommand)
            {
                // Leaves without evaluating; the typed text stays in the field of this form
                // object.
                display.setCurrent(calc);
                calc.exitClock();
            }
        }
        
        // The result alert's commands either go back to the expression, copy the result into a
        // data item, or save it to the recent list.
        if (able == resultAlert)
        {
            if (comm == resultOkCommand)
            {
                display.setCurrent(expressionForm);
            }
            
            if (comm == insertResultCommand)
            {
                calc.clearResults(true);
                // The alert's text, the formatted result, is stored as the value of the selected
                // data item of calc.selectedFormula. Results are cleared first, so stale computed
                // values do not stay shown.
                calc.formulas[calc.selectedFormula].functions[calc.selectedVariable].expression = resultAlert.getString();
                display.setCurrent(calc);
                calc.exitClock();
            }
            
            if (comm == saveResultCommand)
            {
                // Stores the result text, a fixed caption and the expression at index recentCount.
                // The count is then increased and selectedRecent points at the new entry.
                calc.recentItems[calc.recentCount] = new RecentItem(resultAlert.getString(), "Vyčíslenie výrazu", expressionField.getString());
                calc.recentCount++;
                calc.selectedRecent = calc.recentCount - 1;
                
                display.setCurrent(expressionForm);
            }
        }
        
        if (able == messageForm)
        {
            // vratenie sa do kalkulacky
            if (comm == messageOkCommand)
            {
                display.setCurrent(calc);
                calc.exitClock();
            }
        }
        
        if (able == fileForm)
        {
            // vratenie sa do kalkulacky a vykonanie operacie
            if (comm == fileOkCommand)
            {
                // calc is shown before the operation runs, so a failure message from showMessage
                // replaces it and its back command returns to calc.
                display.setCurrent(calc);
                calc.exitClock();  
                
                // Filled by whichever branch fileAction selects and handed to calc.importData.
                byte[] data; 
                
                // nacitaj data zo suboru a vrat do calc
                if (fileAction == 0)
                {
                    // A missing file and a null read are both turned into exceptions, so any
                    // failure, including one inside importData, ends in the same message.
                    try
                    {
                        // existuje ?
                        if (!FileFacade.exists(filePathField.getString())) throw new IOException("");
                        
                        // nacitaj
                        if ((data = FileFacade.readFile(filePathField.getString())) == null) throw new Exception();
                        calc.importData(data);
                    }
                    catch (Exception e)
                    {
                        // nahlas chybu
                        showMessage("Chyba", "Chyba počas otvárania súboru. Súbor neexistuje, neobsahuje platné údaje alebo mobil nepodporuje prístup do systému súborov.");
                    }
                }
                
                // online data (url) zo suboru vrat do calc
                if (fileAction == 1)
                {
                    // readUrl throws on a non-OK response or a non-HTTP URL; every failure is
                    // caught here and reported the same way.
                    try
                    {
                        // nacitaj
                        data = readUrl(filePathField.getString());
                        calc.importData(data);
                    }
                    catch (Exception e)
                    {
                        // nahlas chybu
                        showMessage("Chyba", "Chyba počas otvárania súboru. Súbor neexistuje, neobsahuje platné údaje alebo nastala chyba spojenia.");
                    }
                }
                
                // exportni udaje z calc do suboru
                if (fileAction == 2)
                {
                    // Only writes when the path does not yet exist; an existing file gives its own
                    // message, and a false result from writeFile counts as an error.
                    try
                    {
                        // ak subor este neexistuje
                        if (!FileFacade.exists(filePathField.getString()))
                        {
                            // zapis
                            if (!FileFacade.writeFile(filePathField.getString(), calc.exportData())) throw new Exception();
                        }
                        else showMessage("Chyba", "Súbor už existuje.");
                    }
                    catch (Exception e)
                    {
                        // nahlas chybu
                        showMessage("Chyba", "Chyba počas ukladania. Mobil pravdepodobne nepodporuje prístup aplikácie do systému súborov.");
                    }
                }
                
                // nacitaj data zo zdroja aplikacie a vrat do calc
                if (fileAction == 3)
                {
                    // The path is looked up as a class resource. A missing resource gives a null
                    // stream, so read() throws and the catch reports it.
                    try
                    {
                        // nacitaj az do konca
                        InputStream stream = this.getClass().getResourceAsStream(filePathField.getString());
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        int ch;
                        while ((ch = stream.read()) != -1) bytes.write(ch);
                        stream.close();
                        data = bytes.toByteArray();
                        calc.importData(data);
                    }
                    catch (Exception e)
                    {
                        // nahlas chybu
                        showMessage("Chyba", "Chyba počas otvárania súboru. Súbor neexistuje alebo neobsahuje platné údaje.");
                    }
                }
            }
            
            // vratenie sa do kalkulacky
            if (comm == fileCancelCommand)
            {
                display.setCurrent(calc);
                calc.exitClock();
            }
        }
    }
    
    /**
     * Opens the URL through Connector and requires an HttpConnection with HTTP_OK. The body is
     * read byte by byte and returned as it came.
     */
    public final byte[] readUrl(String url) throws IOException
    {
        byte[] data;
        Connection c = null;
        InputStream is = null;
        int rc;
        
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        try
        {
            // The cast fails for non-HTTP URLs; that ClassCastException is turned into an
            // IllegalArgumentException below, which callers catching Exception still catch. The
            // connection is opened before the cast, so finally closes it either way.
            c = Connector.open(url);
            
            // over kod odpovede
            if ((rc = ((HttpConnection)c).getResponseCode()) != HttpConnection.HTTP_OK)
            {
                throw new IOException("Response code: " + rc);
            }
            is = ((HttpConnection)c).openInputStream();
            
            int ch;
            
            // <0, 255>
            while ((ch = is.read()) != -1) // platne hodnoty
                {
                // read returns 0 to 255 per byte and -1 at the end
                response.write(ch);
            }
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException("Not an HTTP URL");
        }
        finally
        {
            // The finally block closes the stream and then the connection, whether the read
            // succeeded or threw.
            if (is != null)
            {
                is.close();
            }
            if (c != null)
            {
                c.close();
            }
        }
        
        data = response.toByteArray();
        
        return data;
    }
    
    // spustanie aplikacie
    public final void startApp()
    {
        // nastav display
        display = Display.getDisplay(this);
        
        // vytvor kalkulacku
        calc = new Calculator(this, display);
        // vytvor vlakno
        thread = new Thread(calc);
        
        // nastav display na kalkulacku
        display.setCurrent(calc);
        // spusti ju kalkulacku vo vlakne
        thread.start();
    }
    
    // niecenie
    public final void destroyApp(boolean unconditional)
    {
        // Destroying delegates to exit, which calls notifyDestroyed.
        exit();
    }
    
    // pause
    public final void pauseApp()
    {
    }
    
    // ukoncenie aplikacie
    public final void exit()
    {
        // ukonci aplikaciu
        notifyDestroyed();
    }
    
    /**
     * Handles commands attached to individual fields and maps each to an insertion list with
     * editorMode true, so data names come from the formula being edited. The insertTarget passed
     * in tells the list which field gets the pick.
     */
    public final void commandAction(Command comm, Item item)
    {
        // Data item names go into the formula name field (type 1, target 0).
        if (comm == insertInputNameCommand)
        showItemList(1, 0, true);
        
        // Operators and functions go into the formula field (type 0, target 1).
        if (comm == insertFormulaCommand)
        showItemList(0, 1, true);
        
        if (comm == insertFormulaInputCommand)
        showItemList(1, 1, true);
        
        // Existing groups go into the category field (type 2, target 2).
        if (comm == insertNameCommand)
        showItemList(2, 2, true);
    }
}
