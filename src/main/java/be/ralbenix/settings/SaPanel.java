/*
 * Builds a Swing panel of two titled groups: five criterion checkboxes, each beside a weight
 * spinner, and six numeric parameter spinners with labels. The panel keeps each spinner's editor
 * text field in a package-visible field. Each checkbox has two item listeners. One enables or
 * disables that row's spinner and text field. The shared CriteriaListener stops the user from
 * clearing the last selected checkbox by reselecting it and showing a message.
 */
package be.ralbenix.settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SaPanel extends JPanel {

    /**
     * The checkboxes and text fields have package access, so other classes in this package can
     * read or set them directly.
     */
    JCheckBox usedtanks;

    JCheckBox strength;

    JCheckBox trim;

    JCheckBox heel;

    JCheckBox compatibility;

    /**
     * Each of these fields holds the text field inside the matching spinner's NumberEditor, not a
     * separate component, so text typed here edits that spinner.
     */
    JFormattedTextField heelfield;

    JFormattedTextField compatibilityfield;

    JFormattedTextField trimfield;

    JFormattedTextField usedtanksfield;

    JFormattedTextField strengthfield;

    JFormattedTextField coolingratefield;

    JFormattedTextField trailspertempfield;

    JFormattedTextField goodswapspertempfield;

    JFormattedTextField maxiterationsfield;

    JFormattedTextField starttempfactorfield;

    JFormattedTextField numberofrestartsfield;

    /**
     * A field initializer, so it runs before the constructor body. Settings.languageResource must
     * already be set when SaPanel is created, or the first getString call throws
     * NullPointerException.
     */
    private ResourceBundle languageResource = Settings.languageResource;

    private JSpinner trimspinner, heelspinner, compatibilityspinner, usedtanksspinner, strengthspinner,
	    coolingratespinner, trailspertempspinner, goodswapspertempspinner, maxiterationsspinner,
	    starttempfactorspinner, numberofrestartsspinner;

    public SaPanel() {

	JPanel panel = new JPanel();
	// One constraints object is reused for every cell of the criteria grid. Each row changes
	// gridx, gridy and gridwidth in place, so a row that skips one of these inherits the previous
	// cell's value.
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(2, 2, 2, 2);
	gbc.anchor = GridBagConstraints.WEST;
	panel.setLayout(new GridBagLayout());
	panel.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(),
		languageResource.getString("criteriaTitle")), new EmptyBorder(1, 5, 3, 5)));

	// The third argument selects the box, so all five criteria start checked and their spinners
	// start enabled, which satisfies CriteriaListener's at-least-one rule from the start.
	this.usedtanks = new JCheckBox(languageResource.getString("criteriaUsedtanks"), null, true);
	// The shared CriteriaListener is added to all five boxes. Unchecking the last checked box
	// makes it reselect the box.
	this.usedtanks.addItemListener(new CriteriaListener());
	this.usedtanks.setToolTipText(languageResource.getString("criteriaUsedtanksTooltip"));
	// The listener reads the checkbox's current state rather than the event's state change. If
	// CriteriaListener reselects the box while the deselect event is still being delivered, this
	// listener still ends with the row enabled. It uses usedtanksfield and usedtanksspinner, which
	// are assigned a few lines later, so it must not fire before the constructor finishes.
	this.usedtanks.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if (usedtanks.isSelected()) {
		    usedtanksfield.setEnabled(true);
		    usedtanksspinner.setEnabled(true);
		} else {
		    usedtanksfield.setEnabled(false);
		    usedtanksspinner.setEnabled(false);
		}
	    }
	});
	panel.add(this.usedtanks, gbc);
	// Criterion weights are whole numbers from 1 to 100, default 1. The "0" editor pattern shows
	// them without decimals. The other four criteria use the same range. The Number cast picks the
	// Number constructor, so the model holds Float, the type Settings writes (float literals alone
	// would pick the double one); the other Float models below do the same.
	SpinnerNumberModel spmusedtanks = new SpinnerNumberModel((Number) 1f, 1f, 100f, 1f);
	this.usedtanksspinner = new JSpinner(spmusedtanks);
	// The editor is replaced before its text field is fetched below. Fetching first would return
	// the default editor's field, which the spinner no longer shows.
	this.usedtanksspinner.setEditor(new JSpinner.NumberEditor(this.usedtanksspinner, "0"));
	this.usedtanksspinner.setToolTipText(languageResource.getString("usedtankscriTooltip"));
	// The cast holds because a NumberEditor is a DefaultEditor.
	JSpinner.DefaultEditor usedtankseditor = (JSpinner.DefaultEditor) this.usedtanksspinner.getEditor();
	this.usedtanksfield = usedtankseditor.getTextField();
	// Style 0 is Font.PLAIN.
	this.usedtanksfield.setFont(new Font("Dialog", 0, 12));
	// Every spinner in both groups gets this same fixed 80 by 22 preferred size, so the columns
	// line up.
	this.usedtanksspinner.setPreferredSize(new Dimension(80, 22));
	// The spinner goes in column 1 and spans three columns. The next row must reset gridwidth to 1
	// and gridx to 0 before adding its checkbox.
	gbc.gridx = 1;
	gbc.gridwidth = 3;
	panel.add(this.usedtanksspinner, gbc);

	this.strength = new JCheckBox(languageResource.getString("criteriaStress"), null, true);
	this.strength.addItemListener(new CriteriaListener());
	this.strength.setToolTipText(languageResource.getString("criteriaStresTooltip"));
	this.strength.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if (strength.isSelected()) {
		    strengthfield.setEnabled(true);
		    strengthspinner.setEnabled(true);
		} else {
		    strengthfield.setEnabled(false);
		    strengthspinner.setEnabled(false);
		}
	    }
	});
	// gridy is set from this row on. The first row left it at the constraints' default.
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 1;
	panel.add(this.strength, gbc);
	SpinnerNumberModel spmstrength = new SpinnerNumberModel((Number) 1f, 1f, 100f, 1f);
	this.strengthspinner = new JSpinner(spmstrength);
	this.strengthspinner.setEditor(new JSpinner.NumberEditor(this.strengthspinner, "0"));
	this.strengthspinner.setToolTipText(languageResource.getString("strengthcriTooltip"));
	JSpinner.DefaultEditor strengtheditor = (JSpinner.DefaultEditor) this.strengthspinner.getEditor();
	this.strengthfield = strengtheditor.getTextField();
	this.strengthfield.setFont(new Font("Dialog", 0, 12));
	this.strengthspinner.setPreferredSize(new Dimension(80, 22));
	gbc.gridx = 1;
	gbc.gridwidth = 3;
	panel.add(this.strengthspinner, gbc);

	this.trim = new JCheckBox(languageResource.getString("criteriaTrim"), null, true);
	this.trim.addItemListener(new CriteriaListener());
	this.trim.setToolTipText(languageResource.getString("criteriaTrimTooltip"));
	this.trim.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if (trim.isSelected()) {
		    trimfield.setEnabled(true);
		    trimspinner.setEnabled(true);
		} else {
		    trimfield.setEnabled(false);
		    trimspinner.setEnabled(false);
		}
	    }
	});
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 2;
	panel.add(this.trim, gbc);
	SpinnerNumberModel spmtrim = new SpinnerNumberModel((Number) 1f, 1f, 100f, 1f);
	this.trimspinner = new JSpinner(spmtrim);
	this.trimspinner.setEditor(new JSpinner.NumberEditor(this.trimspinner, "0"));
	this.trimspinner.setToolTipText(languageResource.getString("trimcriTooltip"));
	JSpinner.DefaultEditor trimeditor = (JSpinner.DefaultEditor) this.trimspinner.getEditor();
	this.trimfield = trimeditor.getTextField();
	this.trimfield.setFont(new Font("Dialog", 0, 12));
	this.trimspinner.setPreferredSize(new Dimension(80, 22));
	gbc.gridx = 1;
	gbc.gridwidth = 3;
	panel.add(this.trimspinner, gbc);

	this.heel = new JCheckBox(languageResource.getString("criteriaHeel"), null, true);
	this.heel.addItemListener(new CriteriaListener());
	this.heel.setToolTipText(languageResource.getString("criteriaHeelTooltip"));
	this.heel.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if (heel.isSelected()) {
		    heelfield.setEnabled(true);
		    heelspinner.setEnabled(true);
		} else {
		    heelfield.setEnabled(false);
		    heelspinner.setEnabled(false);
		}
	    }
	});
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 3;
	panel.add(this.heel, gbc);
	SpinnerNumberModel spmheel = new SpinnerNumberModel((Number) 1f, 1f, 100f, 1f);
	this.heelspinner = new JSpinner(spmheel);
	this.heelspinner.setEditor(new JSpinner.NumberEditor(this.heelspinner, "0"));
	this.heelspinner.setToolTipText(languageResource.getString("heelcriTooltip"));
	JSpinner.DefaultEditor heeleditor = (JSpinner.DefaultEditor) this.heelspinner.getEditor();
	this.heelfield = heeleditor.getTextField();
	this.heelfield.setFont(new Font("Dialog", 0, 12));
	this.heelspinner.setPreferredSize(new Dimension(80, 22));
	gbc.gridx = 1;
	gbc.gridwidth = 3;
	panel.add(this.heelspinner, gbc);

	this.compatibility = new JCheckBox(languageResource.getString("criteriaCompatibility"), null, true);
	this.compatibility.addItemListener(new CriteriaListener());
	this.compatibility.setToolTipText(languageResource.getString("criteriaCompatibilityTooltip"));
	this.compatibility.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if (compatibility.isSelected()) {
		    compatibilityfield.setEnabled(true);
		    compatibilityspinner.setEnabled(true);
		} else {
		    compatibilityfield.setEnabled(false);
		    compatibilityspinner.setEnabled(false);
		}
	    }
	});
	gbc.gridwidth = 1;
	gbc.gridx = 0;
	gbc.gridy = 4;
	panel.add(this.compatibility, gbc);
	SpinnerNumberModel spmcompatibility = new SpinnerNumberModel((Number) 1f, 1f, 100f, 1f);
	this.compatibilityspinner = new JSpinner(spmcompatibility);
	this.compatibilityspinner.setEditor(new JSpinner.NumberEditor(this.compatibilityspinner, "0"));
	this.compatibilityspinner.setToolTipText(languageResource.getString("compatibilitycriTooltip"));
	JSpinner.DefaultEditor compatibilityeditor = (JSpinner.DefaultEditor) this.compatibilityspinner.getEditor();
	this.compatibilityfield = compatibilityeditor.getTextField();
	this.compatibilityfield.setFont(new Font("Dialog", 0, 12));
	this.compatibilityspinner.setPreferredSize(new Dimension(80, 22));
	gbc.gridx = 1;
	gbc.gridwidth = 3;
	panel.add(this.compatibilityspinner, gbc);

	JPanel panelsa = new JPanel();
	GridBagConstraints gbcsa = new GridBagConstraints();
	gbcsa.insets = new Insets(2, 2, 2, 2);
	gbcsa.anchor = GridBagConstraints.WEST;
	panelsa.setLayout(new GridBagLayout());
	panelsa.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(),
		languageResource.getString("sasettingsTitle")), new EmptyBorder(1, 5, 3, 5)));

	// starttemperaturefactor
	panelsa.add(new JLabel(languageResource.getString("starttempfactorLabel")), gbcsa);
	// A Float model from 1 to 1000, default 100, step 10. From 100 the down arrow gives 90, and
	// from 5 it does nothing, because 5 - 10 falls below the minimum.
	SpinnerNumberModel spmstarttempfactor = new SpinnerNumberModel((Number) 100f, 1f, 1000f, 10f);
	this.starttempfactorspinner = new JSpinner(spmstarttempfactor);
	this.starttempfactorspinner.setEditor(new JSpinner.NumberEditor(this.starttempfactorspinner, "0"));
	this.starttempfactorspinner.setToolTipText(languageResource.getString("starttempfactorTooltip"));
	JSpinner.DefaultEditor starttempfactoreditor = (JSpinner.DefaultEditor) this.starttempfactorspinner
		.getEditor();
	this.starttempfactorfield = starttempfactoreditor.getTextField();
	this.starttempfactorfield.setFont(new Font("Dialog", 0, 12));
	this.starttempfactorspinner.setPreferredSize(new Dimension(80, 22));
	gbcsa.gridx = 1;
	gbcsa.gridwidth = 3;
	panelsa.add(starttempfactorspinner, gbcsa);

	// cooling rate
	gbcsa.gridwidth = 1;
	gbcsa.gridx = 0;
	gbcsa.gridy = 1;
	panelsa.add(new JLabel(languageResource.getString("coolingrateLabel")), gbcsa);
	// The Float range 0.01 to 0.99 keeps the value strictly between 0 and 1. From the default 0.95
	// the up arrow gives 0.96, and at 0.99 it stops.
	SpinnerNumberModel spmcoolingrate = new SpinnerNumberModel((Number) 0.95f, 0.01f, 0.99f, 0.01f);
	this.coolingratespinner = new JSpinner(spmcoolingrate);
	// The "0.00" pattern shows two decimals to match the 0.01 step. The "0" pattern used elsewhere
	// would show 0.95 as 1.
	this.coolingratespinner.setEditor(new JSpinner.NumberEditor(this.coolingratespinner, "0.00"));
	this.coolingratespinner.setToolTipText(languageResource.getString("coolingrateTooltip"));
	JSpinner.DefaultEditor coolingrateeditor = (JSpinner.DefaultEditor) this.coolingratespinner.getEditor();
	this.coolingratefield = coolingrateeditor.getTextField();
	this.coolingratefield.setFont(new Font("Dialog", 0, 12));
	this.coolingratespinner.setPreferredSize(new Dimension(80, 22));
	gbcsa.gridx = 1;
	gbcsa.gridwidth = 3;
	panelsa.add(coolingratespinner, gbcsa);

	// trails per temperature
	gbcsa.gridwidth = 1;
	gbcsa.gridx = 0;
	gbcsa.gridy = 2;
	panelsa.add(new JLabel(languageResource.getString("trailspertempLabel")), gbcsa);
	// Integer arguments pick the int constructor, so this and the three models below hold Integer,
	// not Float. The range is 1 to 10000, default 300, step 10.
	SpinnerNumberModel spmtrailspertemp = new SpinnerNumberModel(300, 1, 10000, 10);
	this.trailspertempspinner = new JSpinner(spmtrailspertemp);
	this.trailspertempspinner.setEditor(new JSpinner.NumberEditor(this.trailspertempspinner, "0"));
	this.trailspertempspinner.setToolTipText(languageResource.getString("trailspertempTooltip"));
	JSpinner.DefaultEditor trailspertempeditor = (JSpinner.DefaultEditor) this.trailspertempspinner.getEditor();
	this.trailspertempfield = trailspertempeditor.getTextField();
	this.trailspertempfield.setFont(new Font("Dialog", 0, 12));
	this.trailspertempspinner.setPreferredSize(new Dimension(80, 22));
	gbcsa.gridx = 1;
	gbcsa.gridwidth = 3;
	panelsa.add(trailspertempspinner, gbcsa);

	// goodswaps per temperature
	gbcsa.gridwidth = 1;
	gbcsa.gridx = 0;
	gbcsa.gridy = 3;
	panelsa.add(new JLabel(languageResource.getString("goodswapspertempLabel")), gbcsa);
	// The range is 1 to 1000, default 100, step 5, so 100 goes up to 105.
	SpinnerNumberModel spmgoodswapspertemperature = new SpinnerNumberModel(100, 1, 1000, 5);
	this.goodswapspertempspinner = new JSpinner(spmgoodswapspertemperature);
	this.goodswapspertempspinner.setEditor(new JSpinner.NumberEditor(this.goodswapspertempspinner, "0"));
	this.goodswapspertempspinner.setToolTipText(languageResource.getString("goodswapspertempTooltip"));
	JSpinner.DefaultEditor goodswapspertempeditor = (JSpinner.DefaultEditor) this.goodswapspertempspinner
		.getEditor();
	this.goodswapspertempfield = goodswapspertempeditor.getTextField();
	this.goodswapspertempfield.setFont(new Font("Dialog", 0, 12));
	this.goodswapspertempspinner.setPreferredSize(new Dimension(80, 22));
	gbcsa.gridx = 1;
	gbcsa.gridwidth = 3;
	panelsa.add(goodswapspertempspinner, gbcsa);

	// maxiterations
	gbcsa.gridwidth = 1;
	gbcsa.gridx = 0;
	gbcsa.gridy = 4;
	panelsa.add(new JLabel(languageResource.getString("maxiterationsLabel")), gbcsa);
	// The range is 1 to 10000, default 1000, step 10.
	SpinnerNumberModel spmmaxiterations = new SpinnerNumberModel(1000, 1, 10000, 10);
	this.maxiterationsspinner = new JSpinner(spmmaxiterations);
	this.maxiterationsspinner.setEditor(new JSpinner.NumberEditor(this.maxiterationsspinner, "0"));
	this.maxiterationsspinner.setToolTipText(languageResource.getString("maxiterationsTooltip"));
	JSpinner.DefaultEditor maxitereditor = (JSpinner.DefaultEditor) this.maxiterationsspinner.getEditor();
	this.maxiterationsfield = maxitereditor.getTextField();
	this.maxiterationsfield.setFont(new Font("Dialog", 0, 12));
	this.maxiterationsspinner.setPreferredSize(new Dimension(80, 22));
	gbcsa.gridx = 1;
	gbcsa.gridwidth = 3;
	panelsa.add(maxiterationsspinner, gbcsa);

	// number of restarts
	gbcsa.gridwidth = 1;
	gbcsa.gridx = 0;
	gbcsa.gridy = 5;
	panelsa.add(new JLabel(languageResource.getString("numberofrestartsLabel")), gbcsa);
	// This is the only model whose minimum is 0, so zero restarts can be chosen. The range is 0 to
	// 100, default 10, step 1.
	SpinnerNumberModel spmnumberofrestarts = new SpinnerNumberModel(10, 0, 100, 1);
	this.numberofrestartsspinner = new JSpinner(spmnumberofrestarts);
	this.numberofrestartsspinner.setEditor(new JSpinner.NumberEditor(this.numberofrestartsspinner, "0"));
	this.numberofrestartsspinner.setToolTipText(languageResource.getString("numberofrestartsTooltip"));
	JSpinner.DefaultEditor numberofrestartseditor = (JSpinner.DefaultEditor) this.numberofrestartsspinner
		.getEditor();
	this.numberofrestartsfield = numberofrestartseditor.getTextField();
	this.numberofrestartsfield.setFont(new Font("Dialog", 0, 12));
	this.numberofrestartsspinner.setPreferredSize(new Dimension(80, 22));
	gbcsa.gridx = 1;
	gbcsa.gridwidth = 3;
	panelsa.add(numberofrestartsspinner, gbcsa);

	JPanel paneltotal = new JPanel();
	paneltotal.setLayout(new BorderLayout());
	// The criteria group sits on the left at its preferred width. The parameter group takes the
	// remaining width in the center.
	paneltotal.add(BorderLayout.WEST, panel);
	paneltotal.add(BorderLayout.CENTER, panelsa);
	setLayout(new BorderLayout());
	// Placed in NORTH, the combined panel keeps its preferred height and is not stretched when the
	// container grows taller.
	add(BorderLayout.NORTH, paneltotal);
    }

    /**
     * An inner class, so it reads the five checkbox fields and languageResource of the enclosing
     * SaPanel.
     */
    class CriteriaListener implements ItemListener {
	public void itemStateChanged(ItemEvent e) {
	    // The cast holds because this listener is only added to the five JCheckBox fields.
	    JCheckBox source = (JCheckBox) e.getSource();
	    // True only when all five boxes are unchecked, which happens only right after the user
	    // clears the last checked one. For example, with only trim checked, unchecking trim enters
	    // this branch.
	    if (!(strength.isSelected() || usedtanks.isSelected() || trim.isSelected() || heel.isSelected() || compatibility
		    .isSelected())) {
		// Reselecting fires a second item event. This listener then finds one box selected and
		// does nothing, so there is no loop, and the enable listener turns the row's spinner back
		// on.
		source.setSelected(true);
		// The message dialog is modal and is placed relative to the component Settings returns. It
		// appears after the box is already rechecked.
		JOptionPane.showMessageDialog(Settings.getInstance().getDialog(),
			SaPanel.this.languageResource.getString("messageCriteria"));
	    }
	}
    }
}
