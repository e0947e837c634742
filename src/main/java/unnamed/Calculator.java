/*
 * Implements the whole user interface of a formula calculator on one full-screen canvas. An
 * integer screen code decides what paint draws, how keyPressed reacts to each key and which pop-up
 * menu setMenu builds, and runCommand carries out the menu and key commands. A background run loop
 * performs the start-up steps while a splash bar fills: it loads colors, settings, language and
 * the calculation definitions from record stores, and on the first run it seeds them from a
 * bundled resource. Each calculation is a FormulaSet of variables and name=expression rules, and
 * calculate evaluates the rules repeatedly through ExpressionParser until no variable changes. The
 * per-screen selections, row heights and scroll offsets are shared state that updateScroll keeps
 * consistent after every key, and each record store has a fixed binary layout that its load and
 * save methods must read and write in the same order.
 */
package unnamed;

import JalneNex.JalneNex_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// the main canvas of the calculator
public final class Calculator extends Canvas implements Runnable {
  /**
   * Owning application object, used here for message dialogs, the expression, file, settings and
   * editor forms, and for exit.
   */
  public JalneNex_2 calc;
  
  /**
   * Used by menu commands to put the application's forms (settings form, editor list) on screen in
   * place of this canvas.
   */
  public Display display;
  /**
   * Read once in the constructor after full-screen mode is switched on, so every layout
   * calculation uses the full-screen size; clampScroll shadows height with a parameter and reads
   * this one as this.height.
   */
  public int width, height;
  
  // list of calculations
  public FormulaSet[] formulas;
  
  /**
   * Index into formulas that currentFormula returns; c_vybrat1 sets it to -1 so that the first
   * step of moveSelection lands on index 0.
   */
  public int selectedFormula;
  /**
   * Row height of the calculation list; itemHeight returns it for rows that pass matchesFilter and
   * 0 for the others, so filtered-out rows take no space.
   */
  public int rowHeight;
  /**
   * Pixel offset of the calculation list, recomputed by updateScroll through clampScroll after
   * every key.
   */
  public int scrollTop;
  /**
   * Letter filter of the list; the character '0' means no filter, and while a letter is set a
   * status line takes the bottom fontLineHeight pixels, which drawScrollbar and clampScroll then
   * leave free.
   */
  public char filterChar;

  // calculation screen
  public boolean fromEditor;
  
  /**
   * Selected variable row on screen 2; up and down wrap at both ends, and it indexes the functions
   * array of currentFormula.
   */
  public int selectedVariable;
  /**
   * Height of one variable row, one font line, set by computeLayout.
   */
  public int variableRowHeight;
  /**
   * Width of the name column: the widest variable name plus 4 pixels, measured by computeLayout;
   * values start two pixels to the right of it.
   */
  public int labelWidth;
  /**
   * Y of the first variable row; the heading with the calculation title fills the line above it.
   */
  public int gridTop;
  /**
   * Pixel offset of the variable grid, kept by updateScroll so the selected row stays in view.
   */
  public int variableScroll;
  /**
   * Pixels by which the selected value is drawn shifted left so its end and the caret stay inside
   * the value column; updateScroll recomputes it from scratch on every key.
   */
  public int caretOffset;

  // color settings
  public ItemInfo[] colors;
  /**
   * Number of color entries, 15 after initColors; loadColors and saveColors read and write exactly
   * this many ints.
   */
  public int colorCount;
  /**
   * Height of one row of the color settings screen, one font line.
   */
  public int colorRowHeight;
  /**
   * Selected color entry; up and down wrap, left and right change its palette index directly.
   */
  public int selectedColor;
  /**
   * Pixel offset of the color settings list.
   */
  public int colorScroll;
  /**
   * Y of the first color row, leaving one line for the heading.
   */
  public int colorTop;

  /**
   * Screen shown again when the color settings are left through c_nastaveniaFarbySpet or
   * c_nastaveniaFarbyUlozit.
   */
  public int savedScreen;

  // calculation editor
  public int editorRowHeight;
  /**
   * Selected editor row; when no calculation is checked, the editor commands act on this row
   * alone, and exportData writes only this calculation.
   */
  public int selectedEditorRow;
  /**
   * Pixel offset of the editor list.
   */
  public int editorScroll;
  /**
   * Y of the first editor row, below the heading line.
   */
  public int editorTop;

  /**
   * Current screen code and the one to go back to; setMenu overwrites previousScreen on every
   * change except when going to or coming from screen 19, so the back target survives a visit to
   * the screen saver.
   */
  public int screen, previousScreen;

  // input and evaluation state
  public StringBuffer textBuffer;
  /**
   * Set by editText while it scans the edited text for a point; a second '.' is never appended.
   */
  public boolean decimalAllowed;
  /**
   * Last value produced by variableValue; an unknown or empty variable yields 1.
   */
  public double parsedValue;
  /**
   * Raised by variableValue when a referenced variable is unknown or empty; while it is set,
   * setVariable skips its assignment and then clears the flag for the next one.
   */
  public boolean evalError;
  /**
   * Set by setVariable whenever a variable receives a new value; calculate stops as soon as a
   * whole pass leaves it false.
   */
  public boolean dirty;
  /**
   * Text of the message bar on screen 2; a non-empty message after calculate means the run stopped
   * and its results were cleared, and keyPressed empties it on every key.
   */
  public String message;

  /**
   * True on the first run: the language screen then offers no back item, choosing a language leads
   * on to the about screen, and start-up seeds the calculations from the bundled resource; leaving
   * the about screen clears it.
   */
  public boolean noRecordStores;
  
  /**
   * Pass counter of calculate's loop; setting it to maxIterations is how the loop is ended early.
   */
  public int iterationIndex;
  /**
   * Pass limit of calculate, the variable count plus one; setVariable may raise it when an input
   * conflicts, while 100 passes remain an absolute stop.
   */
  public int maxIterations;

  /**
   * When set, editText discards the current text and returns an empty one for the next key, then
   * clears the flag.
   */
  public boolean resetInput;
  
  // color palette
  public int[][] palette;
  /**
   * Number of palette entries, 125 after initPalette; palette indexes in colors must stay below
   * it.
   */
  public int paletteSize;
  /**
   * Selected palette cell; it moves by 1 with left and right and by 10 with up and down, matching
   * the 10-column grid of gridPosition.
   */
  public int paletteIndex;
  /**
   * Cell width, a tenth of the screen width, so exactly ten cells fit a row.
   */
  public int cellWidth;
  /**
   * Cell height, also a tenth of the width, so cells are square.
   */
  public int cellHeight;
  /**
   * Pixel offset of the palette grid, kept by updateScroll.
   */
  public int paletteScroll;
  /**
   * Y where the palette grid starts, 0 because the palette has no heading.
   */
  public int paletteTop;
  
  // languages
  public LabelCode[] languages;
  /**
   * Number of entries in languages, 1 after initLanguages.
   */
  public int languageCount;
  /**
   * Selected language; translate uses its code to pick the text, and saveLanguage stores it as a
   * single int.
   */
  public int selectedLanguage;
  /**
   * Row height of the language list, one font line.
   */
  public int languageRowHeight;
  /**
   * Pixel offset of the language list.
   */
  public int languageScroll;
  /**
   * Y of the first language row, below the heading.
   */
  public int languageTop;

  // about screen
  public TextRow[] aboutLines;
  /**
   * Number of about lines; paint loops up to it, so it must equal the array length.
   */
  public int aboutCount;
  /**
   * Row height of the about screen, one font line.
   */
  public int aboutRowHeight;
  /**
   * Pixel offset of the about text, changed in steps of 10 by up and down.
   */
  public int aboutScroll;
  
  /**
   * Key-to-texts table read by translate.
   */
  public NamedItems[] translations;
  /**
   * Number of entries translate searches.
   */
  public int translationCount;
  
  // saved calculations
  public SavedItem[] savedItems;
  /**
   * Number of saved calculations, the record count of the saved-calculation store as read by
   * loadSavedList.
   */
  public int savedCount;
  /**
   * Selected saved calculation; it becomes -1 when deleting empties the list, which the open and
   * delete commands check for.
   */
  public int selectedSaved;
  /**
   * Two font lines per saved entry: title, then date and time.
   */
  public int savedRowHeight;
  /**
   * Pixel offset of the saved list.
   */
  public int savedScroll;
  /**
   * Y of the first saved row, below the heading.
   */
  public int savedTop;
  
  // main menu with calculation groups
  public String[] groupNames;
  /**
   * Selected main menu entry; 0 to 2 are the fixed entries, higher values are calculation groups
   * matched against subtitles by matchesFilter.
   */
  public int selectedGroup;
  /**
   * Number of used entries in groupNames, the three fixed ones plus the distinct subtitles.
   */
  public int groupCount;
  /**
   * Pixel offset of the main menu list.
   */
  public int groupScroll;
  /**
   * Row height of the main menu, one font line.
   */
  public int groupRowHeight;
  /**
   * Y of the first main menu row, 0 since this screen has no heading.
   */
  public int groupTop;
  
  /**
   * Store opened by whichever load or save method is running; each one opens it and closes it at
   * its end, so these methods must not run inside one another.
   */
  public RecordStore recordStore;
  /**
   * Enumeration used to reach the n-th saved calculation by position.
   */
  public RecordEnumeration recordEnumeration;
  /**
   * Stream over the record being parsed; recreated by every reader.
   */
  public ByteArrayInputStream byteInput;
  /**
   * Reader shared with readCount, which checks remaining bytes on this same stream.
   */
  public DataInputStream dataInput;
  /**
   * Buffer collecting a record before it is added to a store.
   */
  public ByteArrayOutputStream byteOutput;
  /**
   * Writer over byteOutput, recreated by every save method.
   */
  public DataOutputStream dataOutput;
  /**
   * Last record bytes read or written.
   */
  public byte[] bytes = null;
  
  // splash screen
  public Image image;
  /**
   * Current start-up step of run; paint fills the splash bar to introStep / introDuration of the
   * width.
   */
  public int introStep;
  /**
   * Set to 12, the last step, so the splash bar is full when step 12 runs.
   */
  public int introDuration;

  /**
   * Ends the run loop; set in the last start-up step.
   */
  public boolean finished;
  
  /**
   * Repeater started by editText on the first clear key and stopped in keyReleased; the null check
   * keeps at most one running.
   */
  public KeyPressTimer backspaceRepeater;
  /**
   * Repeater started on up or down in keyPressed when none runs; keyReleased stops it and drops
   * the reference so the next press makes a new one.
   */
  public ScrollRepeater scrollRepeater;
  /**
   * SlideTimer started on '#' on the screen saver or, when saverStartFlags[1] is set, on other
   * screens; stopped when '#' is released.
   */
  public SlideTimer hashTimer;
  /**
   * OneShotTimer restarted by restartIdleTimer while saverStartFlags[0] is set; the old one is
   * flagged stopped before being replaced.
   */
  public OneShotTimer idleTimer;
  /**
   * RepaintTimer whose phase drives marqueeOffset; created on first need and given a new thread
   * when it has stopped.
   */
  public RepaintTimer marquee;
  
  /**
   * Threads of the most recent repeater, the OneShotTimer task and the marquee; references are
   * dropped when their tasks are stopped.
   */
  public Thread keyThread, idleThread, marqueeThread;
    
  // stored numbers
  public RecentItem[] recentItems;
  /**
   * Selected stored number; it becomes -1 when deleting empties the list.
   */
  public int selectedRecent;
  /**
   * Count of used slots in recentItems; new numbers go into slot recentCount.
   */
  public int recentCount;
  /**
   * Pixel offset of the stored-number list.
   */
  public int recentScroll;
  /**
   * Three font lines per stored number: the number, the calculation title and the variable name
   * with its description.
   */
  public int recentRowHeight;
  /**
   * Y of the first stored-number row, below the heading.
   */
  public int recentTop;
  
  /**
   * Number and captions waiting to be stored; editText fills them from the edited variable before
   * opening screen 21, and c_pametVybrat reuses pendingText to hand a stored number back to the
   * edited variable.
   */
  public String pendingText, pendingLabel, pendingSubtitle;
  /**
   * When set, editText returns pendingText instead of the edited text; it is set only around the
   * simulated key press in c_pametVybrat.
   */
  public boolean suppressKey = false;
  
  /**
   * True between press and release of '*'; pressing '#' while it is set forms the two-key
   * shortcut.
   */
  public boolean starHeld = false;
    
  // pop-up menu
  public ImageHolder[] menuItems;
  /**
   * True while the pop-up menu is drawn over the screen and takes all keys.
   */
  public boolean menuOpen;
  /**
   * Selected menu item; wraps at both ends and can be set directly by a digit key.
   */
  public int selectedMenuItem;
  /**
   * Number of menu items; paint and the wrap checks use it, so it must match the array length.
   */
  public int menuCount;
  /**
   * Pixel offset of the open menu, kept by updateScroll.
   */
  public int menuScroll;
  /**
   * Row height of the menu, one font line, set by setMenu.
   */
  public int menuRowHeight;
  /**
   * Y of the first menu row, reset to 0 by setMenu.
   */
  public int menuTop;
  
  // number menu
  public String[] numberOptions;
  /**
   * Selected option of the number menu: 0 stores pendingText, 1 opens the stored numbers.
   */
  public int selectedNumberOption;
  /**
   * Number of options in the number menu, 2.
   */
  public int numberOptionCount;
  /**
   * Row height of the number menu, one font line.
   */
  public int numberRowHeight;
  /**
   * Pixel offset of the number menu.
   */
  public int numberScroll;
  /**
   * Y of the first number menu row, 0.
   */
  public int numberTop;
  /**
   * returnScreen is shown again after the number menu or the stored-number list; clockReturnScreen
   * is the screen that was open when the screen saver started.
   */
  public int returnScreen, clockReturnScreen;
  
  // screen saver settings
  public boolean[] saverStartFlags;
  /**
   * Stored in the settings record right after saverStartFlags, in the order autoStartSeconds then
   * startPressSeconds.
   */
  public int autoStartSeconds, startPressSeconds;
  public boolean[] saverStopFlags;
  /**
   * clockMode chooses what screen 19 draws: 0 black, 1 white, 2 date and time, 3 a picture from
   * the resources.
   */
  public int stopPressSeconds, clockMode;

  /**
   * Emptied by calculate at the start of every run.
   */
  public String statusText;

  // progress screen
  public String progressTitle;
  /**
   * Percentage 0 to 100 for the bar of screen 30.
   */
  public int progress;

  /**
   * Set whenever startMarquee is called.
   */
  public boolean marqueeRunning;
  /**
   * Small monospaced font used for all text except the large clock of the screen saver.
   */
  public Font font;
  /**
   * Font height plus 2 pixels; the base unit of every row height and of the status and description
   * lines.
   */
  public int fontLineHeight;

  /**
   * Builds the pop-up menu for a new screen and switches to it; the first constructor argument of
   * each ImageHolder is the command name that runCommand matches, the second is the label drawn in
   * the menu.
   */
  public final void setMenu(int newScreen) {
    // Entering or leaving the screen saver keeps previousScreen, so the back commands still find
    // the screen that was open before it.
    if (screen != 19 && newScreen != 19) {
      previousScreen = screen;
    }
    
    // The menu is rebuilt from nothing; screens without a case below (0, 19, 30) keep menuItems
    // null, and openMenu then closes again at once.
    menuItems = null;
    menuCount = 0;
    menuOpen = false;
    menuTop = 0;
    
    // Each case must set menuCount to the array length, because paint and the key handlers loop to
    // menuCount, not to menuItems.length.
    menuRowHeight = fontLineHeight;
    switch (newScreen) {
      case 1 /* Zoznam vypoctov */:
        menuItems = new ImageHolder[2];
        menuCount = 2;
        menuItems[0] = new ImageHolder ("c_vybrat", "Vybra\u0165", "");
        menuItems[1] = new ImageHolder ("c_spet1", "Sp\u00e4\u0165", "");
        break;
      case 3:
        menuItems = new ImageHolder[1];
        menuCount = 1;
        menuItems[0] = new ImageHolder ("c_vzorceSpet", "Sp\u00e4\u0165", "");
        break;
      case 8 /* Paleta farieb */:
        menuItems = new ImageHolder[2];
        menuCount = 2;
        menuItems[0] = new ImageHolder ("c_farbyVybrat", "Vybra\u0165", "");
        menuItems[1] = new ImageHolder ("c_farbySpet", "Sp\u00e4\u0165", "");
        break;
      case 13 /* Otvorit ulozene */:
        menuItems = new ImageHolder[4];
        menuCount = 4;
        menuItems[0] = new ImageHolder ("c_ulozeneOtvorit", "Otvori\u0165", "");
        menuItems[1] = new ImageHolder ("c_ulozeneVymazat", "Vymaza\u0165", "");
        menuItems[2] = new ImageHolder ("c_ulozeneVymazatVs", "Vymaza\u0165 v\u0161etko", "");
        menuItems[3] = new ImageHolder ("c_ulozeneSpet", "Sp\u00e4\u0165", "");
        break;
      case 9 /* Nastavenie jazyka */:
        // On the first run there is no back item, so the user has to choose a language before
        // going on.
        if (!noRecordStores) {
          menuItems = new ImageHolder[2];
          menuCount = 2;
          menuItems[0] = new ImageHolder ("c_jazykyVybrat", "Vybra\u0165", "");
          menuItems[1] = new ImageHolder ("c_jazykySpet", "Sp\u00e4\u0165", "");
        }
        else {
          menuItems = new ImageHolder[1];
          menuCount = 1;
          menuItems[0] = new ImageHolder ("c_jazykyVybrat", "Vybra\u0165", "");
        }
        break;
      case 21 /* Menu cislo */:
        menuItems = new ImageHolder[2];
        menuCount = 2;
        menuItems[0] = new ImageHolder ("c_menuCisloVybrat", "Vybra\u0165", "");
        menuItems[1] = new ImageHolder ("c_menuCisloSpet", "Sp\u00e4\u0165", "");
        break;
      case 2 /* Vypocet vzorcov */:
        menuItems = new ImageHolder[10];
        menuCount = 10;
        menuItems[0] = new ImageHolder ("c_pocitat", "Po\u010d\u00edta\u0165", "");
        menuItems[1] = new ImageHolder ("c_vycislit", "Vy\u010d\u00edsli\u0165 v\u00fdraz", "");
        menuItems[2] = new ImageHolder ("c_rovnost", "Rovnos\u0165", "");
        menuItems[3] = new ImageHolder ("c_otvorit", "Otvori\u0165", "");
        menuItems[4] = new ImageHolder ("c_ulozit", "Ulo\u017ei\u0165", "");
        menuItems[5] = new ImageHolder ("c_vzorce", "Vzorce", "");
        menuItems[6] = new ImageHolder ("c_teoria", "Te\u00f3ria", "");
        menuItems[7] = new ImageHolder ("c_vymazat", "Vymaza\u0165", "");
        menuItems[8] = new ImageHolder ("c_vymazatVysledky", "Vymaza\u0165 v\u00fdsledky", "");
        menuItems[9] = new ImageHolder ("c_spet", "Sp\u00e4\u0165", "");
        break;
      case 4 /* Vypocty */:
        menuItems = new ImageHolder[2];
        menuCount = 2;
        menuItems[0] = new ImageHolder ("c_vypoctyPocitat", "Po\u010d\u00edta\u0165", "");
        menuItems[1] = new ImageHolder ("c_vypoctySpet", "Sp\u00e4\u0165", "");
        break;
      case 5 /* Nastavenia farby */:
        menuItems = new ImageHolder[4];
        menuCount = 4;
        menuItems[0] = new ImageHolder ("c_nastaveniaFarbyZmenit", "Zmeni\u0165", "");
        menuItems[1] = new ImageHolder ("c_nastaveniaFarbyUlozit", "Ulo\u017ei\u0165", "");
        menuItems[2] = new ImageHolder ("c_nastaveniaFarbyPovodne", "P\u00f4vodn\u00e9", "");
        menuItems[3] = new ImageHolder ("c_nastaveniaFarbySpet", "Sp\u00e4\u0165", "");
        break;
      case 6 /* Nastavenia usporiadanie */:
        menuItems = new ImageHolder[15];
        menuCount = 15;
        menuItems[0] = new ImageHolder ("c_nastaveniaUsporiadanieUpravit", "Upravi\u0165", "");
        menuItems[1] = new ImageHolder ("c_nastaveniaUsporiadanieNovy", "Nov\u00fd", "");
        menuItems[2] = new ImageHolder ("c_nastaveniaUsporiadanieKopirovat", "Kop\u00edrova\u0165", "");
        menuItems[3] = new ImageHolder ("c_nastaveniaUsporiadanieHore", "Hore", "");
        menuItems[4] = new ImageHolder ("c_nastaveniaUsporiadanieDole", "Dole", "");
        menuItems[5] = new ImageHolder ("c_nastaveniaUsporiadaniePrve", "Na prv\u00e9 miesto", "");
        menuItems[6] = new ImageHolder ("c_nastaveniaUsporiadaniePosledne", "Na posl. miesto", "");
        menuItems[7] = new ImageHolder ("c_nastaveniaUsporiadanieVybratVsetko", "Vybra\u0165 v\u0161etko", "");
        menuItems[8] = new ImageHolder ("c_nastaveniaUsporiadanieOdobratVsetko", "Odobra\u0165 v\u0161etko", "");
        menuItems[9] = new ImageHolder ("c_nastaveniaUsporiadanieVymazat", "Vymaza\u0165", "");
        menuItems[10] = new ImageHolder ("c_nastaveniaUsporiadanieImport", "Import", "");
        menuItems[11] = new ImageHolder ("c_nastaveniaUsporiadanieImportWww", "Import www", "");
        menuItems[12] = new ImageHolder ("c_nastaveniaUsporiadanieImportJar", "Import jar", "");
        menuItems[13] = new ImageHolder ("c_nastaveniaUsporiadanieExport", "Export", "");
        menuItems[14] = new ImageHolder ("c_nastaveniaUsporiadanieSpet", "Sp\u00e4\u0165", "");
        break;
      case 10 /* Informacie */:
        menuItems = new ImageHolder[1];
        menuCount = 1;
        menuItems[0] = new ImageHolder ("c_informacieSpet", "OK", "");
        break;
      case 16 /* Menu hlavne */:
        menuItems = new ImageHolder[7];
        menuCount = 7;
        menuItems[0] = new ImageHolder ("c_vybrat1", "Vybra\u0165", "");
        menuItems[1] = new ImageHolder ("c_vycislenie", "Vy\u010d\u00edsli\u0165 v\u00fdraz", "");
        menuItems[2] = new ImageHolder ("c_nastaveniaFariby", "Nastavenia farieb", "");
        menuItems[3] = new ImageHolder ("c_nastaveniaJazyk", "Jazyk", "");
        menuItems[4] = new ImageHolder ("c_nastaveniaSetric", "\u0160etri\u010d", "");
        menuItems[5] = new ImageHolder ("c_oprograme", "O programe...", "");
        menuItems[6] = new ImageHolder ("c_koniec", "Koniec", "");
        break;
      case 18 /* Ulozene cisla */:
        menuItems = new ImageHolder[4];
        menuCount = 4;
        menuItems[0] = new ImageHolder ("c_pametVybrat", "Vybra\u0165", "");
        menuItems[1] = new ImageHolder ("c_pametVymazat", "Vymaza\u0165", "");
        menuItems[2] = new ImageHolder ("c_pametVymazatVs", "Vymaza\u0165 v\u0161etko", "");
        menuItems[3] = new ImageHolder ("c_pametSpet", "Sp\u00e4\u0165", "");
        break;
    }
    
    // The screen changes only after its menu is built, then updateScroll clamps the new screen's
    // offset before the repaint.
    screen = newScreen;
    updateScroll ();
    repaint ();
  }

