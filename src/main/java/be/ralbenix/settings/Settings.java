/*
 * Holds the user-tunable parameters for the genetic, linear-programming and simulated-annealing
 * solvers, plus general ship and language options, in one lazily created shared instance. On
 * construction it picks a language index from stored preferences, falling back to the system
 * locale, and loads the matching resource bundle. It then builds the tabbed settings panel and
 * copies every stored preference, or its literal default, into both the fields and the panel
 * controls. Edits live only in the controls until OK, which checks the water density against the
 * ship's deadweight, writes the controls back to the fields and preferences, and refreshes the
 * main frame. Deactivating the dialog reloads the controls from preferences, which discards
 * unsaved edits.
 */
package be.ralbenix.settings;

import be.ralbenix.gui.Log;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.ship.ShipData;
import be.ralbenix.ship.ShipParticular;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Most getters return values as last loaded or saved, not what is currently typed in the controls.
 */
public class Settings {
    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static Settings uniqueInstance;

    // user interface
    private GeneticPanel geneticpanel;
    /**
     * These sub-panels are assigned inside the SettingsPanel constructor, so they stay null until
     * the constructor below has built panel.
     */
    private GeneralPanel generalpanel;
    private LpPanel lppanel;
    private SaPanel sapanel;

    // user settings
    private float crossrate;
    private float mutrate;
    private int popsize;
    private float eliterate;
    private int restarts;
    private int optimum;

    /**
     * Combo-box indices, stored and restored as positions in their boxes.
     */
    private int creation;
    private int selection;
    private int crossover;
    private int mutation;

    private boolean strength;
    private boolean trim;
    private boolean stability;
    private boolean usedtanks;
    private boolean heel;
    private boolean compatibility;
    private float epsilon;
    private float trimrelaxation;
    private int strengthfactor;
    private int usedtanksfactor;

    /**
     * Water densities, in the same units as the 1.025 seawater reference that checkDensity divides
     * by.
     */
    private float density;
    private float ballastdensity;
    private float desiredtrim;
    private float desiredheel;

    /**
     * 0 selects English and 1 Dutch. defaultlang is the index the system locale suggests and is
     * the fallback when no preference exists.
     */
    private int language;
    private int defaultlang;

    /**
     * Weights for the annealing penalty terms. Each weight is reported only while its matching
     * boolean is on; see the getSa...factor methods.
     */
    private float saheelfactor;
    private float sacompatibilityfactor;
    private float satrimfactor;
    private float sausedtanksfactor;
    private float sastrengthfactor;
    private boolean saheel;
    private boolean sacompatibility;
    private boolean satrim;
    private boolean sausedtanks;
    private boolean sastrength;

    private float coolingrate;
    private int trailspertemp;
    private int goodswapspertemp;
    private int maxiterations;
    private float starttempfactor;
    private int numberofrestarts;
    
    /**
     * Stored under the key solver as the combo box's item text, with LP Solve as the default.
     */
    private String solver;

    // preferences
    private Preferences prefs = Preferences.userNodeForPackage(this.getClass());

    // text formatter
    private NumberFormat formatter;

    // maximum deadweight
    private float maxdeadweight;

    // language resource
    static ResourceBundle languageResource;

    /**
     * Single panel instance shared by the dialog. It is built once in the constructor so
     * loadSettings can fill it before any dialog exists.
     */
    private SettingsPanel panel;

    /**
     * Created lazily by showDialog. The button handlers that pass it as a message parent can only
     * fire while it is visible.
     */
    private SettingsDialog dialog;

    // returns unique instance of Settings
    public static Settings getInstance() {
        // Lazy creation: the constructor, with its preference reads and panel building, runs once,
        // on the first call.
        if (uniqueInstance == null) {
            uniqueInstance = new Settings();
        }
        return uniqueInstance;
    }

