package be.ralbenix.compatibility;

import java.util.ArrayList;

/**
 * This is the Segregation class. 
 * It holds a compatibility table of boolean values.
 */
public class SegregationComp extends ArrayList<ArrayList<Boolean>>
{
    /**
     * Add a new compatibility row to the table. Each '0' in the string becomes false,
     * every other character becomes true.
     * @param t The compatibility string.
     */
    public void addComp(String t)
    {
        // Each character becomes one column; only '0' means false, so any other character,
        // including spaces, gives true. An empty string adds an empty row.
        char[] temp = t.toCharArray();
        ArrayList<Boolean> filler = new ArrayList<Boolean>();
        for (int i = 0; i < temp.length; i++)
        {
            if (new Character(temp[i]).equals(new Character('0')))
            {
                filler.add(new Boolean(false));
            }
            else
            {
                filler.add(new Boolean(true));
            }
        }
        add(filler);
    }

    /**
     * Get an element from the compatibility table.
     * 
     * @param row The row index of the element.
     * @param column The column index of the element.
     */
    public boolean get(int row, int column)
    {
        return get(row).get(column).booleanValue();
    }
}
