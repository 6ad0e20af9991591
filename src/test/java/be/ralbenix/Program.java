package be.ralbenix;

import be.ralbenix.gui.MainFrame;
import be.ralbenix.gui.Splash;
import be.ralbenix.helpers.files.Doc;
import be.ralbenix.settings.Settings;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test fixture: starts the program once, as its main does, and answers every
 * option pane it shows, keeping the messages for the tests to read.
 */
public final class Program {

	/** The messages of the option panes shown, oldest first. */
	public static final List<String> messages = new ArrayList<>();

	/** The button an option pane gets, JOptionPane.YES_OPTION unless a test sets it. */
	public static volatile int answer = JOptionPane.YES_OPTION;

	/**
	 * Only read and set inside the synchronized start, so the listener and the splash are made
	 * once per JVM.
	 */
	private static boolean started;

	private Program() {
	}

	/**
	 * Starts the program the first time and gives every test a new, empty
	 * condition with no messages and the default answer.
	 */
	public static synchronized void start() {
		if (!started) {
			Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
				if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
					JOptionPane pane = find((JDialog) e.getSource());
					if (pane != null) {
						synchronized (messages) {
							// valueOf, since a pane's message is any Object and may be null.
							messages.add(String.valueOf(pane.getMessage()));
						}
						// A pane shown from another thread (an optimization run) must not close
						// before that thread has entered its modal loop, or the thread waits for
						// ever: such a pane is answered a moment later.
						int value = answer;
						// Dialog.show on this stack means the pane was shown on the event thread,
						// whose modal loop already runs, so it can be answered at once.
						if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(f -> f.getClassName()
								.equals("java.awt.Dialog") && f.getMethodName().equals("show"))) {
							pane.setValue(value);
						} else {
							// Uses the answer read when the pane opened, even if a test changes it
							// within the 250 ms.
							Timer later = new Timer(250, a -> pane.setValue(value));
							later.setRepeats(false);
							later.start();
						}
					}
				}
			}, AWTEvent.WINDOW_EVENT_MASK);
			new Splash();
			started = true;
		}
		// Each test starts with the default answer, whatever the last one set.
		answer = JOptionPane.YES_OPTION;
		try {
			// Run on the event thread, as the menu would; it also resets the undo history and the
			// saved condition.
			SwingUtilities.invokeAndWait(Doc.getInstance()::emptyDoc);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Wait, then drop any message shown while starting, so each test sees only its own.
		idle();
		clear();
	}

	/** @return the messages shown since the last call, and forgets them */
	public static List<String> clear() {
		synchronized (messages) {
			// A copy taken under the lock, since the listener adds messages on the event thread.
			List<String> shown = new ArrayList<>(messages);
			messages.clear();
			return shown;
		}
	}

	/** Waits until the event queue has handled what is pending. */
	public static void idle() {
		try {
			// The empty task runs after everything queued before it. A pane answered by the timer
			// may still be open when this returns.
			SwingUtilities.invokeAndWait(() -> {
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JOptionPane find(Container c) {
		return find(c, JOptionPane.class, p -> true);
	}

	/** @return the components of the type below root, in the order of the component tree */
	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first, a parent before its children.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** @return the first component of the type below root that passes the test, or null */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		return all(root, type).stream().filter(test).findFirst().orElse(null);
	}

	/**
	 * @return the menu or menu item of the main window that shows the bundle text of the key,
	 *         followed or not by a counter " (n)"
	 */
	public static JMenuItem menuItem(String key) {
		String text = Settings.getInstance().getResourceBundle().getString(key);
		JMenuItem item = menuItem(MainFrame.getInstance().getJMenuBar(), text);
		if (item == null)
			throw new AssertionError(key);
		return item;
	}

	/**
	 * Items of closed menus sit in popups outside the component tree, so the menu bar's
	 * MenuElement tree is walked instead.
	 */
	private static JMenuItem menuItem(MenuElement parent, String text) {
		for (MenuElement e : parent.getSubElements()) {
			// A text "X" also matches an item showing "X (3)".
			if (e instanceof JMenuItem && (text.equals(((JMenuItem) e).getText())
					|| ((JMenuItem) e).getText().startsWith(text + " (")))
				return (JMenuItem) e;
			JMenuItem item = menuItem(e, text);
			if (item != null)
				return item;
		}
		return null;
	}

	/** Opens File > Settings as the menu does and returns its dialog once it shows. */
	public static Window openSettings() throws InterruptedException {
		// invokeLater leaves this thread free to poll while the click runs on the event thread.
		SwingUtilities.invokeLater(menuItem("settings")::doClick);
		Window dialog = null;
		// Polls every 20 ms with no time limit.
		while (dialog == null || !dialog.isShowing()) {
			Thread.sleep(20);
			dialog = Settings.getInstance().getDialog();
		}
		return dialog;
	}

	/** Opens File > Settings, makes the change and presses OK, as a user does. */
	public static void settings(Consumer<Window> change) throws Exception {
		Window dialog = openSettings();
		// Change and OK run as one event-thread task, so nothing runs between them.
		SwingUtilities.invokeAndWait(() -> {
			change.accept(dialog);
			// Found by the literal text "OK", not by a bundle key.
			find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		idle();
	}
}
