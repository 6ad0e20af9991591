/*
 * Builds the general settings panel: a titled grid of inputs for desired trim, desired heel, water
 * density and ballast water density, stacked above a titled language selector. Trim and heel are
 * formatted text fields that share one two-decimal NumberFormat. Each has an InputVerifier that
 * rejects text it cannot parse or that is out of range, rewrites it clamped and reformatted, and
 * keeps focus until it is valid. Both densities use spinners whose number models enforce the
 * bounds. All labels and tooltips come from Settings.languageResource, which is read when the
 * panel is created, so that bundle has to be loaded first.
 */
package be.ralbenix.settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class GeneralPanel extends JPanel {
   
	/**
	 * Shared by both text fields and both verifiers for parsing and display; the minimum of two
	 * fraction digits set below makes a typed 2 display as 2.00, with the locale's decimal
	 * separator.
	 */
	private NumberFormat formatter;

	/**
	 * The two density fields are the text fields inside the spinner editors, not separate
	 * components on the panel.
	 */
	JFormattedTextField inputtrim, inputheel, waterdensfield,
		ballastwaterdensfield;
	JComboBox languagebox;
	private ResourceBundle languageResource = Settings.languageResource;

	
	public GeneralPanel() {
		
		Dimension sizerow = new Dimension(80, 22);
      
      GridBagLayout graphicLayout = new GridBagLayout();
      // One constraints object is reused for every cell; GridBagLayout keeps its own copy per
      // component when it is added, so changing gridx, gridy or gridwidth afterwards only affects
      // components added later.
      GridBagConstraints c = new GridBagConstraints();
      Insets insets = new Insets(2,2,2,2);
      c.insets = insets;
      c.anchor = GridBagConstraints.WEST;
     
		JPanel inputpanel = new JPanel();
		inputpanel.setLayout(graphicLayout);
		inputpanel.add(
				 new JLabel(languageResource.getString("desiredTrimLabel") + ":"), c);
		formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(2);
				
		inputtrim = new JFormattedTextField(formatter);
		
		inputtrim.setInputVerifier(new InputVerifier() {
   	
			// Validity test only: it passes change=false so the text is left as typed.
			public boolean verify (JComponent input){
   		
   		return checkField(input, false); }
   	
   		protected void makeItPretty(JComponent input) {
   			
   			checkField(input, true);
   		}
   	
   		// Starts from the last committed value and replaces it with the parsed text. The input is
   		// flagged invalid when parsing fails or the result lies outside -5 to 5. With change true
   		// it also clamps to the nearer bound and rewrites the text: typing 7 returns false and
   		// leaves 5.00; typing letters returns false and shows the committed value again.
   		public boolean checkField (JComponent input, boolean change){
   			
   			boolean notifyValidValue = true; 
   			float trim = ((Number) inputtrim.getValue()).floatValue();
      		
            	// Try to update the value number instance
            try {
                // NumberFormat.parse reads the longest leading number and throws only when the
                // text does not start with one, so 3x is accepted as 3.
                trim = (float) formatter.parse(inputtrim.getText()).doubleValue();
            }
            catch (ParseException e) {
            	
            	notifyValidValue = false;
            }
            
            if ((trim < -5) || (trim > 5)) {	
            	
            	notifyValidValue = false;
            	if (change) { 	if (trim < -5) trim = -5;
            						else trim = 5;
            						
            					}
            }
             
            // Runs even for valid input, so an accepted 1.5 is normalised to 1.50; selectAll lets
            // the user overtype a rejected entry at once.
            if (change) { 	inputtrim.setText(formatter.format(trim));
            					inputtrim.selectAll();
            					
            				}
             return notifyValidValue;		
   		}
    	   	
			// Verifies before prettifying so the verdict reflects what the user typed rather than
			// the clamped rewrite; a false result beeps and keeps focus in the field.
			public boolean shouldYieldFocus(JComponent input) {
    		
				boolean valid = verify(input);
				makeItPretty(input);
				if (valid) {
  	
					return true;
				} else {
					Toolkit.getDefaultToolkit().beep();
					
					return false;
				}
			}
		});
		
		inputtrim.setHorizontalAlignment(JTextField.RIGHT);
		inputtrim.setToolTipText(languageResource.getString("desiredTrimTooltip"));
		inputtrim.setPreferredSize(sizerow);
      
	   c.gridx = 1;c.gridwidth = 3;
	   inputpanel.add(inputtrim, c);
	   
		JLabel heellabel = new JLabel(languageResource.getString("desiredHeelLabel") + ":");
		c.gridwidth = 1; c.gridx = 0;  c.gridy = 1;
      inputpanel.add(heellabel, c);
		
		inputheel = new JFormattedTextField(formatter);

		inputheel.setInputVerifier(new InputVerifier() {
   		
			public boolean verify (JComponent input){
   		
   				return checkField(input, false); 
   		}
   	
   			protected void makeItPretty(JComponent input) {
   			
   				checkField(input, true);
   			}
   		
   			// Same scheme as the trim check but with bounds -25 to 25, so 30 is rejected and
   			// rewritten as 25.00.
   			public boolean checkField (JComponent input, boolean change){

   				boolean notifyValidValue =true; 
   				float heel = ((Number) inputheel.getValue()).floatValue();
        	
        			// Try to update the value number instance
            	try{
            		heel = (float) formatter.parse(inputheel.getText()).doubleValue();
            	}
            	catch (ParseException e){	notifyValidValue = false;}
            
           		if ((heel < -25) || (heel > 25)){
           	    	
           	    	notifyValidValue = false;
           	    	if (change) {if (heel < -25) heel = -25;
                    					else heel = 25;
                    	
        	}}
             
            	if (change) {inputheel.setText(formatter.format(heel));
                			inputheel.selectAll();}
            	return notifyValidValue;		
        	}
    	   	
			public boolean shouldYieldFocus(JComponent input) {
    			
				boolean valid = verify(input);
				makeItPretty(input);
				if (valid) 	return true; 
				else {Toolkit.getDefaultToolkit().beep();
                  return false; }
                	}});
       inputheel.setHorizontalAlignment(JTextField.RIGHT);
       inputheel.setToolTipText(languageResource.getString("desiredHeelTooltip"));
       inputheel.setPreferredSize(sizerow);
      
      c.gridx = 1;c.gridwidth = 3;
      inputpanel.add(inputheel,c);
    
      JLabel waterdensitylabel = new JLabel(languageResource.getString("waterDensityLabel"));
      c.gridwidth=1;c.gridx=0;c.gridy=2;
      inputpanel.add(waterdensitylabel,c);
    
      // Default 1.025 with bounds 0.99 to 1.035 in steps of 0.001; the spinner model rejects
      // values outside the bounds. The Number cast keeps the model Float, the type Settings writes.
      SpinnerNumberModel densityModel = 
      	new SpinnerNumberModel((Number) 1.025f, 0.99f, 1.035f, 0.001f);
      JSpinner waterdensspinner = new JSpinner(densityModel);
      waterdensspinner.setToolTipText(languageResource.getString(
      		"waterDensityTooltip"));
      // The 0.000 pattern shows three decimals, matching the 0.001 step.
      waterdensspinner.setEditor(
      new JSpinner.NumberEditor(waterdensspinner, "0.000"));
      
      // Read after setEditor so it is the text field of the three-decimal editor actually shown,
      // not of the spinner's original editor.
      waterdensfield = ((DefaultEditor) waterdensspinner.getEditor()).getTextField();
      waterdensfield.setFont(new Font("Dialog", Font.PLAIN, 12));
      
      waterdensspinner.setPreferredSize(sizerow);
      c.gridx=1;c.gridwidth = 3;
      inputpanel.add(waterdensspinner, c);
    
      JLabel ballastdensitylabel = new JLabel(languageResource.getString("ballastDensityLabel"));
      c.gridwidth=1;c.gridx=0;c.gridy=3;
      inputpanel.add(ballastdensitylabel,c);
    
    // Same default, bounds and step as the water density model; the two spinners have separate
    // models and change independently.
    SpinnerNumberModel ballastdensityModel = 
    	new SpinnerNumberModel((Number) 1.025f, 0.99f, 1.035f, 0.001f);
    JSpinner ballastdensspinner = new JSpinner(ballastdensityModel);
    ballastdensspinner.setToolTipText(languageResource.getString(
    		"ballastDensityTooltip"));
    ballastdensspinner.setEditor(
		        new JSpinner.NumberEditor(ballastdensspinner, "0.000"));
		        	      
    ballastwaterdensfield = ((DefaultEditor) ballastdensspinner.getEditor()).getTextField();
    ballastwaterdensfield.setFont(new Font("Dialog", Font.PLAIN, 12));
    ballastdensspinner.setPreferredSize(sizerow);
    c.gridx=1;c.gridwidth = 3;
    inputpanel.add(ballastdensspinner, c);
   
    
    // The input grid sits in the center with a 10-pixel strut below it, inside an etched titled
    // border with an inner empty margin.
    JPanel combinedpanel = new JPanel(new BorderLayout());
    combinedpanel.add("Center",inputpanel);
    combinedpanel.add("South", Box.createVerticalStrut(10));
    Border pnlmargin = new EmptyBorder(5,5,0,5);
    Border pnlline = new EtchedBorder();
    Border pnltitle = new TitledBorder( pnlline, languageResource.getString(
    		"inputTitle"));
    combinedpanel.setBorder(new CompoundBorder(pnltitle, pnlmargin));
    
    //------------------Combo box for language -------------------------
    JPanel languagepanel = new JPanel();
    languagepanel.setLayout(new BoxLayout(languagepanel,BoxLayout.X_AXIS));
    Border pntmargin = new EmptyBorder(1,5,3,5);
    Border pntline = new EtchedBorder();
    Border pnttitle = new TitledBorder( pntline, languageResource.getString(
    		"languageTitle"));
    languagepanel.setBorder(new CompoundBorder(pnttitle, pntmargin));
    
    // Two fixed entries; English is index 0 and is selected by default, Dutch is index 1.
    String[] languages = {"English", "Dutch (Nederlands)"};
    languagebox = new JComboBox(languages);
    languagebox.setToolTipText(languageResource.getString("languageTooltip"));
    languagebox.setAlignmentX(2.0F);
    languagepanel.add(languagebox);
    
    JPanel optimpanels = new JPanel();
    optimpanels.setLayout(new BorderLayout());
    optimpanels.add("Center", combinedpanel);
    optimpanels.add("South", languagepanel);

    
    setLayout(new BorderLayout());
	  // Placing the stack in North keeps it at its preferred height at the top instead of
	  // stretching it over the whole panel.
	  add("North", optimpanels);
	}
}
