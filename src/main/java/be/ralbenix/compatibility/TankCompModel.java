package be.ralbenix.compatibility;

import be.ralbenix.cargo.CargoList;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.tank.TankList;

import javax.swing.table.AbstractTableModel;

/**
 * 
 * This class contains the underlying model for the table showing the compatibility
 * between the cargo items and the tanks.
 * It extends the Swing AbstractTableModel class and overrides its methods.
 */
@SuppressWarnings("serial")
public class TankCompModel extends AbstractTableModel
{
    private TankComp tankCompList; // TankCompList as data model object
    private CargoList cargoList;
    private TankList tankList;

    /** Construct a TankCompModel for the given objects. */
    public TankCompModel(TankComp tankCompList, CargoList cargoList, TankList tankList)
    {
        this.tankCompList = tankCompList;
        this.cargoList = cargoList;
        this.tankList = tankList;
    }

    public int getColumnCount()
    {
        // Adds one to number of columns: the cargoid will also be shown.
        return tankList.size() + 1;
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
            columnName = tankList.get(column - 1).getShortid();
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
                // Assumes each TankComp row has at least tankList.size() entries, set at
                // construction.
                result = tankCompList.get(row, column - 1);
                break;
        }
        return result;
    }

    public boolean isCellEditable(int row, int column)
    {
        boolean cellEditable = true;

        // the cargoid column is not editable
        if (column == 0)
            cellEditable = false;
        return cellEditable;
    }

    public void setValueAt(Object value, int row, int column)
    {
        boolean compatible = ((Boolean) value).booleanValue();
        // Only one cell is written, because this table is not symmetric.
        tankCompList.set(compatible, row, column - 1);
        fireTableDataChanged();
        MainFrame.getInstance().updateInterface();
    }
}
