/*
 * Edits a table cell that holds a fraction, showing and accepting it as a percentage while the
 * cell keeps the fraction. The factory uses the plain number format for display and the
 * percent-scaling formatter while editing, so 0.25 shows as 0.25 until the field has focus and
 * then reads 25.00. Enter commits, getCellEditorValue returns a Float, and stopCellEditing commits
 * a valid edit before DefaultCellEditor ends the edit.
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

public class PercentageEditor extends DefaultCellEditor{
	JFormattedTextField ftf;
	NumberFormat formatter;
    
	public PercentageEditor() throws ParseException {
		super(new JFormattedTextField());
        ftf = (JFormattedTextField)getComponent();
        
        formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        
        NumberFormatter percentFormatter = new NumberFormatter(formatter) {
        	public String valueToString(Object value) throws ParseException {
        		Number number = (Number) value;
        		if(number != null){
        			// Multiplying by 100 makes the text show percent points, so a stored 0.25 is
        			// edited as 25.00.
        			number = new Float(number.floatValue() * 100);
        		}
        		return super.valueToString(number);
        	}
        	public Object stringToValue(String text) throws ParseException {
        		Number number = (Number) super.stringToValue(text);
        		if(number != null) {
        			// Dividing by 100 turns typed percent points back into the stored fraction, so
        			// typing 25 commits 0.25.
        			number = new Float(number.floatValue() / 100.0f);
        		}
        		return number;
        	}
        };
        
        ftf.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(formatter), new NumberFormatter(formatter), percentFormatter));

        ftf.setHorizontalAlignment(SwingConstants.TRAILING);
        
		// PERSIST keeps the typed text when focus leaves, so it is committed only by Enter or
		// stopCellEditing.
		ftf.setFocusLostBehavior(JFormattedTextField.PERSIST); 
		ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		ftf.getActionMap().put("check", new AbstractAction(){
		 	public void actionPerformed(ActionEvent e) {
				try {
					ftf.commitEdit();     
				    // The action event reaches the listener that DefaultCellEditor registers on a
				    // text field, and that listener stops the edit.
				    ftf.postActionEvent(); 
				} catch (java.text.ParseException exc) {
					JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidValue"));			
					exc.printStackTrace();
					Log.getInstance().add(Log.JAVA, exc);
				}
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
			// Any other Number, such as the Long or Double a number format parses to, is converted
			// to Float.
			return new Float(((Number)value).floatValue());
		} else {
			try {
				return formatter.parseObject(value.toString());
			} catch (ParseException e) {
				JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidValue"));				
				e.printStackTrace();
				Log.getInstance().add(Log.JAVA, e);
				return null;
			}
		}
	}
	
	@Override
	public boolean stopCellEditing() {
	    JFormattedTextField ftf = (JFormattedTextField)getComponent();
	    // Unlike NumberEditor, an invalid edit gives no message here; the edit still ends and the
	    // last committed value is returned.
	    if (ftf.isEditValid()) {
	        try {
	            ftf.commitEdit();
	        }
	        catch (ParseException exc) {
				JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidValue"));			
	        	exc.printStackTrace();
				Log.getInstance().add(Log.JAVA, exc);
			}
	    
	    }
	    
	    return super.stopCellEditing();
	}
}
