package be.ralbenix.compatibility;

import be.ralbenix.cargo.CargoList;
import be.ralbenix.gui.MainFrame;

import javax.swing.table.AbstractTableModel;

/**
 * 
 * This class contains the underlying model for the table of the CargoCompPanel object.
 * It extends the Swing AbstractTableModel class and overrides its methods.
 */
@SuppressWarnings("serial")
public class CargoCompModel extends AbstractTableModel
{
    private CargoComp cargoCompList; // CargoCompList as data model object
    private CargoList cargoList; // The used CargoList object, needed for the row and column count of the table.

    /** 
     * Construct a CargoCompModel for the given objects.
     * 
     * @param cargoCompList The CargoComp object which holds the compatibility data between the cargo items.
     * @param cargoList The CargoList object which holds all the cargo items.
     */
    public CargoCompModel(CargoComp cargoCompList, CargoList cargoList)
    {
        this.cargoCompList = cargoCompList;
        this.cargoList = cargoList;
    }

    public int getColumnCount()
    {
        // Column 0 holds the cargo id, so compatibility column c refers to cargo item c - 1.
        return cargoList.size() + 1;
    }

    public int getRowCount()
    {
        return cargoList.size();
    }

    public String getColumnName(int column)
    {
        String columnName = null;
        if (column != 0)
        {
            columnName = cargoList.get(column - 1).getCargoid();
        }
        return columnName;
    }

    public Class<?> getColumnClass(int columnIndex)
    {
        if (columnIndex > 0)
        {
            return Boolean.class;
        }
        else
        {
            return String.class;
        }
    }

    public Object getValueAt(int row, int column)
    {
        // Rows beyond the cargo list give null instead of an exception.
        if (row >= cargoList.size())
        {
            return null;
        }

        Object result = null;

        switch (column)
        {
            // get the cargoid
            case 0:
                result = cargoList.get(row).getCargoid();
                break;
            // get the compatibility
            default :
                result = cargoCompList.get(row, column - 1);
                break;
        }
        return result;
    }

    public boolean isCellEditable(int row, int column)
    {
        boolean cellEditable = true;
        
        // an item is always compatible with itself and these cells should not be editable
        if (column == 0 || column - 1 == row)
            cellEditable = false;
        return cellEditable;
    }

    public void setValueAt(Object value, int row, int column)
    {
        boolean compatible = ((Boolean) value).booleanValue();
        // Both symmetric cells are written so compatibility between A and B always matches B and
        // A.
        cargoCompList.set(compatible, row, column - 1);
        cargoCompList.set(compatible, column - 1, row);
        // The whole table is refreshed because the mirrored cell may be in another row.
        fireTableDataChanged();
        MainFrame.getInstance().updateInterface();
    }
}
