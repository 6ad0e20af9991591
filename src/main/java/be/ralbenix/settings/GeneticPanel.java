/*
 * Builds the genetic-algorithm settings panel. A titled stop-condition grid with spinners for the
 * optimum and the restart count sits above a titled section that pairs four rate sliders with four
 * method combo boxes. Beside each slider's label is a grey, read-only formatted field showing the
 * derived value; one change listener per slider recomputes it whenever the slider moves. The
 * constructor seeds each field with the value for the slider's starting position, since listeners
 * react only to later changes. The combo boxes are sized alike once all exist, then centred one
 * per row.
 */
package be.ralbenix.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class GeneticPanel extends JPanel{

   JComboBox creationbox, selectionbox, crossoverbox, mutationbox;
   /**
    * Shown values for the sliders; they are not editable, and the constructor and the listeners
    * below set their contents.
    */
   JFormattedTextField mutratefield, crossratefield, popsizefield, eliteratefield;
   
   /**
    * Integer positions: mutrate, crossrate and eliterate are hundredths of the rate shown, popsize
    * is the raw size before rounding to even.
    */
   JSlider mutrate, crossrate, eliterate, popsize;
   JSpinner restarts, optimum;
   
   public GeneticPanel(){

   	ResourceBundle languageResource = Settings.languageResource;
	
    JPanel mutratepanel = new JPanel();
    mutratepanel.setLayout(new BorderLayout());
    
	 mutratefield = new JFormattedTextField(NumberFormat.getInstance());
		  mutratefield.setToolTipText(languageResource.getString("mutrateTooltip"));
          mutratefield.setBackground(new Color(236, 236, 236));
          mutratefield.setHorizontalAlignment(JTextField.RIGHT);
          // Matches the slider's start 10, which MutRateListener maps to 10/100 = 0.1; field and
          // slider defaults have to be changed together.
          mutratefield.setValue(new Float(0.1));
          mutratefield.setEditable(false);
          mutratefield.setColumns(6);
          
    // Range 0 to 100 gives rates from 0.00 to 1.00 in steps of 0.01.
    mutrate = new JSlider(JSlider.HORIZONTAL, 0, 100,10);
          mutrate.setToolTipText(languageResource.getString("mutrateTooltip"));
          mutrate.addChangeListener(new MutRateListener());
          
	 mutratepanel.add("West", new JLabel(languageResource.getString("mutrateLabel") + ":"));
	 mutratepanel.add("East", mutratefield); 
    
	 JPanel mutratepanelslider = new JPanel();
	 mutratepanelslider.setLayout(new BorderLayout());
	 mutratepanelslider.add("North", mutrate);
    
	 JPanel mutpanel = new JPanel();
	 mutpanel.setLayout(new BorderLayout());
	 mutpanel.add("North", mutratepanel);
	 mutpanel.add("South", mutratepanelslider);

   JPanel crossratepanel = new JPanel();
      crossratepanel.setLayout(new BorderLayout());
      
        
   crossratefield = new JFormattedTextField(NumberFormat.getInstance());
                 crossratefield.setToolTipText(languageResource.getString("crossrateTooltip"));
                 crossratefield.setBackground(new Color(236, 236, 236));
                 crossratefield.setHorizontalAlignment(JTextField.RIGHT);
                 // Seeded to match the slider start 70, shown as 0.7.
                 crossratefield.setValue(new Float(0.7));
                 crossratefield.setEditable(false);
                 crossratefield.setColumns(6);
	 
   crossrate = new JSlider(JSlider.HORIZONTAL, 0, 100,70);
      crossrate.setToolTipText(languageResource.getString("crossrateTooltip"));
      crossrate.addChangeListener(new CrossRateListener());
              
    crossratepanel.add("West", new JLabel(languageResource.getString("crossrateLabel") + ":"));
                crossratepanel.add("East", crossratefield);
    
    JPanel crossratepanelslider = new JPanel();
    crossratepanelslider.setLayout(new BorderLayout());
    crossratepanelslider.add("North", crossrate);
                 
    JPanel crosspanel = new JPanel();
    crosspanel.setLayout(new BorderLayout());
    crosspanel.add("North", crossratepanel);
    crosspanel.add("South", crossratepanelslider);
    
    // Integer format since the population is a whole count.
    popsizefield = new JFormattedTextField(NumberFormat.getIntegerInstance());
                 popsizefield.setToolTipText(languageResource.getString("poprateTooltip"));
                 popsizefield.setBackground(new Color(236, 236, 236));
                 popsizefield.setHorizontalAlignment(JTextField.RIGHT);
                 // Equals the slider start below; 500 is even, so the listener would show the same
                 // value.
                 popsizefield.setValue(new Integer(500));
                 popsizefield.setEditable(false);
                 popsizefield.setColumns(6);
                 
    // Both ends are even, so the rounding in PopSizeListener keeps the shown size within 2 to
    // 1000.
    popsize = new JSlider(JSlider.HORIZONTAL, 2, 1000,500);
      popsize.setToolTipText(languageResource.getString("poprateTooltip"));
      popsize.addChangeListener(new PopSizeListener());
              
    JPanel popsizeline = new JPanel();
    popsizeline.setLayout(new BorderLayout());
    
    popsizeline.add("West", new JLabel(languageResource.getString("poprateLabel") + ":"));
                popsizeline.add("East", popsizefield);
               
   JPanel popsizepanelslider = new JPanel();
    popsizepanelslider.setLayout(new BorderLayout());
    popsizepanelslider.add("North", popsize);
                 
   JPanel popsizesection = new JPanel();
    popsizesection.setLayout(new BorderLayout());    
    popsizesection.add("North", popsizeline);
    popsizesection.add("South", popsizepanelslider);  

   JPanel eliteratepanel = new JPanel();
      eliteratepanel.setLayout(new BorderLayout());
      
    eliteratefield = new JFormattedTextField(NumberFormat.getInstance());
                 eliteratefield.setToolTipText(languageResource.getString("eliterateTooltip"));
                 eliteratefield.setBackground(new Color(236, 236, 236));
                 eliteratefield.setHorizontalAlignment(JTextField.RIGHT);
                 // Matches the elite slider's start 2, shown as 0.02.
                 eliteratefield.setValue(new Float(0.02));
                 eliteratefield.setEditable(false);
                 eliteratefield.setColumns(6);
	 
   // Upper bound 50 caps the elite rate at 0.50, half the range of the other rate sliders.
   eliterate = new JSlider(JSlider.HORIZONTAL, 0, 50,2);
      eliterate.setToolTipText(languageResource.getString("eliterateTooltip"));
      eliterate.addChangeListener(new EliteRateListener());
              
    eliteratepanel.add("West", new JLabel(languageResource.getString("eliterateLabel") + ":"));
                eliteratepanel.add("East", eliteratefield);
    
    JPanel eliteratepanelslider = new JPanel();
    eliteratepanelslider.setLayout(new BorderLayout());
    eliteratepanelslider.add("North", eliterate);
                 
    JPanel eliteratesection = new JPanel();
    eliteratesection.setLayout(new BorderLayout());
    eliteratesection.add("North", eliteratepanel);
    eliteratesection.add("South", eliteratepanelslider);             
 
    JPanel creationpanel = new JPanel();
    creationpanel.setLayout(new BorderLayout());                
    creationpanel.add("West", new JLabel(languageResource.getString("creationLabel") + ":"));
    String[] creationarray = { languageResource.getString("creationRandom"), 
    				languageResource.getString("creationFull")};
    creationbox = new JComboBox(creationarray);
    // Preselects the second entry, the creationFull text; the default is chosen by position, so
    // reordering creationarray changes which option is preselected.
    creationbox.setSelectedIndex(1);
    creationbox.setToolTipText(languageResource.getString("creationTooltip"));
    creationpanel.add("East", creationbox);

    JPanel selectionpanel = new JPanel();
    selectionpanel.setLayout(new BorderLayout());
    selectionpanel.add("West", new JLabel(languageResource.getString("selectionLabel") + ":"));
    String[] selectionarray = {languageResource.getString("selectionRank"), 
    			languageResource.getString("selectionRoulette")};
    selectionbox = new JComboBox(selectionarray);
    selectionbox.setToolTipText(languageResource.getString("selectionTooltip"));
    selectionpanel.add("East", selectionbox);

	 JPanel crossoverpanel = new JPanel();
	 crossoverpanel.setLayout(new BorderLayout());
	 crossoverpanel.add("West", new JLabel(languageResource.getString("crossoverLabel") + ":"));
  	         String[] crossoverarray = { 
   					languageResource.getString("crossoverMean"),
   					languageResource.getString("crossoverOnePoint"), 
   					languageResource.getString("crossoverTwoPoint"),
   					languageResource.getString("crossoverUniform")};
   
	crossoverbox = new JComboBox(crossoverarray);
	// Index 3 is the fourth entry, crossoverUniform; the selection and mutation boxes keep their
	// first entry.
	crossoverbox.setSelectedIndex(3);
	crossoverbox.setToolTipText(languageResource.getString("crossoverTooltip"));
	crossoverpanel.add("East",crossoverbox);

	JPanel mutationpanel = new JPanel();
	mutationpanel.setLayout(new BorderLayout()); 
	mutationpanel.add("West", new JLabel(languageResource.getString("mutationLabel") + ":"));
	// Spacer label that widens the mutation row; because this row's preferred size is copied to
	// the other rows below, the gap sets the width of all four.
	mutationpanel.add("Center", new JLabel("     "));
	    String[] mutationarray = {languageResource.getString("mutationSwitch"), 
	    					languageResource.getString("mutationAddSubtract")};
	    		
	    mutationbox = new JComboBox(mutationarray);
	    mutationbox.setToolTipText(languageResource.getString("mutationTooltip"));
	    mutationpanel.add("East", mutationbox);
         
   JPanel ratepanel = new JPanel();
   ratepanel.setBorder(new EmptyBorder(3, 5, 3, 17));
   ratepanel.setLayout(new BoxLayout(ratepanel,BoxLayout.Y_AXIS));
   ratepanel.add(mutpanel);
   ratepanel.add(crosspanel);
   ratepanel.add(popsizesection);
   ratepanel.add(eliteratesection);

   JPanel panelcombo = new JPanel();
   panelcombo.setBorder ( new EmptyBorder ( 3 , 10, 3,5 ) );
   panelcombo.setLayout (new BoxLayout (panelcombo, BoxLayout.Y_AXIS));
    
   // Runs after all four boxes and rows exist, so every box takes the mutation box's preferred
   // size and every row the mutation row's, giving four rows of equal width.
   creationbox.setPreferredSize(mutationbox.getPreferredSize());
   crossoverbox.setPreferredSize(mutationbox.getPreferredSize());
   selectionbox.setPreferredSize(mutationbox.getPreferredSize());
   creationpanel.setPreferredSize(mutationpanel.getPreferredSize());
   selectionpanel.setPreferredSize(mutationpanel.getPreferredSize());
   crossoverpanel.setPreferredSize(mutationpanel.getPreferredSize());

   // Each row gets its own GridBagLayout wrapper with default constraints, which centres the row
   // at its preferred size instead of letting the vertical BoxLayout stretch it.
   JPanel comborow = new JPanel(new GridBagLayout());
   comborow.add(creationpanel,new GridBagConstraints());
   panelcombo.add(comborow);
 
   comborow = new JPanel(new GridBagLayout());
   comborow.add(selectionpanel,new GridBagConstraints());
   panelcombo.add(comborow);
   
   comborow = new JPanel(new GridBagLayout());
   comborow.add(crossoverpanel,new GridBagConstraints());
   panelcombo.add(comborow);
   
   comborow = new JPanel(new GridBagLayout());
   comborow.add(mutationpanel,new GridBagConstraints());
   panelcombo.add(comborow);      
   
   JPanel geneticpanel = new JPanel();
   geneticpanel.setLayout(new BoxLayout(geneticpanel,BoxLayout.X_AXIS));
   Border gnmargin = new EmptyBorder(1,5,3,5);
   Border gnline = new EtchedBorder();
   Border gntitle = new TitledBorder( gnline, languageResource.getString("geneticRatesMethods"));
   geneticpanel.setBorder(new CompoundBorder(gntitle, gnmargin));

   geneticpanel.add(ratepanel);
   // Divides the sliders on the left from the combo boxes on the right.
   geneticpanel.add(new JSeparator (JSeparator.VERTICAL));
   geneticpanel.add(panelcombo);

   Dimension sizerow = new Dimension(80, 22);
      
      GridBagLayout graphicLayout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      Insets insets = new Insets(2,2,2,2);
      c.insets = insets;
      c.anchor = GridBagConstraints.WEST;
      // ipady adds five pixels to each cell's height; the constraints object is reused for both
      // rows, each add taking its own copy.
      c.ipady = 5;
      
      JPanel grid = new JPanel();
      grid.setLayout(graphicLayout);
      JLabel optimumlabel = new JLabel(languageResource.getString("optimumLabel") + ":     ");
      grid.add(optimumlabel,c);
      // Optimum defaults to 25, allowed 5 to 1000 in steps of 1; the spinner model refuses values
      // outside.
      SpinnerNumberModel optimumModel = new SpinnerNumberModel(25, 5, 1000, 1);
      optimum = new JSpinner(optimumModel);
      optimum.setPreferredSize(sizerow);
      c.gridx=1;c.gridwidth = 3;
      grid.add(optimum, c);
    
      JLabel restartslabel = new JLabel(languageResource.getString("restartsLabel") + ":");
      c.gridwidth=1;c.gridx=0;c.gridy=1;
      grid.add(restartslabel,c);
      // Restarts default to 5, allowed 1 to 100.
      SpinnerNumberModel restartsModel = new SpinnerNumberModel(5, 1, 100, 1);
      restarts = new JSpinner(restartsModel);
      restarts.setPreferredSize(sizerow);
      c.gridx=1;c.gridwidth = 3;
      grid.add(restarts, c);
      
      JPanel stopcon = new JPanel(new BorderLayout());
      Border pnlmargin = new EmptyBorder(1,5,3,5);
      Border pnlline = new EtchedBorder();
      Border pnltitle = new TitledBorder( pnlline,  languageResource.getString("stopCondition"));
      stopcon.setBorder(new CompoundBorder(pnltitle, pnlmargin));
      
      // West keeps the grid at its preferred width on the left inside the border.
      stopcon.add("West", grid);
      
    // Stacks the stop-condition box above the rates-and-methods box.
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    add(stopcon);
    add(geneticpanel);                
	}

	/** In case of changes in mutation rate, mutation rate is updated. */ 
   class MutRateListener implements ChangeListener{ 
      public void stateChanged(ChangeEvent e){  
         
         JSlider mutratesource = (JSlider) e.getSource();
         
         // The cast binds to the int before dividing, so this is float division: slider 37 gives
         // 0.37, whereas integer division would give 0 for every position below 100.
         float mutvalue = (float) mutratesource.getValue()/100;
         // The float is boxed as Float, the same type the constructor seeded.
         mutratefield.setValue(mutvalue);
      }
   }
   
   /** In case of changes in crossover rate, crossover rate is updated */ 
   class CrossRateListener implements ChangeListener{ 
      public void stateChanged(ChangeEvent e){  
     	
         JSlider crossratesource = (JSlider) e.getSource();
         
         // Same float division as the mutation rate: 70 gives 0.7.
         float crossvalue = (float) crossratesource.getValue()/100;
         crossratefield.setValue(crossvalue);
      }
   }
   
   /** In case of changes in population size, population size is updated, rounded up to an even number */ 
   class PopSizeListener implements ChangeListener{ 
      public void stateChanged(ChangeEvent e){  
         
			JSlider popsizesource = (JSlider) e.getSource();
			int popvalue; 
         // Odd positions round up to the next even number, e.g. 501 becomes 502, while even ones
         // pass through; since the slider maximum 1000 is even, the result never exceeds 1000.
         if ((popsizesource.getValue() % 2) != 0){popvalue = popsizesource.getValue()+1;}
         else popvalue = popsizesource.getValue();
         // Boxed as Integer, matching the seed value's type.
         popsizefield.setValue(popvalue);
      }
   }
   
   /** In case of changes in elite rate, elite rate is updated */ 
   class EliteRateListener implements ChangeListener{ 
      public void stateChanged(ChangeEvent e){  
         
         JSlider eliteratesource = (JSlider) e.getSource();
          
         // Positions 0 to 50 divided by 100 give 0.00 to 0.50; position 2 gives 0.02.
         float elitevalue = (float) eliteratesource.getValue()/100;
         eliteratefield.setValue(elitevalue);
      }
   }     
}