  // Appends the calculations stored in the given data to the current ones.
  public final void importData(byte[] data) {
    // Layout read here: an int count, then per calculation three UTF strings (title, subtitle,
    // notes), an int count of variables each with a name and description, and an int count of
    // rules each with a name and value.
    int count = 0;
    byteInput = new ByteArrayInputStream (data);
    dataInput = new DataInputStream (byteInput);
    try {
      // Each calculation needs at least 14 bytes: three UTF length prefixes of 2 bytes plus two
      // int counts of 4 bytes, so readCount rejects headers promising more calculations than the
      // data can hold.
      count = readCount (14);
      // Old entries are copied by reference and the new ones go after them, so imports always
      // append.
      FormulaSet[] tempFormulas = new FormulaSet[formulas.length + count];
      for (int index1 = 0; index1 < formulas.length; index1++)
        tempFormulas[index1] = formulas[index1];
      for (int index1 = 0; index1 < count; index1++) {
        tempFormulas[formulas.length + index1] = new FormulaSet ();
        tempFormulas[formulas.length + index1].title = dataInput.readUTF ();
        tempFormulas[formulas.length + index1].subtitle = dataInput.readUTF ();
        tempFormulas[formulas.length + index1].notes = dataInput.readUTF ();
        // Each variable is at least two empty UTF strings, 4 bytes, hence the minimum passed to
        // readCount.
        tempFormulas[formulas.length + index1].functions = new FunctionDef[readCount (4)];
        for (int index2 = 0; index2 < tempFormulas[formulas.length + index1].functions.length; index2++) {
          tempFormulas[formulas.length + index1].functions[index2] = new FunctionDef ();
          tempFormulas[formulas.length + index1].functions[index2].name = dataInput.readUTF ();
          tempFormulas[formulas.length + index1].functions[index2].description = dataInput.readUTF ();
        }
        tempFormulas[formulas.length + index1].parameters = new Parameter[readCount (4)];
        for (int index2 = 0; index2 < tempFormulas[formulas.length + index1].parameters.length; index2++) {
          tempFormulas[formulas.length + index1].parameters[index2] = new Parameter ();
          tempFormulas[formulas.length + index1].parameters[index2].name = dataInput.readUTF ();
          tempFormulas[formulas.length + index1].parameters[index2].value = dataInput.readUTF ();
        }
      }
      // The list is replaced only after every record was read, so a failed or truncated read
      // leaves formulas as it was.
      formulas = tempFormulas;
    }
    catch (IOException ioe) {
      // nothing was added
      count = 0;
    }
    // The count reported is the one taken from the data header, or 0 when the data was not valid.
    calc.showMessage ("Import", "Po\u010det importovan\u00fdch v\u00fdpo\u010dtov: " + count);
  }

  // Reads a number of items and checks that the remaining data can hold them.
  private int readCount(int minItemSize) throws IOException {
    // Example: a header of 1000 with 100 bytes left allows at most 100 / 14 = 7 calculations, so
    // it throws; a negative count throws too, before any array is allocated.
    int count = dataInput.readInt ();
    // available on this byte-array-backed stream gives the exact number of unread bytes.
    if (count < 0 || count > dataInput.available () / minItemSize) {
      throw new IOException ();
    }
    return count;
  }

  // Serializes the checked calculations, or the selected one when none is checked.
  public final byte[] exportData() {
    // Writes the same layout that importData reads, so exported bytes can be imported again.
    byteOutput = new ByteArrayOutputStream ();
    dataOutput = new DataOutputStream (byteOutput);
    try {
      // Checked calculations are written in list order, each with all its variables and rules.
      if (countChecked () > 0) {
        // The count written first and the rows written in the loop both come from the enabled
        // flags, so they always agree.
        dataOutput.writeInt (countChecked ());
        for (int index1 = 0; index1 < formulas.length; index1++) {
          if (formulas[index1].enabled) {
            dataOutput.writeUTF (formulas[index1].title);
            dataOutput.writeUTF (formulas[index1].subtitle);
            dataOutput.writeUTF (formulas[index1].notes);
            dataOutput.writeInt (formulas[index1].functions.length);
            for (int index2 = 0; index2 < formulas[index1].functions.length; index2++) {
              dataOutput.writeUTF (formulas[index1].functions[index2].name);
              dataOutput.writeUTF (formulas[index1].functions[index2].description);
            }
            dataOutput.writeInt (formulas[index1].parameters.length);
            for (int index2 = 0; index2 < formulas[index1].parameters.length; index2++) {
              dataOutput.writeUTF (formulas[index1].parameters[index2].name);
              dataOutput.writeUTF (formulas[index1].parameters[index2].value);
            }
          }
        }
      }
      else {
        // With nothing checked exactly one calculation is written: the loop looks for the row
        // equal to selectedEditorRow.
        dataOutput.writeInt (1);
        for (int index1 = 0; index1 < formulas.length; index1++) {
          if (index1 == selectedEditorRow) {
            dataOutput.writeUTF (formulas[index1].title);
            dataOutput.writeUTF (formulas[index1].subtitle);
            dataOutput.writeUTF (formulas[index1].notes);
            dataOutput.writeInt (formulas[index1].functions.length);
            for (int index2 = 0; index2 < formulas[index1].functions.length; index2++) {
              dataOutput.writeUTF (formulas[index1].functions[index2].name);
              dataOutput.writeUTF (formulas[index1].functions[index2].description);
            }
            dataOutput.writeInt (formulas[index1].parameters.length);
            for (int index2 = 0; index2 < formulas[index1].parameters.length; index2++) {
              dataOutput.writeUTF (formulas[index1].parameters[index2].name);
              dataOutput.writeUTF (formulas[index1].parameters[index2].value);
            }
          }
        }
      }
    }
    catch (IOException ioe) {}
    // Whatever was written before a failure is returned as it stands.
    return byteOutput.toByteArray ();
  }

