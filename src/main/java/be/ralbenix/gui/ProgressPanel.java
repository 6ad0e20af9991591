/*
 * Shows a single shared panel while an optimization runs. It has a timestamped log, a progress
 * bar, an elapsed-time label and a cancel button. A caller registers the running problem through
 * one of the startCounter overloads. The overload records whether the run is Lp or Sa, sets the
 * bar up (indeterminate for Lp, bounded for Sa) and starts a background TimeCounter thread. That
 * thread refreshes the label through the event queue until stopCounter ends it, and the cancel
 * button stops the registered problem, stops the counter and unlocks the main frame.
 */
package be.ralbenix.gui;

import be.ralbenix.optimization.Lp;
import be.ralbenix.optimization.Sa;
import be.ralbenix.settings.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Time;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class ProgressPanel extends JPanel {
	
	private ResourceBundle languageResource = Settings.getInstance().getResourceBundle();
	private static ProgressPanel uniqueInstance = null;
	private JTextArea log;
	private JLabel timelabel;
	private long begintime;
	private TimeCounter counter;
	private NumberFormat formatter;
	private Lp lpproblem;
	private Sa saproblem;
	private JButton cancelButton;
	private boolean lp;
	private JProgressBar progressbar = new JProgressBar();
	
	
	/**
	 * Creates the panel on the first call and returns that same instance afterwards; the
	 * TimeCounter repaints through this static reference.
	 */
	public static ProgressPanel getInstance() {
		if(uniqueInstance == null) {
			uniqueInstance = new ProgressPanel();
		}
		
		return uniqueInstance;
	}
	
	private ProgressPanel() {
		super(new BorderLayout());
		
		progressbar.setPreferredSize(new Dimension(700, 25));
		
		// Create the entire panel	
		JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			
			// - Create the busy message panel
			JPanel messagePanel = new JPanel(new BorderLayout());
				JLabel busyLabel = new JLabel(languageResource.getString("busyMessage"));
			messagePanel.setBorder(new EmptyBorder(0, 0, 5, 0));	
			messagePanel.add(BorderLayout.CENTER,busyLabel);
			
			// - Create the log panel
			JPanel logPanel = new JPanel(new BorderLayout());
				logPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
				logPanel.setPreferredSize(new Dimension(700, 400));
				
				log = new JTextArea();
					Font logFont = new Font("monaco", Font.PLAIN, 10);
					log.setFont(logFont);
					log.setEditable(false);	
				JScrollPane scrollPane = new JScrollPane(log, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
			logPanel.add(BorderLayout.CENTER, scrollPane);
			
			// - Create the buttons panel
			JPanel buttonPanel = new JPanel(new BorderLayout());
			buttonPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
				timelabel = new JLabel();
				timelabel.setBorder(new EmptyBorder(5, 0, 5, 0));
					
				cancelButton = new JButton(languageResource.getString("cancelLabel"));
			
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						
						// The flag set by the most recent startCounter overload decides whether
						// the Lp or the Sa problem receives the cancel request.
						if(lp) {
							
							// The solver name is compared by reference, so only a String identical
							// to Lp.GLPK chooses stop(); any other value falls through to
							// abort().
							if(Settings.getInstance().getSolver() == Lp.GLPK) {
								lpproblem.stop();
							} else {
								lpproblem.abort();
							}
						}	
						else saproblem.requestStop();
						
						stopCounter();
						
						MainFrame.getInstance().unlock();
					}
				});
				
			buttonPanel.add(BorderLayout.WEST,timelabel);
			buttonPanel.add(BorderLayout.EAST,cancelButton);	
		
		// Add the panels
		mainPanel.add(messagePanel);
		mainPanel.add(progressbar);
		
		add(BorderLayout.NORTH, mainPanel);
		add(BorderLayout.CENTER, logPanel);
		add(BorderLayout.SOUTH, buttonPanel);
		
		// Set border
		this.setBorder(new EmptyBorder(20, 100, 20, 100));
		
	}
	
	public void addMsg(String msg){
		// Prefix the message with the current time
		Time time = new Time(System.currentTimeMillis());
		String timePrefix = "[" + time.toString() + "] ";
		log.append(timePrefix + "\t" + msg + "\n");
		// Moving the caret to the end of the document keeps the newest line scrolled into view.
		log.setCaretPosition(log.getDocument().getLength());		
	}
	
	public void startCounter(Lp lpproblem) { 
		this.lpproblem = lpproblem;
		
		progressbar.setIndeterminate(true);
		
		lp = true;
		
		startCounter();
	}
	
	public void startCounter(Sa saproblem) {
		this.saproblem = saproblem;
		
		progressbar.setIndeterminate(false);
		progressbar.setMinimum(0);
		// The bar spans every iteration of every run, restarts included: with 1000 maximum
		// iterations and 2 restarts the maximum is 1000 * (2 + 1) = 3000, so setProgress values
		// are read on that scale.
		progressbar.setMaximum(Settings.getInstance().getMaxIterations() * (Settings.getInstance().getNumberOfRestarts() + 1));
		
		lp = false;
		
		startCounter();
	}
	
	public void setProgress(int value) {
		progressbar.setValue(value);
	}
	
	/**
	 * Both overloads end here. begintime and formatter are read by the counter thread, so they are
	 * set before it starts. Each call creates a new thread and replaces the reference to the
	 * previous one.
	 */
	private void startCounter() {
		begintime = System.currentTimeMillis();
		formatter = NumberFormat.getInstance();
		// One fractional digit, so 12345 ms shows as 12.3 seconds, with the decimal separator of
		// the default locale.
		formatter.setMaximumFractionDigits(1);
		
		counter = new TimeCounter();
		counter.start();
	}

	public void stopCounter() {
		// Does nothing if no counter has been started yet.
		if(counter != null) {
			counter.requestStop();
		}
	}
	
	public void clearProgress(){
		log.setText("");
	}
	
	
	private class TimeCounter extends Thread {
		/**
		 * Volatile so that the write made by requestStop on another thread is seen by the loop in
		 * run.
		 */
		private volatile boolean running;
		private Long elapsed;
		
		public TimeCounter() {
			this.running = true;
			this.elapsed = 0L;
		}
		
		public void run() {
			while(running) {
				elapsed = System.currentTimeMillis() - begintime;
				float ftime = (float) elapsed / 1000f;
				
				// The label is updated on the event thread, about ten times a second given the
				// 100 ms sleep.
				final String text = languageResource.getString("elapsedMessage") + " (s): " + formatter.format(ftime);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						timelabel.setText(text);
						uniqueInstance.repaint();
					}
				});
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
		
		/**
		 * Clearing the flag ends the loop after the current sleep of at most 100 ms. The elapsed
		 * seconds are then written to the LP or SA section of the log, following the same flag as
		 * the cancel button.
		 */
		public void requestStop() {
			running = false;
			
			if(lp) 
				Log.getInstance().add(Log.LP, languageResource.getString("timeElapsed") + ": " + String.valueOf(counter.getElapsed()));
			else 
				Log.getInstance().add(Log.SA, languageResource.getString("timeElapsed") + ": " + String.valueOf(counter.getElapsed()));
		}
		
		public float getElapsed() {
			// Converts the last measured milliseconds to seconds, for example 2500 ms gives 2.5.
			return (float) elapsed / 1000f;
		}
	}


}
