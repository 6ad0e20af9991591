package be.ralbenix.helpers.tree;

import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * A cell editor that edits nothing itself: every cell may be edited, so the
 * table hands its mouse events on to the editor component, and editing stops
 * at once when asked.
 * 
 */
public abstract class AbstractCellEditor implements CellEditor
{
    /**
     * The registered cell editor listeners.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * @return Returns null, the editor keeps no value.
     */
    @Override
    public Object getCellEditorValue()
    {
        return null;
    }

    /**
     * @param e The event.
     * @return Returns true, every event may start editing.
     */
    @Override
    public boolean isCellEditable(EventObject e)
    {
        return true;
    }

    /**
     * @param anEvent The event.
     * @return Returns false, editing does not change the selection.
     */
    @Override
    public boolean shouldSelectCell(EventObject anEvent)
    {
        // Returning false leaves the table's row selection as it was when a click starts editing.
        return false;
    }

    /**
     * @return Returns true, editing can always stop.
     */
    @Override
    public boolean stopCellEditing()
    {
        // Listeners hear of the stop before true is returned; JTable removes the editor in its
        // editingStopped.
        fireEditingStopped();
        return true;
    }

    /**
     * Cancels editing.
     */
    @Override
    public void cancelCellEditing()
    {
        fireEditingCanceled();
    }

    /**
     * @param l The listener to add.
     */
    @Override
    public void addCellEditorListener(CellEditorListener l)
    {
        listenerList.add(CellEditorListener.class, l);
    }

    /**
     * @param l The listener to remove.
     */
    @Override
    public void removeCellEditorListener(CellEditorListener l)
    {
        listenerList.remove(CellEditorListener.class, l);
    }

    /**
     * Tells the listeners that editing stopped.
     */
    protected void fireEditingStopped()
    {
        // One event, with this editor as source, is shared by all listeners.
        ChangeEvent event = new ChangeEvent(this);
        // getListeners returns a new array, so a listener that removes itself while handling the
        // event does not disturb the loop.
        for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class))
        {
            l.editingStopped(event);
        }
    }

    /**
     * Tells the listeners that editing was canceled.
     */
    protected void fireEditingCanceled()
    {
        ChangeEvent event = new ChangeEvent(this);
        for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class))
        {
            l.editingCanceled(event);
        }
    }
}
