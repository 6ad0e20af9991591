package be.ralbenix.compatibility;

import java.util.ArrayList;

/**
 * This class represents the compatibilitytable used to represent the compatibility between all cargo items.
 * It works much like the SegregationComp class.
 */
public class CargoComp extends ArrayList<ArrayList<Boolean>>
{
    /**
     * Get an element from the compatibility data table. This element represents the compatibility between
     * two cargo items of the list of cargo items shown in the table of the CargoPanel object.
     * @param row The index of the first cargo item.
     * @param column The index of the second cargo item.
     * @return Whether the cargo item at the given row is compatible with the cargo item on the given column.
     */
    public boolean get(int row, int column)
    {
        // Row and column are both cargo indices; the table is square, with one row and one column
        // per cargo item.
        return get(row).get(column).booleanValue();
    }

    /**
     * Add a new element to each existing compatibilityarray of the compatibility table.
     * Add a new compatibilityarray indicating that the new cargo is not compatible with any cargo item.
     */
    public void addComp()
    {
        // Used to get the number of cargo items in the current table.
        int length = size();

        ArrayList<Boolean> filler = new ArrayList<Boolean>();

        // Each existing compatibility array gets an extra element for the new cargo item.
        for (int i = 0; i < length; i++)
        {
            filler.add(new Boolean(false));
            get(i).add(new Boolean(false));
        }

        filler.add(new Boolean(false));
        add(filler);
    }

    /**
     * Delete the given element from the CargoComp's compatibilitytable.
     * @param index The index of the row (and column) to be removed.
     */
    public void deleteComp(int index)
    {
        // Removes the column from every row first, then the row itself, so the table stays square.
        // Expects a valid index into a non-empty table.
        int length = size();

        for (int i = 0; i < length; i++)
        {
            get(i).remove(index);
        }
        remove(index);
    }

    /**
     * Set the given boolean value at the given coordinates (row, column).
     * 
     * @param value The new value for the cell defined by row and column.
     * @param row The rowindex of the cell to be changed.
     * @param column The columnindex of the cell to be changed.
     */
    public void set(boolean value, int row, int column)
    {
        get(row).set(column, value);
    }
}
