package be.ralbenix.settings;

import be.ralbenix.optimization.Lp;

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
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The LP tab of the settings dialog: the criteria the linear programming model
 * takes into account, their factors and the solver that solves it.
 * 
 */
public class LpPanel extends JPanel {

    /**
     * Every criterion box starts checked; the four with a spinner keep it enabled only while
     * checked.
     */
    JCheckBox usedtanks;

    JCheckBox strength;

    JCheckBox trim;

    JCheckBox stability;

    JCheckBox heel;

    JCheckBox compatibility;

    JFormattedTextField usedtanksfield;

    JFormattedTextField strengthfield;

    JFormattedTextField trimfield;

    JFormattedTextField stabfield;

    JComboBox<String> solverbox;

    /** Read from Settings while Settings itself is being built. */
    private ResourceBundle languageResource = Settings.languageResource;

    /**
     * Shared by every row: addCriterion moves gridy on and addSpinner keeps it, so a spinner lands
     * in its criterion's row. gridy starts as RELATIVE (-1), so the first row is 0 and
     * compatibility ends in row 5.
     */
    private GridBagConstraints gbc = new GridBagConstraints();

    public LpPanel() {

	JPanel panel = new JPanel();
	gbc.insets = new Insets(2, 2, 2, 2);
	gbc.anchor = GridBagConstraints.WEST;
	panel.setLayout(new GridBagLayout());
	panel.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(),
		languageResource.getString("criteriaTitle")), new EmptyBorder(1, 5, 3, 5)));

	// Weights are whole numbers from 1 to 100; the trim relaxation (m) and the stability epsilon
	// are Float, the type Settings writes into them (the Number cast picks the Number constructor).
	usedtanks = addCriterion(panel, "criteriaUsedtanks", "criteriaUsedtanksTooltip");
	usedtanksfield = addSpinner(panel, usedtanks, new SpinnerNumberModel(1, 1, 100, 1), "0",
		"usedtankscriTooltip");
	strength = addCriterion(panel, "criteriaStress", "criteriaStresTooltip");
	strengthfield = addSpinner(panel, strength, new SpinnerNumberModel(1, 1, 100, 1), "0",
		"strengthcriTooltip");
	trim = addCriterion(panel, "criteriaTrim", "criteriaTrimTooltip");
	trimfield = addSpinner(panel, trim, new SpinnerNumberModel((Number) 0f, 0f, 10f, 0.05f), "0.00",
		"trimrelaxationTooltip");
	stability = addCriterion(panel, "criteriaStability", "criteriaStabilityTooltip");
	stabfield = addSpinner(panel, stability, new SpinnerNumberModel((Number) 0.3f, 0f, 0.48f, 0.01f), "0.00",
		"stabcriTooltip");
	heel = addCriterion(panel, "criteriaHeel", "criteriaHeelTooltip");
	compatibility = addCriterion(panel, "criteriaCompatibility", "criteriaCompatibilityTooltip");

	JPanel panellp = new JPanel();
	panellp.setLayout(new GridBagLayout());
	panellp.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(),
		languageResource.getString("lpsettingsTitle")), new EmptyBorder(1, 5, 3, 5)));
	GridBagConstraints gbclp = new GridBagConstraints();
	gbclp.insets = new Insets(2, 2, 2, 2);
	gbclp.anchor = GridBagConstraints.WEST;
	panellp.add(new JLabel(languageResource.getString("solverLabel")), gbclp);
	// The items are the constants themselves: Lp and ProgressPanel compare the selection with ==.
	solverbox = new JComboBox<String>(new String[] { Lp.LPSOLVE, Lp.GLPK });
	solverbox.setToolTipText(languageResource.getString("solverTooltip"));
	gbclp.gridx = 1;
	panellp.add(solverbox, gbclp);

	JPanel paneltotal = new JPanel();
	paneltotal.setLayout(new BorderLayout());
	// Criteria on the left, solver settings beside them; NORTH keeps both at their preferred
	// height at the top of the tab.
	paneltotal.add(BorderLayout.WEST, panel);
	paneltotal.add(BorderLayout.CENTER, panellp);
	setLayout(new BorderLayout());
	add(BorderLayout.NORTH, paneltotal);
    }

    /**
     * Adds a checked criterion box in column 0 of the next row.
     */
    private JCheckBox addCriterion(JPanel panel, String key, String tooltipkey) {
	// Created checked before addSpinner adds its listener, so the spinner starts enabled; only a
	// later change of the box fires the listener.
	JCheckBox box = new JCheckBox(languageResource.getString(key), null, true);
	box.setToolTipText(languageResource.getString(tooltipkey));
	gbc.gridx = 0;
	gbc.gridwidth = 1;
	// gridx and gridwidth are set again because addSpinner left them at 1 and 3.
	gbc.gridy++;
	panel.add(box, gbc);
	return box;
    }

    /**
     * Adds a spinner beside the box, enabled exactly when the box is checked, and returns the
     * spinner's text field.
     */
    private JFormattedTextField addSpinner(JPanel panel, final JCheckBox box, SpinnerNumberModel model,
	    String pattern, String tooltipkey) {
	final JSpinner spinner = new JSpinner(model);
	// Pattern "0" shows whole weights, "0.00" two decimals.
	spinner.setEditor(new JSpinner.NumberEditor(spinner, pattern));
	spinner.setToolTipText(languageResource.getString(tooltipkey));
	final JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
	// Style 0 is Font.PLAIN.
	field.setFont(new Font("Dialog", 0, 12));
	spinner.setPreferredSize(new Dimension(80, 22));
	box.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		// Field and spinner both, so neither typing nor the arrows work while the criterion is
		// off.
		field.setEnabled(box.isSelected());
		spinner.setEnabled(box.isSelected());
	    }
	});
	gbc.gridx = 1;
	// The spinner spans columns 1 to 3 of the criterion's row.
	gbc.gridwidth = 3;
	panel.add(spinner, gbc);
	return field;
    }
}
