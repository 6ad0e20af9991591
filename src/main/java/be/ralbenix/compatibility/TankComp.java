package be.ralbenix.compatibility;

import be.ralbenix.ship.ShipData;

import java.util.ArrayList;

/**
 * This class represents the compatibilitytable used to represent the compatibility between the cargo items and the tanks. 
 * It works much like the SegregationComp class.
 * It uses the ArrayList implementation.
 * The cargo items are the first index, the tanks the second index.
 */
public class TankComp extends ArrayList<ArrayList<Boolean>>
{
    /**
     * Read once when the object is made; tanks added to the list later do not change the width of
     * new rows.
     */
    int numberTanks;

    public TankComp()
    {
        // Checks how many cargo tanks there are.
        numberTanks = ShipData.getInstance().getCargoTankList().size();
    }

    /**
     * Get an element from the compatibility data table. This element represents the compatibility between
     * a cargo item and a tank.
     * @param row The index of the cargo item.
     * @param column The index of the tank.
     * @return Whether the cargo item at the given index is compatible with the tank in the given column.
     */
    public boolean get(int row, int column)
    {
        return get(row).get(column).booleanValue();
    }
    
    /**
     * For each new cargo item (=each new row), add a new arraylist to this Tank's compatibility arraylist. 
     * This arraylist's length is the number of cargo tanks.
     */
    public void addComp()
    {
        // A new cargo row starts with every tank set to false, one entry per tank counted at
        // construction.
        ArrayList<Boolean> filler = new ArrayList<Boolean>();
        for (int i = 0; i < numberTanks; i++)
        {
            filler.add(new Boolean(false));
        }
        add(filler);
    }

    /**
     * Delete the given element from the tank compatibility table.
     * @param index The index of the row to be removed.
     */
    public void deleteComp(int index)
    {
        // Only the cargo row is removed; tank columns are left unchanged.
        remove(index);
    }
    
    /**
     * Set the given boolean value at the given coordinates (row, column).
     * @param value The new value for the cell defined by row and column.
     * @param row The rowindex of the cell to be changed.
     * @param column The columnindex of the cell to be changed.
     */
    public void set(boolean value, int row, int column)
    {
        get(row).set(column, value);
    }
}
