package be.ralbenix.cargo;

import be.ralbenix.gui.Log;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * This class represents the Add Dialog to add new cargo. It is an individual
 * Frame window that with Add, Add Another and Cancel buttons.
 *    
 */

public class AddFrame extends JDialog {
	
	/**
	 * Field where the user has to enter the id of the new cargo
	 */
	private UpperCaseField inputid;
	
	/**
	 * Field where the user has to enter the volume or weight (TMD) of the new cargo
	 */
	private JFormattedTextField inputcargo;
	
	/**
	 * Field where the user can enter the density of the new cargo
	 */
	private JSpinner density;
	
	/**
	 * Field where the user has to enter the description of the new cargo
	 */
	private JTextField inputdescription;
	
	/**
	 * Formatted Textfield for {@link #density}
	 */
	private JFormattedTextField densityfield;
	
	/**
	 * JComboBox where the user indicates if the input value is a volume, a weight or a TMD.
	 */
	private JComboBox volumeorweight;
	
	/**
	 * Unique instance of AddFrame.
	 */
	private static AddFrame uniqueInstance = null;
	

	
	private ResourceBundle languageResource = Settings.getInstance().getResourceBundle();

    /** Method to fulfill the singleton property.
     *
     * @return unique instance.
     */
    
    public static AddFrame getInstance() {
        // A new dialog is built only after terminate has cleared the instance, so a second call
        // while the dialog is open returns the same window.
        if (uniqueInstance == null) {
            uniqueInstance = new AddFrame();
        }
        return uniqueInstance;
    }
	
    /** 
     * Method returns whether the AddFrame window is opened.<br>
     * 
     * @return <code>true</code> - AddFrame is closed.<br>
     * 		   <code>false</code> - AddFrame is opened.
     * 
     */
    
    public static boolean isNull() {
		// True once terminate has run or before the first getInstance, so callers can tell whether
		// a dialog is open without creating one.
		if (uniqueInstance == null)
			return true;
		else
			return false;
	}
	
