/*
 * Renders a number right-aligned with exactly the given number of fraction digits in the default
 * locale, and shows an empty cell for null.
 */
package be.ralbenix.helpers.table;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class NumberRenderer extends DefaultTableCellRenderer{
	
	NumberFormat formatter;
	int fractionDigits;
	
	public NumberRenderer(int fractionDigits){
		this.fractionDigits = fractionDigits;
	}
	
	public void setValue(Object value) {
	     if (formatter==null) {
	         formatter = NumberFormat.getInstance();
	         formatter.setMaximumFractionDigits(fractionDigits);
	         formatter.setMinimumFractionDigits(fractionDigits);
	         setHorizontalAlignment(SwingConstants.RIGHT);
	     }
	     //Show values that format as -0 as plain 0
	     String tekst = "";
	     if (value != null){
	    	 tekst = formatter.format(value);
	     }
	     
	     // With 2 digits, -0.001 formats as -0.00, which matches the formatted -0.0 and is
	     // replaced by 0.00.
	     if (formatter.format(new Double(-0.0)).equals(tekst)) tekst = formatter.format(new Double(0));	     
	     setText(tekst);
	 }
}
