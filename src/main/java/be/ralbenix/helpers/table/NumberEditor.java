/*
 * Edits a numeric table cell in a formatted text field that parses with the default-locale number
 * format and rejects values below zero. Enter commits and stops the edit. stopCellEditing commits
 * a valid edit or shows the localized invalidValue message, then hands over to DefaultCellEditor.
 * getCellEditorValue returns the field's value as a Float when it is a number.
 */
package be.ralbenix.helpers.table;

import be.ralbenix.gui.Log;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class NumberEditor extends DefaultCellEditor {
	
	JFormattedTextField ftf;
	NumberFormat formatter;
	
	
	public NumberEditor(int fractionDigits){
		super(new JFormattedTextField());
		ftf = (JFormattedTextField)getComponent();
		formatter = NumberFormat.getInstance();
		// Only the minimum is set, so with fractionDigits 2 the value 3.5 shows as 3.50.
		formatter.setMinimumFractionDigits(fractionDigits);
		
		NumberFormatter numberFormatter = new NumberFormatter(formatter);
		// The minimum makes the formatter treat a negative entry as an invalid edit, so
		// isEditValid reports false for it.
		numberFormatter.setMinimum(new Float(0.0));
		ftf.setFormatterFactory(new DefaultFormatterFactory(numberFormatter));
        ftf.setHorizontalAlignment(SwingConstants.TRAILING);
		
		
		// PERSIST leaves the typed text in place when focus leaves, so the value is committed only
		// by Enter or stopCellEditing.
		ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
		ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		ftf.getActionMap().put("check", new AbstractAction(){
		 	public void actionPerformed(ActionEvent e) {
				try {
					ftf.commitEdit();
					ftf.postActionEvent();
				} catch (ParseException ex) {
					// A text that fails to parse is only logged here; stopCellEditing below still
					// runs and repeats the check.
					Log.getInstance().add(Log.JAVA, ex);
				}
				stopCellEditing();
		 	}
		});
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		JFormattedTextField ftf = (JFormattedTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
        ftf.setValue(value);
        return ftf;
	}
	
	
	@Override
	public Object getCellEditorValue() {
		Object value = ((JFormattedTextField)getComponent()).getValue();
		if(value instanceof Float){
			return value;
		} else if (value instanceof Number) {
			// NumberFormat parses to Long or Double, so any other Number is turned into a Float,
			// the type this editor hands back to the model.
			return new Float(((Number)value).floatValue());
		} else {
			try {
				return formatter.parseObject(value.toString());
			} catch (ParseException e) {
				JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidValue"));				
				Log.getInstance().add(Log.JAVA, e);
				return null;
			}
		}
	}
	
	@Override
	public boolean stopCellEditing() {
	    JFormattedTextField ftf = (JFormattedTextField)getComponent();
	    if (ftf.isEditValid()) {
	        try {
	            ftf.commitEdit();
	        }
	        catch (ParseException exc) {
				JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidValue"));			
	            Log.getInstance().add(Log.JAVA, exc);
	        }
	    } else { 
			JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidValue"));              	    
	    }
	    return super.stopCellEditing();
	}

}
