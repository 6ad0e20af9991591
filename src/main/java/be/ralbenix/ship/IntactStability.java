/*
 * Shows a fixed list of stability criteria as a read-only, four-column table: description, limit,
 * the ship's current value, and whether that value passes. Each row is a Criteria object that
 * reads the current value from the ShipData singleton every time a cell is drawn, so the table
 * keeps no copy of ship values. Calling update() fires a data-changed event, and the JTable then
 * re-reads every cell. Labels and header tooltips come from the Settings resource bundle. A resize
 * listener on the scroll pane turns column auto-resizing on or off depending on whether the table
 * fits.
 */
package be.ralbenix.ship;

import be.ralbenix.helpers.table.BooleanRenderer;
import be.ralbenix.helpers.table.NumberRenderer;
import be.ralbenix.settings.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class IntactStability extends JPanel
{
	private JTable table;
	private JScrollPane scroll;
	/**
	 * One tooltip per model column, indexed by model index; it must have as many entries as the
	 * model has columns.
	 */
	private String[] columnToolTips;

	public IntactStability()
	{
		super(new BorderLayout());

		ResourceBundle resourceBundle = Settings.getInstance().getResourceBundle();

		columnToolTips = new String[4];
		columnToolTips[0] = resourceBundle.getString("desTooltip");
		columnToolTips[1] = resourceBundle.getString("critTooltip");
		columnToolTips[2] = resourceBundle.getString("valTooltip");
		columnToolTips[3] = resourceBundle.getString("compliesTooltip");

		setBorder(new CompoundBorder(
									new TitledBorder(new EtchedBorder(), "Intact Stability"),
									new EmptyBorder(5,5,0,5)
									)
					);
		
		IntactStabTableModel model = new IntactStabTableModel();

		// The anonymous subclass adds row striping, blocks selection and gives the header its
		// tooltips.
		table = new JTable(model)
        {
            //  Alternate the row background colours.
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);
				
                
                Color alternateColor = new Color(236, 243, 254);
                Color whiteColor = Color.WHITE;
                

                // Cells that already carry the selection background keep it. Even rows (0, 2, 4…)
                // get the light blue and odd rows get white.
                if (!c.getBackground().equals(getSelectionBackground()))
                {
	                Color bg = (row % 2 == 0 ? alternateColor : whiteColor);
                	c.setBackground(bg);
                	bg = null;
                }

                return c;
            }

			// Selecting cells is disabled.
			@Override
			public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
			}

            //  Implement table header tool tips.
			protected JTableHeader createDefaultTableHeader()
            {
                return new JTableHeader(columnModel)
                {
                    public String getToolTipText(MouseEvent e)
                    {
                        Point p = e.getPoint();
                        int index = columnModel.getColumnIndexAtX(p.x);
                        // The view index under the mouse is mapped to its model index because
                        // columnToolTips is in model order.
                        int realIndex = columnModel.getColumn(index).getModelIndex();
                        return columnToolTips[realIndex];
                    }
                };
            }
        };

		// With reordering off, view order always matches model order, so the column widths set
		// below stay on the intended columns.
		table.getTableHeader().setReorderingAllowed(false);

		((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer())
							.setHorizontalAlignment(SwingConstants.CENTER);

		// Columns 1 and 2 report float.class from getColumnClass, so they are drawn with this
		// renderer.
		table.setDefaultRenderer(float.class, new NumberRenderer(3));

		// Column 3 reports boolean.class, so the compliance column is drawn with this renderer.
		table.setDefaultRenderer(boolean.class, new BooleanRenderer(true));
		
		// The description column gets by far the widest minimum because it holds the long
		// localized labels.
		table.getColumnModel().getColumn(0).setMinWidth(350);
		table.getColumnModel().getColumn(1).setMinWidth(50);
		table.getColumnModel().getColumn(2).setMinWidth(40);
		table.getColumnModel().getColumn(3).setMinWidth(40);
		table.setRowHeight(22);

		scroll = new JScrollPane(table, 
						JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		add("Center", scroll);
        
		// The listener watches the scroll pane's own size, so the auto-resize mode is chosen again
		// whenever the panel is resized.
		scroll.addComponentListener(new ScrollResizeListener());

	}
	
	/**
	 * Call this after ship data changes. The model caches nothing, so the event alone makes the
	 * table pull fresh values through Criteria.get.
	 */
	public void update()
	{
		((IntactStabTableModel)table.getModel()).fireTableDataChanged();
	}
	
	/**
	 * One table row: a label, the ShipParticular to read from ShipData, a limit, and a type that
	 * says how the limit is applied.
	 */
	private class Criteria
	{
	    /**
	     * MAX fails when the value is above the limit, MIN fails when it is below, and NONE always
	     * complies, so the row only shows the value.
	     */
	    public static final int MAX = 0;
	    public static final int MIN = 1;
	    public static final int NONE = 2;

		private String discription;
		private ShipParticular shipparticular;
		private float criteria;
		private int criteriatype;
		
		public Criteria(String discription, ShipParticular shipparticular, float criteria,
								int criteriatype)
		{
			this.discription = discription;
			this.shipparticular = shipparticular;
			this.criteria = criteria;
			this.criteriatype = criteriatype;
		}
		
		/**
		 * Maps a column to a cell value. Column 1 is the limit boxed as a Float, column 2 is read
		 * fresh from ShipData, and column 3 compares that reading with the limit. For example, in
		 * the MIN row with limit 0.15, a GM of 0.12 gives false and exactly 0.15 gives true,
		 * because only a strictly smaller value fails. Any other column index, or an unknown type,
		 * returns null.
		 */
		public Object get(int collumnIndex)
		{
			Object value = null;
			switch(collumnIndex)
			{
				case 0: value = discription;
						break;
				case 1: value = criteria;
						break;
				case 2: value = ShipData.getInstance().getShipParticular(shipparticular);
						break;
				case 3: switch(criteriatype)
						{
							case MAX: if (ShipData.getInstance().getShipParticular(shipparticular) > criteria)
										value = false;
									else
										value = true;
									break;
							case MIN: if (ShipData.getInstance().getShipParticular(shipparticular) < criteria)
										value = false;
									else
										value = true;
									break;
							case NONE: value = true;
									break;
						}
			}
			return value;
		}
	}
	
	/**
	 * Read-only model whose rows are built once in the constructor; live values come from each
	 * Criteria on every read.
	 */
	private class IntactStabTableModel extends AbstractTableModel
	{
		private String[] columnNames;
	    private ArrayList<Criteria> rowList;

	    public IntactStabTableModel()
	    {
			ResourceBundle resourceBundle = Settings.getInstance().getResourceBundle();

		    columnNames = new String[4];
		    columnNames[0] = resourceBundle.getString("description");
		    columnNames[1] = resourceBundle.getString("criterion");
		    columnNames[2] = resourceBundle.getString("value");
		    columnNames[3] = resourceBundle.getString("complies");
		    
	    	rowList = new ArrayList<Criteria>();
	    	// Rows appear in the order they are added. The first two use NONE with a zero limit,
	    	// so their complies cell is always true.
	    	rowList.add(new Criteria(resourceBundle.getString("angleOfFlooding"),
	    									ShipParticular.ANGLE_OF_FLOODING, 0,
	    									Criteria.NONE));
	    	rowList.add(new Criteria(resourceBundle.getString("angleOfLoll"),
	    									ShipParticular.ANGLE_OF_LOLL, 0,
	    									Criteria.NONE));
	    	rowList.add(new Criteria(resourceBundle.getString("minGM"),
										ShipParticular.GM, 0.15f,
										Criteria.MIN));
	    	rowList.add(new Criteria(resourceBundle.getString("minArea30"),
	    									ShipParticular.AREA_30, 0.055f,
	    									Criteria.MIN));
	    	rowList.add(new Criteria(resourceBundle.getString("minArea40"),
										ShipParticular.AREA_40, 0.09f,
										Criteria.MIN));
	    	rowList.add(new Criteria(resourceBundle.getString("minArea30to40"),
										ShipParticular.AREA_30TO40, 0.03f,
										Criteria.MIN));
	    	rowList.add(new Criteria(resourceBundle.getString("minMaxGZAngle"),
										ShipParticular.MAX_GZ_ANGLE, 30f,
										Criteria.MIN));
	    	rowList.add(new Criteria(resourceBundle.getString("minGZat30"),
										ShipParticular.GZ_30, 0.2f,
										Criteria.MIN));
	    }


	    /**
	     * These classes, not the runtime types of the values, decide which default renderer the
	     * JTable uses. That is why the primitive float.class and boolean.class must match the
	     * classes registered in the panel constructor.
	     */
	    public Class<?> getColumnClass(int columnIndex)
	    {
			Class columnClass = null;

			switch(columnIndex)
			{
				case 0: columnClass = String.class;
						break;
				case 1: columnClass = float.class;
						break;
				case 2: columnClass = float.class;
						break;
				case 3: columnClass = boolean.class;
						break;
			}

			return columnClass;
	    }

	    public int getColumnCount()
	    {
			return columnNames.length;
	    }

	    public String getColumnName(int col)
		{
			return columnNames[col];
	    }

	    public int getRowCount()
	    {
			return rowList.size();
	    }

		public Object getValueAt(int row, int col)
		{
			return rowList.get(row).get(col);
		}

	    public boolean isCellEditable(int row, int col)
	    {
	    	return false;
	    }
	}

	private class ScrollResizeListener extends ComponentAdapter
	{
		public void componentResized(ComponentEvent e)
		{
			// If the table's preferred width fits in the visible width, columns stretch to fill
			// it. Otherwise auto-resize is turned off so the table keeps its width and the
			// horizontal scrollbar appears.
			if (table.getPreferredSize().width <= scroll.getViewport().getExtentSize().width)
			{
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			}
			else
			{
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			}
		}
	}
}
