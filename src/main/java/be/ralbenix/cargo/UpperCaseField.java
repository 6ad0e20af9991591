/*
 * Provides a text field whose document turns each inserted character to upper case and refuses any
 * insertion that would make the text longer than three characters. JTextField obtains this
 * document through createDefaultModel, so typed and pasted text both pass through insertString.
 */
package be.ralbenix.cargo;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Class in which a TextField is defined that only allows uppercase characters.
 */
@SuppressWarnings("serial")
public class UpperCaseField extends JTextField
{
    public UpperCaseField()
    {
        super();
    }

    /**
     * JTextField calls this during construction, so the upper-case document is in place before any
     * text is set.
     */
    protected Document createDefaultModel()
    {
        return new UpperCaseDocument();
    }

    private class UpperCaseDocument extends PlainDocument
    {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            if (str == null)
            {
                return;
            }

            char[] upper = str.toCharArray();

            for (int i = 0; i < upper.length; i++)
            {
                upper[i] = Character.toUpperCase(upper[i]);
            }

            // Builds the text as it would read after the insert: for example "AB" with "cd" at
            // offset 1 gives "AcdB", four characters, so nothing is inserted.
            String temp = getText(0, getLength());
            String result = temp.substring(0, offs) + str + temp.substring(offs);

            // Check for validity
            if (isValid(result))
            {
                // Insertion is all or nothing; a paste that would exceed three characters is
                // dropped whole rather than cut short.
                super.insertString(offs, new String(upper), a);
            }
        }

        // *** CHECK VALIDITY
        public boolean isValid(String str)
        {
            // May not be more than 3 characters long
            if (str.length() > 3)
            {
                return false;
            }

            // Otherwise OK
            return true;
        }
    }
}
