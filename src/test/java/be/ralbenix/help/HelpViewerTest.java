/*
 * Opens the help viewer through the help menu item before each test and closes it after each test
 * with a window-closing event, checking that no messages were left. The tests compare the contents
 * tree with the elements of /help/helpcontent.xml, run the search field, walk the back, forward
 * and home buttons through the history, and open the about box. The pane loads pages in the
 * background, so every page check goes through assertShows, which polls until the page appears.
 */
package be.ralbenix.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The help viewer and the about box, opened from the Info menu as the user does.
 */
class HelpViewerTest {

	private HelpViewer viewer;
	private HelpTree tree;
	private JEditorPane pane;

	@BeforeEach
	void open() throws Exception {
		Program.start();
		// The menu item is clicked on the event thread, as a user's click would be, before the
		// viewer's singleton is fetched.
		edt(() -> Program.menuItem("help").doClick());
		viewer = HelpViewer.getInstance();
		// The first HelpTree and the first JEditorPane inside the viewer are taken as the contents
		// tree and the page pane.
		tree = Program.all(viewer, HelpTree.class).get(0);
		pane = Program.all(viewer, JEditorPane.class).get(0);
	}

	@AfterEach
	void close() throws Exception {
		// This is the event that the window's close box sends; after it, Program.clear must return
		// an empty list.
		edt(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)));
		assertTrue(Program.clear().isEmpty());
	}

	@Test
	void treeHoldsEveryPageOfTheIndexAndShowsIt() throws Exception {
		// The index in document order, each element as depth, title and page.
		List<String> index = new ArrayList<>();
		// getElementsByTagName("*") returns every element in document order, the root included,
		// which is the same order as the tree's preorder walk.
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/help/helpcontent.xml")).getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element e = (Element) elements.item(i);
			int depth = 0;
			// Only element ancestors are counted, so the root element gets depth 0 and a page
			// directly under it gets depth 1, the same as DefaultMutableTreeNode.getLevel for the
			// tree root and its children.
			for (Node p = e.getParentNode(); p instanceof Element; p = p.getParentNode())
				depth++;
			URL page = getClass().getResource(e.getAttribute("file"));
			// Every file attribute must resolve to a resource, or the assertion names the missing
			// one.
			assertNotNull(page, e.getAttribute("file"));
			index.add(depth + " " + e.getAttribute("title") + " " + page);
		}
		List<String> built = new ArrayList<>();
		List<String> indexed = new ArrayList<>();
		for (TreeNode t : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration())) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) t;
			HelpInfo info = (HelpInfo) n.getUserObject();
			// The line is built like an index line, so info's string form must equal the title
			// attribute and helpURL must equal the resolved page.
			built.add(n.getLevel() + " " + info + " " + info.helpURL);
			// Only the file name is kept, for the reachability check below.
			indexed.add(new File(info.helpURL.getPath()).getName());
			// Each node is selected in turn, and its page must then show in the pane.
			edt(() -> tree.setSelectionPath(new TreePath(n.getPath())));
			assertShows(pane, info.helpURL);
		}
		assertEquals(index, built);
		// This guards against an empty index and an empty tree, which would pass the equality
		// check trivially.
		assertTrue(index.size() > 1);
		// Every page but the about and search pages is reachable from the tree.
		for (String f : new File(getClass().getResource("/help").toURI()).list())
			if (f.endsWith(".html") && !f.startsWith("about_") && !f.equals("searchresults.html"))
				assertTrue(indexed.contains(f), f);
	}

	@Test
	void searchListsOnlyThePagesHoldingTheWord() throws Exception {
		JTextField field = Program.all(viewer, JTextField.class).get(0);
		// The results tree is whichever JTree in the viewer is not the contents tree.
		JTree results = Program.all(viewer, JTree.class).stream().filter(t -> t != tree).findFirst().get();
		URL compatibility = getClass().getResource("/help/compatibility.html");

		// Only the compatibility page speaks of the segregation table; case does not matter.
		edt(() -> { field.setText("Segregation"); field.postActionEvent(); });
		DefaultMutableTreeNode top = (DefaultMutableTreeNode) results.getModel().getRoot();
		assertEquals(1, top.getChildCount());
		assertEquals(compatibility, ((HelpInfo) ((DefaultMutableTreeNode) top.getChildAt(0)).getUserObject()).helpURL);
		assertShows(pane, compatibility);
		// Without any click on the result, the only hit is shown and the contents tree selects it
		// too.
		assertEquals(compatibility, ((HelpInfo) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject()).helpURL);

		edt(() -> { field.setText("zzqx"); field.postActionEvent(); });
		// A word that appears on no page leaves the results root with no children.
		assertEquals(0, ((DefaultMutableTreeNode) results.getModel().getRoot()).getChildCount());
	}

	@Test
	void linksBackForwardAndHomeFollowTheHistory() throws Exception {
		List<AbstractButton> b = Program.all(Program.all(viewer, JToolBar.class).get(0), AbstractButton.class);
		// The toolbar's buttons are taken in the order back, forward, home.
		AbstractButton back = b.get(0), forward = b.get(1), home = b.get(2);
		URL preface = getClass().getResource("/help/preface.html");
		URL cargo = getClass().getResource("/help/cargo.html");
		URL tanks = getClass().getResource("/help/tanks.html");
		assertShows(pane, preface);
		// The viewer opens on the preface with no history behind it, so back is disabled.
		assertFalse(back.isEnabled());

		// A link in the cargo page to the tanks page; the tree follows it.
		edt(() -> tree.setSelectionRow(1));
		assertShows(pane, cargo);
		// An ACTIVATED event is what a click on a link sends.
		edt(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, tanks)));
		assertShows(pane, tanks);
		assertEquals(tanks, ((HelpInfo) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject()).helpURL);

		edt(back::doClick);
		assertShows(pane, cargo);
		assertTrue(forward.isEnabled());
		// Home after going back drops the forward page, as a new link would.
		edt(home::doClick);
		assertShows(pane, preface);
		// The history is now preface, cargo, preface; tanks was dropped when home was pressed
		// after going back.
		assertFalse(forward.isEnabled());
		edt(back::doClick);
		assertShows(pane, cargo);
		// Back from the preface reached by home lands on cargo, and forward returns to that
		// preface.
		edt(forward::doClick);
		assertShows(pane, preface);
	}

	@Test
	void aboutShowsThePageOfTheLanguage() throws Exception {
		edt(() -> Program.menuItem("about").doClick());
		Window about = null;
		// Every window is searched for one that is showing, is owned by the main frame and holds
		// an editor pane; the last match is kept.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w.getOwner() == MainFrame.getInstance() && !Program.all(w, JEditorPane.class).isEmpty())
				about = w;
		assertNotNull(about);
		// Language 0 expects about_en.html, and any other value expects about_nl.html.
		String page = Settings.getInstance().getLanguage() == 0 ? "/help/about_en.html" : "/help/about_nl.html";
		assertShows(Program.all(about, JEditorPane.class).get(0), getClass().getResource(page));
		// The loop variable is not effectively final, so it is copied before the dispose lambda
		// uses it.
		Window shown = about;
		edt(shown::dispose);
	}

	/** Waits for the pane to show the page, which it loads in the background. */
	private static void assertShows(JEditorPane pane, URL page) throws Exception {
		// This tries at most 100 times, 50 ms apart, so it waits about 5 seconds before the last
		// assertion reports the wrong page.
		for (int i = 0; i < 100 && !page.equals(pane.getPage()); i++)
			Thread.sleep(50);
		assertEquals(page, pane.getPage());
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
