package be.ralbenix.helpers.table;

import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;
import be.ralbenix.tank.TankModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class PercentageSpinnerEditor extends AbstractCellEditor implements TableCellEditor {
	/**
	 * The default model limits input to 0 to 1 in steps of 0.01, which is 0% to 100% in 1% steps.
	 */
	private JSpinner spinner = new JSpinner(new SpinnerNumberModel((Number) 0f, 0f, 1f, 0.01f));
	private OptionalPercentSpinEditor editor = new OptionalPercentSpinEditor(spinner);

	public PercentageSpinnerEditor() {
		spinner.setEditor(editor);
		
		((OptionalPercentSpinEditor)spinner.getEditor()).getTextField().setForeground(new Color(9,42,212));
		spinner.setBorder(null);
		spinner.getEditor().getParent().setFont(new Font("Dialog",Font.PLAIN,12));
		
	    ((OptionalPercentSpinEditor)spinner.getEditor()).getTextField().addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent e) {
	            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	                try {
	                    spinner.commitEdit();
	                } catch (ParseException ex) {
	                    JComponent editor = spinner.getEditor();
	                    if (editor instanceof OptionalPercentSpinEditor) {
	                        ((OptionalPercentSpinEditor)editor).getTextField().setValue(spinner.getValue());
	    				}
	    				JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidValue"));			
	                }
	            }
	        }
	    });
	}

	public Component getTableCellEditorComponent(JTable table,Object value, boolean isSelected, int row, int column) {
		boolean cargo = ((TankModel)table.getModel()).isCargo();
		// In cargo tanks column 7 holds the upper limit for the other columns, and in other tanks
		// column 6 does; the limit column itself gets the default 0 to 1 range.
		if(cargo && column != 7) {
			// The limit cell must be a non-null Float or this cast and unboxing fail.
			float maxValue = ((Float)((TankModel)table.getModel()).getValueAt(row, 7)).floatValue();
			// Value, bounds and step are Float, the type the table cells hold; the Number cast picks
			// the Number constructor, which float literals alone would not.
			spinner.setModel(new SpinnerNumberModel((Number) 0f, 0f, maxValue, 0.01f));			
		}
		else if(!cargo && column != 6) {
			float maxValue = ((Float)((TankModel)table.getModel()).getValueAt(row, 6)).floatValue();
			spinner.setModel(new SpinnerNumberModel((Number) 0f, 0f, maxValue, 0.01f));			
		}
		else {
			spinner.setModel(new SpinnerNumberModel((Number) 0f, 0f, 1f, 0.01f));
		}
		
		spinner.setValue(value);
		return spinner;
	}

	public Object getCellEditorValue() {
		try {
            // On a parse failure the text is reset to the last valid value, and that value is what
            // gets returned.
            spinner.commitEdit();
        } catch (ParseException ex) {
            JComponent editor = spinner.getEditor();
            if (editor instanceof OptionalPercentSpinEditor) {
                ((OptionalPercentSpinEditor)editor).getTextField().setValue(
                		spinner.getValue());
			}
			JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidValue"));			
		}
		return spinner.getValue();
	}
	
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			// Mouse edits need a double click so that a single click only selects the row.
			return ((MouseEvent) e).getClickCount() >= 2;
		}
		return true;
	}

	/**
	 * Extension of a JSpinner.DefaultEditor to customize the JTextField that this class adds
	 * as the editor of the spinner so that JSpinner's editors can be customized
	 * 
	 */
	private static class OptionalPercentSpinEditor extends JSpinner.DefaultEditor {
		public OptionalPercentSpinEditor(JSpinner spinner) {
			super(spinner);
			NumberFormatter formatter = new NumberFormatter(
					new OptionalPercentFormat());
			// Float matches the value type of the spinner model, so committed values compare
			// against its bounds.
			formatter.setValueClass(Float.class);
			JFormattedTextField textField = getTextField();
			textField.setFormatterFactory(new DefaultFormatterFactory(formatter));
			textField.setEditable(true);
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
		}
	}

	/**
	 * NumberFormat used to always translate number inputs into percentages,
	 * 
	 */
	private static class OptionalPercentFormat extends DecimalFormat {
		public OptionalPercentFormat() {
			super("0.00%");
			setMultiplier(100);
		}

		public Object parseObject(String text) throws ParseException {
			// Adding a missing percent sign lets users type 12.5 and get 0.125 instead of 12.5.
			if (!text.endsWith("%")) {
				text += "%";
			}
			return super.parseObject(text);
		}
	}
}