	/**
	 * Runs only through getInstance, which keeps one dialog at a time; the dialog owns itself to
	 * the main frame and shows itself before the constructor returns.
	 */
	private AddFrame() {
		super(MainFrame.getInstance());
		
		setTitle(languageResource.getString("addCargo"));
		
		//the inupt panel
		JPanel pan = new JPanel(new GridBagLayout());
		pan.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(10,10,10,10)));
		
		// One listener shared by every input field: Enter adds the cargo and closes the dialog,
		// like the Add button.
		KeyAdapter enterkey = new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_ENTER){
					// Typed text is only copied into a formatted field's value on commit, so
					// without this the Enter path would read the previous values; a parse failure
					// is logged, the user is asked for an amount and nothing is added.
					try {
						inputcargo.commitEdit();
						densityfield.commitEdit();
					} catch (ParseException e1) {
						Log.getInstance().add(Log.JAVA,e1);
						JOptionPane.showMessageDialog(AddFrame.this, languageResource.getString("messageInput"));
						return;
					}
					addCargo(true);					
				}
			}
		};
		//
		
		Dimension d = new Dimension(120,22);
		//Panel met inputveld voor id
		GridBagConstraints c1 = new GridBagConstraints();
		c1.insets = new Insets(2,2,2,2);
		c1.anchor = GridBagConstraints.WEST;
		JLabel labelid = new JLabel( " " + languageResource.getString("id") + ":");
		pan.add(labelid,c1);
		inputid = new UpperCaseField();
		inputid.setHorizontalAlignment(JTextField.RIGHT);
		inputid.setToolTipText(languageResource.getString("cargoidTooltip"));
		//Implements Enter key listener
		inputid.addKeyListener(enterkey);

		//
		inputid.setPreferredSize(d);
		c1.gridx = 1;
		c1.gridwidth = 3;
		pan.add(inputid,c1);
		//\Panel met inputveld voor id
		
		//Panel met inputveld voor description
		c1.gridwidth = 1;
		JLabel labeldescription = new JLabel(" " + languageResource.getString("description") + ":");
		c1.gridx = 0;
		c1.gridy = 1;
		pan.add(labeldescription,c1);
		
		inputdescription = new JTextField();
		inputdescription.setHorizontalAlignment(JTextField.RIGHT);
		inputdescription.setToolTipText(languageResource.getString("descriptionTooltip"));
		//Implements Enter key listener
		inputdescription.addKeyListener(enterkey);
		//
		inputdescription.setPreferredSize(d);
		c1.gridx = 1;
		c1.gridwidth = 3;
		pan.add(inputdescription,c1);
		//\Panel met inputveld voor description
		
		//Panel met inputveld voor "waarde".
		String[] cap = {languageResource.getString("volumeLabel"), languageResource.getString("weight") + ":",  languageResource.getString("tmd") + ":"};
		volumeorweight = new JComboBox(cap);
		volumeorweight.setToolTipText(languageResource.getString("inputTooltip"));
		c1.gridwidth = 1;
		c1.gridx = 0;
		c1.gridy = 2;
		pan.add(volumeorweight, c1);
		
		// Uses the default locale's number format, so the decimal separator follows the user's
		// locale.
		inputcargo = new JFormattedTextField(NumberFormat.getInstance());
		inputcargo.setHorizontalAlignment(JTextField.RIGHT);
		inputcargo.setToolTipText(languageResource.getString("inputFieldTooltip"));
		//Implements Enter key listener
		inputcargo.addKeyListener(enterkey);
		//
		inputcargo.setPreferredSize(d);
        c1.gridx = 1;
        c1.gridwidth = 3;
        pan.add(inputcargo, c1);
		//\Panel met inputveld voor "waarde".
		

		//Panel met inputveld voor density.
		JLabel labeldensity = new JLabel(languageResource.getString("densityLabel"));
		c1.gridwidth = 1;
		c1.gridx = 0;
		c1.gridy = 3;
		pan.add(labeldensity, c1);
		
		// The minimum of 0.001 keeps the density above zero, so the volume = weight / density
		// division in Cargo never divides by zero from this dialog.
		SpinnerNumberModel densityModel =
		   new SpinnerNumberModel(1.000, // initial value
		                          0.001, // min
		                          22.590, // max
		                          0.001); // step		
		density = new JSpinner(densityModel);
        density.setToolTipText(languageResource.getString("densityFieldTooltip"));		
		density.setEditor(new JSpinner.NumberEditor(density, "0.000"));
		// The spinner's inner text field is kept so Enter can commit it and addCargo can read its
		// value directly.
		densityfield = ((JSpinner.DefaultEditor)density.getEditor()).getTextField();
		densityfield.setFont(new Font("Dialog", Font.PLAIN, 12));
		//Implments Enter key listener
		densityfield.addKeyListener(enterkey);
		//
		density.setPreferredSize(d);
        c1.gridx = 1;
        c1.gridwidth = 3;
        pan.add(density, c1);
		//\Panel met inputveld voor density.
		
		//Panel met knoppen (add, addanotherk, cancel)
		JButton btok = new JButton(languageResource.getString("addLabel"));
		btok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				addCargo(true);
			}
		});
		
		JButton btaddanother = new JButton(languageResource.getString("addAnotherLabel"));
		btaddanother.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCargo(false);
			}
		});
		
		JButton btcancel = new JButton(languageResource.getString("cancelLabel"));
		btcancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				terminate();
			}
		});
		
		JPanel btpanel = new JPanel();
		btpanel.add(btok);
		btpanel.add(btaddanother);
		btpanel.add(btcancel);
		//\Panel met knoppen
		
		JPanel finalpanel = new JPanel(new BorderLayout());
		finalpanel.setBorder(new EmptyBorder(5,5,5,5));		
		finalpanel.add("Center",pan);
		finalpanel.add("South",btpanel);
		getContentPane().add(finalpanel);
		setResizable(false);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
		
	/**
	 * Method to add new cargo.
	 * 
	 * @param close - <code>true</code>: after the Cargo is added, the window is closed<br> 
	 *            <code>false</code>: after the Cargo is added, the window remains open		 
	 * 
	 */	
	
	public void addCargo(boolean close) {
		Cargo cargo;
		ShipData shipdata = ShipData.getInstance();
		
		// Checks run in order and stop at the first failure; only the id-in-use branch returns
		// explicitly, the others simply fall through to the end.
		if (inputid.getText().equals("")) {
			JOptionPane.showMessageDialog(this, languageResource.getString("messageId"));
		} else if (inputdescription.getText().equals("")) {
			JOptionPane.showMessageDialog(this, languageResource.getString("messageDescription"));
		} else if (ShipData.getInstance().getCargoList().checkId(inputid.getText())) {
			JOptionPane.showMessageDialog(this, languageResource.getString("messageIdinuse"));
			return;
		} else if (inputcargo.getValue() == null) {
			JOptionPane.showMessageDialog(this, languageResource.getString("messageInput"));
		} else if (((Number) inputcargo.getValue()).floatValue() <= 0) {
			String quantity = null;
			if (volumeorweight.getSelectedIndex() == 0)
				quantity = languageResource.getString("volume2");
			else if (volumeorweight.getSelectedIndex() == 1)
				quantity = languageResource.getString("weight2");
			else
				quantity = "TMD";
			JOptionPane.showMessageDialog(this,  languageResource.getString("notvalid") + " " + quantity + ".");			
		} else if ((volumeorweight.getSelectedIndex() == 2)
				&& ((((Number) inputcargo.getValue()).floatValue()) > shipdata.getMaxdraught()
				|| (((Number) inputcargo.getValue()).floatValue()) < shipdata.getMindraught())) {
			NumberFormat ff = NumberFormat.getInstance();
			ff.setMaximumFractionDigits(2);
			ff.setMinimumFractionDigits(2);
			JOptionPane.showMessageDialog(this,String.format(languageResource.getString("messageTMDBetween"), 
					new Object[] {ff.format(shipdata.getMindraught()), ff.format(shipdata.getMaxdraught())}));
        } else {	
			
        	// The density is read from the editor field; if it is empty the dereferences below
        	// fail.
        	Number densityvalue = (Number) densityfield.getValue();
 
        	Number cargovalue = (Number) inputcargo.getValue();
        	float weight = 0;
        	// Volume is converted to weight, e.g. 1000 volume at density 0.850 gives 850 weight; a
        	// weight entry is used as is.
        	if (volumeorweight.getSelectedIndex() == 0) {
        		weight = cargovalue.floatValue() * densityvalue.floatValue();        		
        	} else if (volumeorweight.getSelectedIndex() == 1){
        		weight = cargovalue.floatValue();
        	}
        	else {
        		// The draught is lowered by 0.0001 before the deadweight lookup; a result of zero
        		// or less is refused with that value shown.
        		weight = shipdata.getDeadweight(cargovalue.floatValue() - 0.0001f);
        		if (weight <= 0) {
        			NumberFormat ff = NumberFormat.getInstance();
        			ff.setMaximumFractionDigits(2);
        			ff.setMinimumFractionDigits(2);
        			JOptionPane.showMessageDialog(this,String.format(languageResource.getString("messageTMDMin"), 
        					new Object[] {ff.format(weight)}));  
        			return;
        		}       			
        	}
            cargo = new Cargo(inputid.getText(),
            				  inputdescription.getText(),
            				  weight,
            				  densityvalue.floatValue());
            // The list may still refuse the cargo for volume, weight or tank count; it shows its
            // own message and the dialog stays open with the entries intact.
            if (ShipData.getInstance().getCargoList().add(cargo, this)) {	           	
		        // Both compartment lists get a new entry only after the cargo is really in the
		        // list.
		        ShipData.getInstance().getCargoCompList().addComp();
		        ShipData.getInstance().getTankCompList().addComp();
		        MainFrame.getInstance().updateInterface();	            
	            if (close) {
	            	terminate();
	            } else {	            	 
	            	// Add Another clears the fields and focuses the id; the volume/weight/TMD
	            	// selection is kept.
	            	inputcargo.setValue(null);
	                inputdescription.setText("");
	                inputid.setText("");
	                densityfield.setValue(null);
	                inputid.requestFocus();	             
	            }
            }
        }
	}
	
    /**
     * Method to close the AddFrame window.
     *
     */
    public void terminate() {
    	// Clearing the instance lets the next getInstance build a fresh dialog.
    	setVisible(false);
    	dispose();
    	uniqueInstance = null;    	
    }

}
