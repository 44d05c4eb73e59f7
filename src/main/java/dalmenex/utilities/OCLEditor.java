/*
 * Provides a text pane for editing OCL expressions that colours known words and offers a
 * completion popup. Typing '.', '->' or Ctrl+Space makes keyHit ask the ECoreGenerator for
 * candidates that fit the text before the caret, using the context set by one of the setEcore
 * variants, and then filters them by the word being typed. Arrow keys, Enter, Escape and double
 * clicks in the popup go through handleToplevelKeyActions and insertText. Document edits raise
 * documentChanged, which a background SearchThread polls to rerun searchForKeyWords on the event
 * thread. Each key release also stores the full text so Ctrl+Z can step back through earlier
 * states.
 */
package dalmenex.utilities;

import dalmenex.model.prm.Attribute;
import dalmenex.model.prm.ECoreGenerator;
import dalmenex.model.prm.OCLFunction;
import dalmenex.model.prm.OCLFunctionParameter;
import dalmenex.model.prm.OCLInvariant;
import dalmenex.model.prm.PrmClass;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class OCLEditor extends JTextPane {

    /**
     * Words known to the editor: the keys of helpTable plus, in operation context, the parameter
     * IDs. They are used for highlighting, as the fallback completion list and by the renderer to
     * colour rows.
     */
    ArrayList<String> help = new ArrayList<String>();

    /**
     * Maps each known word to a status string; searchForKeyWords colours "OPERATION" entries blue,
     * "KEYWORD" entries magenta and any other or missing status green.
     */
    Hashtable<String, String> helpTable = new Hashtable<String, String>();

    private MyList matchList;

    private Style greenStyle;
    private Style blueStyle;
    private Style blackStyle;
    private Style magentaStyle;

    /**
     * Characters that end a word. Completion uses them to find the word before the caret, and
     * highlighting requires one of them, or the edge of the text, on both sides of a match.
     */
    private char[] separators = {'+', '-', '/', '*', '(', ')', ' ', ',', '.', '\n', '<', '>', '=', '%', '&', '{', '}', '[', ']', '\t'};

    /**
     * Written on the event thread by addNotify and read by the running SearchThread to learn
     * whether it is still the current one.
     */
    private volatile SearchThread st;

    /**
     * Both flags are shared between the event thread and SearchThread. run is cleared by
     * removeNotify and finalize; documentChanged is set by the document listener and cleared at
     * the end of each highlight pass.
     */
    private volatile boolean run = true;
    private volatile boolean documentChanged = false;

    /**
     * Set when "->" is typed, so the next key release fetches collection help even though no '.'
     * was typed. It is cleared once the popup is shown, by removeHelp and by insertText.
     */
    private boolean showCollectionHelp;

    /**
     * Set by Ctrl+Space on key press and read by keyHit on the matching release, which then shows
     * help without a '.' and skips the decimal-number check.
     */
    private boolean ctrlSpace;
    /**
     * When true, inserting a choice replaces the partial word before the caret; when false, the
     * choice is appended at the end of the text.
     */
    private boolean backTrack = true;
    /**
     * Holds snapshots of the whole text, one per key release. historyPointer is the index of the
     * snapshot last shown; Ctrl+Z walks it backwards and wraps to the newest.
     */
    private ArrayList<String> history = new ArrayList<String>();
    private long historyPointer = -1;

    /**
     * Set by Ctrl+Z so that the following key release does not record a snapshot of the restored
     * text.
     */
    boolean historyTrigger;

    public enum OCLType {INVARIANT, OPERATION, ATTRIBUTE, CLASS, REFERENCE}

    private ECoreGenerator ecore;
    private PrmClass contextClass;
    private OCLFunction contextOperation;
    private Attribute contextAttribute;
    private OCLInvariant contextInvariant;

    /**
     * Chooses which ECoreGenerator syntax-help method keyHit calls; REFERENCE and INVARIANT are
     * handled like CLASS.
     */
    private OCLType type;

    private JScrollPane scroll;

    /**
     * Candidates from the last '.', '->' or Ctrl+Space request. Keys typed later while the popup
     * is open only refilter this list by the new prefix, without asking ecore again.
     */
    private ArrayList<String> currentHelp = new ArrayList<String>();

    private JPopupMenu menu = new JPopupMenu();

    /**
     * Comma-separated entries in the form name(parameters): result. searchForKeyWords splits them
     * on ',' and highlights the part before '(' in blue.
     */
    private String collectionOperations = "asBag(): Bag,asOrderedSet(): OrderedSet,asSequence(): Sequence,asSet(): Set,closure(OCLExpression): Set,collect(OCLExpression): Collection,"
            + "collectNested(OCLExpression): Bag,count(Object): Integer,excludes(Object): Boolean,excludesAll(Collection): Boolean,excluding(Object): Set,"
            + "exists(OCLExpression): Boolean,flatten(): Set,forAll(OCLExpression): Boolean,includes(Object): Boolean,"
            + "includesAll(Collection): Boolean,including(Object): Set,intersection(Bag): Set,intersection(Set): Set,"
            + "isEmpty(): Boolean,isUnique(OCLExpression): Boolean,notEmpty(): Boolean,one(OCLExpression): Boolean,"
            + "product(Collection): Set(Tuple<M,T>),reject(OCLExpression): Set,"
            + "select(OCLExpression): Set,size(): Integer,sortedBy(OCLExpression): OrderedSet,"
            + "sum(): ,symmetricDifference(Set): Set,union(Bag): "
            + "Bag,union(Set): Set,oclAsType(typespec): T,oclIsTypeOf(typespec): Boolean";

    public OCLEditor(ECoreGenerator ecore, PrmClass context) {
        init();
        setEcore(ecore, context);
    }

    /**
     * Leaves ecore null and helpTable empty, so keyHit builds no candidate list until a setEcore
     * variant is called.
     */
    public OCLEditor() {
        init();
    }

    /**
     * Hides the popup and returns the completion flags to their defaults, so the next request
     * starts fresh in replace-the-word mode.
     */
    public void removeHelp() {
        this.menu.setVisible(false);
        backTrack = true;
        ctrlSpace = false;
        showCollectionHelp = false;
    }

    /**
     * Each setEcore variant stores the context, sets the type that selects the syntax-help method
     * and reloads the known words from the generator. It also empties the undo history, so Ctrl+Z
     * cannot restore text from before the context change.
     */
    public void setEcore(ECoreGenerator ecore, PrmClass context) {
        this.ecore = ecore;
        this.contextClass = context;
        type = OCLType.CLASS;
        helpTable = ecore.getHelpKeywords();
        help = new ArrayList<String>(helpTable.keySet());
        history.clear();
    }

    /**
     * Only this variant adds the operation's parameter IDs to the known words, so they are offered
     * and highlighted like the other words.
     */
    public void setEcore(ECoreGenerator ecore, PrmClass context, OCLFunction function) {
        this.ecore = ecore;
        this.contextClass = context;
        this.contextOperation = function;
        type = OCLType.OPERATION;
        helpTable = ecore.getHelpKeywords();
        help = new ArrayList<String>(helpTable.keySet());
        if (type == OCLType.OPERATION && contextOperation != null) {
            for (OCLFunctionParameter param : contextOperation.getParameters()) {
                help.add(param.getID());
            }
        }
        history.clear();
    }

    public void setEcore(ECoreGenerator ecore, PrmClass context, Attribute attribute) {
        this.ecore = ecore;
        this.contextClass = context;
        this.contextAttribute = attribute;
        type = OCLType.ATTRIBUTE;
        helpTable = ecore.getHelpKeywords();
        help = new ArrayList<String>(helpTable.keySet());
        history.clear();
    }

    public void setEcore(ECoreGenerator ecore, PrmClass context, OCLInvariant inv) {
        this.ecore = ecore;
        this.contextClass = context;
        this.contextInvariant = inv;
        type = OCLType.INVARIANT;
        helpTable = ecore.getHelpKeywords();
        help = new ArrayList<String>(helpTable.keySet());
        history.clear();
    }

    /**
     * Called on every key release. It records the text for undo and decides whether a popup is
     * wanted. It refreshes currentHelp only on '.', '->' or Ctrl+Space, then finds the partial
     * word before the caret and shows the candidates that start with it, ignoring case.
     */
    private void keyHit(KeyEvent e) {
        try {
            int pos = getCaretPosition();
            String mainText = getText();

            // historyTrigger is cleared after this check, so only the one release that follows a
            // Ctrl+Z is skipped.
            if (!historyTrigger) {
                history.add(mainText);
                this.historyPointer = this.history.size() - 1;
            }
            historyTrigger = false;


            //En . syftar på att vi kommer in i en klass
            if (e.getKeyChar() != '.' && !ctrlSpace && (!menu.isVisible() && !showCollectionHelp || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_ENTER))
                return;


            // Past the early return, either a trigger was typed or the popup is open. Only a
            // trigger rebuilds currentHelp; other keys keep the last list and just refilter it.
            // Up, Down and Enter returned above because keyPressed has already moved the selection
            // or inserted the choice.
            if (e.getKeyChar() == '.' || showCollectionHelp || ctrlSpace) {
                if (ecore != null) {
                    // Only the text before the caret is sent, so text after the caret does not
                    // affect the candidates.
                    String expression = mainText.substring(0, pos);

                    ArrayList<String> syntaxHelp = new ArrayList<String>();

                    switch (this.type) {
                        case INVARIANT:
                        case CLASS:
                        case REFERENCE:
                            syntaxHelp = ecore.getSyntaxHelp(contextClass, expression);
                            break;
                        case OPERATION:
                            syntaxHelp = ecore.getSyntaxHelpForFunction(contextClass, contextOperation, expression);
                            break;
                        case ATTRIBUTE:
                            syntaxHelp = ecore.getSyntaxHelpForAttribute(contextClass, contextAttribute, expression);
                            break;
                    }

                    // When the generator has nothing for this expression, every known word is
                    // offered instead.
                    if (syntaxHelp != null && !syntaxHelp.isEmpty()) {
                        currentHelp = new ArrayList<String>(syntaxHelp);
                    } else
                        currentHelp = new ArrayList<String>(help);

                    Collections.sort(currentHelp);
                }
            }
            String text = "";
            int start = 0;

            // With the caret at offset 0, text stays empty and every candidate matches.
            if (pos > 0) {
                int pos1 = -1;
                // Scans back from the caret to the nearest separator; start becomes the first
                // index of the word being typed, or stays 0. Example: for "self.na" with the caret
                // at 7, the '.' at index 4 gives start 5 and text "na".
                for (int i = pos - 1; i >= 0; i--) {
                    boolean found = false;
                    for (int k = 0; k < separators.length; k++) {
                        if (mainText.charAt(i) == separators[k]) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        start = i + 1;
                        break;
                    }
                }

                // Finds where the token before that separator begins, so pos1 is the start of the
                // previous token. With no earlier separator, pos1 remains -1 and is then set to 0.
                for (int i = start - 2; i >= 0; i--) {
                    boolean found = false;
                    for (int k = 0; k < separators.length; k++) {
                        if (mainText.charAt(i) == separators[k]) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        pos1 = i + 1;
                        break;
                    }
                }


                text = mainText.substring(start, pos);

                try {


                    if (pos1 == -1)
                        pos1 = 0;

                    // A number before the separator means a decimal point was typed, so no help is shown
                    if (pos1 > -1 && !ctrlSpace) {
                        // Example: in "3." with the caret at 2, start is 2, pos1 is 0 and "3"
                        // parses, so the popup closes. For "self.", parseDouble throws, the
                        // exception is swallowed and the popup opens. With start 0 the substring
                        // end is -1, which also throws and is treated the same as no number.
                        String ntext = mainText.substring(pos1, start - 1);
                        Double.parseDouble(ntext);

                        this.removeHelp();
                        return;

                    }
                } catch (Exception e1) {

                }
            }

            // The prefix match ignores case, so "Si" still lists "size(): Integer".
            DefaultListModel matchModel = new DefaultListModel();
            for (String value : currentHelp) {
                if (value.toLowerCase().startsWith(text.toLowerCase()))
                    matchModel.addElement(value);

                // backTrack is set true once per candidate, so any non-empty list leaves insertion
                // in replace-the-word mode, even after Ctrl+Space.
                backTrack = true;
            }

            matchList.setModel(matchModel);

            // Preselects the first row so Enter works at once; on an empty model, index 0 selects
            // nothing.
            matchList.setSelectedIndex(0);

            scroll.getVerticalScrollBar().setValue(0);
            showCollectionHelp = false;
            ctrlSpace = false;
            // The magic caret position may be null, in which case a fixed point is used. The popup
            // opens 20 pixels below the point.
            Point point = this.getCaret().getMagicCaretPosition();

            if (point == null)
                point = new Point(10, 10);

            menu.show(getMe(), point.x, point.y + 20);

            // Focus is returned to the editor so typing continues while the popup is visible.
            this.getMe().requestFocus();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the popup list, the four colour styles and the listeners, then starts the first
     * SearchThread. Both constructors run it before any setEcore.
     */
    private void init() {
        matchList = new MyList();
        scroll = new JScrollPane(matchList);
        menu.removeAll();
        menu.add(scroll);

        matchList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // A double click inserts the selected entry and closes the popup, the same as
                // Enter.
                if (e.getClickCount() > 1 && matchList.getSelectedIndex() > -1) {
                    insertText(matchList.getSelectedValue().toString());
                    removeHelp();
                }
            }
        });


        Collections.sort(help);
        greenStyle = addStyle("Green", null);
        StyleConstants.setForeground(greenStyle, new Color(0, 79, 39));

        magentaStyle = addStyle("magenta", null);
        StyleConstants.setForeground(magentaStyle, Color.MAGENTA);

        blackStyle = addStyle("Black", null);
        StyleConstants.setForeground(blackStyle, Color.BLACK);

        blueStyle = addStyle("Blue", null);
        StyleConstants.setForeground(blueStyle, Color.blue);

        // Key press handles navigation and shortcuts. Key release runs keyHit once the typed
        // character is in the document, then clears ctrlSpace so it applies to one release only.
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                keyHit(e);
                ctrlSpace = false;
            }

            @Override
            public void keyPressed(KeyEvent e) {
                handleToplevelKeyActions(e);
            }
        });

        // Any change, including the attribute changes made by searchForKeyWords, only sets the
        // flag; SearchThread does the highlighting.
        this.getStyledDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                documentChanged = true;

            }

            public void removeUpdate(DocumentEvent e) {
                documentChanged = true;
            }

            public void changedUpdate(DocumentEvent e) {
                documentChanged = true;
            }
        });

        st = new SearchThread();
        st.start();
    }

    /**
     * Runs on key press, before the text pane acts on the key. While the popup is open, Up, Down,
     * Enter and Escape are consumed so the caret does not move and no newline is inserted, and no
     * other shortcut is checked.
     */
    private void handleToplevelKeyActions(KeyEvent e) {
        if (menu.isVisible()) {
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                matchList.selectPrevious();
                e.consume();
                e.setKeyCode(0);
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                matchList.selectNext();
                e.consume();
                e.setKeyCode(0);
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (matchList.getSelectedIndex() >= 0)
                    insertText(matchList.getSelectedValue().toString());
                removeHelp();
                e.consume();
                e.setKeyCode(0);
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                removeHelp();
                e.consume();
                e.setKeyCode(0);
            }

            return;
        } else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_SPACE) {
            ctrlSpace = true;
            backTrack = false;
            e.consume();
            e.setKeyCode(0);
        } else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z) {
            this.historyTrigger = true;
            previousHistory();
            e.consume();
            e.setKeyCode(0);
        } else if (e.getKeyChar() == '>') {
            // For "->", the '-' must already be the character just before the caret when '>' is
            // pressed; index > 0 means it has to sit at offset 1 or later.
            int index = this.getCaretPosition() - 1;

            if (index > 0) {
                if (this.getText().charAt(index) == '-')
                    showCollectionHelp = true;
            }
        }
    }

    /**
     * Steps back one snapshot, and from the oldest wraps to the newest. With an empty history the
     * pointer ends at -1 and nothing is restored. Restored text goes through setText, which also
     * rehighlights it.
     */
    private void previousHistory() {

        this.historyPointer--;

        if (historyPointer < 0)
            this.historyPointer = history.size() - 1;


        if (this.historyPointer >= 0 && this.historyPointer <= this.history.size() - 1) {
            setText(this.history.get((int) historyPointer));
            searchForKeyWords();
        }
    }

    /**
     * Recolours the whole document. Everything is reset to black, then each known word and each
     * collection operation name is coloured wherever it stands between separators or the text
     * edges. Matching is case-sensitive. Any exception ends the pass silently and leaves
     * documentChanged set, so the next SearchThread poll tries again.
     */
    public void searchForKeyWords() {
        try {
            StyledDocument document = this.getStyledDocument();

            String text = document.getText(0,
                    document.getEndPosition().getOffset());

            if (text == null || text.equals(""))
                return;

            document.setCharacterAttributes(0,
                    document.getEndPosition().getOffset(), blackStyle, true);


            // help is rebuilt from helpTable on each pass instead of being extended, so parameter
            // IDs are not added twice.
            help = new ArrayList<String>(helpTable.keySet());

            if (type == OCLType.OPERATION && contextOperation != null) {
                for (OCLFunctionParameter param : contextOperation.getParameters()) {
                    help.add(param.getID());
                }
            }

            for (String s : help) {

                int next = -1;

                int index = text.indexOf(s, 0);

                // The check index > next stops the loop if the next search does not move forward.
                while (index > -1 && index > next) {
                    next = index;


                    // Example: for the word "size" in "self->size()", the '>' before it and the
                    // '(' after it are separators, so it is coloured. In "sizes", the trailing 's'
                    // fails endOk.
                    boolean startOk = false;
                    boolean endOk = false;

                    if (index != 0) {
                        for (int k = 0; k < separators.length; k++) {
                            if (text.charAt(index - 1) == separators[k]) {
                                startOk = true;
                                break;
                            }
                        }
                    } else
                        startOk = true;

                    if ((index + s.length()) < text.length()) {
                        for (int k = 0; k < separators.length; k++) {
                            if (text.charAt(index + s.length()) == separators[k]) {
                                endOk = true;
                                break;
                            }
                        }
                    } else
                        endOk = true;

                    if (startOk && endOk) {
                        String status = helpTable.get(s);

                        // Parameter IDs have no helpTable status unless the generator lists them,
                        // so they fall through to green.
                        if (status != null && status.equalsIgnoreCase("OPERATION"))
                            document.setCharacterAttributes(index, s.length(),
                                    blueStyle, false);
                        else if (status != null && status.equalsIgnoreCase("KEYWORD"))
                            document.setCharacterAttributes(index, s.length(),
                                    this.magentaStyle, false);
                        else {
                            document.setCharacterAttributes(index, s.length(),
                                    greenStyle, false);
                        }
                    }
                    try {
                        index = text.indexOf(s, index + s.length());
                    } catch (Exception ex) {
                    }
                }
            }

            text = document.getText(0,
                    document.getEndPosition().getOffset());

            String operations[] = collectionOperations.split(",");
            ArrayList<String> setOperations = new ArrayList<String>(Arrays.asList(operations));

            for (String s : setOperations) {

                // Only the name before '(' is searched; for example, "forAll(OCLExpression):
                // Boolean" becomes "forAll".
                if (s.indexOf('(') > -1)
                    s = s.substring(0, s.indexOf('('));

                int next = -1;

                int index = text.indexOf(s, 0);

                while (index > -1 && index > next) {
                    next = index;


                    boolean startOk = false;
                    boolean endOk = false;

                    if (index != 0) {
                        for (int k = 0; k < separators.length; k++) {
                            if (text.charAt(index - 1) == separators[k]) {
                                startOk = true;
                                break;
                            }
                        }
                    } else
                        startOk = true;

                    if ((index + s.length()) < text.length()) {
                        for (int k = 0; k < separators.length; k++) {
                            if (text.charAt(index + s.length()) == separators[k]) {
                                endOk = true;
                                break;
                            }
                        }
                    } else
                        endOk = true;

                    if (startOk && endOk) {
                        document.setCharacterAttributes(index, s.length(),
                                blueStyle, false);
                    }
                    try {
                        index = text.indexOf(s, index + s.length());
                    } catch (Exception ex) {
                    }
                }
            }

            // documentChanged is cleared only after the last attribute change. Each
            // setCharacterAttributes fires changedUpdate and sets the flag again, so clearing it
            // earlier would start another pass on every poll.
            document.setCharacterAttributes(text.length(), text.length(), blackStyle, true);

            //Searching is done;
            documentChanged = false;
        } catch (Exception e) {

        }
    }


    private OCLEditor getMe() {
        return this;
    }

    /**
     * Unselected rows are white, with the entry's bare name in magenta when it is a known word and
     * black otherwise. Selected or focused rows are white on blue.
     */
    private class PopupListRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            setText(value.toString());
            if (!isSelected && !cellHasFocus) {
                this.setBackground(Color.WHITE);
                {
                    String str = value.toString();

                    try {
                        // Example: "size(): Integer" has no " :", so split keeps it whole; cutting
                        // at '(' then leaves "size".
                        if (str.indexOf(':') > -1)
                            str = str.split(" :")[0];

                        if (str.indexOf('(') > -1)
                            str = str.substring(0, str.indexOf('('));

                        str = str.trim();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    if (help.contains(str))
                        setForeground(Color.MAGENTA);
                    else
                        setForeground(Color.BLACK);
                }
            } else {
                this.setBackground(Color.BLUE);
                this.setForeground(Color.WHITE);
            }
            return this;
        }
    }

    /**
     * The list is moved only by the editor's key handling, and both selection moves wrap around.
     */
    private class MyList extends JList {
        public MyList() {
            setCellRenderer(new PopupListRenderer());
            setVisibleRowCount(10);
        }

        public MyList(DefaultListModel model) {
            super(model);
            setCellRenderer(new PopupListRenderer());
            setVisibleRowCount(10);
        }

        public void processKey(KeyEvent e) {
            super.processKeyEvent(e);
        }

        /**
         * From the last row, or from -1 when nothing is selected, the selection goes to row 0.
         */
        public void selectNext() {
            if (getModel().getSize() > 0) {
                int i = getSelectedIndex();
                i++;
                if (i < getModel().getSize())
                    setSelectedIndex(i);
                else
                    setSelectedIndex(0);
            }
        }

        /**
         * From row 0, or when nothing is selected, the selection goes to the last row.
         */
        public void selectPrevious() {
            if (getModel().getSize() > 0) {
                int i = getSelectedIndex();
                if (--i >= 0)
                    setSelectedIndex(i);
                else
                    setSelectedIndex(getModel().getSize() - 1);
            }
        }
    }

    /**
     * Polls every 200 ms rather than reacting to each document event, so a burst of edits within
     * one interval costs one highlight pass. invokeAndWait blocks the loop until the pass has
     * finished.
     */
    private class SearchThread extends Thread {
        public void run() {

            try {
                // Ends when the editor leaves its window or a newer thread replaces this one; the
                // pass itself runs on the event thread, where the user's edits are made.
                while (run && st == this) {
                    if (documentChanged)
                        SwingUtilities.invokeAndWait(() -> searchForKeyWords());
                    Thread.sleep(200);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Puts a chosen entry into the text, first cutting off the type after the last ':'. In replace
     * mode, the partial word before the caret is swapped for the choice and text after the caret
     * is kept. Example: in "self.items->si" with the caret at 14, the '>' at 11 gives start 12, so
     * choosing "size(): Integer" yields "self.items->size()" with the caret at 18.
     */
    private void insertText(String text) {
        int pos = getCaretPosition();

        if (text.indexOf(':') > -1)
            text = text.substring(0, text.lastIndexOf(':'));

        if (backTrack) {
            String mainText = getText();


            int start = 0;
            String txtbefore = "";
            String txtAfter = "";

            if (pos > 0) {
                for (int i = pos - 1; i >= 0; i--) {
                    boolean found = false;
                    for (int k = 0; k < separators.length; k++) {
                        if (mainText.charAt(i) == separators[k]) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        start = i + 1;
                        break;
                    }
                }

                txtbefore = mainText.substring(0, start);
                txtAfter = mainText.substring(pos, mainText.length());
                setText(txtbefore + text + txtAfter);
                setCaretPosition((txtbefore + text).length());

            } else {
                // With the caret at offset 0, the whole text is replaced by the choice.
                setText(text);
                setCaretPosition(text.length());
            }
        } else {
            // Append mode puts the choice at the end of the text whatever the caret position, then
            // returns to replace mode for the next insert.
            setText(getText() + text);

            setCaretPosition(getText().length());

            backTrack = true;
        }
        showCollectionHelp = false;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        run = true;
        st = new SearchThread();
        st.start();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        run = false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        run = false;
    }

    /**
     * Every programmatic text change, including undo and inserted choices, is rehighlighted at
     * once rather than at the next poll.
     */
    public void setText(String t) {

        super.setText(t);

        searchForKeyWords();
    }
}