  /**
   * Reads the whole calculation list from record 1 of its store while the progress screen shows
   * each title.
   */
  public final void loadCalculations() {
    // Remembered so the screen can be restored after the progress screen.
    int lastScreen = screen;
    progressTitle = "Otv\u00e1ranie v\u00fdpo\u010dtov";
    progress = 0;
    // Switches to progress screen 30 and paints at once with serviceRepaints, because this method
    // keeps the calling thread busy until loading ends.
    setMenu (30);
    repaint ();
    serviceRepaints ();
    try {
      // Opened with create true, so a missing store is created empty; the getRecord call then
      // fails and formulas keeps its previous value.
      recordStore = RecordStore.openRecordStore ("JalneNexUtvary", true);
      byte[] record = recordStore.getRecord (1);
      byteInput = new ByteArrayInputStream (record);
      dataInput = new DataInputStream (byteInput);
      try {
        // Same layout and the same size checks as importData.
        formulas = new FormulaSet[readCount (14)];
        for (int index1 = 0; index1 < formulas.length; index1++) {
          formulas[index1] = new FormulaSet ();
          formulas[index1].title = dataInput.readUTF ();
          progressTitle = "V\u00fdpo\u010det: " + formulas[index1].title;
          // Example: with 40 calculations, reaching index 10 shows 10 * 100 / 40 = 25 percent.
          progress = index1 * 100 / formulas.length;
          repaint ();
          serviceRepaints ();
          formulas[index1].subtitle = dataInput.readUTF ();
          formulas[index1].notes = dataInput.readUTF ();
          formulas[index1].functions = new FunctionDef[readCount (4)];
          for (int index2 = 0; index2 < formulas[index1].functions.length; index2++) {
            formulas[index1].functions[index2] = new FunctionDef ();
            formulas[index1].functions[index2].name = dataInput.readUTF ();
            formulas[index1].functions[index2].description = dataInput.readUTF ();
          }
          formulas[index1].parameters = new Parameter[readCount (4)];
          for (int index2 = 0; index2 < formulas[index1].parameters.length; index2++) {
            formulas[index1].parameters[index2] = new Parameter ();
            formulas[index1].parameters[index2].name = dataInput.readUTF ();
            formulas[index1].parameters[index2].value = dataInput.readUTF ();
          }
        }
      }
      catch (IOException ioe) {}
    }
    catch (RecordStoreException rse) {}
    try {
      // The store is closed whether or not reading succeeded.
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
    // The list position and letter filter are reset because the list content may have changed.
    selectedFormula = 0;
    rowHeight = fontLineHeight;
    scrollTop = 0;
    filterChar = '0';
    // Restores the screen that was open; previousScreen ends up as 30 here.
    setMenu (lastScreen);
    repaint ();
    serviceRepaints ();
    // Group names are rebuilt from the subtitles of the freshly loaded list.
    initFormulaGroups ();
  }

  /**
   * Counts checked calculations; the editor commands act on all checked rows when this is non-zero
   * and on the selected row otherwise.
   */
  public final int countChecked() {
    int count = 0;
    for (int index = 0; index < formulas.length; index++) {
      if (formulas[index].enabled) count++;
    }
    return count;
  }

  /**
   * Writes the whole calculation list as a single record while the progress screen shows each
   * title.
   */
  public final void saveCalculations() {
    int lastScreen = screen;
    // Both setMenu calls change previousScreen, so it is saved here and put back at the end.
    int lastPreviousScreen = previousScreen;
    progressTitle = "Ukladanie v\u00fdpo\u010dtov";
    progress = 0;
    setMenu (30);
    repaint ();
    serviceRepaints ();
    try {
      // Deleting the whole store makes the single record added below get id 1, the id
      // loadCalculations reads; a missing store throws and is ignored.
      RecordStore.deleteRecordStore ("JalneNexUtvary");
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore = RecordStore.openRecordStore ("JalneNexUtvary", true);
      byteOutput = new ByteArrayOutputStream ();
      dataOutput = new DataOutputStream (byteOutput);
      try {
        // The count comes first, in the layout importData and loadCalculations read.
        dataOutput.writeInt (formulas.length);
        for (int index1 = 0; index1 < formulas.length; index1++) {
          progressTitle = "Ukladanie: " + formulas[index1].title;
          // Example: 8 calculations show 0, 12, 25, ... 87 percent, since the bar advances before
          // each one is written.
          progress = index1 * 100 / formulas.length;
          repaint ();
          serviceRepaints ();
          dataOutput.writeUTF (formulas[index1].title);
          dataOutput.writeUTF (formulas[index1].subtitle);
          dataOutput.writeUTF (formulas[index1].notes);
          dataOutput.writeInt (formulas[index1].functions.length);
          for (int index2 = 0; index2 < formulas[index1].functions.length; index2++) {
            dataOutput.writeUTF (formulas[index1].functions[index2].name);
            dataOutput.writeUTF (formulas[index1].functions[index2].description);
          }
          dataOutput.writeInt (formulas[index1].parameters.length);
          for (int index2 = 0; index2 < formulas[index1].parameters.length; index2++) {
            dataOutput.writeUTF (formulas[index1].parameters[index2].name);
            dataOutput.writeUTF (formulas[index1].parameters[index2].value);
          }
        }
      }
      catch (IOException ioe) {}
      // The record is added once, after the whole list is serialized.
      bytes = byteOutput.toByteArray ();
      recordStore.addRecord (bytes, 0, bytes.length);
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
    setMenu (lastScreen);
    // Undoes the previousScreen change that the two setMenu calls made.
    previousScreen = lastPreviousScreen;
  }

  // Resets the variables of the current calculation and measures the label column.
  public final void computeLayout() {
    // Clears value, equation and both flags of every variable, so a calculation always opens
    // empty; openSavedCalculation relies on this before it fills in saved values.
    for (int index = 0; index < currentFormula ().functions.length; index++) {
      currentFormula ().functions[index].editable = false;
      currentFormula ().functions[index].builtin = false;
      currentFormula ().functions[index].unit = "";
      currentFormula ().functions[index].expression = "";
    }
    int maxWidth = 0;
    for (int index = 0; index < currentFormula ().functions.length; index++) {
      int textWidth;
      if ((textWidth = font.stringWidth (currentFormula ().functions[index].name)) > maxWidth) {
        maxWidth = textWidth;
      }
    }
    // The 4 extra pixels leave a gap between the longest name and the value column.
    labelWidth = maxWidth + 4;
    selectedVariable = 0;
    variableRowHeight = fontLineHeight;
    // The grid starts one line down to leave room for the heading.
    gridTop = fontLineHeight;
    variableScroll = 0;
  }
  
  /**
   * Computes the empty variables of the current calculation by evaluating its rules over and over
   * until a pass changes nothing.
   */
  public final void calculate() {
    // Order matters: errors and previous results are cleared first, then markEmptyAsInput marks
    // every empty variable as one to compute and every filled one as an input.
    clearErrors ();
    clearResults (true);
    markEmptyAsInput ();
    evalError = false;
    message = "";
    // Example: with 4 variables at most 5 passes run, unless setVariable raises the limit after a
    // conflicting input.
    maxIterations = currentFormula ().functions.length + 1;
    iterationIndex = 0;
    statusText = "";
  
    // Each pass can fill variables that later rules need, so values spread through chains of rules
    // one pass at a time.
    while (iterationIndex < maxIterations) {
      iterationIndex++;
      dirty = false;
      // Each rule name=value is evaluated by ExpressionParser against this canvas, and its result
      // is assigned to the variable of that name.
      for (int index = 0; index < currentFormula ().parameters.length; index++) {
        setVariable (currentFormula ().parameters[index].name, new ExpressionParser (currentFormula ().parameters[index].value, 0.0, this).result);
      }
      // After the rules, every variable with an equation stored in unit gets that equation's value
      // too.
      for (int index = 0; index < currentFormula ().functions.length; index++) {
        if (!currentFormula ().functions[index].unit.equals (""))
          setVariable (currentFormula ().functions[index].name, new ExpressionParser (currentFormula ().functions[index].unit, 0.0, this).result);
      }
      // No change in a whole pass means all reachable values are known, so the loop ends.
      if (!dirty) {
        iterationIndex = maxIterations;
      }
      // An absolute stop at 100 passes even if setVariable kept raising the limit; the message
      // marks the result as unfinished.
      if (iterationIndex >= 100) {
        message = "Nedopo\u010d\u00edtan\u00e9.";
        iterationIndex = maxIterations;
      }
      
      // Any message ends the loop at once.
      if (!message.equals ("")) {
        iterationIndex = maxIterations;
      }
    }
  
    // A run stopped with a message clears the computed values again, so no partial results stay on
    // screen.
    if (!message.equals ("")) {
      clearResults (true);
    }
    
    repaint ();
  }
  
  /**
   * Remembers the current screen so the screen saver can return to it; when the saver is open
   * already, as when the idle timer runs out during a saver started by '#', that screen stays.
   */
  public final void openClock() {
    if (screen != 19) clockReturnScreen = screen;
    setMenu (19);
  }
  
  /**
   * Storage for up to 999 stored numbers; each row is three lines high.
   */
  public final void initRecent() {
    recentItems = new RecentItem[999];
    selectedRecent = 0;
    recentCount = 0;
    recentScroll = 0;
    recentRowHeight = fontLineHeight * 3;
    recentTop = fontLineHeight;
    pendingText = "";
    pendingLabel = "";
    pendingSubtitle = "";
  }
  
  /**
   * The number menu has two fixed options, store and show stored numbers.
   */
  public final void initSaveDialog() {
    numberOptions = new String[] {"Ulo\u017eit", "Ulo\u017een\u00e9 \u010d\u00edsla"};
    selectedNumberOption = 0;
    numberOptionCount = 2;
    numberScroll = 0;
    numberRowHeight = fontLineHeight;
    numberTop = 0;
  }

  public Calculator(JalneNex_2 calc, Display display) {
    this.display = display;
    this.calc = calc;
    // Full-screen mode is set before the size is read, so width and height cover the whole
    // display.
    setFullScreenMode (true);
    width = getWidth ();
    height = getHeight ();
    font = Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // Two extra pixels of spacing per row; every row height derives from this value.
    fontLineHeight = font.getHeight () + 2;
    // Screen 0 is the splash screen; run performs the loading while it is shown.
    setMenu (0);
    introDuration = 12;
    repaint ();
  }
  
  // Performs the start-up steps one by one while the splash screen is shown.
  public final void run() {
    // Each pass performs one start-up step, advances introStep and repaints, so the splash bar
    // grows by one twelfth per step.
    while (!finished) {
      switch (introStep) {
        case 0:
          // The splash picture is only loaded on screens of at least 132 by 176 pixels; a failed
          // load leaves image null, which paint checks.
          if (width >= 132 && height >= 176) {
            try {
              image = Image.createImage ("/calculator.png");
            }
            catch (IOException ioe) {}
          }
          break;
        case 1:
          // A null list means this application owns no record stores yet, which marks the first
          // run.
          if (RecordStore.listRecordStores () == null) noRecordStores = true;
          break;
        case 2:
          // The steps run in dependency order: languages exist before loadLanguage sets the saved
          // choice, and colors exist before loadColors replaces their defaults with saved palette
          // indexes.
          initEditor ();
          break;
        case 3:
          initTranslations ();
          break;
        case 4:
          initLanguages ();
          break;
        case 5:
          loadLanguage ();
          break;
        case 6:
          initPalette ();
          break;
        case 7:
          initColors ();
          break;
        case 8:
          loadColors ();
          break;
        case 9:
          // First run: start from an empty list, append the bundled calculations, and save them,
          // so that the load below always reads from the record store.
          if (noRecordStores) {
            formulas = new FormulaSet[0];
            try {
              InputStream inputStream = getClass ().getResourceAsStream ("/zaklad.dat");
              // The resource is read to its end, whatever available says, and then closed.
              ByteArrayOutputStream resource = new ByteArrayOutputStream ();
              for (int ch; (ch = inputStream.read ()) != -1;) resource.write (ch);
              inputStream.close ();
              importData (resource.toByteArray ());
            }
            catch (IOException ioe) {}
            saveCalculations ();
          }
          // Runs on every start, reading back what may just have been saved.
          loadCalculations ();
          break;
        case 10:
          initRecent ();
          break;
        case 11:
          // initSettings creates the arrays and defaults first, so values a short record lacks
          // keep their defaults.
          initSettings ();
          loadSettings ();
          break;
        case 12:
          // The splash picture is no longer needed once loading is done.
          image = null;
          // The first run starts on the language screen, later runs on the main menu.
          if (noRecordStores) setMenu (9);
          else setMenu (16);
          restartIdleTimer ();
          finished = true;
          break;
      }
      introStep++;
      repaint ();
      
      // give the event queue some time to complete
      try {
        // Sleeping 1 millisecond gives the event thread a chance to paint and handle keys between
        // steps.
        Thread.sleep (1L);
      }
      catch (InterruptedException e) {}
    }
  }
  
  /**
   * Draws a 2-pixel scrollbar at the right edge for a list listLength pixels tall above a reserved
   * bottom strip. Example: screen height 160, bottom 0, listLength 400 becomes 401; the thumb is
   * 160 * 160 / 401 = 63 pixels, and at offset 92 it starts at 92 * (160 - 63) / (401 - 160) = 37.
   */
  public final void drawScrollbar(int offset, int listLength, int bottom, Graphics g) {
    // One extra pixel counts the bottom border of the last row; clampScroll adds the same pixel.
    listLength++;
    // Nothing is drawn when the whole list fits the visible area.
    if (listLength - 1 > height - bottom) {
      g.setColor (colorByName ("scrollbar2") [0], colorByName ("scrollbar2") [1], colorByName ("scrollbar2") [2]);
      g.fillRect (width - 2, 0, 2, height - bottom);
      g.setColor (colorByName ("scrollbar") [0], colorByName ("scrollbar") [1], colorByName ("scrollbar") [2]);
      int size;
      // The thumb is proportional to the visible share of the list but never shorter than 5
      // pixels.
      if ((size = (height - bottom) * (height - bottom) / listLength) < 5)
        size = 5;
      // The thumb moves from the top to the bottom of the track as offset goes from 0 to the
      // largest scroll.
      g.fillRect (width - 2, offset * (height - bottom - size) / (listLength - height + bottom), 2, size);
    }
  }
  
  /**
   * Starts the marquee timer that makes long texts scroll; one RepaintTimer is kept and gets a new
   * thread only after it has stopped.
   */
  public final void startMarquee() {
    marqueeRunning = true;
    // Created the first time a text is too wide.
    if (marquee == null) {
      marquee = new RepaintTimer (this);
      marqueeThread = new Thread (marquee);
      marqueeThread.start ();
      return;
    }
    // A stopped timer is revived rather than replaced, so its phase carries on.
    if (marquee.stopped) {
      marquee.stopped = false;
      marqueeThread = new Thread (marquee);
      marqueeThread.start ();
    }
  }

  /**
   * Example: text 200 wide in a 120-pixel space gives the divisor 120 - 200 - 80 = -160; Java's
   * remainder keeps the sign of the dividend, so a non-negative phase gives 0 to 159, and the
   * offset runs from -40 to 119.
   */
  public final int marqueeOffset(int textWidth, int maxWidth) {
    return marquee.phase % (maxWidth - textWidth - maxWidth * 2 / 3) - maxWidth / 3;
  }
  
  /**
   * Only text wider than maxWidth scrolls; shorter text stays put and does not start the marquee.
   */
  public final void drawScrollingText(String text, int x, int y, int maxWidth, Graphics g) {
    int textWidth;
    if ((textWidth = font.stringWidth (text)) > maxWidth) {
      startMarquee ();
      // Subtracting the offset starts the text 40 pixels to the right in the example of
      // marqueeOffset and moves it left until its end has passed the right edge.
      x -= marqueeOffset (textWidth, maxWidth);
    }
    g.drawString (text, x, y, Graphics.LEFT | Graphics.TOP);
  }
  
  public final void paint(Graphics g) {
    // Every paint starts from a white screen; each screen then draws over it.
    g.setColor (255, 255, 255);
    g.fillRect (0, 0, this.width, height);
    // The small font is set each time because the clock mode of the screen saver switches to a
    // large one.
    g.setFont (font);

    // Splash screen: the picture centred, two lines of text near the bottom, and the start-up
    // progress bar.
    if (screen == 0 /* Vychadzajuca ukazka */) {
      g.setColor (0, 0, 0);
      if (image != null) g.drawImage (image, this.width / 2 - image.getWidth () / 2, height / 2 - image.getHeight () / 2, Graphics.LEFT | Graphics.TOP);
      g.setColor (0, 0, 255);
      g.drawString ("http://calc.example/java", this.width / 2, height - 35, Graphics.HCENTER | Graphics.TOP);
      g.drawString ("/jalnenex", this.width / 2, height - 23, Graphics.HCENTER | Graphics.TOP);
      g.setColor (0, 0, 255);
      // Example: on a 128-pixel screen at step 6 of 12 the bar is 6 * 118 / 12 = 59 pixels wide.
      g.fillRect (5, height - 10, introStep * (this.width - 10) / introDuration, 4);
    }
     
    // Calculation list: row positions come from totalHeightBefore, which only adds heights of rows
    // in the current group.
    if (screen == 1 /* Zoznam vypoctov */) {
      for (int index = 0; index < formulas.length; index++) {
        // Rows outside the selected group are not drawn at all.
        if (!matchesFilter (index)) continue;
        // These tests skip rows that lie wholly above or below the visible area.
        if (totalHeightBefore (index) + 1 - scrollTop + itemHeight (index) - 1 <= 0) continue;
        if (totalHeightBefore (index) + 1 - scrollTop >= height) continue;
        if (totalHeightBefore (index) + 1 - scrollTop + itemHeight (index) < 0) continue;
        if (totalHeightBefore (index) - scrollTop > height) continue;
        if (index == selectedFormula) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        g.fillRect (1, totalHeightBefore (index) + 1 - scrollTop, this.width - 2, itemHeight (index) - 1);
        g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
        g.drawString (formulas[index].title, 2, totalHeightBefore (index) + 2 - scrollTop, Graphics.LEFT | Graphics.TOP);
      }
      // When a letter filter is active the scrollbar stops above the filter line.
      drawScrollbar (scrollTop, totalHeightBefore (formulas.length), filterChar == '0' ? 0 : fontLineHeight, g);
      // The filter line shows the active letter of the multi-tap filter.
      if (filterChar != '0') {
        g.setColor (colorByName ("popis") [0], colorByName ("popis") [1], colorByName ("popis") [2]);
        g.fillRect (0, height - fontLineHeight, this.width, fontLineHeight);
        g.setColor (colorByName ("popistext") [0], colorByName ("popistext") [1], colorByName ("popistext") [2]);
        g.drawString ("Filter: " + filterChar, 2, height - fontLineHeight + 1, Graphics.LEFT | Graphics.TOP);
      }
    }

    // Calculation screen: a heading, then one row per variable with a name column and a value
    // column, then the description and message panels.
    if (screen == 2 /* Vypocet vzorcov */) {
      // heading
      g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
      // The heading scrolls together with the variable rows.
      g.fillRect (1, 1 - variableScroll, this.width - 2, gridTop - 1);
      g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
      g.drawString (formulas[selectedFormula].title, this.width / 2, 2 - variableScroll, Graphics.HCENTER | Graphics.TOP);
      // variable rows
      for (int index2 = 0; index2 < currentFormula ().functions.length; index2++) {
        // Rows wholly below or above the visible area are skipped.
        if (gridTop + index2 * variableRowHeight + 1 - variableScroll >= height) continue;
        if (gridTop + index2 * variableRowHeight + 1 - variableScroll + variableRowHeight <= 0) continue;
        // background
        if (index2 == selectedVariable) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        // Value background right of the name column; the selected row uses the selection color.
        g.fillRect (labelWidth + 1, gridTop + index2 * variableRowHeight + 1 - variableScroll, this.width - labelWidth - 2, variableRowHeight - 1);
        // Variables to be computed use the result color and inputs the input color; either
        // switches to its error color when editable is set, which setVariable does for a
        // conflicting value.
        if (currentFormula ().functions[index2].builtin) {
          // result value
          g.setColor (colorByName ("vysledok") [0], colorByName ("vysledok") [1], colorByName ("vysledok") [2]);
          if (currentFormula ().functions[index2].editable) {
            g.setColor (colorByName ("chybnyvysledok") [0], colorByName ("chybnyvysledok") [1], colorByName ("chybnyvysledok") [2]);
          }
        }
        else {
          // input value
          g.setColor (colorByName ("udaj") [0], colorByName ("udaj") [1], colorByName ("udaj") [2]);
          if (currentFormula ().functions[index2].editable) {
            g.setColor (colorByName ("chybnyudaj") [0], colorByName ("chybnyudaj") [1], colorByName ("chybnyudaj") [2]);
          }
        }
        // Only the selected row is shifted by caretOffset, so its end stays visible while the user
        // types.
        int x = labelWidth + 2;
        if (index2 == selectedVariable) x -= caretOffset;
        g.drawString (currentFormula ().functions[index2].expression, x, gridTop + index2 * variableRowHeight + 2 - variableScroll, Graphics.LEFT | Graphics.TOP);
        // caret
        g.setColor (colorByName ("kurzor") [0], colorByName ("kurzor") [1], colorByName ("kurzor") [2]);
        // The caret is a 1-pixel rectangle right after the end of the selected value.
        if (index2 == selectedVariable && selectedVariable < currentFormula ().functions.length) {
          g.drawRect (x + font.stringWidth (currentFormula ().functions[index2].expression), gridTop + index2 * variableRowHeight + 1 - variableScroll, 1, variableRowHeight - 4);
        }
        // labels
        if (index2 == selectedVariable) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        // The name column is painted after the value, so a value shifted left by caretOffset
        // disappears under the name background instead of overlapping the name.
        g.fillRect (1, gridTop + index2 * variableRowHeight + 1 - variableScroll, labelWidth - 1, variableRowHeight - 1);
        if (currentFormula ().functions[index2].builtin) {
          g.setColor (colorByName ("vysledok") [0], colorByName ("vysledok") [1], colorByName ("vysledok") [2]);
          if (currentFormula ().functions[index2].editable) {
            g.setColor (colorByName ("chybnyvysledok") [0], colorByName ("chybnyvysledok") [1], colorByName ("chybnyvysledok") [2]);
          }
        }
        else {
          g.setColor (colorByName ("udaj") [0], colorByName ("udaj") [1], colorByName ("udaj") [2]);
          if (currentFormula ().functions[index2].editable) {
            g.setColor (colorByName ("chybnyudaj") [0], colorByName ("chybnyudaj") [1], colorByName ("chybnyudaj") [2]);
          }
        }
        g.drawString (currentFormula ().functions[index2].name, 1, gridTop + index2 * variableRowHeight + 2 - variableScroll, Graphics.LEFT | Graphics.TOP);
        
        // white separators of the columns
        g.setColor (255, 255, 255);
        // Three 1-pixel white lines separate the left edge, the two columns and the right edge.
        g.fillRect (0, gridTop + index2 * variableRowHeight + 1 - variableScroll, 1, variableRowHeight);
        g.fillRect (labelWidth, gridTop + index2 * variableRowHeight + 1 - variableScroll, 1, variableRowHeight);
        g.fillRect (this.width - 1, gridTop + index2 * variableRowHeight + 1 - variableScroll, 1, variableRowHeight);
      }
      // The scrollbar leaves room for one bottom line, or two when the selected variable has an
      // equation; updateScroll reserves the same amount.
      drawScrollbar (variableScroll, gridTop + variableRowHeight * currentFormula ().functions.length, currentFormula ().functions[selectedVariable].unit.equals ("") ? fontLineHeight : 2 * fontLineHeight, g);
      // description panel
      if (selectedVariable < currentFormula ().functions.length) {
        // The equation line appears above the description only when the selected variable has an
        // equation in unit.
        if (!currentFormula ().functions[selectedVariable].unit.equals ("")) {
          g.setColor (colorByName ("popis") [0], colorByName ("popis") [1], colorByName ("popis") [2]);
          g.fillRect (0, height - fontLineHeight * 2, this.width, fontLineHeight);
          g.setColor (colorByName ("popistext") [0], colorByName ("popistext") [1], colorByName ("popistext") [2]);
          g.drawString ("=" + currentFormula ().functions[selectedVariable].unit, 2, height - fontLineHeight * 2 + 1, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor (colorByName ("popis") [0], colorByName ("popis") [1], colorByName ("popis") [2]);
        g.fillRect (0, height - fontLineHeight, this.width, fontLineHeight);
        g.setColor (colorByName ("popistext") [0], colorByName ("popistext") [1], colorByName ("popistext") [2]);
        // The description scrolls with the marquee when it is wider than the screen.
        drawScrollingText (currentFormula ().functions[selectedVariable].description, 1, height - fontLineHeight + 1, this.width - 2, g);
      }
      // message panel
      if (!message.equals ("")) {
        // The message bar covers the heading at the top of the screen.
        g.setColor (colorByName ("popis") [0], colorByName ("popis") [1], colorByName ("popis") [2]);
        g.fillRect (0, 0, this.width, fontLineHeight);
        g.setColor (colorByName ("popistext") [0], colorByName ("popistext") [1], colorByName ("popistext") [2]);
        drawScrollingText (message, 2, 2, this.width - 4, g);
      }
    }

    // Color settings: each row shows a swatch of its palette color at the left and the entry's
    // hint text.
    if (screen == 5 /* Nastavenia farby */) {
      g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
      g.fillRect (1, 1 - colorScroll, this.width - 2, colorTop - 1);
      g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
      g.drawString ("Nastavenie farieb", this.width / 2, 2 - colorScroll, Graphics.HCENTER | Graphics.TOP);
      // colours themselves
      for (int index2 = 0; index2 < colorCount; index2++) {
        if (colorTop + index2 * colorRowHeight + 1 - colorScroll >= height) continue;
        if (colorTop + index2 * colorRowHeight + 1 - colorScroll + colorRowHeight <= 0) continue;
        // background
        if (index2 == selectedColor) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        // Rows start 11 pixels in, leaving a 9-pixel swatch and a gap at the left.
        g.fillRect (11, colorTop + index2 * colorRowHeight + 1 - colorScroll, this.width - 12, colorRowHeight - 1);
        g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
        g.drawString (colors[index2].hint, 12, colorTop + index2 * colorRowHeight + 2 - colorScroll, Graphics.LEFT | Graphics.TOP);
        // The swatch uses the palette entry the color's count field points at.
        g.setColor (palette[colors[index2].count][0], palette[colors[index2].count][1], palette[colors[index2].count][2]);
        g.fillRect (1, colorTop + index2 * colorRowHeight + 1 - colorScroll, 9, colorRowHeight - 1);
      }
      // The list height is the heading plus one row per color.
      drawScrollbar (colorScroll, colorTop + colorRowHeight * colorCount, 0, g);
    }

    // Calculation editor: titles of all calculations, with '>' in front of checked ones.
    if (screen == 6 /* Nastavenia usporiadanie */) {
      // background
      g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
      g.fillRect (1, 1 - editorScroll, this.width - 2, editorTop - 1);
      g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
      g.drawString ("Editor v\u00fdpo\u010dtov", this.width / 2, 2 - editorScroll, Graphics.HCENTER | Graphics.TOP);
      // selected and checked items
      for (int index2 = 0; index2 < formulas.length; index2++) {
        if (editorTop + index2 * editorRowHeight + 1 - editorScroll >= height) continue;
        if (editorTop + index2 * editorRowHeight + 1 - editorScroll + editorRowHeight <= 0) continue;
        if (index2 == selectedEditorRow) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        g.fillRect (1, editorTop + index2 * editorRowHeight + 1 - editorScroll, this.width - 2, editorRowHeight - 1);
        g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
        g.drawString (formulas[index2].title, 12, editorTop + index2 * editorRowHeight + 2 - editorScroll, Graphics.LEFT | Graphics.TOP);
        // The enabled flag is the check mark that the editor commands and exportData act on.
        if (formulas[index2].enabled) {
          g.drawString (">", 2, editorTop + index2 * editorRowHeight + 2 - editorScroll, Graphics.LEFT | Graphics.TOP);
        }
      }
      // The scrollbar is sized from colorRowHeight; both row heights are one font line.
      drawScrollbar (editorScroll, editorTop + colorRowHeight * formulas.length, 0, g);
    }

    // Palette: cells laid out 10 per row by gridPosition, scrolled vertically.
    if (screen == 8 /* Paleta farieb */) {
      for (int index2 = 0; index2 < paletteSize; index2++) {
        // Cells whose row lies wholly above or below the visible area are skipped.
        if (gridPosition (index2, false) * cellHeight + cellHeight + paletteTop - paletteScroll < 0) continue;
        if (gridPosition (index2, false) * cellHeight + paletteTop - paletteScroll > height) continue;
        // background
        g.setColor (palette[index2][0], palette[index2][1], palette[index2][2]);
        // Column and row both come from gridPosition, with paletteScroll applied to the y position
        // only.
        g.fillRect (gridPosition (index2, true) * cellWidth, gridPosition (index2, false) * cellHeight + paletteTop - paletteScroll, cellWidth, cellHeight);
        // black outer and white inner frame around the selected cell
        if (index2 == paletteIndex) {
          // A black outer frame and a white inner frame keep the selected cell visible on both
          // light and dark colors.
          g.setColor (0, 0, 0);
          g.drawRect (gridPosition (index2, true) * cellWidth, gridPosition (index2, false) * cellHeight + paletteTop - paletteScroll, cellWidth - 1, cellHeight - 1);
          g.setColor (255, 255, 255);
          g.drawRect (gridPosition (index2, true) * cellWidth + 1, gridPosition (index2, false) * cellHeight + paletteTop - paletteScroll + 1, cellWidth - 3, cellHeight - 3);
        }
      }
      // Total grid height is the row of the last cell plus one cell.
      drawScrollbar (paletteScroll, gridPosition (paletteSize - 1, false) * cellHeight + cellHeight, 0, g);
    }
    
    // Language screen: translated heading and one row per language.
    if (screen == 9 /* Nastavenie jazyka */) {
      g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
      g.fillRect (1, 1 - languageScroll, this.width - 2, languageTop - 1);
      g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
      // The heading text comes from translate, so it follows the selected language.
      g.drawString (translate ("jazyk"), this.width / 2, 2 - languageScroll, Graphics.HCENTER | Graphics.TOP);
      // items themselves
      for (int index2 = 0; index2 < languageCount; index2++) {
        if (languageTop + index2 * languageRowHeight + 1 - languageScroll >= height) continue;
        if (languageTop + index2 * languageRowHeight + 1 - languageScroll + languageRowHeight <= 0) continue;
        // background
        if (index2 == selectedLanguage) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        g.fillRect (1, languageTop + index2 * languageRowHeight + 1 - languageScroll, this.width - 2, languageRowHeight - 1);
        g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
        g.drawString (languages[index2].text, 1, languageTop + index2 * languageRowHeight + 2 - languageScroll, Graphics.LEFT | Graphics.TOP);
      }
      drawScrollbar (languageScroll, languageTop + languageRowHeight * languageCount, 0, g);
    }
    
    // About screen: plain lines of text, each in its own color, scrolled in steps of 10 pixels.
    if (screen == 10 /* Informacie */) {
      for (int index2 = 0; index2 < aboutCount; index2++) {
        if (index2 * aboutRowHeight + 2 - aboutScroll >= height) continue;
        if (index2 * aboutRowHeight + 2 - aboutScroll + aboutRowHeight <= 0) continue;
        // The color comes from the line itself, not from the color settings.
        g.setColor (aboutLines[index2].red, aboutLines[index2].green, aboutLines[index2].blue);
        g.drawString (aboutLines[index2].text, 2, index2 * aboutRowHeight + 2 - aboutScroll, Graphics.LEFT | Graphics.TOP);
      }
      drawScrollbar (aboutScroll, aboutRowHeight * aboutCount, 0, g);
    }

    // Saved calculations: each two-line entry shows the calculation title and the time it was
    // saved.
    if (screen == 13 /* Otvorit ulozene */ ) {
      // background
      g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
      g.fillRect (1, 1 - savedScroll, this.width - 2, savedTop - 1);
      g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
      g.drawString ("Ulo\u017een\u00e9 v\u00fdpo\u010dty", this.width / 2, 2 - savedScroll, Graphics.HCENTER | Graphics.TOP);
      // list
      for (int index2 = 0; index2 < savedCount; index2++) {
        if (savedTop + index2 * savedRowHeight + 1 - savedScroll >= height) continue;
        if (savedTop + index2 * savedRowHeight + 1 - savedScroll + savedRowHeight <= 0) continue;
        if (index2 == selectedSaved) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        g.fillRect (1, savedTop + index2 * savedRowHeight + 1 - savedScroll, this.width - 2, savedRowHeight - 1);
        g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
        g.drawString (savedItems[index2].title, 1, savedTop + index2 * savedRowHeight + 2 - savedScroll, Graphics.LEFT | Graphics.TOP);
        // The second line sits one font line lower, inside the same two-line row.
        g.drawString (savedItems[index2].details, 1, savedTop + index2 * savedRowHeight + fontLineHeight + 2 - savedScroll, Graphics.LEFT | Graphics.TOP);
      }
      drawScrollbar (savedScroll, savedTop + savedRowHeight * savedCount, 0, g);
    }
    
    // Main menu: the fixed entries followed by the calculation groups.
    if (screen == 16 /* Menu hlavne */) {
      // list
      for (int index2 = 0; index2 < groupCount; index2++) {
        if (groupTop + index2 * groupRowHeight + 1 - groupScroll >= height) continue;
        if (groupTop + index2 * groupRowHeight + 1 - groupScroll + groupRowHeight <= 0) continue;
        if (index2 == selectedGroup) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        g.fillRect (1, groupTop + index2 * groupRowHeight + 1 - groupScroll, this.width - 2, groupRowHeight - 1);
        g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
        g.drawString (groupNames[index2], 1, groupTop + index2 * groupRowHeight + 2 - groupScroll, Graphics.LEFT | Graphics.TOP);
      }
      drawScrollbar (groupScroll, groupTop + groupRowHeight * groupCount, 0, g);
    }
    
    // Stored numbers: each three-line entry shows the number, the calculation title and the
    // variable with its description.
    if (screen == 18 /* Ulozene cisla */) {
      // background
      g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
      g.fillRect (1, 1 - recentScroll, this.width - 2, recentTop - 1);
      g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
      g.drawString ("Ulo\u017een\u00e9 \u010d\u00edsla", this.width / 2, 2 - recentScroll, Graphics.HCENTER | Graphics.TOP);
      // list
      for (int index = 0; index < recentCount; index++) {
        if (recentTop + index * recentRowHeight + 1 - recentScroll >= height) continue;
        if (recentTop + index * recentRowHeight + 1 - recentScroll + recentRowHeight <= 0) continue;
        if (index == selectedRecent) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        g.fillRect (1, recentTop + index * recentRowHeight + 1 - recentScroll, this.width - 2, recentRowHeight - 1);
        g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
        g.drawString (recentItems[index].text, 2, recentTop + index * recentRowHeight + 2 - recentScroll, Graphics.LEFT | Graphics.TOP);
        g.drawString (recentItems[index].label, 2, recentTop + index * recentRowHeight + 2 + fontLineHeight - recentScroll, Graphics.LEFT | Graphics.TOP);
        g.drawString (recentItems[index].subtitle, 2, recentTop + index * recentRowHeight + 2 + fontLineHeight * 2 - recentScroll, Graphics.LEFT | Graphics.TOP);
      }
      drawScrollbar (recentScroll, recentTop + recentRowHeight * recentCount, 0, g);
    }
    
    // Screen saver; clockMode selects one of four looks.
    if (screen == 19 /* Setric */) {
      // Mode 0 is a black screen, mode 1 a white one.
      if (clockMode == 0) {
        g.setColor (0, 0, 0);
        g.fillRect (0, 0, width, height);
      }
      
      if (clockMode == 1) {
        g.setColor (255, 255, 255);
        g.fillRect (0, 0, width, height);
      }
      
      if (clockMode == 2) {
        // The large font is used only here; the next paint sets the small font again.
        g.setFont (Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        g.setColor (0, 0, 0);
        g.fillRect (0, 0, width, height);
        Calendar calendar = Calendar.getInstance ();
        g.setColor (255, 255, 255);
        // Hours and minutes are padded to two digits: 9 becomes "09".
        String hours = String.valueOf (calendar.get (Calendar.HOUR_OF_DAY));
        if (hours.length () < 2) hours = "0" + hours;
        String minutes = String.valueOf (calendar.get (Calendar.MINUTE));
        if (minutes.length () < 2) minutes = "0" + minutes;
        // Calendar months count from 0, hence the +1; the date sits above the centre and the time
        // below it.
        g.drawString (calendar.get (Calendar.DAY_OF_MONTH) + "." + (calendar.get (Calendar.MONTH) + 1) + "." + calendar.get (Calendar.YEAR), width / 2, height / 2 - 10, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString (hours + ":" + minutes, width / 2, height / 2 + 10, Graphics.HCENTER | Graphics.BOTTOM);
      }
      
      if (clockMode == 3) {
        Image image = null;
        try {
          // Mode 3 loads its picture from the resources again on every repaint.
          image = Image.createImage ("/setric_1.png");
        }
        catch (IOException ioe) {}
        g.drawImage (image, 0, 0, Graphics.LEFT | Graphics.TOP);
      }
    }
    
    // Number menu: the two fixed options of initSaveDialog.
    if (screen == 21 /* Menu cislo */) {
      for (int index2 = 0; index2 < numberOptionCount; index2++) {
        if (numberTop + index2 * numberRowHeight + 1 - numberScroll >= height) continue;
        if (numberTop + index2 * numberRowHeight + 1 - numberScroll + numberRowHeight <= 0) continue;
        if (index2 == selectedNumberOption) {
          g.setColor (colorByName ("vyber") [0], colorByName ("vyber") [1], colorByName ("vyber") [2]);
        }
        else {
          g.setColor (colorByName ("tabulka") [0], colorByName ("tabulka") [1], colorByName ("tabulka") [2]);
        }
        g.fillRect (1, numberTop + index2 * numberRowHeight + 1 - numberScroll, this.width - 2, numberRowHeight - 1);
        g.setColor (colorByName ("text") [0], colorByName ("text") [1], colorByName ("text") [2]);
        g.drawString (numberOptions[index2], 1, numberTop + index2 * numberRowHeight + 2 - numberScroll, Graphics.LEFT | Graphics.TOP);
      }
      drawScrollbar (numberScroll, numberTop + numberRowHeight * numberOptionCount, 0, g);
    }
    
    // Progress screen: the current title and a bar of progress percent of the width minus 10
    // pixels.
    if (screen == 30 /* Nascitavanie */) {
      g.setColor (0, 0, 0);
      g.drawString (progressTitle, 5, 2, Graphics.LEFT | Graphics.TOP);
      // Example: 25 percent on a 128-pixel screen gives a bar 25 * 118 / 100 = 29 pixels long.
      g.fillRect (5, 20, progress * (this.width - 10) / 100, 7);
    }

    // The menu is drawn last so it lies over whatever screen is below.
    if (menuOpen) {
      for (int index2 = 0; index2 < menuCount; index2++) {
        if (index2 * menuRowHeight - menuScroll >= height) continue;
        if (index2 * menuRowHeight - menuScroll + menuRowHeight <= 0) continue;
        if (index2 == selectedMenuItem) {
          g.setColor (colorByName ("menuvyber") [0], colorByName ("menuvyber") [1], colorByName ("menuvyber") [2]);
        }
        else {
          g.setColor (colorByName ("menupozadie") [0], colorByName ("menupozadie") [1], colorByName ("menupozadie") [2]);
        }
        // Menu rows are 120 pixels wide and centred on the screen.
        g.fillRect (width / 2 - 60, index2 * menuRowHeight - menuScroll, 120, menuRowHeight);
        // Items may carry an icon, drawn at the left of the row when present.
        if (menuItems[index2].image != null) g.drawImage (menuItems[index2].image, width / 2 - 58, index2 * menuRowHeight - menuScroll + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor (colorByName ("menutext") [0], colorByName ("menutext") [1], colorByName ("menutext") [2]);
        // number of the item, usable as a shortcut key
        if (index2 < 10) g.drawString (String.valueOf (index2), width / 2 - 56, index2 * menuRowHeight - menuScroll + 2, Graphics.LEFT | Graphics.TOP);
        // The label starts 40 pixels into the row, after the icon and the shortcut digit.
        g.drawString (menuItems[index2].description, width / 2 - 40, index2 * menuRowHeight - menuScroll + 2, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  /**
   * Opens the menu at its first item; on a screen without a menu it closes again at once.
   */
  public final void openMenu() {
    selectedMenuItem = 0;
    menuScroll = 0;
    menuOpen = true;
    if (menuItems == null) closeMenu ();
  }

  public final void closeMenu() {
    menuOpen = false;
  }

  /**
   * The menu is closed before the command runs, so a command that builds a new menu leaves it
   * closed.
   */
  public final void selectMenuItem() {
    closeMenu ();
    runCommand (menuItems[selectedMenuItem].name);
  }
  
  /**
   * Pixel y of the given row in the filtered list. Example: with rows of 12 pixels and row 1
   * hidden by the group filter, row 3 starts at 12 + 0 + 12 = 24.
   */
  public final int totalHeightBefore(int row) {
    int sum = 0;
    for (int index = 0; index < row; index++) {
      sum += itemHeight (index);
    }
    return sum;
  }
  
  /**
   * Hidden rows have height 0, so they take no place in the list or in the scroll calculation.
   */
  public final int itemHeight(int row) {
    if (matchesFilter (row)) return rowHeight; else return 0;
  }
  
  /**
   * Restarts the OneShotTimer task; every key press and exitClock call this, and nothing happens
   * while saverStartFlags[0] is off.
   */
  public final void restartIdleTimer() {
    if (saverStartFlags[0]) {
      if (idleTimer != null) {
        idleTimer.stopped = true;
        idleTimer = null;
        idleThread = null;
      }
      idleTimer = new OneShotTimer (this);
      idleThread = new Thread (idleTimer);
      idleThread.start ();
    }
  }
  
  /**
   * Tells whether a calculation belongs to the selected main menu entry.
   */
  public final boolean matchesFilter(int number) {
    int index = 0;
    // The three fixed entries 0 to 2 accept every calculation; higher entries accept only
    // calculations whose subtitle equals the group name.
    if (selectedGroup <= 2) return true;
    else if (formulas[number].subtitle.equals (groupNames[selectedGroup])) return true;
    else return false;
  }

  // Moves to the next calculation that matches both the letter filter and the group.
  public final void moveSelection(boolean direction) {
    // Starts from the current selection and steps forward or backward with wrap-around until it
    // finds a calculation that passes both filters.
    int startIndex = selectedFormula;
    int newIndex = selectedFormula;
    // lastMatch forces at least one step, so the loop cannot end on the start index before moving.
    boolean lastMatch = false;
  
    // The loop ends on a match or after coming all the way round to the start index.
    while (newIndex != startIndex || !lastMatch) {
      lastMatch = true;
      // Stepping back from 0 wraps to the last calculation.
      if (!direction && --newIndex < 0) newIndex = formulas.length - 1;
      if (direction) {
        newIndex++;
        if (newIndex > formulas.length - 1) newIndex = 0;
      }
      boolean filterMatches = false;
      // With no letter filter every title passes.
      if (filterChar == '0') filterMatches = true;
      else {
        // The first letter of the lower-cased title is folded, so a title starting with 'Č'
        // becomes 'č', folds to 'c' and matches the filter letter 'c'.
        if (foldDiacritic (formulas[newIndex].title.toLowerCase ().charAt (0)) == filterChar) filterMatches = true;
      }
      boolean groupMatches = false;
      // Entries 0 and 1 accept everything here; entry 2 and the groups go through matchesFilter.
      if (selectedGroup <= 1) groupMatches = true;
      else if (matchesFilter (newIndex)) groupMatches = true;
      if (filterMatches && groupMatches) break;
    }
  
    selectedFormula = newIndex;
  }
  
  // This routine performs an action selected by the user.
  public final void runCommand(String commandName) {
    // Commands are tested in a chain of independent ifs; a block that calls runCommand itself,
    // such as c_vybrat1 with c_otvorit, completes the inner command before the remaining tests
    // run.
    if (commandName.equals ("c_nastaveniaUsporiadanieVybratVsetko")) {
      for (int index = 0; index < formulas.length; index++)
        formulas[index].enabled = true;
    }

    if (commandName.equals ("c_nastaveniaUsporiadanieOdobratVsetko")) {
      for (int index = 0; index < formulas.length; index++)
        formulas[index].enabled = false;
    }

    // Opens the free expression form from the main menu.
    if (commandName.equals ("c_vycislenie")) calc.showExpressionForm (false);

    if (commandName.equals ("c_nastaveniaFariby")) {
      // Remembers where to return after the color settings.
      savedScreen = screen;
      setMenu (5);
    }
    
    if (commandName.equals ("c_nastaveniaJazyk")) setMenu (9);
    
    if (commandName.equals ("c_nastaveniaSetric")) {
      // Shows the screen saver settings form in place of this canvas.
      calc.showSettingsForm ();
      display.setCurrent (calc.settingsForm);
    }
    
    if (commandName.equals ("c_oprograme")) {
      // The about lines are rebuilt before each display.
      initAbout ();
      setMenu (10);
    }
    
    if (commandName.equals ("c_koniec")) calc.exit ();
    
    if (commandName.equals ("c_koniec")) calc.exit ();
    
    // Opening from the list clears fromEditor so back returns to the list; computeLayout clears
    // all values of the calculation.
    if (commandName.equals ("c_vybrat")) {
      fromEditor = false;
      computeLayout ();
      setMenu (2);
    }
    
    // Back from a calculation returns to the list, or to the editor screen and editor form when
    // the calculation was opened from the editor.
    if (commandName.equals ("c_spet")) {
      if (!fromEditor) setMenu (1);
      else {
        setMenu (6);
        display.setCurrent (calc.editorList);
      }
    }
    
    if (commandName.equals ("c_spet1")) setMenu (16);
        
    // Selects the first calculation of the chosen group: selection -1 makes moveSelection start at
    // index 0; entry 1 opens the saved list, entry 2 the editor, all other entries the list.
    if (commandName.equals ("c_vybrat1")) {
      selectedFormula = -1;
      filterChar = '0';
      moveSelection (true);
      if (selectedGroup == 1) runCommand ("c_otvorit");
      else if (selectedGroup == 2) setMenu (6);
      else setMenu (1);
    }
    
    // Same as pressing select on screen 2.
    if (commandName.equals ("c_pocitat")) calculate ();
    
    if (commandName.equals ("c_vycislit")) calc.showExpressionForm (false);
    
    if (commandName.equals ("c_vymazat")) clearValues ();
    
    if (commandName.equals ("c_vymazatVysledky")) clearResults (true);
    
    // Shows every rule of the calculation as a name=value line.
    if (commandName.equals ("c_vzorce")) {
      String message = "";
      for (int index = 0; index < currentFormula ().parameters.length; index++) {
        message += currentFormula ().parameters[index].name + "=" + currentFormula ().parameters[index].value + "\n";
      }
      calc.showMessage ("Vzorce", message);
    }
    
    if (commandName.equals ("c_teoria")) calc.showMessage ("Te\u00f3ria", currentFormula ().notes);
    
    // Leaving without saving reloads defaults and then the stored colors, so unsaved changes are
    // dropped.
    if (commandName.equals ("c_nastaveniaFarbySpet")) {
      initColors ();
      loadColors ();
      setMenu (savedScreen);
    }
    
    // Saves the current palette indexes and returns.
    if (commandName.equals ("c_nastaveniaFarbyUlozit")) {
      saveColors ();
      setMenu (savedScreen);
    }
    
    // Restores the default colors on screen only; the stored record is unchanged until
    // c_nastaveniaFarbyUlozit.
    if (commandName.equals ("c_nastaveniaFarbyPovodne")) {
      initColors ();
      repaint ();
    }
    
    // The palette opens on the color's current index.
    if (commandName.equals ("c_nastaveniaFarbyZmenit")) {
      paletteIndex = colors[selectedColor].count;
      setMenu (8);
    }
    
    if (commandName.equals ("c_nastaveniaFarby")) {
      savedScreen = screen;
      setMenu (5);
    }
    
    // Editing happens in the application's editor form, shown in place of this canvas.
    if (commandName.equals ("c_nastaveniaUsporiadanieUpravit")) {
      calc.showEditor ();
      display.setCurrent (calc.editorList); 
    }

    // Appends a new calculation with one variable and one rule, every text "new" and the rule
    // value "0", and selects it.
    if (commandName.equals ("c_nastaveniaUsporiadanieNovy")) {
      FormulaSet[] tempFormulas = new FormulaSet[formulas.length + 1];
      for (int index1 = 0; index1 < formulas.length; index1++)
        tempFormulas[index1] = formulas[index1];
    
      tempFormulas[formulas.length] = new FormulaSet ();
      tempFormulas[formulas.length].title = "new";
      tempFormulas[formulas.length].subtitle = "new";
      tempFormulas[formulas.length].notes = "new";
      tempFormulas[formulas.length].functions = new FunctionDef[1];
      tempFormulas[formulas.length].functions[0] = new FunctionDef ();
      tempFormulas[formulas.length].functions[0].name = "new";
      tempFormulas[formulas.length].functions[0].description = "new";
      tempFormulas[formulas.length].parameters = new Parameter[1];
      tempFormulas[formulas.length].parameters[0] = new Parameter ();
      tempFormulas[formulas.length].parameters[0].name = "new";
      tempFormulas[formulas.length].parameters[0].value = "0";
    
      formulas = tempFormulas;
      selectedEditorRow = formulas.length - 1;
      updateScroll ();
    }

    // Copies of the checked rows, or of the selected row when none is checked, are appended to the
    // end; the selection moves to the last copy.
    if (commandName.equals ("c_nastaveniaUsporiadanieKopirovat")) {
      if (countChecked () != 0) {
        for (int index1 = 0; index1 < formulas.length; index1++) {
          if (formulas[index1].enabled) {
            duplicateFormula (index1);
          }
        }
      }
      else {
        duplicateFormula (selectedEditorRow);
      }
      selectedEditorRow = formulas.length - 1;
      updateScroll ();
    }

    // Moves each checked row up one place; rows are visited top to bottom so checked rows keep
    // their order, and the first row that cannot move ends the command.
    if (commandName.equals ("c_nastaveniaUsporiadanieHore")) {
      if (countChecked () != 0) {
        for (int index1 = 0; index1 < formulas.length; index1++) {
          if (formulas[index1].enabled) {
            if (!moveFormulaUp (index1)) break;
          }
        }
      }
      else {
        // With nothing checked only the selected row moves, and the selection follows it.
        if (moveFormulaUp (selectedEditorRow)) {
          selectedEditorRow--;
        }
      }
      updateScroll ();
    }

    // Moves each checked row down one place; rows are visited bottom to top for the same reason as
    // moving up.
    if (commandName.equals ("c_nastaveniaUsporiadanieDole")) {
      if (countChecked () != 0) {
        for (int index1 = formulas.length - 1; index1 >= 0; index1--) {
          if (formulas[index1].enabled) {
            if (!moveFormulaDown (index1)) break;
          }
        }
      }
      else {
        if (moveFormulaDown (selectedEditorRow)) {
          selectedEditorRow++;
        }
      }
      updateScroll ();
    }

    // Repeats the upward pass until a checked row reaches the top, so the checked rows end up
    // first.
    if (commandName.equals ("c_nastaveniaUsporiadaniePrve")) {
      if (countChecked () != 0) {
        boolean done = false;
        while (!done) {
          for (int index1 = 0; index1 < formulas.length; index1++) {
            if (formulas[index1].enabled) {
              if (!moveFormulaUp (index1)) {
                done = true;
                break;
              }
            }
          }
        }
      }
      else {
        // The selected row moves up until it is first, the selection following it.
        while (moveFormulaUp (selectedEditorRow)) {
          selectedEditorRow--;
        }
      }
      updateScroll ();
    }

    // Repeats the downward pass until a checked row reaches the bottom, so the checked rows end up
    // last.
    if (commandName.equals ("c_nastaveniaUsporiadaniePosledne")) {
      if (countChecked () != 0) {
        boolean done = false;
        while (!done) {
          for (int index1 = formulas.length - 1; index1 >= 0; index1--) {
            if (formulas[index1].enabled) {
              if (!moveFormulaDown (index1)) {
                done = true;
                break;
              }
            }
          }
        }
      }
      else {
        while (moveFormulaDown (selectedEditorRow)) {
          selectedEditorRow++;
        }
      }
      updateScroll ();
    }
    
    // Deletes every checked row; at least one calculation always stays.
    if (commandName.equals ("c_nastaveniaUsporiadanieVymazat")) {
      if (countChecked () != 0) {
        int index1 = 0;
        do {
          if (index1 > formulas.length - 1) break;
          // After a deletion the index stays put, because the next row has moved into its place.
          if (formulas[index1].enabled) {
            deleteFormula (index1);
          }
          else {
            index1++;
          }
        } while (formulas.length != 1);
      }
      else {
        // With nothing checked only the selected row is deleted.
        deleteFormula (selectedEditorRow);
      }
      updateScroll ();
    }
    
    // The four file commands differ only in the fileAction code, the form title and the prefilled
    // path.
    if (commandName.equals ("c_nastaveniaUsporiadanieImport")) {
      calc.fileAction = 0;
      calc.showFileForm ();
      calc.fileForm.setTitle ("N\u00e1zov s\u00faboru:");
      calc.filePathField.setString (calc.getCurrentPath () + "Misc/");
    }
    
    if (commandName.equals ("c_nastaveniaUsporiadanieImportWww")) {
      calc.fileAction = 1;
      calc.showFileForm ();
      calc.fileForm.setTitle ("Adresa:");
      calc.filePathField.setString ("http://calc.example/java/jalnenex/vypocty/");
    }

    if (commandName.equals ("c_nastaveniaUsporiadanieImportJar")) {
      calc.fileAction = 3;
      calc.showFileForm ();
      calc.fileForm.setTitle ("Adresa:");
      calc.filePathField.setString ("/");
    }

    if (commandName.equals ("c_nastaveniaUsporiadanieExport")) {
      calc.fileAction = 2;
      calc.showFileForm ();
      calc.fileForm.setTitle ("N\u00e1zov s\u00faboru:");
      calc.filePathField.setString (calc.getCurrentPath () + "Misc/");
    }
    
    // Leaving the editor saves the list, rebuilds the groups from the subtitles and selects the
    // editor entry of the main menu.
    if (commandName.equals ("c_nastaveniaUsporiadanieSpet")) {
      saveCalculations ();
      initFormulaGroups ();
      selectedGroup = 2;
      setMenu (16);
    }
    
    // Opens the expression form prefilled with the selected variable's equation, titled with its
    // name and "=".
    if (commandName.equals ("c_rovnost")) {
      calc.showExpressionForm (true);
      calc.expressionField.setString (currentFormula ().functions[selectedVariable].unit);
      calc.expressionForm.setTitle (currentFormula ().functions[selectedVariable].name + "=");
    }
        
    if (commandName.equals ("c_nastavitusporiadanie")) setMenu (6);
    
    if (commandName.equals ("c_nastaveniaUsporiadanie")) setMenu (6);
    
    if (commandName.equals ("c_farbySpet")) setMenu (5);
    
    // Stores the chosen palette cell as the color's index and returns to the color settings.
    if (commandName.equals ("c_farbyVybrat")) {
      colors[selectedColor].count = paletteIndex;
      setMenu (5);
    }
    
    if (commandName.equals ("c_jazyky")) setMenu (9);    
    
    // The language is saved; on the first run the about screen follows, otherwise the previous
    // screen.
    if (commandName.equals ("c_jazykyVybrat")) {
      saveLanguage ();
      
      if (noRecordStores) {
        initAbout ();
        setMenu (10);
      }
      else {
        setMenu (previousScreen);
      }
    }
    
    // Back discards the choice by reloading the saved language; on the first run there is no way
    // back.
    if (commandName.equals ("c_jazykySpet"))
      if (!noRecordStores) {
        initLanguages ();
        loadLanguage ();
        setMenu (previousScreen);
      }
    
    // The first-run sequence ends at the main menu; afterwards this simply returns to the previous
    // screen.
    if (commandName.equals ("c_informacieSpet")) {
      if (noRecordStores) {
        setMenu (16);
      }
      else {
        setMenu (previousScreen);
      }
      // From here on the application no longer treats itself as being on its first run.
      noRecordStores = false;
    }
    
    if (commandName.equals ("c_informacie")) {
      initAbout ();
      setMenu (10);
    }
    
    // Appends the current calculation with its values to the saved-calculation store.
    if (commandName.equals ("c_ulozit")) saveCalculation ();
    
    // The saved list is read fresh from the store each time it is opened.
    if (commandName.equals ("c_otvorit")) {
      loadSavedList ();
      setMenu (13);
    }
    
    if (commandName.equals ("c_ulozeneSpet")) setMenu (previousScreen);
    
    // Guards against an empty list, where the selection can be -1.
    if (commandName.equals ("c_ulozeneOtvorit"))
      if (selectedSaved >= 0 && savedCount > 0) {
        openSavedCalculation (selectedSaved);
        // Group 0 shows all calculations, so the opened one is visible when the user goes back to
        // the list.
        selectedGroup = 0;
      }
    
    if (commandName.equals ("c_ulozeneVymazat"))
      if (selectedSaved >= 0 && savedCount > 0) deleteSavedCalculation (selectedSaved);
    
    // Deleting the whole store removes all saved calculations; the list is then read again, empty.
    if (commandName.equals ("c_ulozeneVymazatVs")) {
      try {
        RecordStore.deleteRecordStore ("ExtendedJavaCalculatorvypocty");
      }
      catch (RecordStoreException rse) {}
      loadSavedList ();
    }
    
    if (commandName.equals ("c_pametSpet")) setMenu (returnScreen);
    
    // Returns to the stored screen and simulates key 5 with suppressKey set; on screen 2 that key
    // clears the results, and editText returns pendingText, so the stored number replaces the
    // selected variable's value.
    if (commandName.equals ("c_pametVybrat"))
      if (recentCount > 0) {
        clearResults (true);
        clearErrors ();
        pendingText = recentItems[selectedRecent].text;
        setMenu (returnScreen);
        suppressKey = true;
        keyPressed (Canvas.KEY_NUM5);
        suppressKey = false;
      }
    
    // Later entries shift down one place, and the selection is clamped to the new end; it becomes
    // -1 when the list empties.
    if (commandName.equals ("c_pametVymazat")) {
      if (recentCount > 0) {
        for (int index = selectedRecent; index <= recentCount - 2; index++) {
          recentItems[index] = recentItems[index + 1];
        }
        recentCount--;
        if (selectedRecent > recentCount - 1) selectedRecent = recentCount - 1;
      }
      updateScroll ();
      repaint ();
    }
    
    // Only the count is reset; the old entries are overwritten by later stores.
    if (commandName.equals ("c_pametVymazatVs")) {
      recentCount = 0;
      updateScroll ();
      repaint ();
    }
    
    // Option 0 stores a non-empty pending number and selects it; option 1 opens the stored-number
    // list.
    if (commandName.equals ("c_menuCisloVybrat")) {
      if (selectedNumberOption == 0 /* Ulozit */) {
        if (!pendingText.equals ("")) {
          recentItems[recentCount] = new RecentItem (pendingText, pendingLabel, pendingSubtitle);
          recentCount++;
          selectedRecent = recentCount - 1;
        }
        setMenu (returnScreen);
      }
      if (selectedNumberOption == 1 /* Ulozene cisla */) {
        setMenu (18);
      }
    }
    
    if (commandName.equals ("c_menuCisloSpet")) setMenu (returnScreen);
    
  }

  /**
   * Removes one calculation by copying all others into a shorter array; the last remaining one is
   * never deleted, a message is shown instead.
   */
  public final void deleteFormula(int number) {
    FormulaSet[] tempFormulas;
    int index1 = 0;
    int index2 = 0;
  
    if (formulas.length > 1) {
      tempFormulas = new FormulaSet[formulas.length - 1];
      for (index1 = 0; index1 < formulas.length; index1++) {
        if (index1 != number) {
          tempFormulas[index2] = formulas[index1];
          index2++;
        }
      }
      formulas = tempFormulas;
      // Keeps the editor selection inside the shorter list.
      if (selectedEditorRow > formulas.length - 1)
        selectedEditorRow = formulas.length - 1;
    }
    else {
      calc.showMessage ("Inform\u00e1cia", "Ned\u00e1 sa vymaza\u0165 posledn\u00fd v\u00fdpo\u010det.");
    }
  }

  /**
   * Appends a copy with the same texts, variables and rules as calculation number; the entered
   * values and flags of the variables are not copied.
   */
  public final void duplicateFormula(int number) {
    FormulaSet[] tempFormulas = new FormulaSet[formulas.length + 1];
    for (int index1 = 0; index1 < formulas.length; index1++)
      tempFormulas[index1] = formulas[index1];

    tempFormulas[formulas.length] = new FormulaSet();
    tempFormulas[formulas.length].title = formulas[number].title;
    tempFormulas[formulas.length].subtitle = formulas[number].subtitle;
    tempFormulas[formulas.length].notes = formulas[number].notes;
    tempFormulas[formulas.length].functions = new FunctionDef[formulas[number].functions.length];
    for (int index1 = 0; index1 < formulas[number].functions.length; index1++) {
      tempFormulas[formulas.length].functions[index1] = new FunctionDef();
      tempFormulas[formulas.length].functions[index1].name =
          formulas[number].functions[index1].name;
      tempFormulas[formulas.length].functions[index1].description =
          formulas[number].functions[index1].description;
    }
    tempFormulas[formulas.length].parameters =
        new Parameter[formulas[number].parameters.length];
    for (int index1 = 0; index1 < formulas[number].parameters.length; index1++) {
      tempFormulas[formulas.length].parameters[index1] = new Parameter();
      tempFormulas[formulas.length].parameters[index1].name =
          formulas[number].parameters[index1].name;
      tempFormulas[formulas.length].parameters[index1].value =
          formulas[number].parameters[index1].value;
    }
    formulas = tempFormulas;
  }

  /**
   * Swaps a row with the one above; returns false for the first row, which ends the repeated moves
   * of runCommand.
   */
  public final boolean moveFormulaUp(int number) {
    boolean result = false;
    if (number > 0) {
      FormulaSet tempFormula = formulas[number];
      formulas[number] = formulas[number - 1];
      formulas[number - 1] = tempFormula;
      result = true;
    }
    return result;
  }

  /**
   * Swaps a row with the one below; returns false for the last row.
   */
  public final boolean moveFormulaDown(int number) {
    boolean result = false;
    if (number < formulas.length - 1) {
      FormulaSet tempFormula = formulas[number];
      formulas[number] = formulas[number + 1];
      formulas[number + 1] = tempFormula;
      result = true;
    }
    return result;
  }

  public final void keyPressed(int keyCode) {
    int index = 0;
    // Any key hides the message of screen 2.
    message = "";
    
    if (menuOpen) {
      // keyName always returns one of its own string literals, and literals are interned, so
      // comparing with == against a literal works here.
      if (keyName (keyCode) == "hore")
        selectedMenuItem--;

      if (keyName (keyCode) == "dole")
        selectedMenuItem++;
      
      // Moving past either end wraps around.
      if (selectedMenuItem < 0)
        selectedMenuItem = menuCount - 1;
      
      if (selectedMenuItem > menuCount - 1)
        selectedMenuItem = 0;
      
      // Menu key, select and key 5 run the highlighted item; key 5 only while the menu has no
      // item 5, which the digit keys below run.
      if (keyName (keyCode) == "kl_menu" || keyName (keyCode) == "5" && menuItems.length <= 5 || keyName (keyCode) == "kl_vybrat")
        selectMenuItem ();
      
      if (keyName (keyCode) == "kl_spet")
        closeMenu ();
      
      // digit keys choose the menu item directly, unless an item already ran and closed the menu
      if (menuOpen && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 && (index = keyCode - KEY_NUM0) < menuItems.length) {
        // KEY_NUM0 to KEY_NUM9 are consecutive codes, so the digit gives the item index; key 3
        // runs item 3, but only when the menu has that many items.
        selectedMenuItem = index;
        selectMenuItem ();
      }
    }

    else {
      
      // The menu key opens the menu on every screen.
      if (keyName (keyCode) == "kl_menu")
        openMenu ();

      else if (screen == 1 /* Zoznam vypoctov */ ) {

        // List screen: back, moves, select and the multi-tap letter filter.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_spet1");
        else if (keyName (keyCode) == "hore")
          moveSelection (false);
        else if (keyName (keyCode) == "dole")
          moveSelection (true);
        else if (keyName (keyCode) == "kl_vybrat")
          runCommand ("c_vybrat");
        else if (keyName (keyCode) == "1")
          filterChar = '0';
        else if (keyName (keyCode) == "2") {
          // Keys cycle through their letters as on a phone keypad, and any other current letter
          // starts at the first one; key 1 clears the filter.
          if (filterChar == 'a')
            filterChar = 'b';
          else if (filterChar == 'b')
            filterChar = 'c';
          else
            filterChar = 'a';
        }
        else if (keyName (keyCode) == "3") {
          if (filterChar == 'd')
            filterChar = 'e';
          else if (filterChar == 'e')
            filterChar = 'f';
          else
            filterChar = 'd';
        }
        else if (keyName (keyCode) == "4") {
          if (filterChar == 'g')
            filterChar = 'h';
          else if (filterChar == 'h')
            filterChar = 'i';
          else
            filterChar = 'g';
        }
        else if (keyName (keyCode) == "5") {
          if (filterChar == 'j')
            filterChar = 'k';
          else if (filterChar == 'k')
            filterChar = 'l';
          else
            filterChar = 'j';
        }
        else if (keyName (keyCode) == "6") {
          if (filterChar == 'm')
            filterChar = 'n';
          else if (filterChar == 'n')
            filterChar = 'o';
          else
            filterChar = 'm';
        }
        else if (keyName (keyCode) == "7") {
          // Key 7 carries four letters: p, q, r, s, then p again.
          if (filterChar == 'p')
            filterChar = 'q';
          else if (filterChar == 'q')
            filterChar = 'r';
          else if (filterChar == 'r')
            filterChar = 's';
          else
            filterChar = 'p';
        }
        else if (keyName (keyCode) == "8") {
          if (filterChar == 't')
            filterChar = 'u';
          else if (filterChar == 'u')
            filterChar = 'v';
          else
            filterChar = 't';
        }
        else if (keyName (keyCode) == "9") {
          if (filterChar == 'w')
            filterChar = 'x';
          else if (filterChar == 'x')
            filterChar = 'y';
          else if (filterChar == 'y')
            filterChar = 'z';
          else
            filterChar = 'w';
        }

      }

      else if (screen == 2 /* Vypocet vzorcov */) {

        // Calculation screen: up and down wrap over the variables, select computes, the edit key
        // goes to editText, which opens the number menu.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_spet");
        else if (keyName (keyCode) == "hore") {
          selectedVariable--;
          if (selectedVariable < 0)
            selectedVariable = currentFormula ().functions.length - 1;
        }
        else if (keyName (keyCode) == "dole") {
          selectedVariable++;
          if (selectedVariable > currentFormula ().functions.length - 1)
            selectedVariable = 0;
        }
        else if (keyName (keyCode) == "kl_vybrat")
          calculate ();
        else if (keyName (keyCode) == "kl_upravy")
          currentFormula ().functions[selectedVariable].expression = editText (currentFormula ().functions[selectedVariable].expression, keyCode);
        else {
          // Any other key edits the selected value, first clearing results and error marks so no
          // outdated results remain on screen.
          if (selectedVariable != -1 && selectedVariable != currentFormula ().functions.length) {
            clearResults (true);
            clearErrors ();
            currentFormula ().functions[selectedVariable].expression = editText (currentFormula ().functions[selectedVariable].expression, keyCode);
          }
        }

      }

      else if (screen == 5 /* Nastavenia farby */ ) {

        // Color settings: left and right step the selected color through the palette with
        // wrap-around.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_nastaveniaFarbySpet");
        else if (keyName (keyCode) == "hore") {
          selectedColor--;
          if (selectedColor < 0)
            selectedColor = colorCount - 1;
        }
        else if (keyName (keyCode) == "dole") {
          selectedColor++;
          if (selectedColor > colorCount - 1)
            selectedColor = 0;
        }
        else if (keyName (keyCode) == "vlavo") {
          // Stepping below 0 wraps to the last palette entry.
          colors[selectedColor].count--;
          if (colors[selectedColor].count < 0)
            colors[selectedColor].count = paletteSize - 1;
        }
        else if (keyName (keyCode) == "vpravo") {
          colors[selectedColor].count++;
          if (colors[selectedColor].count > paletteSize - 1)
            colors[selectedColor].count = 0;
        }
        else if (keyName (keyCode) == "kl_vybrat")
          runCommand ("c_nastaveniaFarbyZmenit");

      }

      else if (screen == 6 /* Nastavenia usporiadanie */ ) {

        // Editor: select toggles the check mark, left and right move rows up and down.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_nastaveniaUsporiadanieSpet");
        else if (keyName (keyCode) == "kl_vybrat")
          formulas[selectedEditorRow].enabled = !formulas[selectedEditorRow].enabled;
        else if (keyName (keyCode) == "hore") {
          selectedEditorRow--;
          if (selectedEditorRow < 0)
            selectedEditorRow = formulas.length - 1;
        }
        else if (keyName (keyCode) == "dole") {
          selectedEditorRow++;
          if (selectedEditorRow > formulas.length - 1)
            selectedEditorRow = 0;
        }
        else if (keyName (keyCode) == "vlavo")
          runCommand ("c_nastaveniaUsporiadanieHore");
        else if (keyName (keyCode) == "vpravo")
          runCommand ("c_nastaveniaUsporiadanieDole");

      }

      else if (screen == 8 /* Paleta farieb */ ) {

        // Palette: moves within the 10-column grid.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_farbySpet");
        else if (keyName (keyCode) == "hore") {
          // Up moves one row; going past the top jumps to the last cell, not to the same column:
          // index 3 becomes 124.
          paletteIndex -= 10;
          if (paletteIndex < 0)
            paletteIndex = paletteSize - 1;
        }
        else if (keyName (keyCode) == "dole") {
          // Down moves one row; going past the bottom jumps to cell 0.
          paletteIndex += 10;
          if (paletteIndex > paletteSize - 1)
            paletteIndex = 0;
        }
        else if (keyName (keyCode) == "vlavo") {
          // Left from 0 wraps to 124, right from 124 wraps to 0.
          paletteIndex--;
          if (paletteIndex < 0)
            paletteIndex += paletteSize;
        }
        else if (keyName (keyCode) == "vpravo") {
          paletteIndex++;
          if (paletteIndex > paletteSize - 1)
            paletteIndex -= paletteSize;
        }
        else if (keyName (keyCode) == "kl_vybrat")
          runCommand ("c_farbyVybrat");
      }

      else if (screen == 9 /* Nastavenie jazyka */ ) {

        // Language screen: up and down wrap, select saves, back reloads.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_jazykySpet");
        else if (keyName (keyCode) == "hore") {
          selectedLanguage--;
          if (selectedLanguage < 0)
            selectedLanguage = languageCount - 1;
        }
        else if (keyName (keyCode) == "dole") {
          selectedLanguage++;
          if (selectedLanguage > languageCount - 1)
            selectedLanguage = 0;
        }
        else if (keyName (keyCode) == "kl_vybrat")
          runCommand ("c_jazykyVybrat");

      }

      else if (screen == 10 /* Informacie */ ) {
        
        // About screen: these are independent ifs, and up and down scroll by 10 pixels.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_informacieSpet");
        if (keyName (keyCode) == "hore") {
          aboutScroll -= 10;
          if (aboutScroll < 0)
            aboutScroll = 0;
        }
        if (keyName (keyCode) == "dole") {
          // Scrolling down stops once the end of the text is on screen.
          if (aboutCount * aboutRowHeight - aboutScroll > height) aboutScroll += 10;
        }

      }

      else if (screen == 13 /* Otvorit ulozene */ ) {

        // Saved calculations: select opens the highlighted one.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_ulozeneSpet");
        else if (keyName (keyCode) == "hore") {
          selectedSaved--;
          if (selectedSaved < 0)
            selectedSaved = savedCount - 1;
        }
        else if (keyName (keyCode) == "dole") {
          selectedSaved++;
          if (selectedSaved > savedCount - 1)
            selectedSaved = 0;
        }
        else if (keyName (keyCode) == "kl_vybrat")
          runCommand ("c_ulozeneOtvorit");

      }

      else if (screen == 16 /* Menu hlavne */ ) {
        // Main menu: select opens the highlighted group.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_spet2");
        if (keyName (keyCode) == "hore") {
          selectedGroup--;
          if (selectedGroup < 0)
            selectedGroup = groupCount - 1;
        }
        if (keyName (keyCode) == "dole") {
          selectedGroup++;
          if (selectedGroup > groupCount - 1)
            selectedGroup = 0;
        }
        if (keyName (keyCode) == "kl_vybrat")
          runCommand ("c_vybrat1");
      }

      else if (screen == 18 /* Ulozene cisla */ ) {

        // Stored numbers: select hands the number back to the edited variable.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_pametSpet");
        else if (keyName (keyCode) == "hore") {
          selectedRecent--;
          if (selectedRecent < 0)
            selectedRecent = recentCount - 1;
        }
        else if (keyName (keyCode) == "dole") {
          selectedRecent++;
          if (selectedRecent > recentCount - 1)
            selectedRecent = 0;
        }
        else if (keyName (keyCode) == "kl_vybrat")
          runCommand ("c_pametVybrat");

      }
    
      else if (screen == 21 /* Menu cislo */ ) {
  
        // Number menu: select runs the highlighted option.
        if (keyName (keyCode) == "kl_spet")
          runCommand ("c_menuCisloSpet");
        else if (keyName (keyCode) == "hore") {
          selectedNumberOption--;
          if (selectedNumberOption < 0)
            selectedNumberOption = numberOptionCount - 1;
        }
        else if (keyName (keyCode) == "dole") {
          selectedNumberOption++;
          if (selectedNumberOption > numberOptionCount - 1)
            selectedNumberOption = 0;
        }
        else if (keyName (keyCode) == "kl_vybrat")
          runCommand ("c_menuCisloVybrat");
  
      }
    
    }
    
    // repeat the up and down keys while they are held
    if ((keyName (keyCode) == "hore" || keyName (keyCode) == "dole") && scrollRepeater == null) {
      // Up and down start a repeater that keeps scrolling while the key is held; keyReleased stops
      // it.
      scrollRepeater = new ScrollRepeater (this, keyCode);
      keyThread = new Thread (scrollRepeater);
      keyThread.start ();
    }
    
    // Screen saver: saverStopFlags decide which keys leave it.
    if (screen == 19 /* Setric */) {

      // With saverStopFlags[0], '#' starts a SlideTimer.
      if (saverStopFlags[0] && keyName (keyCode) == "#" && hashTimer == null) {
        hashTimer = new SlideTimer (this, false);
        keyThread = new Thread (hashTimer);
        keyThread.start ();
      }
      
      if (saverStopFlags[1]) {
        // With saverStopFlags[1], '*' held together with '#' returns to the screen that was open
        // before.
        if (keyName (keyCode) == "*") starHeld = true;
        if (keyName (keyCode) == "#" && starHeld)
          setMenu (clockReturnScreen);
      }
      
      // With saverStopFlags[2], the back key leaves the screen saver.
      if (saverStopFlags[2] && keyName (keyCode) == "kl_spet") setMenu (clockReturnScreen);
      
      // With saverStopFlags[3], on by default, any key leaves it.
      if (saverStopFlags[3]) setMenu (clockReturnScreen);
      
    }
    
    else {
      // Any key on another screen restarts the OneShotTimer task.
      restartIdleTimer ();
      
      // With saverStartFlags[1], '#' starts a SlideTimer.
      if (saverStartFlags[1] && keyName (keyCode) == "#" && hashTimer == null) {
        hashTimer = new SlideTimer (this, true);
        keyThread = new Thread (hashTimer);
        keyThread.start ();
      }
      
      // With saverStartFlags[2], '*' held together with '#' opens the screen saver.
      if (saverStartFlags[2]) {
        if (keyName (keyCode) == "*") starHeld = true;
        if (keyName (keyCode) == "#" && starHeld)
          openClock ();
      }

    }

    // After every key the selected row of the new state is scrolled into view.
    updateScroll ();
    repaint ();
  }

  // Maps a key to a device independent name, by its key name first and its code second.
  public final String keyName(int keyCode) {
    // Maps a key to a fixed name, trying the key name strings reported by getKeyName first and the
    // key code second. Example: a key named "NAVI-UP" gives "hore", and a key with no known name
    // but code -1 also gives "hore"; an unknown key gives "".
    String result = "";
    if (getKeyName (keyCode).equals ("1"))
      result = "1";
    else if (getKeyName (keyCode).equals ("2"))
      result = "2";
    else if (getKeyName (keyCode).equals ("3"))
      result = "3";
    else if (getKeyName (keyCode).equals ("4"))
      result = "4";
    else if (getKeyName (keyCode).equals ("5"))
      result = "5";
    else if (getKeyName (keyCode).equals ("6"))
      result = "6";
    else if (getKeyName (keyCode).equals ("7"))
      result = "7";
    else if (getKeyName (keyCode).equals ("8"))
      result = "8";
    else if (getKeyName (keyCode).equals ("9"))
      result = "9";
    else if (getKeyName (keyCode).equals ("*") || getKeyName (keyCode).equals ("ASTERISK"))
      result = "*";
    else if (getKeyName (keyCode).equals ("#") || getKeyName (keyCode).equals ("POUND") || getKeyName (keyCode).equals ("ABC key"))
      result = "#";
    else if (getKeyName (keyCode).equals ("0"))
      result = "0";
    else if (getKeyName (keyCode).equals ("UP") || getKeyName (keyCode).equals ("NAVI-UP") || getKeyName (keyCode).equals ("Up") || getKeyName (keyCode).equals ("Up"))
      result = "hore";
    else if (getKeyName (keyCode).equals ("DOWN") || getKeyName (keyCode).equals ("NAVI-DOWN") || getKeyName (keyCode).equals ("Down") || getKeyName (keyCode).equals ("Down"))
      result = "dole";
    else if (getKeyName (keyCode).equals ("LEFT") || getKeyName (keyCode).equals ("NAVI-LEFT") || getKeyName (keyCode).equals ("Left") || getKeyName (keyCode).equals ("Left"))
      result = "vlavo";
    else if (getKeyName (keyCode).equals ("RIGHT") || getKeyName (keyCode).equals ("NAVI-RIGHT") || getKeyName (keyCode).equals ("Right") || getKeyName (keyCode).equals ("Right"))
      result = "vpravo";
    else if (getKeyName (keyCode).equals ("SELECT") || getKeyName (keyCode).equals ("NAVI-CENTER") || getKeyName (keyCode).equals ("Select key") || getKeyName (keyCode).equals ("Middle selection key") || getKeyName (keyCode).equals ("Middle softkey") || getKeyName (keyCode).equals ("Fire"))
      result = "kl_vybrat";
    else if (getKeyName (keyCode).equals ("CLEAR") || getKeyName (keyCode).equals ("Softkey 1") || getKeyName (keyCode).equals ("Left selection key") || getKeyName (keyCode).equals ("Left softkey") || getKeyName (keyCode).equals ("Clear key") || getKeyName (keyCode).equals ("CBA_BUTTON_3") || getKeyName (keyCode).equals ("C"))
      result = "kl_vymazat";
    else if (getKeyName (keyCode).equals ("SOFT2") || getKeyName (keyCode).equals ("Softkey 4") || getKeyName (keyCode).equals ("Right selection key") || getKeyName (keyCode).equals ("Right softkey") || getKeyName (keyCode).equals ("Menu") || getKeyName (keyCode).equals ("Neutral command"))
      result = "kl_menu";
    else if (getKeyName (keyCode).equals ("SOFT1") || getKeyName (keyCode).equals ("Start") || getKeyName (keyCode).equals ("Send") || getKeyName (keyCode).equals ("Send key") || getKeyName (keyCode).equals ("Positive command"))
      result = "kl_upravy";
    else if (getKeyName (keyCode).equals ("SEND") || getKeyName (keyCode).equals ("END") || getKeyName (keyCode).equals ("ON/OFF") || getKeyName (keyCode).equals ("End key"))
      result = "kl_spet";
    else if (keyCode == KEY_NUM1)
      result = "1";
    else if (keyCode == KEY_NUM2)
      result = "2";
    else if (keyCode == KEY_NUM3)
      result = "3";
    else if (keyCode == KEY_NUM4)
      result = "4";
    else if (keyCode == KEY_NUM5)
      result = "5";
    else if (keyCode == KEY_NUM6)
      result = "6";
    else if (keyCode == KEY_NUM7)
      result = "7";
    else if (keyCode == KEY_NUM8)
      result = "8";
    else if (keyCode == KEY_NUM9)
      result = "9";
    else if (keyCode == KEY_STAR)
      result = "*";
    else if (keyCode == KEY_POUND)
      result = "#";
    else if (keyCode == KEY_NUM0)
      result = "0";
    // device specific navigation and soft key codes
    else if (keyCode == -1 || keyCode == -59)
      result = "hore";
    else if (keyCode == -2 || keyCode == -60)
      result = "dole";
    else if (keyCode == -3 || keyCode == -61)
      result = "vlavo";
    else if (keyCode == -4 || keyCode == -62)
      result = "vpravo";
    else if (keyCode == -5 || keyCode == -26)
      result = "kl_vybrat";
    else if (keyCode == -8 || keyCode == -10 || keyCode == -14)
      result = "kl_vymazat";
    else if (keyCode == -7 || keyCode == -15)
      result = "kl_menu";
    else if (keyCode == -11)
      result = "kl_spet";
    else if (keyCode == -6)
      result = "kl_upravy";
    // The result is always one of the literals above, which lets callers compare it with ==.
    return result;
  }
  
  // Make sure the selected item is always visible.
  public final int clampScroll(int top, int height, int bottom, int rowHeight, int scroll) {
    // Returns a scroll offset that keeps a row starting at top within a quarter of the view from
    // either edge, limited to the list. Example: view 160 pixels, bottom 0, row at 200 of height
    // 12, list 400: 200 + 12 + 40 = 252 exceeds 160, so the offset becomes 92, below the maximum
    // of 401 - 160 = 241.
    height++;
    // A row too close to the top scrolls so it starts a quarter of the view below the top edge.
    if (top - (this.height - bottom) / 4 - scroll < 0) {
      scroll = top - (this.height - bottom) / 4;
    }
    // A row too close to the bottom scrolls so it ends a quarter of the view above the bottom
    // edge.
    if (top + rowHeight + (this.height - bottom) / 4 - scroll > this.height - bottom) {
      scroll = top + rowHeight + (this.height - bottom) / 4 - this.height + bottom;
    }
    // The offset never scrolls past the end of the list.
    if (scroll > height - this.height + bottom) {
      scroll = height - this.height + bottom;
    }
    // Nor before its start, which also covers lists shorter than the view.
    if (scroll < 0) {
      scroll = 0;
    }
    return scroll;
  }

  // Keeps the selected row of the current screen and of the open menu in view.
  public final void updateScroll() {
    // Recomputes the scroll offset of the current screen and, when the menu is open, of the menu.
    if (screen == 1 /* Zoznam vypoctov */) {
      scrollTop = clampScroll (totalHeightBefore (selectedFormula), totalHeightBefore (formulas.length), filterChar == '0' ? 0 : fontLineHeight, rowHeight, scrollTop);
    }

    if (screen == 2 /* Vypocet vzorcov */) {
      // The bottom strip is one line, or two when the selected variable has an equation, as in
      // paint.
      variableScroll = clampScroll (gridTop + selectedVariable * variableRowHeight, gridTop + currentFormula ().functions.length * variableRowHeight, currentFormula ().functions[selectedVariable].unit.equals ("") ? fontLineHeight : 2 * fontLineHeight, variableRowHeight, variableScroll);
      // Starts from 0 on every key, so a short value is never left shifted.
      caretOffset = 0;
      if (currentFormula ().functions.length > 0 && selectedVariable > -1) {
        int textWidth;
        // A value narrower than 20 pixels gives a negative offset, which is raised to 0 below.
        if ((textWidth = font.stringWidth (currentFormula ().functions[selectedVariable].expression)) - caretOffset - 20 < 0)
          caretOffset = textWidth - 20;
        // Example: a 128-pixel screen with a 40-pixel name column leaves 88 pixels; a value 100
        // wide gives 100 + 20 > 88, so the offset becomes 100 - 128 + 40 + 20 = 32.
        if (textWidth - caretOffset + 20 > width - labelWidth)
          caretOffset = textWidth - width + labelWidth + 20;
        if (caretOffset < 0)
          caretOffset = 0;
      }
    }

    if (screen == 5 /* Nastavenia farby */) {
      // Same rule for the color list, its heading above the rows.
      colorScroll = clampScroll (colorTop + selectedColor * colorRowHeight,  colorTop + colorCount * colorRowHeight, 0, colorRowHeight, colorScroll);
    }

    if (screen == 6 /* Nastavenia usporiadanie */) {
      editorScroll = clampScroll (editorTop + selectedEditorRow * editorRowHeight, editorTop + formulas.length * editorRowHeight, 0, editorRowHeight, editorScroll);
    }
    
    if (screen == 8 /* Paleta farieb */) {
      // The palette uses its grid row; total height is the row of the last cell plus one cell.
      paletteScroll = clampScroll ((gridPosition (paletteIndex, false) ) * cellHeight, (gridPosition (paletteSize - 1, false) ) * cellHeight + cellHeight, 0, cellHeight, paletteScroll);
    }
    
    if (screen == 9 /* Jazyk */)
      languageScroll = clampScroll (languageTop + selectedLanguage * languageRowHeight, languageTop + languageCount * languageRowHeight, 0, languageRowHeight, languageScroll);
    
    if (screen == 13 /* Otvorit ulozene */) {
      savedScroll = clampScroll (savedTop + selectedSaved * savedRowHeight, savedTop + savedCount * savedRowHeight, 0, savedRowHeight, savedScroll);
    }
    
    if (screen == 16 /* Menu hlavne */) {
      // The main menu has no heading, so rows start at 0.
      groupScroll = clampScroll (selectedGroup * groupRowHeight, groupCount * groupRowHeight, 0, groupRowHeight, groupScroll);
    }
    
    if (screen == 18 /* Ulozene cisla */) {
      recentScroll = clampScroll (recentTop + selectedRecent * recentRowHeight, recentTop + recentCount * recentRowHeight, 0, recentRowHeight, recentScroll);
    }
    
    if (screen == 21 /* Menu cislo */) {
      numberScroll = clampScroll (numberTop + selectedNumberOption * numberRowHeight, numberTop + numberOptionCount * numberRowHeight, 0, numberRowHeight, numberScroll);
    }
    
    if (menuOpen) {
      // The menu also keeps its highlighted item in view.
      menuScroll = clampScroll (menuTop + selectedMenuItem * menuRowHeight, menuTop + menuCount * menuRowHeight, 0, menuRowHeight, menuScroll);
    }
  }
  
  /**
   * Stops the repeaters started on key presses; dropping the references lets the next press start
   * new ones.
   */
  public final void keyReleased(int keyCode) {
    // Ends the '*' half of the two-key shortcuts.
    if (keyName (keyCode) == "*") starHeld = false;
    
    // Releasing the clear key stops repeated deletion.
    if (keyName (keyCode) == "kl_vymazat" && backspaceRepeater != null) {
      backspaceRepeater.stopped = true;
      backspaceRepeater = null;
      keyThread = null;
    }
    
    // Releasing up or down stops repeated scrolling.
    if ((keyName (keyCode) == "hore" || keyName (keyCode) == "dole") && scrollRepeater != null) {
      scrollRepeater.stopped = true;
      scrollRepeater = null;
      keyThread = null;
    }
    
    // Releasing '#' stops the SlideTimer.
    if (keyName (keyCode) == "#" && hashTimer != null) {
      hashTimer.stopped = true;
      hashTimer = null;
      keyThread = null;
    }
  }
      
  // Applies a key press to the edited number and returns the new text.
  public final String editText(String input, int key) {
    String result = "";
    
    // A pending reset empties the value whatever key was pressed, and stops the delete repeater
    // from being reused.
    if (resetInput) {
      backspaceRepeater = null;
      resetInput = false;
      return "";
    }
  
    // The text is rebuilt in a buffer on every key; the input string itself is unchanged.
    textBuffer = new StringBuffer (30);
    textBuffer.append (input);
      
    // Digits, sign and point are only added below 15 characters, so a 15-character value only
    // accepts clear.
    if (textBuffer.length () < 15) {
      if (keyName (key) == "1")
        textBuffer.append ("1");
  
      if (keyName (key) == "2")
        textBuffer.append ("2");
  
      if (keyName (key) == "3")
        textBuffer.append ("3");
  
      if (keyName (key) == "4")
        textBuffer.append ("4");
  
      if (keyName (key) == "5")
        textBuffer.append ("5");
  
      if (keyName (key) == "6")
        textBuffer.append ("6");
  
      if (keyName (key) == "7")
        textBuffer.append ("7");
  
      if (keyName (key) == "8")
        textBuffer.append ("8");
  
      if (keyName (key) == "9")
        textBuffer.append ("9");
  
      if (keyName (key) == "0")
        textBuffer.append ("0");
  
      // '#' adds a minus sign, but only to an empty value.
      if (keyName (key) == "#")
        if (textBuffer.length () == 0)
          textBuffer.append ("-");
  
      // '*' adds a decimal point unless the value already has one.
      if (keyName (key) == "*") {
        decimalAllowed = true;
        for (int index = 0; index < textBuffer.length (); index++) {
          if (textBuffer.charAt (index) == '.') {
            decimalAllowed = false;
            break;
          }
        }
        if (decimalAllowed)
          textBuffer.append (".");
      }
    }
  
    // Clear works at any length and removes the last character.
    if (keyName (key) == "kl_vymazat" && textBuffer.length () > 0) {
      textBuffer.delete (textBuffer.length () - 1, textBuffer.length ());
      // The first clear starts a repeater that keeps deleting while the key is held.
      if (backspaceRepeater == null) {
        backspaceRepeater = new KeyPressTimer (this);
        keyThread = new Thread (backspaceRepeater);
        keyThread.start ();
      }
    }
    
    if (textBuffer.length () > 0)
      result = textBuffer.toString ();
    else 
      result = "";
    
    // The edit key opens the number menu, with the value as the number to store and, on screen 2,
    // the calculation title and the variable's name and description as its captions.
    if (keyName (key) == "kl_upravy") {
      initSaveDialog ();
      returnScreen = screen;
      pendingText = result;
      if (screen == 2 /* Vypocet vzorcov */) {
        pendingLabel = formulas[selectedFormula].title;
        pendingSubtitle = currentFormula ().functions[selectedVariable].name + " (" + currentFormula ().functions[selectedVariable].description + ")";
      }
      setMenu (21);
    }
    
    // While suppressKey is set the stored number replaces whatever the key did to the text.
    if (suppressKey) result = pendingText;
    
    return result;
  }

  /**
   * Looks up a named color and returns its RGB triple; an unknown name gives black, and when a key
   * occurs twice the later entry wins.
   */
  public final int[] colorByName(String name) {
    int[] color = new int[3];
    for (int index = 0; index < colorCount; index++) {
      // The keys are literals and callers pass literals, so identity comparison finds them.
      if (colors[index].name == name) {
        // The palette row itself is returned, not a copy.
        color = palette[colors[index].count];
      }
    }
    return color;
  }

  /**
   * Formats day.month.year hours:minutes; only hours and minutes are padded, so hour 9 and minute
   * 5 appear as "09:05".
   */
  public final String formatDateTime(int day, int month, int year, int hour, int minute) {
    String hours = String.valueOf (hour);
    while (hours.length () < 2) hours = "0" + hours;
    String minutes = String.valueOf (minute);
    while (minutes.length () < 2) minutes = "0" + minutes;
    return day + "." + month + "." + year + " " + hours + ":" + minutes;
  }

  // Builds a palette of 5 levels per color channel.
  public final void initPalette() {
    // Red, green and blue each take the values 0, 63, 126, 189 and 252, giving 5 * 5 * 5 = 125
    // colors, with blue changing fastest, so entry r * 25 + g * 5 + b holds levels r, g and b.
    paletteSize = 125;
    palette = new int[125][3];
    int index = 0;
    for (int red = 0; red <= 255; red += 63) {
      for (int green = 0; green <= 255; green += 63) {
        for (int blue = 0; blue <= 255; blue += 63) {
          palette[index][0] = red;
          palette[index][1] = green;
          palette[index][2] = blue;
          index++;
        }
      }
    }
    paletteIndex = 0;
    // Ten square cells span the screen width.
    cellWidth = width / 10;
    cellHeight = width / 10;
    paletteTop = 0;
  }

  // Returns the column (or the row) of a palette cell in a grid of 10 columns.
  public final int gridPosition(int index, boolean column) {
    // Returns index modulo 10 as the column and index divided by 10 as the row. Example: index 23
    // gives column 3, row 2.
    int col = 0;
    int row = 0;
    for (int step = 1; step <= index; step++) {
      if (++col > 9) {
        col = 0;
        row++;
      }
    }
    if (column) return col;
    return row;
  }

  public final void initColors() {
    // Default colors as palette indexes; the order of entries is also the order of the ints in the
    // stored color record.
    colors = new ItemInfo[15];
    colorCount = 15;
    colors[0] = new ItemInfo ("tabulka", "pozadie", "", 69);
    colors[1] = new ItemInfo ("vyber", "v\u00fdber", "", 49);
    colors[2] = new ItemInfo ("text", "text", "", 0);
    colors[3] = new ItemInfo ("udaj", "\u00fadaj", "", 0);
    colors[4] = new ItemInfo ("chybnyudaj", "chybn\u00fd \u00fadaj", "", 102);
    colors[5] = new ItemInfo ("vysledok", "v\u00fdsledok", "", 4);
    colors[6] = new ItemInfo ("chybnyvysledok", "chybn\u00fd v\u00fdsledok", "", 75);
    colors[7] = new ItemInfo ("popis", "popis - pozadie", "", 14);
    colors[8] = new ItemInfo ("popistext", "popis - text", "", 0);
    colors[9] = new ItemInfo ("menupozadie", "menu - pozadie", "", 115);
    colors[10] = new ItemInfo ("menuvyber", "menu - v\u00fdber", "", 120);
    colors[11] = new ItemInfo ("menutext", "menu - text", "", 0);
    colors[12] = new ItemInfo ("scrollbar", "scrollbar", "", 0);
    colors[13] = new ItemInfo ("scrollbar2", "scrollbar - pozadie", "", 120);
    colors[14] = new ItemInfo ("kurzor", "kurzor", "", 0);
    // The color list starts one line down, below its heading.
    colorRowHeight = fontLineHeight;
    selectedColor = 0;
    colorScroll = 0;
    colorTop = fontLineHeight;
  }

  public final void loadColors() {
    try {
      // Reads one int per color in entry order from record 1; a missing store or record keeps the
      // defaults.
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorfarby", true);
      bytes = recordStore.getRecord (1);
      byteInput = new ByteArrayInputStream (bytes);
      dataInput = new DataInputStream (byteInput);
      // Each int is read in its own try, so a short record updates the first entries and leaves
      // the rest at their defaults.
      for (int index = 0; index < colorCount; index++) {
        try {
          colors[index].count = dataInput.readInt ();
        }
        catch (IOException ioe) {}
      }
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
  }

  public final void saveColors() {
    try {
      // Writes colorCount ints, each color's palette index in entry order, as record 1 of a fresh
      // store.
      RecordStore.deleteRecordStore ("ExtendedJavaCalculatorfarby");
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorfarby", true);
      while (recordStore.getNumRecords () > 0) {
        recordStore.deleteRecord (1);
      }
      byteOutput = new ByteArrayOutputStream ();
      dataOutput = new DataOutputStream (byteOutput);
      for (int index = 0; index < colorCount; index++) {
        try {
          dataOutput.writeInt (colors[index].count);
        }
        catch (IOException ioe) {}
      }
      bytes = byteOutput.toByteArray ();
      recordStore.addRecord (bytes, 0, bytes.length);
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
  }

  public final void initSettings() {
    // Defaults used when no settings record exists: all feature flags off, and of the screen saver
    // flags only the last one on.
    saverStartFlags = new boolean[3];
    autoStartSeconds = 60;
    startPressSeconds = 1;
    boolean[] flags = new boolean[4];
    flags[3] = true;
    saverStopFlags = flags;
    stopPressSeconds = 1;
    clockMode = 0;
  }

  public final void loadSettings() {
    try {
      // Layout: three booleans for saverStartFlags, autoStartSeconds, startPressSeconds, four
      // booleans for saverStopFlags, stopPressSeconds and clockMode; saveSettings writes exactly
      // this order.
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorsetric", true);
      bytes = recordStore.getRecord (1);
      byteInput = new ByteArrayInputStream (bytes);
      dataInput = new DataInputStream (byteInput);
      try {
        // A record that ends early keeps the defaults of every later field.
        for (int index = 0; index < saverStartFlags.length; index++) {
          saverStartFlags[index] = dataInput.readBoolean ();
        }
        autoStartSeconds = dataInput.readInt ();
        startPressSeconds = dataInput.readInt ();
        for (int index = 0; index < saverStopFlags.length; index++) {
          saverStopFlags[index] = dataInput.readBoolean ();
        }
        stopPressSeconds = dataInput.readInt ();
        clockMode = dataInput.readInt ();
      }
      catch (IOException ioe) {}
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
  }

  public final void saveSettings() {
    // Rewrites the settings as record 1 of a fresh store, in the order loadSettings reads.
    try {
      RecordStore.deleteRecordStore ("ExtendedJavaCalculatorsetric");
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorsetric", true);
      while (recordStore.getNumRecords () > 0) {
        recordStore.deleteRecord (1);
      }
      byteOutput = new ByteArrayOutputStream ();
      dataOutput = new DataOutputStream (byteOutput);
      try {
        for (int index = 0; index < saverStartFlags.length; index++) {
          dataOutput.writeBoolean (saverStartFlags[index]);
        }
        dataOutput.writeInt (autoStartSeconds);
        dataOutput.writeInt (startPressSeconds);
        for (int index = 0; index < saverStopFlags.length; index++) {
          dataOutput.writeBoolean (saverStopFlags[index]);
        }
        dataOutput.writeInt (stopPressSeconds);
        dataOutput.writeInt (clockMode);
      }
      catch (IOException ioe) {}
      bytes = byteOutput.toByteArray ();
      recordStore.addRecord (bytes, 0, bytes.length);
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
  }

  public final void initEditor() {
    // The editor list starts one line down, below its heading.
    editorRowHeight = fontLineHeight;
    selectedEditorRow = 0;
    editorScroll = 0;
    editorTop = fontLineHeight;
  }

  // Stores the current calculation with its values and a time stamp.
  public final void saveCalculation() {
    // Every save appends a new record: the title, day, month, year, hour and minute, then per
    // variable its name, value, both flags and its equation.
    try {
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorvypocty", true);
      byteOutput = new ByteArrayOutputStream ();
      dataOutput = new DataOutputStream (byteOutput);
      try {
        dataOutput.writeUTF (formulas[selectedFormula].title);
        Calendar calendar = Calendar.getInstance ();
        // Calendar months count from 0, hence the +1.
        dataOutput.writeInt (calendar.get (Calendar.DAY_OF_MONTH));
        dataOutput.writeInt (calendar.get (Calendar.MONTH) + 1);
        dataOutput.writeInt (calendar.get (Calendar.YEAR));
        dataOutput.writeInt (calendar.get (Calendar.HOUR_OF_DAY));
        dataOutput.writeInt (calendar.get (Calendar.MINUTE));
        // The variable count lets the reader know how many entries follow.
        dataOutput.writeInt (currentFormula ().functions.length);
        for (int index = 0; index < currentFormula ().functions.length; index++) {
          dataOutput.writeUTF (currentFormula ().functions[index].name);
          dataOutput.writeUTF (currentFormula ().functions[index].expression);
          dataOutput.writeBoolean (currentFormula ().functions[index].builtin);
          dataOutput.writeBoolean (currentFormula ().functions[index].editable);
          dataOutput.writeUTF (currentFormula ().functions[index].unit);
        }
      }
      catch (IOException ioe) {}
      bytes = byteOutput.toByteArray ();
      recordStore.addRecord (bytes, 0, bytes.length);
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
  }

  /**
   * Opens the saved calculation at position number of the store enumeration, selects the
   * calculation with the stored title and fills in its values.
   */
  public final void openSavedCalculation(int number) {
    try {
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorvypocty", true);
      // The n-th record id is reached by calling nextRecordId number + 1 times: position 2 returns
      // the third id; loadSavedList counts positions the same way.
      recordEnumeration = recordStore.enumerateRecords (null, null, true);
      recordEnumeration.rebuild ();
      int recordId = 0;
      for (int index = 0; index <= number; index++) {
        recordId = recordEnumeration.nextRecordId ();
      }
      bytes = recordStore.getRecord (recordId);
      byteInput = new ByteArrayInputStream (bytes);
      dataInput = new DataInputStream (byteInput);
      try {
        int formulaIndex;
        // A title that no longer matches any calculation leaves everything as it was.
        if ((formulaIndex = findFormula (dataInput.readUTF ())) > -1) {
          // when testing from the editor only the edited calculation can be opened
          if (!fromEditor || formulaIndex == selectedFormula) {
            // When the calculation was opened from the editor, only that same calculation may be
            // opened, otherwise the message below is shown.
            selectedFormula = formulaIndex;
            // skip the time stamp
            for (int index = 1; index <= 5; index++) {
              // Day, month, year, hour and minute are read and thrown away.
              dataInput.readInt ();
            }
            // Clears all variables before the saved values are written in.
            computeLayout ();
            int count = dataInput.readInt ();
            for (int index = 0; index < count; index++) {
              int variableIndex;
              // Variables are matched by name, so values still land in the right rows after the
              // variables were reordered.
              if ((variableIndex = findVariable (new String (dataInput.readUTF ()), false)) > -1) {
                currentFormula ().functions[variableIndex].expression = dataInput.readUTF ();
                currentFormula ().functions[variableIndex].builtin = dataInput.readBoolean ();
                currentFormula ().functions[variableIndex].editable = dataInput.readBoolean ();
                currentFormula ().functions[variableIndex].unit = dataInput.readUTF ();
              }
              else {
                // A variable renamed since saving: its fields are read past, so the next one
                // starts at its own name.
                dataInput.readUTF ();
                dataInput.readBoolean ();
                dataInput.readBoolean ();
                dataInput.readUTF ();
              }
            }
          }
          else {
            // The message appears in the message bar of screen 2.
            message = "Testovanie-in\u00fd v\u00fdpo\u010det sa ned\u00e1 otvori\u0165";
          }
          // Screen 2 is shown for a known title, also after the message case.
          setMenu (2);
        }
      }
      catch (IOException ioe) {}
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
  }

  /**
   * Deletes the saved calculation at a position counted as in openSavedCalculation, then rereads
   * the list and clamps the selection.
   */
  public final void deleteSavedCalculation(int number) {
    try {
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorvypocty", true);
      recordEnumeration = recordStore.enumerateRecords (null, null, true);
      recordEnumeration.rebuild ();
      int recordId = 0;
      for (int index = 0; index <= number; index++) {
        recordId = recordEnumeration.nextRecordId ();
      }
      recordStore.deleteRecord (recordId);
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
    // The list is rebuilt from the store, so positions stay in step with it.
    loadSavedList ();
    if (selectedSaved > savedCount - 1) {
      selectedSaved = savedCount - 1;
    }
  }
    
  /**
   * Plain equals; the first argument must not be null.
   */
  public final boolean stringEquals(String string1, String string2) {
    return string1.equals (string2);
  }

  /**
   * Rebuilds the saved list from the store: for each record the calculation title and the
   * formatted time of saving.
   */
  public final void loadSavedList() {
    try {
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorvypocty", true);
      // One entry per record in the store.
      savedCount = recordStore.getNumRecords ();
      savedItems = new SavedItem[recordStore.getNumRecords ()];
      recordEnumeration = recordStore.enumerateRecords (null, null, true);
      recordEnumeration.rebuild ();
      for (int index = 0; index < recordStore.getNumRecords (); index++) {
        bytes = recordEnumeration.nextRecord ();
        byteInput = new ByteArrayInputStream (bytes);
        dataInput = new DataInputStream (byteInput);
        try {
          // Each record starts with the title and the five time fields written by saveCalculation;
          // the rest of the record is not read here. The stored title is shown as it is, also
          // when no calculation has that title any more.
          savedItems[index] = new SavedItem (dataInput.readUTF (),
              formatDateTime (dataInput.readInt (), dataInput.readInt (), dataInput.readInt (), dataInput.readInt (), dataInput.readInt ()));
        }
        catch (IOException ioe) {}
      }
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
    // The selection and offset are reset every time the list is rebuilt.
    selectedSaved = 0;
    savedRowHeight = fontLineHeight * 2;
    savedScroll = 0;
    savedTop = fontLineHeight;
  }

  /**
   * Returns the index of the first calculation with this exact title, or -1.
   */
  public final int findFormula(String title) {
    int result = -1;
    for (int index = 0; index < formulas.length; index++) {
      if (stringEquals (formulas[index].title, title)) {
        result = index;
        break;
      }
    }
    return result;
  }

  /**
   * A single language with code 0; translate picks texts by this code.
   */
  public final void initLanguages() {
    languageCount = 1;
    languages = new LabelCode[1];
    languages[0] = new LabelCode (0, "Sloven\u010dina");
    selectedLanguage = 0;
    languageRowHeight = fontLineHeight;
    languageScroll = 0;
    languageTop = fontLineHeight;
  }

  /**
   * Reads the saved language as one int from record 1; a failure to reach the store or the record
   * counts as the first run.
   */
  public final void loadLanguage() {
    try {
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorjazyky", true);
      bytes = recordStore.getRecord (1);
      byteInput = new ByteArrayInputStream (bytes);
      dataInput = new DataInputStream (byteInput);
      try {
        selectedLanguage = dataInput.readInt ();
      }
      catch (IOException ioe) {}
    }
    catch (RecordStoreException rse) {
      // The record does not exist on the first start, so this sets the first-run flag.
      noRecordStores = true;
    }
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
  }

  /**
   * Raises base to exponent using only multiplication, exp and ln. Whole exponents are multiplied
   * out; other exponents of a positive base use exp(exponent * ln(base)), so power(4, 0.5) =
   * exp(0.5 * ln 4) = 2. A negative base with a fractional exponent gives NaN.
   */
  public static final double power(double base, double exponent) {
    // A base of 0 gives 0 and a base of 1 gives 1 for every exponent; these checks come before the
    // exponent checks.
    if (base == 0.0) return 0.0;
    if (base == 1.0) return 1.0;
    if (exponent == 0.0) return 1.0;
    if (exponent == 1.0) return base;
    // An exponent equal to its floor is whole and takes the multiplication path.
    long whole = (long) Math.floor (exponent);
    if (exponent == whole) {
      // whole exponents by repeated multiplication
      boolean negative = exponent < 0.0;
      double result = base;
      // The result starts at base, so the loop multiplies |whole| - 1 more times: power(2, 3)
      // gives 2 * 2 * 2 = 8.
      for (long step = 1L; step < (negative ? -whole : whole); step++) {
        result *= base;
      }
      // A negative whole exponent takes the reciprocal: power(2, -2) = 1 / 4 = 0.25.
      if (negative) return 1.0 / result;
      return result;
    }
    if (base > 0.0) return exp (exponent * ln (base));
    return Double.NaN;
  }

  // Taylor series of e^x.
  public static final double exp(double x) {
    // Sums 1 + x + x^2/2! + ... up to the term with 48!, each term derived from the previous one
    // by multiplying by x / n.
    if (x == 0.0) return 1.0;
    double sum = 1.0;
    boolean negative = x < 0.0;
    // The series is summed for |x| and inverted for negative x, since e^-x = 1 / e^x and all terms
    // then stay positive.
    if (negative) x = -x;
    double term = x;
    // Example for x = 1: the sum runs 1, 2, 2.5, 2.6667, ... towards 2.71828.
    for (long n = 2L; n < 50L; n++) {
      sum += term;
      term = term * x / n;
    }
    if (negative) return 1.0 / sum;
    return sum;
  }

  // Natural logarithm of a number in (0, 1] by the series of artanh.
  private static double lnSeries(double x) {
    // Doubles x until it exceeds 1, then uses ln(m) = 2 * artanh((m - 1) / (m + 1)) on a value m
    // in (0.5, 1] and subtracts ln 2 per doubling. Example for 0.25: it doubles three times to
    // 2.0, m = 1.0 after undoing one doubling, the series gives 0, and the result is -2 ln 2 = ln
    // 0.25.
    if (!(x > 0.0)) return Double.NaN;
    double sum = 0.0;
    int doublings = 0;
    while (x > 0.0 && x <= 1.0) {
      x *= 2.0;
      doublings++;
    }
    // The last doubling pushed x above 1, so it is undone to bring m into (0.5, 1].
    double mantissa = x / 2.0;
    doublings--;
    // For m in (0.5, 1] the ratio lies in (-1/3, 0], so the series converges quickly.
    double ratio = (mantissa - 1.0) / (mantissa + 1.0);
    double termPower = ratio;
    double ratioSquared = ratio * ratio;
    // Only odd powers n = 1, 3, ..., 49 of the ratio appear in the artanh series.
    for (long n = 1L; n < 50L; n += 2L) {
      sum += termPower / n;
      termPower *= ratioSquared;
    }
    double result = sum * 2.0;
    for (int index = 0; index < doublings; index++) {
      // Each doubling multiplied x by 2, so ln 2 is subtracted once per doubling.
      result += -0.6931471805599453;
    }
    return result;
  }

  public static final double ln(double x) {
    // Values above 1 use ln(x) = -ln(1/x), so lnSeries only sees arguments in (0, 1); zero,
    // negatives and NaN give NaN.
    if (!(x > 0.0)) return Double.NaN;
    if (x == 1.0) return 0.0;
    if (x > 1.0) return -lnSeries (1.0 / x);
    return lnSeries (x);
  }

  public static final double log10(double x) {
    // Converts to base 10 by dividing by ln 10.
    return ln (x) / 2.302585092994046;
  }

  public final long factorial(int n) {
    // Multiplies 1 * 2 * ... * n in a long; n of 0 or less gives 1, results are exact up to n =
    // 20, and larger n overflow the long.
    long result = 1L;
    for (int index = 1; index <= n; index++) {
      result *= index;
    }
    return result;
  }

  public final void saveLanguage() {
    // Stores the selected language as a single int in record 1 of a fresh store, the layout
    // loadLanguage reads.
    try {
      RecordStore.deleteRecordStore ("ExtendedJavaCalculatorjazyky");
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore = RecordStore.openRecordStore ("ExtendedJavaCalculatorjazyky", true);
      byteOutput = new ByteArrayOutputStream ();
      dataOutput = new DataOutputStream (byteOutput);
      try {
        dataOutput.writeInt (selectedLanguage);
      }
      catch (IOException ioe) {}
      bytes = byteOutput.toByteArray ();
      recordStore.addRecord (bytes, 0, bytes.length);
    }
    catch (RecordStoreException rse) {}
    try {
      recordStore.closeRecordStore ();
    }
    catch (RecordStoreException rse) {}
  }

  public final void initTranslations() {
    // Each key has one text per language code; translate picks the entry at the code of the
    // selected language.
    translations = new NamedItems[1];
    translationCount = 1;
    translations[0] = new NamedItems ("jazyk", new String[] {"Jazyk", "Jazyk", "Language", "Sprache"});
  }

  public final String translate(String key) {
    // Returns the text for the key in the selected language, or "" when the key is not in the
    // table.
    String text = "";
    for (int index = 0; index < translationCount; index++) {
      // Keys are literals passed by callers, so identity comparison finds them.
      if (translations[index].title == key) {
        text = translations[index].items[languages[selectedLanguage].code];
        break;
      }
    }
    return text;
  }

  public final void initAbout() {
    // Each about line carries its own RGB color, which paint uses directly; aboutCount must match
    // the number of lines.
    aboutLines = new TextRow[23];
    aboutCount = 23;
    aboutLines[0] = new TextRow ("JalneNex", 255, 0, 0);
    aboutLines[1] = new TextRow ("verzia 3.5", 0, 0, 255);
    aboutLines[2] = new TextRow ("", 0, 0, 0);
    aboutLines[3] = new TextRow ("Copyright (c) 2005-2006", 0, 0, 255);
    aboutLines[4] = new TextRow ("Example Author", 0, 0, 255);
    aboutLines[5] = new TextRow ("e-mail:", 0, 0, 0);
    aboutLines[6] = new TextRow ("  author@calc.example", 0, 0, 255);
    aboutLines[7] = new TextRow ("http://calc.example", 0, 0, 0);
    aboutLines[8] = new TextRow ("", 0, 0, 0);
    aboutLines[9] = new TextRow ("Autor programu nie je", 255, 0, 0);
    aboutLines[10] = new TextRow ("zodpovedn\u00fd za", 255, 0, 0);
    aboutLines[11] = new TextRow ("ak\u00e9ko\u013evek pr\u00edpadn\u00e9", 255, 0, 0);
    aboutLines[12] = new TextRow ("\u0161kody sp\u00f4soben\u00e9", 255, 0, 0);
    aboutLines[13] = new TextRow ("pou\u017e\u00edvan\u00edm programu. ", 255, 0, 0);
    aboutLines[14] = new TextRow ("Podmienky pou\u017e\u00edvania:", 255, 0, 0);
    aboutLines[15] = new TextRow ("http://calc.example/", 200, 0, 0);
    aboutLines[16] = new TextRow ("podmienky", 200, 0, 0);
    aboutLines[17] = new TextRow ("", 0, 0, 255);
    aboutLines[18] = new TextRow ("Viac inform\u00e1ci\u00ed ", 0, 0, 0);
    aboutLines[19] = new TextRow ("a nov\u00e9 verzie:", 0, 0, 0);
    aboutLines[20] = new TextRow ("http://calc.example/java/", 0, 0, 255);
    aboutLines[21] = new TextRow ("jalnenex", 0, 0, 255);
    aboutLines[22] = new TextRow ("", 0, 0, 0);
    aboutRowHeight = fontLineHeight;
    aboutScroll = 0;
  }

  // The main menu lists three fixed items followed by the distinct groups of the calculations.
  public final void initFormulaGroups() {
    // Room for the three fixed entries and up to 96 distinct subtitles.
    groupNames = new String[99];
    groupNames[0] = ">V\u0161etky v\u00fdpo\u010dty";
    groupNames[1] = ">Otvori\u0165 ulo\u017een\u00fd v\u00fdpo\u010det";
    groupNames[2] = ">Editor v\u00fdpo\u010dtov";
    groupCount = 3;
    for (int index1 = 0; index1 < formulas.length; index1++) {
      boolean isNew = true;
      // Each subtitle is compared with the fixed entries and with the groups found so far, so
      // every group appears once, in order of first appearance.
      for (int index2 = 0; index2 < groupCount; index2++) {
        if (formulas[index1].subtitle.equals (groupNames[index2])) {
          isNew = false;
          break;
        }
      }
      if (isNew) {
        groupNames[groupCount] = formulas[index1].subtitle;
        groupCount++;
      }
    }
    // The main menu selection and offset restart at the top after every rebuild.
    selectedGroup = 0;
    groupScroll = 0;
    groupRowHeight = fontLineHeight;
    groupTop = 0;
  }

  public final void exitClock() {
    // Leaves the screen saver if it is open and restarts the OneShotTimer task.
    if (screen == 19) {
      setMenu (clockReturnScreen);
    }
    restartIdleTimer ();
  }

  public final String[] getGroups() {
    // Returns only the group names found in the subtitles, without the three fixed entries.
    // Example: groupCount 5 gives a 2-element array of entries 3 and 4.
    String[] names = new String[groupCount - 3];
    for (int index = 3; index < groupCount; index++) {
      names[index - 3] = groupNames[index];
    }
    return names;
  }

  public final FormulaSet currentFormula() {
    // The calculation selected by selectedFormula, which must be a valid index when this is
    // called.
    return formulas[selectedFormula];
  }
  
  public final double variableValue(String name) {
    // Return the value assigned to a variable.
    // Return 1 and signal an error if the variable is not found or empty.
    int index = 0;
  
    // Example: a value "2.5" gives 2.5; an empty value gives 1 and raises evalError, so
    // setVariable ignores the result of the expression being evaluated.
    index = findVariable (name, true);
    if (index == -1) {
      parsedValue = 1;
      evalError = true;
    }
    else {
      if (currentFormula ().functions[index].expression.equals ("")) {
        parsedValue = 1;
        evalError = true;
      }
      else {
        try {
          parsedValue = Double.parseDouble (currentFormula ().functions[index].expression);
        }
        catch (NumberFormatException nfe) {
          // A lone "-" or "." is no number yet and counts as empty.
          parsedValue = 1;
          evalError = true;
        }
      }
    }
  
    return parsedValue;
  }

  public final int findVariable(String name, boolean strict) {
    // Find a variable in the table of variables and return its index.
    // Return -1 if not found.
    int index = -1;
    // The first variable whose name equals the given one wins, so of two variables with the same
    // name only the earlier is found.
    for (int index1 = 0; index1 < currentFormula ().functions.length; index1++) {
      if (stringEquals (currentFormula ().functions[index1].name, name)) {
        index = index1;
        break;
      }
    }
    return index;
  }

  /**
   * Writes a computed value into the named variable, unless evalError says the expression used
   * a missing value or no variable has that name any more, as after a rename in the editor.
   */
  public final void setVariable(String name, double value) {
    int index1 = 0;
    boolean unparsable = false;
    if (!evalError) {
      index1 = findVariable (name, true);
      try {
        // The value is printed and parsed back, and it is only stored when that text parses as a
        // double.
        Double.parseDouble (String.valueOf (value));
      }
      catch (NumberFormatException nfe) {
        unparsable = true;
      }
      if (!unparsable && index1 > -1) {
        // An empty variable simply takes the value; a filled one is only overwritten when the new
        // value differs by 0.01 or more.
        if (!currentFormula ().functions[index1].expression.equals ("")) {
          // Example: an input of 5 and a computed 5.004 differ by less than 0.01, so the input
          // stays untouched and nothing is marked. An input that is no number, as a lone "-",
          // differs from any value.
          boolean differs = true;
          try {
            differs = Math.abs (Double.parseDouble (currentFormula ().functions[index1].expression) - value) >= 0.01;
          }
          catch (NumberFormatException nfe) {}
          if (differs) {
            // A conflicting input clears the computed values, keeping which variables are
            // computed, and extends the pass limit so they can be computed again around the new
            // value.
            if (!currentFormula ().functions[index1].builtin) {
              clearResults (false);
              message = "";
              // Example: at pass 3 with 4 variables the limit becomes 7.
              maxIterations = iterationIndex + currentFormula ().functions.length;
            }
            currentFormula ().functions[index1].expression = String.valueOf (value);
            dirty = true;
            // The conflicting variable is marked, so paint shows it in its error color.
            currentFormula ().functions[index1].editable = true;
          }
        }
        else {
          // Filling an empty variable counts as a change and keeps calculate going for another
          // pass.
          currentFormula ().functions[index1].expression = String.valueOf (value);
          dirty = true;
        }
      }
    }
    // The flag is cleared after every call, so a missing value affects only one assignment.
    evalError = false;
  }

  public final void clearValues() {
    // Empties every variable of the current calculation, its equation and its flags.
    for (int index = 0; index < currentFormula ().functions.length; index++) {
      currentFormula ().functions[index].expression = "";
      currentFormula ().functions[index].builtin = false;
      currentFormula ().functions[index].editable = false;
      currentFormula ().functions[index].unit = "";
    }
    repaint ();
  }

  public final void clearResults(boolean resetFlags) {
    // Empties only the computed variables; with resetFlags false they stay marked as computed,
    // which setVariable relies on while calculating.
    for (int index = 0; index < currentFormula ().functions.length; index++) {
      if (currentFormula ().functions[index].builtin) {
        currentFormula ().functions[index].expression = "";
        if (resetFlags) {
          currentFormula ().functions[index].builtin = false;
        }
        currentFormula ().functions[index].editable = false;
      }
    }
    repaint ();
  }

  public final void clearErrors() {
    // Removes every error mark, which paint shows in the error colors.
    for (int index1 = 0; index1 < currentFormula ().functions.length; index1++) {
      currentFormula ().functions[index1].editable = false;
    }
    repaint ();
  }

  public final void markEmptyAsInput() {
    // Every empty variable becomes one to compute and every filled one an input; calculate relies
    // on this split for its passes.
    for (int index1 = 0; index1 < currentFormula ().functions.length; index1++) {
      if (currentFormula ().functions[index1].expression.equals ("")) {
        currentFormula ().functions[index1].builtin = true;
      }
      else {
        currentFormula ().functions[index1].builtin = false;
      }
    }
    repaint ();
  }
  
  /**
   * Uses asin(a) = atan(a / sqrt(1 - a^2)); the endpoints ±1 return ±pi/2 directly because the
   * square root there is 0, and values outside [-1, 1] give NaN.
   */
  public final double asin(double a) {
    if (a < -1 || a > 1) return Double.NaN;
    else if (a == -1) return -1.5707963267948966;
    else if (a == 1) return 1.5707963267948966;
    else return atan (a / Math.sqrt (1 - a * a));
  }
  
  public final double acos(double a) {
    double value = asin (a);
    if (value == Double.NaN) return value;
    // acos(a) = pi/2 - asin(a).
    return 1.5707963267948966 - value;
  }
  
  public final double atan(double a) {
    // Uses the symmetry atan(-a) = -atan(a) and, for a > 1, atan(a) = pi/2 - atan(1/a), so only
    // arguments in [0, 1] reach the reduction.
    int n = 0;
    double b;
    boolean negative = false;
    boolean invert = false;
    if (a < 0) {
      a = -a;
      negative = true;
    }
    if (a > 1) {
      a = 1 / a;
      invert = true;
    }
  
    // reduce the argument below pi/12 by steps of pi/6
    while (a > 0.2617993877991494) {
      // Each step replaces a by (a * sqrt 3 - 1) / (a + sqrt 3), the tangent of its angle minus
      // pi/6, and counts the step in n.
      b = a * Math.sqrt (3);
      n++;
      a = (b - 1) * (1 / (a + Math.sqrt (3)));
    }
    // Example for a = 1: two reduction steps give 0.268 and then -0.268, the expression below
    // yields about -0.2618, and adding 2 * pi/6 gives 0.7854, that is pi/4.
    b = a * a;
    b = 0.55913709 / (b + 1.4087812) + 0.60310579 + -0.05160454 * b;
    b *= a;
    // Each reduction step is undone by adding pi/6 back.
    while (n > 0) {
      b += 0.5235987755982988;
      n--;
    }
    if (invert) {
      // Undoes the inversion applied to arguments above 1.
      b = 1.5707963267948966 - b;
    }
    if (negative) {
      b = -b;
    }
    return b;
  }

  // Strips Slovak diacritics so that the letter filter matches accented titles.
  public final char foldDiacritic(char ch) {
    // The ifs run in sequence on result, so an upper-case 'Č' first becomes 'č' and is then folded
    // to 'c' further down; any other character comes back unchanged.
    char result = ch;
    if (ch == '\u00c1') result = 'a';
    if (result == '\u010c') result = '\u010d';
    if (result == '\u010e') result = 'd';
    if (result == '\u00c9') result = 'e';
    if (result == '\u00cd') result = 'i';
    if (result == '\u013d') result = 'l';
    if (result == '\u0139') result = 'l';
    if (result == '\u0147') result = 'n';
    if (result == '\u00d3') result = 'o';
    if (result == '\u0154') result = 'r';
    if (result == '\u0160') result = 's';
    if (result == '\u0164') result = 't';
    if (result == '\u00da') result = 'u';
    if (result == '\u00dd') result = 'y';
    if (result == '\u017d') result = 'z';
    if (result == '\u00e1') result = 'a';
    if (result == '\u00e4') result = 'a';
    if (result == '\u010d') result = 'c';
    if (result == '\u010f') result = 'd';
    if (result == '\u00e9') result = 'e';
    if (result == '\u00ed') result = 'i';
    if (result == '\u013e') result = 'l';
    if (result == '\u013a') result = 'l';
    if (result == '\u0148') result = 'n';
    if (result == '\u00f3') result = 'o';
    if (result == '\u0155') result = 'r';
    if (result == '\u0161') result = 's';
    if (result == '\u0165') result = 't';
    if (result == '\u00fa') result = 'u';
    if (result == '\u00fd') result = 'y';
    if (result == '\u017e') result = 'z';
    return result;
  }
  
}
