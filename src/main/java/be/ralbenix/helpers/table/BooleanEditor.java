package be.ralbenix.helpers.table;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class BooleanEditor extends AbstractCellEditor implements TableCellEditor{
	
	Boolean val;
    /**
     * This field holds true.png and is shown when the flipped value is false.
     */
    ImageIcon greenicon = new ImageIcon(getClass().getResource("/images/true.png"));
    ImageIcon redicon = new ImageIcon(getClass().getResource("/images/false.png"));
    JLabel label;

 @Override
 public boolean isCellEditable(EventObject e) {
     return true;
 }
 
 public Object getCellEditorValue() {
     return val;
 }
 
 @Override
 public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
     // The cell value must be a non-null Boolean; a null unboxes into a NullPointerException on
     // the next line.
     val = (Boolean)value;
     val = !val;
     label = new JLabel((val ? redicon:greenicon));
     label.setOpaque(true);
     // The table listens to the editor only once this method has returned, so the edit is
     // closed afterwards; one click flips the stored value straight into the model below, so
     // there is nothing left to commit.
     SwingUtilities.invokeLater(this::fireEditingCanceled);
     table.setValueAt(val, row, column);
     return label;
 }

}