    private Settings() {

        //set default language
        Locale locale = Locale.getDefault();
        // nld and dut are the ISO 639-2 codes for Dutch; any other system language falls back to
        // index 0.
        defaultlang = 0;
        if (locale.getISO3Language().equals("nld") || locale.getISO3Language().equals("dut")) {
            defaultlang = 1;
        }

        //get language from preferences
        language = prefs.getInt("language", defaultlang);

        //load language resource
        languageResource = ResourceBundle.getBundle("languages.language", getSystemLocale());
        // Two fixed decimals, used to print maxdeadweight in the warning messages; for example,
        // 19390.243 prints as 19390.24 with grouping per locale.
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);

        // Must run before loadSettings, because it creates the four sub-panels that loadSettings
        // writes into. It also needs languageResource already loaded for the tab titles and button
        // labels.
        panel = new SettingsPanel();

        // load settings from preferences
        loadSettings();
    }

    /**
     * Reads each key from the preference node, using the literal default when the key is absent,
     * stores it in its field and mirrors it into its control. It runs at start-up, after a restore
     * and whenever the dialog is deactivated, so it also throws away any unsaved control edits.
     */
    private void loadSettings() {
        crossrate = prefs.getFloat("crossrate", 0.7f);
        geneticpanel.crossratefield.setValue(crossrate);
        // The slider takes a whole percent: 0.7 times 100 gives 70, and intValue truncates any
        // fraction.
        geneticpanel.crossrate.setValue(new Float(crossrate * 100).intValue());

        mutrate = prefs.getFloat("mutrate", 0.1f);
        geneticpanel.mutratefield.setValue(mutrate);
        geneticpanel.mutrate.setValue(new Float(mutrate * 100).intValue());

        popsize = prefs.getInt("popsize", 500);
        // Population size drives both a text field and a slider with the same raw value.
        geneticpanel.popsizefield.setValue(popsize);
        geneticpanel.popsize.setValue(popsize);

        eliterate = prefs.getFloat("eliterate", 0.02f);
        geneticpanel.eliteratefield.setValue(eliterate);
        geneticpanel.eliterate.setValue(new Float(eliterate * 100).intValue());

        restarts = prefs.getInt("restarts", 5);
        geneticpanel.restarts.setValue(restarts);

        optimum = prefs.getInt("optimum", 25);
        geneticpanel.optimum.setValue(optimum);

        creation = prefs.getInt("creation", 1);
        geneticpanel.creationbox.setSelectedIndex(creation);

        selection = prefs.getInt("selection", 0);
        geneticpanel.selectionbox.setSelectedIndex(selection);

        crossover = prefs.getInt("crossover", 3);
        geneticpanel.crossoverbox.setSelectedIndex(crossover);

        mutation = prefs.getInt("mutation", 0);
        geneticpanel.mutationbox.setSelectedIndex(mutation);

        strength = prefs.getBoolean("strength", true);
        lppanel.strength.setSelected(strength);

        trim = prefs.getBoolean("trim", true);
        lppanel.trim.setSelected(trim);

        stability = prefs.getBoolean("stability", true);
        lppanel.stability.setSelected(stability);

        heel = prefs.getBoolean("heel", true);
        lppanel.heel.setSelected(heel);

        usedtanks = prefs.getBoolean("usedtanks", true);
        lppanel.usedtanks.setSelected(usedtanks);

        compatibility = prefs.getBoolean("compatibility", true);
        lppanel.compatibility.setSelected(compatibility);

        density = prefs.getFloat("density", 1.025f);
        generalpanel.waterdensfield.setValue(density);

        epsilon = prefs.getFloat("epsilon", 0.3f);
        lppanel.stabfield.setValue(epsilon);

        strengthfactor = prefs.getInt("strengthfactor", 1);
        lppanel.strengthfield.setValue(strengthfactor);

        usedtanksfactor = prefs.getInt("usedtanksfactor", 1);
        lppanel.usedtanksfield.setValue(usedtanksfactor);

        trimrelaxation = prefs.getFloat("trimrelaxation", 0.0f);
        lppanel.trimfield.setValue(trimrelaxation);

        ballastdensity = prefs.getFloat("ballastdensity", 1.025f);
        generalpanel.ballastwaterdensfield.setValue(ballastdensity);

        desiredtrim = prefs.getFloat("desiredtrim", 0.0f);
        generalpanel.inputtrim.setValue(desiredtrim);

        desiredheel = prefs.getFloat("desiredheel", 0.0f);
        generalpanel.inputheel.setValue(desiredheel);

        // Re-read here so that a cleared preference node, after a restore, resets language to
        // defaultlang.
        language = prefs.getInt("language", defaultlang);
        generalpanel.languagebox.setSelectedIndex(language);

        saheel = prefs.getBoolean("saheel", true);
        sapanel.heel.setSelected(saheel);

        sacompatibility = prefs.getBoolean("sacompatibility", true);
        sapanel.compatibility.setSelected(sacompatibility);

        satrim = prefs.getBoolean("satrim", true);
        sapanel.trim.setSelected(satrim);

        sausedtanks = prefs.getBoolean("sausedtanks", true);
        sapanel.usedtanks.setSelected(sausedtanks);

        sastrength = prefs.getBoolean("sastrength", true);
        sapanel.strength.setSelected(sastrength);

        saheelfactor = prefs.getFloat("saheelfactor", 1.0f);
        sapanel.heelfield.setValue(saheelfactor);

        sacompatibilityfactor = prefs.getFloat("sacompatibilityfactor", 1.0f);
        sapanel.compatibilityfield.setValue(sacompatibilityfactor);

        satrimfactor = prefs.getFloat("satrimfactor", 1.0f);
        sapanel.trimfield.setValue(satrimfactor);

        sausedtanksfactor = prefs.getFloat("sausedtanksfactor", 1.0f);
        sapanel.usedtanksfield.setValue(sausedtanksfactor);

        sastrengthfactor = prefs.getFloat("sastrengthfactor", 1.0f);
        sapanel.strengthfield.setValue(sastrengthfactor);

        coolingrate = prefs.getFloat("coolingrate", 0.95f);
        sapanel.coolingratefield.setValue(coolingrate);

        trailspertemp = prefs.getInt("trailspertemp", 300);
        sapanel.trailspertempfield.setValue(trailspertemp);

        goodswapspertemp = prefs.getInt("goodswapspertemp", 100);
        sapanel.goodswapspertempfield.setValue(goodswapspertemp);

        maxiterations = prefs.getInt("maxiterations", 1000);
        sapanel.maxiterationsfield.setValue(maxiterations);

        starttempfactor = prefs.getFloat("starttempfactor", 100.0f);
        sapanel.starttempfactorfield.setValue(starttempfactor);

        numberofrestarts = prefs.getInt("numberofrestarts", 10);
        sapanel.numberofrestartsfield.setValue(numberofrestarts);
        
        solver = prefs.get("solver", "LP Solve");
        // Selected by item text. For a non-editable box, a stored name that is not in the list
        // leaves the selection unchanged.
        lppanel.solverbox.setSelectedItem(new String(solver));
    }

    /**
     * Copies each control back into its field and its preference key. Formatted values are read
     * through Number, so any numeric type the control returns is accepted.
     */
    private void saveSettings() {
        crossrate = ((Number) geneticpanel.crossratefield.getValue()).floatValue();
        prefs.putFloat("crossrate", crossrate);

        mutrate = ((Number) geneticpanel.mutratefield.getValue()).floatValue();
        prefs.putFloat("mutrate", mutrate);

        // These three controls must hold Integer values, because the casts assume it.
        popsize = (Integer) geneticpanel.popsizefield.getValue();
        prefs.putInt("popsize", popsize);

        eliterate = ((Number) geneticpanel.eliteratefield.getValue()).floatValue();
        prefs.putFloat("eliterate", eliterate);

        restarts = (Integer) geneticpanel.restarts.getValue();
        prefs.putInt("restarts", restarts);

        optimum = (Integer) geneticpanel.optimum.getValue();
        prefs.putInt("optimum", optimum);

        selection = geneticpanel.selectionbox.getSelectedIndex();
        prefs.putInt("selection", selection);

        crossover = geneticpanel.crossoverbox.getSelectedIndex();
        prefs.putInt("crossover", crossover);

        mutation = geneticpanel.mutationbox.getSelectedIndex();
        prefs.putInt("mutation", mutation);

        strength = lppanel.strength.isSelected();
        prefs.putBoolean("strength", strength);

        trim = lppanel.trim.isSelected();
        prefs.putBoolean("trim", trim);

        heel = lppanel.heel.isSelected();
        prefs.putBoolean("heel", heel);

        usedtanks = lppanel.usedtanks.isSelected();
        prefs.putBoolean("usedtanks", usedtanks);

        compatibility = lppanel.compatibility.isSelected();
        prefs.putBoolean("compatibility", compatibility);

        stability = lppanel.stability.isSelected();
        prefs.putBoolean("stability", stability);

        density = ((Number) generalpanel.waterdensfield.getValue()).floatValue();
        prefs.putFloat("density", density);

        epsilon = ((Number) lppanel.stabfield.getValue()).floatValue();
        prefs.putFloat("epsilon", epsilon);

        // Read as Number and then truncated by intValue, so a typed 2.7 would be stored as 2.
        strengthfactor = ((Number) lppanel.strengthfield.getValue()).intValue();
        prefs.putInt("strengthfactor", strengthfactor);

        usedtanksfactor = ((Number) lppanel.usedtanksfield.getValue()).intValue();
        prefs.putInt("usedtanksfactor", usedtanksfactor);

        trimrelaxation = ((Number) lppanel.trimfield.getValue()).floatValue();
        prefs.putFloat("trimrelaxation", trimrelaxation);

        ballastdensity = ((Number) generalpanel.ballastwaterdensfield.getValue()).floatValue();
        prefs.putFloat("ballastdensity", ballastdensity);

        desiredtrim = ((Number) generalpanel.inputtrim.getValue()).floatValue();
        prefs.putFloat("desiredtrim", desiredtrim);

        desiredheel = ((Number) generalpanel.inputheel.getValue()).floatValue();
        prefs.putFloat("desiredheel", desiredheel);

        language = generalpanel.languagebox.getSelectedIndex();
        prefs.putInt("language", language);

        satrim = sapanel.trim.isSelected();
        prefs.putBoolean("satrim", satrim);

        sausedtanks = sapanel.usedtanks.isSelected();
        prefs.putBoolean("sausedtanks", sausedtanks);

        sastrength = sapanel.strength.isSelected();
        prefs.putBoolean("sastrength", sastrength);

        saheel = sapanel.heel.isSelected();
        prefs.putBoolean("saheel", saheel);

        sacompatibility = sapanel.compatibility.isSelected();
        prefs.putBoolean("sacompatibility", sacompatibility);

        saheelfactor = ((Number) sapanel.heelfield.getValue()).floatValue();
        prefs.putFloat("saheelfactor", saheelfactor);

        sacompatibilityfactor = ((Number) sapanel.compatibilityfield.getValue()).floatValue();
        prefs.putFloat("sacompatibilityfactor", sacompatibilityfactor);

        satrimfactor = ((Number) sapanel.trimfield.getValue()).floatValue();
        prefs.putFloat("satrimfactor", satrimfactor);

        sausedtanksfactor = ((Number) sapanel.usedtanksfield.getValue()).floatValue();
        prefs.putFloat("sausedtanksfactor", sausedtanksfactor);

        sastrengthfactor = ((Number) sapanel.strengthfield.getValue()).floatValue();
        prefs.putFloat("sastrengthfactor", sastrengthfactor);

        coolingrate = ((Number) sapanel.coolingratefield.getValue()).floatValue();
        prefs.putFloat("coolingrate", coolingrate);

        trailspertemp = ((Number) sapanel.trailspertempfield.getValue()).intValue();
        prefs.putInt("trailspertemp", trailspertemp);

        numberofrestarts = ((Number) sapanel.numberofrestartsfield.getValue()).intValue();
        prefs.putInt("numberofrestarts", numberofrestarts);

        goodswapspertemp = ((Number) sapanel.goodswapspertempfield.getValue()).intValue();
        prefs.putInt("goodswapspertemp", goodswapspertemp);

        maxiterations = ((Number) sapanel.maxiterationsfield.getValue()).intValue();
        prefs.putInt("maxiterations", maxiterations);

        starttempfactor = ((Number) sapanel.starttempfactorfield.getValue()).floatValue();
        prefs.putFloat("starttempfactor", starttempfactor);

        // Stores the selected item's text, which loadSettings later matches back against the box.
        solver = (String) lppanel.solverbox.getSelectedItem();
        prefs.put("solver", solver);
    }

    // check if change in density doesn't violate max. deadweight
    private boolean checkDensity() {
        // Reads the control rather than the saved field, so the check applies to the value about
        // to be saved. This local shadows the density field.
        float density = ((Number) generalpanel.waterdensfield.getValue()).floatValue();
        ShipData shipdata = ShipData.getInstance();
        // Scales the seawater displacement (lightship plus maximum seawater deadweight) by
        // density/1.025, then subtracts the lightship again. For example, with lightship 5000,
        // seawater maximum 20000 and density 1.000: 25000 × 0.97561 − 5000 ≈ 19390.24. The result
        // stays in maxdeadweight for the warning text.
        maxdeadweight = (shipdata.getLightship() + shipdata.getMaxdeadweightinseawater()) * (density / 1.025f) - shipdata.getLightship();
        boolean densityok = true;
        // A deadweight equal to the limit still passes; only a strictly larger one fails, so a
        // deadweight of 19500 fails the example above.
        if (shipdata.getShipParticular(ShipParticular.DEADWEIGHT) > maxdeadweight) {
            densityok = false;
        }
        return densityok;
    }

    /**
     * Returns false when the language picked in the panel differs from the stored preference,
     * which defaults to the system-derived index. It must run before saveSettings overwrites that
     * preference, which is the order the OK handler uses.
     */
    private boolean checkLanguage() {
        boolean samelanguage = true;
        Locale locale = Locale.getDefault();
        int systemlang = 0;
        if (locale.getISO3Language().equals("nld") || locale.getISO3Language().equals("dut")) {
            systemlang = 1;
        }
        if (generalpanel.languagebox.getSelectedIndex() != prefs.getInt("language", systemlang)) {
            samelanguage = false;
        }
        return samelanguage;
    }

    // creates the dialog if needed and displays it
    public void showDialog() {
        // Built on first use; SettingsDialog takes MainFrame.getInstance() as its owner.
        if (dialog == null) {
            dialog = new SettingsDialog();
        }
        dialog.setVisible(true);
    }

    /**
     * Plain getters: each returns its field as last loaded or saved.
     */
    public float getCrossrate() {
        return crossrate;
    }

    public float getMutationrate() {
        return mutrate;
    }

    public int getPopulationsize() {
        return popsize;
    }

    public float getEliterate() {
        return eliterate;
    }

    public int getRestarts() {
        return restarts;
    }

    public int getOptimum() {
        return optimum;
    }

    public int getCreation() {
        return creation;
    }

    public int getSelection() {
        return selection;
    }

    public int getCrossover() {
        return crossover;
    }

    public int getMutation() {
        return mutation;
    }

    public boolean isStrength() {
        return strength;
    }

    public boolean isTrim() {
        return trim;
    }

    public boolean isHeel() {
        return heel;
    }

    public boolean isUsedtanks() {
        return usedtanks;
    }

    public boolean isCompatibility() {
        return compatibility;
    }

    public boolean isStability() {
        return stability;
    }

    public boolean isSaHeel() {
        return saheel;
    }

    public boolean isSaUsedtanks() {
        return sausedtanks;
    }

    public boolean isSaCompatibility() {
        return sacompatibility;
    }

    public boolean isSaStrength() {
        return sastrength;
    }

    public boolean isSaTrim() {
        return satrim;
    }

    public float getDensity() {
        return density;
    }

    public float getEpsilon() {
        return epsilon;
    }

    public float getTrimrelaxation() {
        return trimrelaxation;
    }

    public int getUsedtanksfactor() {
        return usedtanksfactor;
    }

    public int getNumberOfRestarts() {
        return numberofrestarts;
    }

    public int getStrengthfactor() {
        return strengthfactor;
    }

    /**
     * A disabled criterion reports a weight of zero: with sausedtanks off, this returns 0 even if
     * sausedtanksfactor is 3.0. The four getters below follow the same rule.
     */
    public float getSaUsedtanksfactor() {
        if (sausedtanks) {
            return sausedtanksfactor;
        }
        return 0;
    }

    public float getSaStrengthfactor() {
        if (sastrength) {
            return sastrengthfactor;
        }
        return 0;
    }

    public float getSaTrimfactor() {
        if (satrim) {
            return satrimfactor;
        }
        return 0;
    }

    public float getSaHeelfactor() {
        if (saheel) {
            return saheelfactor;
        }
        return 0;
    }

    public float getSaCompatibilityfactor() {
        if (sacompatibility) {
            return sacompatibilityfactor;
        }
        return 0;
    }

    public float getDesiredTrim() {
        return desiredtrim;
    }

    public float getCoolingrate() {
        return coolingrate;
    }

    public int getTrailsPerTemp() {
        return trailspertemp;
    }

    public int getGoodSwapsPerTemp() {
        return goodswapspertemp;
    }

    public int getMaxIterations() {
        return maxiterations;
    }

    public float getStartTempFactor() {
        return starttempfactor;
    }

    public float getBallastDensity() {
        return ballastdensity;
    }

    public float getDesiredHeel() {
        return desiredheel;
    }

    /**
     * Maps the language index to a locale; any index other than 0 or 1 leaves the result null.
     */
    public Locale getSystemLocale() {
        Locale locale = null;
        switch (language) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = new Locale("nl");
                break;

        }
        return locale;
    }

    public int getLanguage() {
        return language;
    }
    
    /**
     * Reads the combo box directly instead of the solver field, so an unsaved selection shows up
     * while the dialog holds focus.
     */
    public String getSolver() {
        return (String) lppanel.solverbox.getSelectedItem();
    }

    /**
     * The bundle is loaded once in the constructor; saving a new language does not reload it here.
     */
    public ResourceBundle getResourceBundle() {
        return languageResource;
    }

    public SettingsDialog getDialog() {
        return dialog;
    }

    // internal class SettingsDialog
    private class SettingsDialog extends JDialog {

        public SettingsDialog() {
            // Modal, with MainFrame as owner, so the setVisible(true) in showDialog blocks until
            // the dialog is hidden.
            super(MainFrame.getInstance(), true);
            setTitle(languageResource.getString("settingsTitle"));
            // Adds the single shared panel built in the Settings constructor.
            getContentPane().add(panel);
            setResizable(false);
            // pack runs before setLocationRelativeTo so that centring uses the final size; a null
            // reference centres the dialog on the screen.
            pack();
            // centers the Settings dialog
            setLocationRelativeTo(null);
            // Whenever the dialog loses activation, including when OK or Cancel hides it, the
            // controls are refilled from preferences. After OK this reloads the values just saved;
            // after Cancel it drops the edits.
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowDeactivated(WindowEvent we) {
                    loadSettings();
                }
            });
        }
    }

    // internal class Panel
    private class SettingsPanel extends JPanel {

        public SettingsPanel() {

            // Assigns the outer class's four sub-panel fields as a side effect, before the tabs
            // that use them are built.
            setLayout(new BorderLayout());

            geneticpanel = new GeneticPanel();
            generalpanel = new GeneralPanel();
            lppanel = new LpPanel();
            sapanel = new SaPanel();

            JTabbedPane jtp = new JTabbedPane();
            jtp.addTab(languageResource.getString("generalTitle"), generalpanel);
            jtp.addTab(languageResource.getString("lpTitle"), lppanel);
            jtp.addTab(languageResource.getString("saTitle"), sapanel);

            JPanel buttonpanel = new JPanel(new BorderLayout());
            JPanel okcancelPanel = new JPanel();

            JButton ok = new JButton("OK");
            ok.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Density is checked first. On failure nothing is saved, a message shows the
                    // limit held in maxdeadweight, and the density control reverts to the saved
                    // density field.
                    if (checkDensity()) {
                        // The language check runs before saveSettings so it compares against the
                        // old preference. After saving, getSystemLocale reflects the new index, so
                        // the notice comes from the newly chosen language's bundle.
                        if (!checkLanguage()) {
                            saveSettings();
                            JOptionPane.showMessageDialog(dialog, ResourceBundle.getBundle("languages.language", getSystemLocale()).getString("messageLanguage"));
                        } else {
                            saveSettings();
                        }
                        dialog.setVisible(false);
                        // The main frame is refreshed only after a successful save.
                        MainFrame.getInstance().updateInterface();
                    } else {
                        JOptionPane.showMessageDialog(dialog, String.format(languageResource.getString("messageDeadweight"), formatter.format(maxdeadweight)));
                        generalpanel.waterdensfield.setValue(density);
                    }
                }
            });

            JButton cancel = new JButton(languageResource.getString("cancelLabel"));
            cancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Only hides the dialog; the deactivation listener then reloads the stored
                    // values.
                    dialog.setVisible(false);
                }
            });
            // Cancel is added before OK, so it sits to the left in the panel's default flow
            // layout.
            okcancelPanel.add(cancel);
            okcancelPanel.add(ok);

            JPanel restorepanel = new JPanel();
            JButton restore = new JButton(languageResource.getString("restoreLabel"));
            restore.setToolTipText(languageResource.getString("restoreTooltip"));
            restore.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    int result = JOptionPane.showConfirmDialog(dialog, languageResource.getString("messageRestore"), languageResource.getString("messageRestoreTitle"), JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.YES_OPTION) {
                        // Defaults would set density back to 1.025, so the control is set to it
                        // first and checked against the current deadweight before anything is
                        // cleared.
                        generalpanel.waterdensfield.setValue(new Float(1.025f));
                        if (checkDensity()) {
                            // The language before the reset, kept to detect whether clearing
                            // preferences changes it. This local shadows the field.
                            int language = getLanguage();
                            try {
                                // Removes every key in this package's preference node, so
                                // loadSettings falls back to its literal defaults.
                                prefs.clear();
                            } catch (BackingStoreException ex) {
                                // A failed clear is logged and reported, but loadSettings still
                                // runs on whatever the node holds.
                                ex.printStackTrace();
                                Log.getInstance().add(Log.JAVA, ex);
                                JOptionPane.showMessageDialog(dialog, languageResource.getString("exceptionMessage"), languageResource.getString("exceptionTitle"), JOptionPane.WARNING_MESSAGE);
                            }

                            //load default settings
                            loadSettings();

                            //display new language
                            if (language != defaultlang) {
                                // After loadSettings, the language field equals defaultlang, so
                                // this notice fires only when the reset switched language.
                                JOptionPane.showMessageDialog(dialog, ResourceBundle.getBundle("languages.language", getLocale()).getString("messageLanguage"));
                            }

                            MainFrame.getInstance().updateInterface();
                        } else {
                            // Restore aborted: preferences are untouched and the density control
                            // returns to the saved value.
                            JOptionPane.showMessageDialog(dialog, String.format(languageResource.getString("messageRestoreDeadweight"), formatter.format(maxdeadweight)));
                            generalpanel.waterdensfield.setValue(density);
                        }
                    }
                }
            });
            restorepanel.add(restore);
            // BorderLayout string constraints: restore goes on the left, OK and Cancel on the
            // right, and the tabs fill the centre.
            buttonpanel.add("West", restorepanel);
            buttonpanel.add("East", okcancelPanel);
            add("Center", jtp);
            add("South", buttonpanel);

        }
    }
}
