/*
 * Shows a fraction stored as a Float as a bar from 0 to 100, so 0.42 fills 42 steps; one
 * transparent bar is reused for every cell.
 */
package be.ralbenix.helpers.table;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PercentageProgressRenderer implements TableCellRenderer{
	
	JProgressBar percentagefull = new JProgressBar(0, 100);
	
	public PercentageProgressRenderer(){
		percentagefull.setValue(0);
		percentagefull.setOpaque(false);
	}
	    
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// intValue truncates, so 0.999 shows 99.
		Float percentage = (Float) value * 100;
		percentagefull.setValue(percentage.intValue());
		return percentagefull;
	}
	    
}
