/*
 * Shows a fraction as a right-aligned percentage with two decimals in the default locale, so
 * 0.1234 reads 12.34%, and null leaves the cell empty.
 */
package be.ralbenix.helpers.table;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PercentageRenderer extends DefaultTableCellRenderer{
	
	NumberFormat formatter;
	
	public void setValue(Object value) {
	     if (formatter==null) {
	         formatter = NumberFormat.getPercentInstance();
	         formatter.setMaximumFractionDigits(2);
	         formatter.setMinimumFractionDigits(2);
	         setHorizontalAlignment(SwingConstants.RIGHT);
	     }
	     setText((value == null) ? "" : formatter.format(value));
	 }

}
