package be.ralbenix.compatibility;

import be.ralbenix.cargo.CargoList;
import be.ralbenix.helpers.table.BooleanEditor;
import be.ralbenix.helpers.table.BooleanRenderer;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * This class can be seen as the compatibilitypanel: a panel in which the items in the cargotable are matched against each other.
 * A cargo item can be set compatible or not with another cargo item.
 */
@SuppressWarnings("serial")
public class CargoCompPanel extends JPanel
{
    private CargoComp cargoCompList; // The CargoComp object that holds the compatibility between the cargo items.
    private CargoList cargoList; // The CargoList object that holds all the cargo items.
    private JTable table;
    private JScrollPane scroll;

    // get an instance of the current preferred language
    private ResourceBundle languageResource = Settings.getInstance().getResourceBundle();

    /** 
     * Constructor that builds the user interface of this panel. 
     */
    public CargoCompPanel()
    {
        super(new BorderLayout());

        // set a border to this panel
        setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(),
                languageResource.getString("cargocompinput")), new EmptyBorder(5, 5, 5, 5)));

        cargoList = ShipData.getInstance().getCargoList();
        cargoCompList = ShipData.getInstance().getCargoCompList();

        /** 
         * Set the CargoCompModel for this panel's table.  
         * Overrule some JTable methods: this has to do with the graphical design of the panel.
         */
        table = new JTable(new CargoCompModel(cargoCompList, cargoList))
        {
            /** 
             * Paint each row of the table.
             * @param row The current row.
             * @param column The current column.
             */
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);

                // Alternate row color
                Color stripeColor = new Color(236, 243, 254);
                Color plainColor = Color.WHITE;

                if (!c.getBackground().equals(getSelectionBackground()))
                {
                    // Even rows are light blue, odd rows white; the selection colour is never
                    // overwritten.
                    c.setBackground(row % 2 == 0 ? stripeColor : plainColor);
                }

                // Tooltip definition
                if (c instanceof JComponent)
                {
                    // Editable cells show the click hint. The extra row != column - 1 test repeats
                    // the model's own diagonal rule.
                    if (((CargoCompModel) table.getModel()).isCellEditable(row, column) && row != column - 1)
                    {
                        JComponent jc = (JComponent) c;
                        jc.setToolTipText(Settings.getInstance().getResourceBundle().getString("clickChange"));
                    }
                    // Non-editable cells show the row's cargo description; the diagonal case below
                    // then replaces it with its own text.
                    if (!((CargoCompModel) table.getModel()).isCellEditable(row, column))
                    {
                        JComponent jc = (JComponent) c;
                        // Expects the row to exist in the cargo list, since the model draws its
                        // row count from that same list.
                        jc.setToolTipText(ShipData.getInstance().getCargoList().get(row).getDescription());
                    }
                    if (!((CargoCompModel) table.getModel()).isCellEditable(row, column) && row == column - 1)
                    {
                        JComponent jc = (JComponent) c;
                        jc.setToolTipText(Settings.getInstance().getResourceBundle().getString("alwaysComp"));
                    }
                }
                return c;
            }

            /** 
             * Overrule this method so that no cells of the table can be selected.
             */
            public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
            {}

            /** Override this method so that each table header can get a personal tooltip. */
            protected JTableHeader createDefaultTableHeader()
            {
                return new JTableHeader(columnModel)
                {
                    public String getToolTipText(MouseEvent e)
                    {
                        Point p = e.getPoint();
                        // Tooltip is looked up by model index; column 0 gives the id hint, column
                        // n the description of cargo n - 1.
                        int index = columnModel.getColumnIndexAtX(p.x);
                        int realIndex = columnModel.getColumn(index).getModelIndex();
                        return getTooltip(realIndex);
                    }
                };
            }
        };

        // Disable table header reordering
        table.getTableHeader().setReorderingAllowed(false);

        // Align table headers
        ((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        // Set the height of a table row
        table.setRowHeight(22);

        // Boolean cells should be checkboxes
        table.setDefaultRenderer(Boolean.class, new BooleanRenderer(false));

        // Boolean cells are edited with a BooleanEditor
        table.setDefaultEditor(Boolean.class, new BooleanEditor());

        // The scroll pane should contain the table, and the horizontal scroll bar should be shown when needed.
        scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // If the size of a row becomes too great, allow a horizontal scroll bar.
        scroll.addComponentListener(new ScrollResizeListener());

        add("Center", scroll);
    }

    /**
     * Update the panel to show the data shown in the ShipData's CargoCompList object.
     */
    public void update()
    {
        // Update and notify listeners to make sure upadted data is displayed.
        ((CargoCompModel) table.getModel()).fireTableStructureChanged();
        ((CargoCompModel) table.getModel()).fireTableDataChanged();
    }

    /**
     * Returns the tooltip of a given column.
     */
    private String getTooltip(int i)
    {
        if (i == 0)
        {
            return Settings.getInstance().getResourceBundle().getString("idTooltip");
        }
        else
        {
            // Column i holds cargo i - 1, because column 0 is the id column.
            return ShipData.getInstance().getCargoList().get(i - 1).getDescription();
        }
    }

    /**
     * Class that defines how the view pane behaves when the total columnwidth is too large
     * or too small.
     */
    private class ScrollResizeListener extends ComponentAdapter
    {
        public void componentResized(ComponentEvent e)
        {
            // Add a horizontal scrollbar when the table's width is too large.
            if (table.getPreferredSize().width <= scroll.getViewport().getExtentSize().width)
                table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            
            else
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
    }
}
