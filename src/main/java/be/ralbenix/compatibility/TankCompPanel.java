/*
 * Shows a compatibility grid between cargos and cargo tanks. The grid is backed by a TankCompModel
 * built over the cargo list, cargo tank list and tank compatibility list held by the ShipData
 * singleton. The table subclass stripes rows, sets cell and header tooltips and ignores selection
 * changes, and Boolean cells use the project's BooleanRenderer and BooleanEditor. The panel keeps
 * no copy of the data: callers run update after the ship data changes so the model re-reads it. A
 * resize listener on the scroll pane chooses between stretching the columns and scrolling
 * horizontally.
 */
package be.ralbenix.compatibility;

import be.ralbenix.cargo.CargoList;
import be.ralbenix.helpers.table.BooleanEditor;
import be.ralbenix.helpers.table.BooleanRenderer;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;
import be.ralbenix.tank.TankList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class TankCompPanel extends JPanel {
	
	private TankComp tankCompList;
	private CargoList cargoList;
	private TankList tankList;
	private JTable table;
	private JScrollPane scroll;
	private ResourceBundle languageResource;
	
	public TankCompPanel()
	{
		super(new BorderLayout());
		
		languageResource = Settings.getInstance().getResourceBundle();
		
		Border border = new CompoundBorder(new TitledBorder(new EtchedBorder(),languageResource.getString("tankcompinput")),
				         new EmptyBorder(5,5,5,5));
		setBorder(border);
		
		cargoList = ShipData.getInstance().getCargoList();
		tankList = ShipData.getInstance().getCargoTankList();
		tankCompList = ShipData.getInstance().getTankCompList();
		
		table = new JTable(new TankCompModel(tankCompList,cargoList,tankList))
		{
			public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int columnIndex)
			{
				Component component = super.prepareRenderer(renderer, rowIndex, columnIndex);
				Color alternateColor = new Color(236,243,254);
				Color whiteColor = Color.WHITE;
				
				// Cells already painted with the selection colour keep it; the rest alternate,
				// e.g. rows 0 and 2 get the light blue (236,243,254) and row 1 gets white.
				if (!component.getBackground().equals(getSelectionBackground()))
				{
					Color c = (rowIndex%2==0) ? alternateColor : whiteColor;
					component.setBackground(c);
					c = null;
				}
				
				if (component instanceof JComponent) {
					// Editable cells get a click hint; unlike the cargo table this table has no
					// diagonal, as rows are cargos and columns tanks.
					if(((TankCompModel) table.getModel()).isCellEditable(rowIndex, columnIndex))
						{
						((JComponent) component).setToolTipText(Settings.getInstance().getResourceBundle().getString("clickChange"));
						}
					// Read-only cells show the description of the cargo at the same row index
					// instead, so the table rows must stay in the same order as ShipData's cargo
					// list.
					if(!((TankCompModel) table.getModel()).isCellEditable(rowIndex, columnIndex))
					{
						((JComponent) component).setToolTipText(ShipData.getInstance().getCargoList().get(rowIndex).getDescription());
					}
					}
					
				return component;
			}
			
			// Left empty so clicks and navigation keys never move the table selection.
			public void changeSelection(int row, int column, boolean toggle, boolean extend){}
			
			protected JTableHeader createDefaultTableHeader(){
				
				return new JTableHeader(columnModel){
					
					public String getToolTipText(MouseEvent e){
						
						Point p = e.getPoint();
						// The mouse x gives a view column, which is mapped to its model index so
						// the tooltip follows the model's column order.
						int index  = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return getTooltip(realIndex);
						
					}
				};
			}
		};
		
		table.getTableHeader().setReorderingAllowed(false);
		((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
		table.setRowHeight(22);
		table.setDefaultRenderer(Boolean.class, new BooleanRenderer(false));
		table.setDefaultEditor(Boolean.class, new BooleanEditor());
		scroll = new JScrollPane(table,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.addComponentListener(new ScrollResizeListener());
		add(BorderLayout.CENTER,scroll);
		
	}
	
	/**
	 * The structure event rebuilds the columns from the model, which is needed when tanks are
	 * added or removed; the data event then repaints every cell.
	 */
	public void update(){
		
		((TankCompModel)table.getModel()).fireTableStructureChanged();
		((TankCompModel)table.getModel()).fireTableDataChanged();
	}
	
	private String getTooltip(int columnIndex){
		
		// Model column 0 is the id column with a fixed tooltip; column n maps to cargo tank n-1,
		// e.g. column 3 shows the id of the tank at index 2.
		if(columnIndex==0) return Settings.getInstance().getResourceBundle().getString("idTooltip");
		else{
		
		return ShipData.getInstance().getCargoTankList().get(columnIndex-1).getTankid();
		}
	}
	
	/**
	 * This listener resizes the columns of the table
	 * to fill the available space or to scroll in case
	 * there is too little space
	 */
	
	private class ScrollResizeListener extends ComponentAdapter {
		
		  public void componentResized(ComponentEvent e) {
			  // Example: a preferred width of 600 in a 500-pixel viewport turns auto-resize off so
			  // a horizontal scrollbar appears; at 400, all columns stretch to fill the 500.
			  if (table.getPreferredSize().width <= scroll.getViewport().getExtentSize().width)
	        		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	        	else {
	        		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	        	}
		  }
	}

}
