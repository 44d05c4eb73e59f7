/*
 * Tests the Swing helpers built on the model: OCL syntax help from ECoreGenerator, colouring and
 * completion in OCLEditor, the colour panel, the file filter and the HTML line wrapper. setUp
 * builds a class Host with one integer attribute and an OCL function twice that doubles it, and
 * the help and editor text refer to both. Because the editor colours text on a background thread,
 * colour checks poll for a while, and the completion test waits for that thread to stop after its
 * window is disposed.
 */
package dalmenex.utilities;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import dalmenex.model.prm.Attribute;
import dalmenex.model.prm.ECoreGenerator;
import dalmenex.model.prm.OCLFunction;
import dalmenex.model.prm.OCLInvariant;
import dalmenex.model.prm.Prm;
import dalmenex.model.prm.PrmClass;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwingPartsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Prm prm;
	private PrmClass host;
	private Attribute load;
	private OCLFunction twice;

	@Before
	public void setUp() {
		prm = Prm.getPrm();
		prm.resetModels();
		host = prm.addPrmClass();
		prm.renamePrmClass(host, "Host");
		prm.addPOCLIntergerAttribute(host);
		load = host.getAttributes().get(0);
		// The body uses the attribute's generated name, so it stays valid whatever name the
		// attribute was given.
		twice = new OCLFunction("twice", null, "self." + load.getName() + " * 2");
		ArrayList<OCLFunction> functions = new ArrayList<>();
		functions.add(twice);
		prm.setPOClFunctionsForPrmClass(host, functions);
	}

	private Color colorAt(StyledDocument document, int offset) {
		// Reads the foreground colour of the character run that holds the offset.
		return StyleConstants.getForeground(document.getCharacterElement(offset).getAttributes());
	}

	// the editor's own search thread also recolours the text, black first; wait for its pass to end
	private void assertColor(String message, Color expected, StyledDocument document, int offset) throws InterruptedException {
		// Polls every 50 ms for up to 3 seconds, then asserts once more so that a timeout fails
		// with both the expected and the actual colour.
		long end = System.currentTimeMillis() + 3000;
		while (!expected.equals(colorAt(document, offset)) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(message, expected, colorAt(document, offset));
	}

	@Test
	public void editorHighlightsAndHelpFollowsTheContext() throws InterruptedException {
		ECoreGenerator ecore = prm.getEcore();
		String feature = load.getName() + " : ";
		// Help for "self." on Host lists the attribute as "name : type", and the same must hold in
		// a function and an attribute context.
		assertTrue(ecore.getSyntaxHelp(host, "self.").stream().anyMatch(s -> s.startsWith(feature)));
		assertTrue(ecore.getSyntaxHelpForFunction(host, twice, "self.").stream().anyMatch(s -> s.startsWith("twice(")));
		assertTrue(ecore.getSyntaxHelpForAttribute(host, load, "self.").stream().anyMatch(s -> s.startsWith(feature)));
		// A function not registered on Host and with an empty body gets no help at all.
		assertTrue(ecore.getSyntaxHelpForFunction(host, new OCLFunction("none", null, ""), "self.").isEmpty());

		OCLEditor editor = new OCLEditor();
		editor.setEcore(ecore, host, new OCLInvariant("inv", ""));
		// Offsets below: 0 falls in if, 8 in twice, 18 in Host, and 3 in self, which keeps the
		// default colour.
		editor.setText("if self.twice() > Host then true else false endif");
		StyledDocument document = editor.getStyledDocument();
		assertColor("keyword", Color.MAGENTA, document, 0);
		assertColor("operation", Color.BLUE, document, 8);
		assertColor("class", new Color(0, 79, 39), document, 18);
		// Read once rather than polled, because black is also what the search thread paints first.
		assertEquals(Color.BLACK, colorAt(document, 3));
		// The two-argument constructor gives an editor with a class context only, and it must
		// still colour class names.
		OCLEditor classEditor = new OCLEditor(ecore, host);
		classEditor.setText("Host");
		assertColor("the class-context editor highlights", new Color(0, 79, 39), classEditor.getStyledDocument(), 0);
	}

	@Test
	public void editorCompletesWhatTheHelpOffers() throws Exception {
		// Completion needs a visible window, so without a display the test is skipped instead of
		// failed.
		assumeFalse("needs a display, as under xvfb-run", GraphicsEnvironment.isHeadless());
		ECoreGenerator ecore = prm.getEcore();
		ArrayList<String> offered = ecore.getSyntaxHelpForFunction(host, twice, "self.");
		Collections.sort(offered);
		// The expected completion is the alphabetically first offer with its type cut off at the
		// last colon; an offer without a colon is used whole.
		String first = offered.get(0).contains(":") ? offered.get(0).substring(0, offered.get(0).lastIndexOf(':')) : offered.get(0);
		JFrame frame = new JFrame();
		long threadsBefore = searchThreads();
		OCLEditor editor = new OCLEditor();
		// All editor work runs on the event dispatch thread, and invokeAndWait returns only after
		// the dispatched key events have been handled.
		SwingUtilities.invokeAndWait(() -> {
			editor.setEcore(ecore, host, twice);
			frame.add(editor);
			frame.setSize(300, 200);
			frame.setVisible(true);
			editor.setText("self.");
			editor.setCaretPosition(5);
			// The caret at 5 sits at the end of "self."; releasing the period and then pressing
			// Enter is expected to insert the offered entry there.
			editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_PERIOD, '.'));
			editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertEquals("self." + first, editor.getText());
		// A 200 by 100 box must get a location with no negative coordinate.
		Point point = CenterPoint.getShowLocationPoint(200, 100);
		assertTrue(point.x >= 0 && point.y >= 0);
		frame.dispose();
		long end = System.currentTimeMillis() + 3000;
		// Same polling as in assertColor, since the search thread may need a moment to stop after
		// dispose.
		while (searchThreads() > threadsBefore && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("the editor's search thread ends with its window", threadsBefore, searchThreads());
	}

	private static long searchThreads() {
		// Threads are matched by a class name ending in SearchThread; counting before and after
		// keeps threads left by other tests out of the check.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("SearchThread")).count();
	}

	/**
	 * The timeout turns a blocked Swing call into a failure instead of a hang.
	 */
	@Test(timeout = 10000)
	public void colorPanelAndSmallHelpers() {
		ArrayList<Color> used = new ArrayList<>();
		used.add(Color.RED);
		JColorChooser chooser = new JColorChooser();
		EaatColorPanel panel = new EaatColorPanel(used);
		chooser.addChooserPanel(panel);
		// 50 components are expected, with the used colour RED first and WHITE second.
		assertEquals(50, panel.getComponentCount());
		assertEquals(Color.WHITE, panel.getComponent(1).getBackground());
		// A press on the first swatch must set the chooser's colour to RED.
		panel.getComponent(0).dispatchEvent(new MouseEvent(panel.getComponent(0), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		assertEquals(Color.RED, chooser.getColor());

		// Suffixes are given as a comma-separated list, and directories are accepted regardless of
		// suffix.
		GenericFileFilter filter = new GenericFileFilter(".prm,.iPrm");
		assertTrue(filter.accept(new File("model.iPrm")));
		assertFalse(filter.accept(new File("model.txt")));
		assertTrue(filter.accept(folder.getRoot()));

		// At width 7, "aaa bbb" fills the line, so the break comes at the next space and that
		// space moves to the new line.
		assertEquals("<html>aaa bbb<br> ccc", HtmlStringWrapper.wrap("aaa bbb ccc", 7, false));
		// At width 6, "aaaa " keeps its trailing space before the break.
		assertEquals("<html>aaaa <br>bbbb", HtmlStringWrapper.wrap("aaaa bbbb", 6, false));
		// A word longer than the width is cut every 4 characters with a hyphen added.
		assertEquals("<html>abcd-<br>efgh-<br>ij", HtmlStringWrapper.wrap("abcdefghij", 4, false));
		// Text that already starts with <html> comes back unchanged, and a string of tags with no
		// visible text gives the empty string.
		assertEquals("<html><b>bold</b>", HtmlStringWrapper.wrap("<html><b>bold</b>", 10, false));
		assertEquals("", HtmlStringWrapper.wrap("<b></b>", 10, false));
		// A '<' that opens no tag counts as ordinary text, so it neither vanishes nor stops the
		// wrap.
		assertEquals("<html>a < b and <br>c<d", HtmlStringWrapper.wrap("a < b and c<d", 9, false));
	}
}
