package be.ralbenix.helpers.files;

import be.ralbenix.cargo.Cargo;
import be.ralbenix.cargo.CargoList;
import be.ralbenix.compatibility.CargoComp;
import be.ralbenix.compatibility.TankComp;
import be.ralbenix.gui.Log;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;
import be.ralbenix.tank.Tank;
import be.ralbenix.tank.TankList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The current loading condition as a document: the cargo list, both compatibility tables and
 * the contents of every cargo, ballast and misc tank. It is saved to and loaded from an XML file
 * (checked against /data/file.xsd) and keeps the undo history. The same XML text serves as the
 * file content and as an undo step.
 */
public class Doc {

	/**
	 * Made on the first getInstance call and kept from then on; the constructor records the ship
	 * data of that moment.
	 */
	private static Doc uniqueInstance;
	/** the conditions that can be undone or redone, as XML text */
	private ArrayList<String> history;
	/** the index in history of the current condition */
	private int index;
	/** the condition at the last new, load or save */
	private String saved;
	/**
	 * Null until a load or a successful saveAs; emptyDoc sets it back to null.
	 */
	private File currentFile;
	/** true while a condition is put back, so update() records nothing */
	private boolean restoring;

	/** Get/create the one instance of this class
	 * 
	 * @return the single instance of this class
	 */
	public static Doc getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new Doc();
		}
		return uniqueInstance;
	}

	/**
	 * Creates the document for the condition the ship data holds now.
	 */
	private Doc() {
		// The condition at creation becomes the only step and the saved one, so isCanged() and
		// canUndo() both start false.
		reset(write());
	}

	/**
	 * Record the current condition as an undo step when it differs from the current step.
	 * Called at the end of every interface update.
	 */
	public void update() {
		// The redraw after undo, redo, load or new ends in this call; returning here keeps it from
		// adding a step or dropping the redo steps.
		if (restoring) return;
		String s = write();
		// Equal text means no change, so repeated redraws add nothing. A new step first drops
		// every redo step: history A B C at index 0 plus D gives A D with index 1.
		if (!s.equals(history.get(index))) {
			while (history.size() > index + 1) history.remove(history.size() - 1);
			history.add(s);
			index++;
		}
	}

	/**
	 * @return true when the condition differs from the one last made new, loaded or saved
	 */
	public boolean isCanged() {
		// The whole XML text is compared, so any change in cargo, compatibility or tank contents
		// counts, and undoing back to the saved text counts as unchanged.
		return !write().equals(saved);
	}

	/**
	 * @return true when there is something to save
	 */
	public boolean isSave() {
		return isCanged();
	}

	/**
	 * @return true when there is a step to undo
	 */
	public boolean canUndo() {
		return index > 0;
	}

	/**
	 * @return true when there is a step to redo
	 */
	public boolean canRedo() {
		return index < history.size() - 1;
	}

	/**
	 * @return the file of the condition, or null when it was never saved
	 */
	public File getCurrentFile() {
		return currentFile;
	}

	/**
	 * Go back to the previous condition and show it.
	 */
	public void undo() {
		// The index moves before the redraw, so canUndo and canRedo already describe the restored
		// step while the interface is redrawn.
		if (canUndo()) restore(history.get(--index));
	}

	/**
	 * Go forward to the next condition and show it.
	 */
	public void redo() {
		if (canRedo()) restore(history.get(++index));
	}

	/**
	 * Start a new, empty condition (as at start-up) with no file.
	 */
	public void emptyDoc() {
		ShipData data = ShipData.getInstance();
		data.getCargoList().clear();
		data.getCargoCompList().clear();
		data.getTankCompList().clear();
		data.getCargoTankList().emptyTanks(true);
		data.getBallastList().emptyTanks(false);
		data.getMiscTankList().emptyTanks(true);
		data.getCargoTankList().setDefaultMaxFactor(0.98f);
		data.getBallastList().setDefaultMaxFactor(1);
		data.getMiscTankList().setDefaultMaxFactor(1);
		// Reset before the redraw, so the empty condition is already the only step and the saved
		// one when the interface is redrawn.
		reset(write());
		currentFile = null;
		MainFrame.getInstance().setFileName(null);
		redraw();
	}

	/**
	 * Load the condition in the given file. A file that is not valid or made for another ship
	 * gives a warning and changes nothing.
	 * @param file - the file to load
	 */
	public void load(File file) {
		ResourceBundle languageResource = Settings.getInstance().getResourceBundle();
		try {
			// checkFile reports a problem as false, not as an exception; throwing sends it down
			// the same warning path as a parse or read error.
			if (!FileHelper.checkFile(file, null, getClass().getResource("/data/file.xsd"))) throw new IllegalArgumentException(file.getPath());
			// read checks the whole file before it changes any list, so on any exception the
			// condition, history and current file stay as they were.
			read(builder().parse(file));
		} catch (Exception e) {
			Log.getInstance().add(Log.JAVA, e);
			JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource.getString("invalidFile"), languageResource.getString("exceptionTitle"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Reached only after a successful read: the loaded condition becomes the only step and the
		// saved one, so undo cannot reach back past a load.
		reset(write());
		currentFile = file;
		MainFrame.getInstance().setFileName(file);
		redraw();
	}

	/**
	 * Save the condition to its file.
	 * @return true if the file was written
	 */
	public boolean save() {
		return store(currentFile);
	}

	/**
	 * Save the condition to the given file, which becomes its file.
	 * @param file - the file to save to
	 * @return true if the file was written
	 */
	public boolean saveAs(File file) {
		// The file becomes the current one only once written; after a failed write the old file
		// and name stay.
		if (!store(file)) return false;
		currentFile = file;
		MainFrame.getInstance().setFileName(file);
		return true;
	}

	/**
	 * Write the condition to a file; on an error a message is shown.
	 * @return true if the file was written
	 */
	private boolean store(File file) {
		// Records a change not yet turned into a step, so the text written is the current step and
		// saved equals it afterwards.
		update();
		String s = history.get(index);
		// UTF-8 matches the encoding the default transformer names in the XML declaration. An
		// existing file is overwritten.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			out.write(s);
		} catch (Exception e) {
			Log.getInstance().add(Log.JAVA, e);
			JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("saveError"));
			return false;
		}
		// Set only after a successful write, so a failed save leaves isCanged() true.
		saved = s;
		MainFrame.getInstance().updateMenu();
		return true;
	}

	/**
	 * Make the given condition the only step and the saved one.
	 */
	private void reset(String s) {
		history = new ArrayList<String>();
		history.add(s);
		index = 0;
		saved = s;
	}

	/**
	 * Put back a condition of the history and show it.
	 */
	private void restore(String s) {
		try {
			// The text came from write(), so a parse error is only logged; read changes nothing
			// when it throws, and the screen is redrawn either way.
			read(builder().parse(new InputSource(new StringReader(s))));
		} catch (Exception e) {
			Log.getInstance().add(Log.JAVA, e);
		}
		redraw();
	}

	/**
	 * Redraw the screen for a condition put back by this class, without recording a step.
	 */
	private void redraw() {
		// While set, update() returns at once; the finally clears it even when the redraw throws,
		// or no step would ever be recorded again.
		restoring = true;
		try {
			MainFrame.getInstance().updateInterface();
		} finally {
			restoring = false;
		}
	}

	private static DocumentBuilder builder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	/**
	 * @return the current condition as XML text
	 */
	private String write() {
		try {
			ShipData data = ShipData.getInstance();
			CargoList cargoList = data.getCargoList();
			Document dom = builder().newDocument();
			Element condition = dom.createElement("condition");
			dom.appendChild(condition);
			Element cargolist = dom.createElement("cargolist");
			condition.appendChild(cargolist);
			// Row i of both compatibility tables belongs to cargo i, so each table must hold one
			// row per cargo.
			for (int i = 0; i < cargoList.size(); i++) {
				Cargo c = cargoList.get(i);
				Element e = dom.createElement("cargo");
				e.setAttribute("id", c.getCargoid());
				e.setAttribute("description", c.getDescription());
				// Float.toString and Float.parseFloat round-trip a float exactly, so a reloaded
				// condition writes the same text and does not count as changed.
				e.setAttribute("volume", Float.toString(c.getVolume()));
				e.setAttribute("density", Float.toString(c.getDensity()));
				e.setAttribute("cargocomp", bits(data.getCargoCompList().get(i)));
				e.setAttribute("tankcomp", bits(data.getTankCompList().get(i)));
				cargolist.appendChild(e);
			}
			writeTanks(condition, "cargotanks", data.getCargoTankList());
			writeTanks(condition, "ballasttanks", data.getBallastList());
			writeTanks(condition, "misctanks", data.getMiscTankList());
			// The same condition must give the same text, since update() and isCanged() compare
			// texts.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(dom), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// Unchecked, as the constructor, update() and isCanged() do not catch it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * One character per entry: true, false, true gives "101"; an empty row gives "".
	 */
	private static String bits(ArrayList<Boolean> row) {
		StringBuilder s = new StringBuilder();
		for (Boolean b : row) s.append(b ? '1' : '0');
		return s.toString();
	}

	/**
	 * Tanks are written in list order; read matches them back by position and checks the id.
	 */
	private static void writeTanks(Element condition, String name, TankList tankList) {
		Document dom = condition.getOwnerDocument();
		Element group = dom.createElement(name);
		condition.appendChild(group);
		for (Tank t : tankList) {
			Element e = dom.createElement("tank");
			e.setAttribute("id", t.getTankid());
			e.setAttribute("volume", Float.toString(t.getVolume()));
			e.setAttribute("density", Float.toString(t.getDensity()));
			e.setAttribute("maxfactor", Float.toString(t.getMaxfactor()));
			// no attribute for an empty tank, so null and "" stay apart
			if (t.getCargoid() != null) e.setAttribute("cargoid", t.getCargoid());
			group.appendChild(e);
		}
	}

	/**
	 * Put the condition of a parsed file in the ship data, rebuilding the existing lists in
	 * place because the panels hold them. Everything is checked first, so a file made for
	 * another ship throws and changes nothing.
	 */
	private static void read(Document dom) {
		ShipData data = ShipData.getInstance();
		Element condition = dom.getDocumentElement();
		NodeList cargos = condition.getElementsByTagName("cargo");
		int n = cargos.getLength();
		// The tank compatibility string holds one character per cargo tank only, not per ballast
		// or misc tank.
		int numberTanks = data.getCargoTankList().size();
		String[] groups = {"cargotanks", "ballasttanks", "misctanks"};
		TankList[] tankLists = {data.getCargoTankList(), data.getBallastList(), data.getMiscTankList()};

		// check
		for (int i = 0; i < n; i++) {
			// The parse calls are made only for their NumberFormatException, so a bad number
			// throws before anything is cleared.
			Element e = (Element) cargos.item(i);
			Float.parseFloat(e.getAttribute("volume"));
			Float.parseFloat(e.getAttribute("density"));
			// The cargo table is square: with 3 cargos each cargocomp has 3 characters; tankcomp
			// is as long as the cargo tank list.
			if (e.getAttribute("cargocomp").length() != n || e.getAttribute("tankcomp").length() != numberTanks)
				throw new IllegalArgumentException("compatibility of cargo " + e.getAttribute("id"));
		}
		for (int g = 0; g < groups.length; g++) {
			// A missing group gives null here and throws before any change.
			NodeList tanks = ((Element) condition.getElementsByTagName(groups[g]).item(0)).getElementsByTagName("tank");
			// Count and ids must match the ship's tanks in order; a file made for another ship
			// stops here.
			if (tanks.getLength() != tankLists[g].size()) throw new IllegalArgumentException("number of " + groups[g]);
			for (int i = 0; i < tanks.getLength(); i++) {
				Element e = (Element) tanks.item(i);
				if (!e.getAttribute("id").equals(tankLists[g].get(i).getTankid())) throw new IllegalArgumentException("tank " + e.getAttribute("id"));
				Float.parseFloat(e.getAttribute("volume"));
				Float.parseFloat(e.getAttribute("density"));
				Float.parseFloat(e.getAttribute("maxfactor"));
			}
		}

		// rebuild
		CargoList cargoList = data.getCargoList();
		CargoComp cargoComp = data.getCargoCompList();
		TankComp tankComp = data.getTankCompList();
		cargoList.clear();
		cargoComp.clear();
		tankComp.clear();
		for (int i = 0; i < n; i++) {
			Element e = (Element) cargos.item(i);
			Cargo c = new Cargo(e.getAttribute("id"), e.getAttribute("description"), 0f, Float.parseFloat(e.getAttribute("density")));
			c.setVolume(Float.parseFloat(e.getAttribute("volume")));
			// ArrayList's own add: the limits were checked when the cargo was entered
			cargoList.add(c);
			// One new row per cargo before any set() call, so both tables have n rows when the
			// next loop fills them.
			cargoComp.addComp();
			tankComp.addComp();
		}
		// A second pass, because row i of the cargo table refers to cargo j, which must already
		// have a row.
		for (int i = 0; i < n; i++) {
			Element e = (Element) cargos.item(i);
			// Any character other than '1' reads as false.
			for (int j = 0; j < n; j++) cargoComp.set(e.getAttribute("cargocomp").charAt(j) == '1', i, j);
			for (int j = 0; j < numberTanks; j++) tankComp.set(e.getAttribute("tankcomp").charAt(j) == '1', i, j);
		}
		for (int g = 0; g < groups.length; g++) {
			NodeList tanks = ((Element) condition.getElementsByTagName(groups[g]).item(0)).getElementsByTagName("tank");
			for (int i = 0; i < tanks.getLength(); i++) {
				Element e = (Element) tanks.item(i);
				Tank t = tankLists[g].get(i);
				t.setVolume(Float.parseFloat(e.getAttribute("volume")), Float.parseFloat(e.getAttribute("density")));
				t.setMaxfactor(Float.parseFloat(e.getAttribute("maxfactor")));
				// An absent attribute means an empty tank (null), as writeTanks writes it.
				t.setCargoid(e.hasAttribute("cargoid") ? e.getAttribute("cargoid") : null);
			}
		}
	}
}
