package be.ralbenix;

import be.ralbenix.gui.Splash;
import be.ralbenix.helpers.files.Doc;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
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
							messages.add(String.valueOf(pane.getMessage()));
						}
						// A pane shown from another thread (an optimization run) must not close
						// before that thread has entered its modal loop, or the thread waits for
						// ever: such a pane is answered a moment later.
						int value = answer;
						if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(f -> f.getClassName()
								.equals("java.awt.Dialog") && f.getMethodName().equals("show"))) {
							pane.setValue(value);
						} else {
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
		answer = JOptionPane.YES_OPTION;
		Doc.getInstance().emptyDoc();
		idle();
		clear();
	}

	/** @return the messages shown since the last call, and forgets them */
	public static List<String> clear() {
		synchronized (messages) {
			List<String> shown = new ArrayList<>(messages);
			messages.clear();
			return shown;
		}
	}

	/** Waits until the event queue has handled what is pending. */
	public static void idle() {
		try {
			SwingUtilities.invokeAndWait(() -> {
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JOptionPane find(Container c) {
		return find(c, JOptionPane.class, p -> true);
	}

	/** @return the first component of the type below root that passes the test, or null */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
