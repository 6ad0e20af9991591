/*
 * Draws a Boolean table cell as one of two icons on a centred, opaque label that is reused for
 * every cell; the constructor flag decides which picture means true.
 */
package be.ralbenix.helpers.table;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BooleanRenderer implements TableCellRenderer{
	 
	JLabel icon;
	ImageIcon good;
	ImageIcon bad;

	/**
	 * With trueIsGood false the two images swap, so a true value shows the false.png picture.
	 */
	public BooleanRenderer(Boolean trueIsGood){
		if (trueIsGood) {
			good = new ImageIcon(getClass().getResource("/images/true.png"));
			bad = new ImageIcon(getClass().getResource("/images/false.png"));
		}
		else {
			bad = new ImageIcon(getClass().getResource("/images/true.png"));
			good = new ImageIcon(getClass().getResource("/images/false.png"));			
		}
		icon = new JLabel();
		icon.setOpaque(true);
		icon.setHorizontalAlignment(JLabel.CENTER);
	}
	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if ((Boolean)value) icon.setIcon(good);
		else icon.setIcon(bad);
		return icon;
	}
	
}
