/*
 * Holds a ship's tanks, read from an XML table, and sums their weights, volumes and moments for
 * the stability figures. It also adds ballast automatically to reach a target trim, heel or both.
 * The constructor parses the XML with a SAX handler that appends Tank objects, each with its list
 * of records. Each correct method reads trim or heel from the ShipData singleton, asks a load
 * helper to pick one tank and add a small ballast volume, then reads again. It stops when the
 * rounded value meets the target or the helper returns false. The ballast and maxballast fields
 * are shared by one correct call and its helpers, and each correct call resets them.
 */
package be.ralbenix.tank;

import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TankList extends ArrayList<Tank> {

    /**
     * When true, the parser also registers each tank's segregationarray attribute with ShipData's
     * segregation comp list.
     */
    private boolean cargo;
    /**
     * ballast is the weight added so far in the current correct call (volume times ballast
     * density), and maxballast is the limit that call was given.
     */
    private float ballast, maxballast;

    public TankList(String filename, boolean cargo) {
        super();
        this.cargo = cargo;
        // The resource is found relative to this class, and try-with-resources closes the stream
        // whether parsing succeeds or fails.
        try (InputStream xmlInput = this.getClass().getResource(filename).openStream()) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Validating mode makes the parser check the document against the DTD it declares.
            spf.setValidating(true);
            spf.setNamespaceAware(false);
            SAXParser sp = spf.newSAXParser();
            // The handler appends tanks straight into this list, in document order.
            TankHandler handler = new TankHandler(this);
            sp.parse(xmlInput, handler);
        } catch (Exception e) {
            // Any exception during reading or parsing ends here: parseClose is called on ShipData,
            // and the constructor returns normally, keeping any tanks added before the failure.
            ShipData.getInstance().parseClose();
        }
    }

    public float getTotalWeight() {
        float weight = 0;
        for (Tank t : this) {
            weight = weight + t.getWeight();
        }
        return weight;
    }

    public float getTotalVolumes() {
        float volumes = 0;
        for (Tank t : this) {
            volumes = volumes + t.getVolume();
        }
        return volumes;
    }

    public float getTotalMaxVolumes() {
        float volumes = 0;
        for (Tank t : this) {
            volumes = volumes + t.getMaxvolume();
        }
        return volumes;
    }

    /**
     * Sum of weight times LCG, e.g. 10 at LCG 5 plus 30 at LCG 15 gives 500. Dividing by
     * getTotalWeight (40) gives the combined LCG of 12.5.
     */
    public float getLongMoment() {
        float val = 0;
        for (Tank t : this) {
            val = val + (t.getWeight() * t.getLCG());
        }
        return val;
    }

    public float getVertMoment() {
        float val = 0;
        for (Tank t : this) {
            val = val + (t.getWeight() * t.getVCG());
        }
        return val;
    }

    public float getTransMoment() {
        float val = 0;
        for (Tank t : this) {
            val = val + (t.getWeight() * t.getTCG());
        }
        return val;
    }

    /**
     * Each tank's FSM is added as the tank reports it, with no weighting.
     */
    public float getFreeSurfaceMoment() {
        float val = 0;
        for (Tank t : this) {
            val = val + t.getFSM();
        }
        return val;
    }

    /**
     * Weight per unit length at pos, with each tank's weight spread evenly between its bounds,
     * e.g. 40 over bounds 10 to 20 adds 4 at pos 15. Bounds are inclusive, so at a shared boundary
     * both neighbouring tanks count.
     */
    public float getLoad(float pos) {
        float out = 0;
        for (Tank t : this) {
            if (t.getAftbound() <= pos && pos <= t.getFwdbound()) {
                out = out + t.getWeight() / (t.getFwdbound() - t.getAftbound());
            }
        }
        return out;
    }

    /**
     * zeroCargo picks the density kept on the emptied tank: the tank's default density when true,
     * the ballast density from Settings otherwise. The cargo id is cleared in both cases.
     */
    public void emptyTanks(boolean zeroCargo) {
        for (Tank t : this) {
            if (zeroCargo) {
                t.setVolume(0f, t.getDefaultdensity());
            } else {
                t.setVolume(0f, Settings.getInstance().getBallastDensity());
            }
            t.setCargoid(null);
        }
    }

    /**
     * Trim above the target loads with forward true, trim below it loads with forward false. The
     * loop ends on a match or when loadTrim finds no tank or passes max.
     */
    public void correctTrim(float optitrim, float max) {
        maxballast = max;
        ballast = 0;
        float current = ShipData.getInstance().getTrim();
        float diff = Math.abs(current - optitrim);
        // Both sides are rounded to three decimals, so 1.2344 and 1.2341 both count as 1.234.
        while (round(current, 3) != round(optitrim, 3)) {
            // The step is proportional to the remaining difference, so it shrinks near the target,
            // e.g. diff 0.5 with density 1.025 gives about 4.88.
            float v = (diff * 10) / Settings.getInstance().getBallastDensity();
            if (current > optitrim) {
                if (!loadTrim(v, true)) {
                    break;
                }
            } else {
                if (!loadTrim(v, false)) {
                    break;
                }
            }
            current = ShipData.getInstance().getTrim();
            diff = Math.abs(current - optitrim);
        }
    }

    /**
     * Heel above the target calls loadHeel with keel true, which favours tanks with negative TCG.
     * Otherwise tanks with positive TCG are favoured.
     */
    public void correctHeel(float optiheel, float max) {
        maxballast = max;
        ballast = 0;
        float current = ShipData.getInstance().getHeel();
        float diff = Math.abs(current - optiheel);
        while (round(current, 3) != round(optiheel, 3)) {
            float v = (diff * 10) / Settings.getInstance().getBallastDensity();
            if (current > optiheel) {
                if (!loadHeel(v, true)) {
                    break;
                }
            } else {
                if (!loadHeel(v, false)) {
                    break;
                }
            }
            current = ShipData.getInstance().getHeel();
            diff = Math.abs(current - optiheel);
        }
    }

    /**
     * Works in three phases that share one ballast count. First, heel is corrected with tanks that
     * also move trim toward the target. Next, trim is corrected with centreline tanks only. Last,
     * any remaining trim is corrected with pairs of tanks on opposite sides, balanced against the
     * target heel.
     */
    public void correctBoth(float optitrim, float optiheel, float max) {
        maxballast = max;
        ballast = 0;
        float current = ShipData.getInstance().getHeel();
        float diff = Math.abs(current - optiheel);
        float currtrim = ShipData.getInstance().getTrim();
        while (round(current, 3) != round(optiheel, 3)) {
            // Unlike correctHeel, the step is not multiplied by ten, e.g. diff 0.5 with density
            // 1.025 gives about 0.49.
            float v = diff / Settings.getInstance().getBallastDensity();
            // Trim exactly equal to optitrim is treated as aft loading, on the side the heel asks
            // for.
            if (current > optiheel && currtrim > optitrim) {
                if (!loadBoth(v, true, true)) {
                    break;
                }
            } else if (current > optiheel && currtrim <= optitrim) {
                if (!loadBoth(v, true, false)) {
                    break;
                }
            } else if (current < optiheel && currtrim > optitrim) {
                if (!loadBoth(v, false, true)) {
                    break;
                }
            } else {
                if (!loadBoth(v, false, false)) {
                    break;
                }
            }
            // Trim is read again too, because the heel ballast also moves it and the next branch
            // choice depends on it.
            current = ShipData.getInstance().getHeel();
            diff = Math.abs(current - optiheel);
            currtrim = ShipData.getInstance().getTrim();
        }
        // Each phase starts from a fresh reading, so a phase whose target is already met does not
        // loop at all.
        current = ShipData.getInstance().getTrim();
        diff = Math.abs(current - optitrim);
        while (round(current, 3) != round(optitrim, 3)) {
            float v = diff / Settings.getInstance().getBallastDensity();
            if (current > optitrim) {
                if (!loadForeAft(v, true)) {
                    break;
                }
            } else {
                if (!loadForeAft(v, false)) {
                    break;
                }
            }
            current = ShipData.getInstance().getTrim();
            diff = Math.abs(current - optitrim);
        }
        // If the previous phase stopped because ballast passed max, ballast stays above it. The
        // first loadTrimHeel call then shows the message and stops this phase.
        current = ShipData.getInstance().getTrim();
        diff = Math.abs(current - optitrim);
        while (round(current, 3) != round(optitrim, 3)) {
            float v = diff / Settings.getInstance().getBallastDensity();
            if (current > optitrim) {
                if (!loadTrimHeel(v, true, optiheel)) {
                    break;
                }
            } else {
                if (!loadTrimHeel(v, false, optiheel)) {
                    break;
                }
            }
            current = ShipData.getInstance().getTrim();
            diff = Math.abs(current - optitrim);
        }
    }

    /**
     * Candidates must have room for v (strictly below max volume) and a nonzero current TCG. The
     * score multiplies the transverse lever by the lever from LCF, both taken at the volume after
     * adding v, and counts only when both point the requested way; other tanks score zero.
     */
    private boolean loadBoth(float v, boolean keel, boolean trim) {
        float lcf = ShipData.getInstance().getLcf();
        boolean loaded = true;
        int tank = -1;
        float maxval = 0, val = 0;
        for (int i = 0; i < this.size(); i++) {
            if ((this.get(i).getVolume() + v) < this.get(i).getMaxvolume() && this.get(i).getTCG() != 0) {
                if (keel && trim) {
                    // keel asks for negative TCG, and trim asks for LCG above LCF, the same side
                    // loadTrim uses for forward.
                    if (-this.get(i).getTCG(v) > 0 && (this.get(i).getLCG(v) - lcf) > 0) {
                        val = -this.get(i).getTCG(v) * (this.get(i).getLCG(v) - lcf);
                    } else {
                        val = 0;
                    }
                } else if (keel && !trim) {
                    if (-this.get(i).getTCG(v) > 0 && (lcf - this.get(i).getLCG(v)) > 0) {
                        val = -this.get(i).getTCG(v) * (lcf - this.get(i).getLCG(v));
                    } else {
                        val = 0;
                    }
                } else if (!keel && trim) {
                    if (this.get(i).getTCG(v) > 0 && (this.get(i).getLCG(v) - lcf) > 0) {
                        val = this.get(i).getTCG(v) * (this.get(i).getLCG(v) - lcf);
                    } else {
                        val = 0;
                    }
                } else {
                    if (this.get(i).getTCG(v) > 0 && (lcf - this.get(i).getLCG(v)) > 0) {
                        val = this.get(i).getTCG(v) * (lcf - this.get(i).getLCG(v));
                    } else {
                        val = 0;
                    }
                }
                // maxval starts at zero, so only a positive score can win, and on a tie the
                // earlier tank is kept.
                if (val > maxval) {
                    tank = i;
                    maxval = val;
                }
            }

        }
        if (tank == -1) {
            loaded = false;
        } else {
            // The weight is counted before the limit check, so a step that would pass max is not
            // loaded and still leaves ballast above the limit for later calls.
            ballast += v * Settings.getInstance().getBallastDensity();
            if (ballast > maxballast) {
                loaded = false;
            } else {
                this.get(tank).setVolume(this.get(tank).getVolume() + v, Settings.getInstance().getBallastDensity());
            }
        }
        return loaded;
    }

    private boolean loadForeAft(float v, boolean forward) {
        float lcf = ShipData.getInstance().getLcf();
        boolean loaded = true;
        int tank = -1;
        float max = 0, val = 0;
        for (int i = 0; i < this.size(); i++) {
            // Only tanks whose getTCGMax is zero qualify, so heel is left as it is. The tank
            // chosen lies furthest from LCF on the requested side at its new volume.
            if ((this.get(i).getVolume() + v) < this.get(i).getMaxvolume() && this.get(i).getTCGMax() == 0) {
                if (forward) {
                    val = this.get(i).getLCG(v) - lcf;
                } else {
                    val = lcf - this.get(i).getLCG(v);
                }
                if (val > max) {
                    tank = i;
                    max = val;
                }
            }
        }
        if (tank == -1) {
            loaded = false;
        } else {

            ballast += v * Settings.getInstance().getBallastDensity();
            if (ballast > maxballast) {
                loaded = false;
            } else {
                this.get(tank).setVolume(this.get(tank).getVolume() + v, Settings.getInstance().getBallastDensity());
            }
        }
        return loaded;
    }

    // Picks a pair of tanks on opposite sides and spreads the ballast over them in ten steps to keep the heel.
    private boolean loadTrimHeel(float v, boolean forward, float optiheel) {
        float lcf = ShipData.getInstance().getLcf();
        boolean loaded = true;
        int tank1 = -1;
        int tank2 = -1;
        float max = 0, val = 0;
        int tank1fin = -1;
        int tank2fin = -1;
        for (int a = 0; a < this.size(); a++) {
            for (int b = 0; b < this.size(); b++) {
                // Every ordered pair of distinct tanks with room for v is tried. Both orders of a
                // pair score the same, so the order met first wins.
                if (a != b && (this.get(a).getVolume() + v) < this.get(a).getMaxvolume() && (this.get(b).getVolume() + v) < this.get(b).getMaxvolume()) {
                    // The pair must lie on opposite sides, judged by each tank's TCG at its
                    // current volume; a tank with zero TCG never qualifies.
                    if (this.get(a).getTCG() < 0 && this.get(b).getTCG() > 0 || this.get(a).getTCG() > 0 && this.get(b).getTCG() < 0) {
                        if (forward) {
                            // The score is how far the pair's mean LCG, at the volume after adding
                            // v, lies beyond LCF in the requested direction.
                            val = (this.get(a).getLCG(v) + this.get(b).getLCG(v)) / 2 - lcf;
                        } else {
                            val = lcf - (this.get(a).getLCG(v) + this.get(b).getLCG(v)) / 2;
                        }
                        if (val > max) {
                            tank1 = a;
                            tank2 = b;
                            max = val;
                        }
                    }
                }
            }
        }
        if (tank1 == -1) {
            loaded = false;
        } else {
            // Orders the pair so tank1fin is the negative-TCG tank and tank2fin the positive-TCG
            // tank.
            if (this.get(tank1).getTCG() < 0) {
                tank1fin = tank1;
                tank2fin = tank2;
            } else {
                tank1fin = tank2;
                tank2fin = tank1;
            }
            // The full v is counted against the limit once, before any of it is loaded.
            ballast += v * Settings.getInstance().getBallastDensity();
            if (ballast > maxballast) {
                JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("maxBallast"));
                loaded = false;
            } else {
                // v goes in tenths, with heel read again after each tenth, so heel above target
                // feeds the negative-TCG tank. For v = 2, ten parts of 0.2 can go to either tank,
                // step by step.
                for (int i = 0; i < 10; i++) {
                    if (ShipData.getInstance().getHeel() > optiheel) {
                        this.get(tank1fin).setVolume(this.get(tank1fin).getVolume() + v / 10, Settings.getInstance().getBallastDensity());
                    } else {
                        this.get(tank2fin).setVolume(this.get(tank2fin).getVolume() + v / 10, Settings.getInstance().getBallastDensity());
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Chooses the tank with the largest TCG in the requested direction at the volume after adding
     * v; LCF plays no part here.
     */
    private boolean loadHeel(float v, boolean keel) {
        boolean loaded = true;
        int tank = -1;
        float maxval = 0, val = 0;
        for (int i = 0; i < this.size(); i++) {
            if ((this.get(i).getVolume() + v) < this.get(i).getMaxvolume()) {
                if (keel) {
                    val = -this.get(i).getTCG(v);
                } else {
                    val = this.get(i).getTCG(v);
                }
                if (val > maxval) {
                    tank = i;
                    maxval = val;
                }
            }
        }
        if (tank == -1) {
            loaded = false;
        } else {
            ballast += v * Settings.getInstance().getBallastDensity();
            if (ballast > maxballast) {
                JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("maxBallast"));
                loaded = false;
            } else {
                this.get(tank).setVolume(this.get(tank).getVolume() + v, Settings.getInstance().getBallastDensity());
            }
        }
        return loaded;

    }

    /**
     * Chooses the tank with room whose LCG after adding v lies furthest from LCF on the requested
     * side.
     */
    private boolean loadTrim(float v, boolean forward) {
        float lcf = ShipData.getInstance().getLcf();
        boolean loaded = true;
        int tank = -1;
        float max = 0, val = 0;
        for (int i = 0; i < this.size(); i++) {
            if ((this.get(i).getVolume() + v) < this.get(i).getMaxvolume()) {
                if (forward) {
                    val = this.get(i).getLCG(v) - lcf;
                } else {
                    val = lcf - this.get(i).getLCG(v);
                }
                if (val > max) {
                    tank = i;
                    max = val;
                }
            }
        }
        if (tank == -1) {
            loaded = false;
        } else {
            ballast += v * Settings.getInstance().getBallastDensity();
            if (ballast > maxballast) {
                JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("maxBallast"));
                loaded = false;
            } else {
                this.get(tank).setVolume(this.get(tank).getVolume() + v, Settings.getInstance().getBallastDensity());
            }
        }
        return loaded;
    }

    /**
     * Scales by ten to the decimal, rounds half up with Math.round, then scales back, e.g. 1.23456
     * at 3 decimals becomes 1234.56, then 1235, then 1.235.
     */
    private float round(float d, int decimal) {
        return (float) ((float) Math.round((float) (d * Math.pow(10, decimal))) / Math.pow(10, decimal));
    }

    /**
     * Sorted ascending, so position i no longer matches the tank at index i.
     */
    public float[] getMaxVolsArray() {
        float maxvols[] = new float[this.size()];
        for (int i = 0; i < maxvols.length; i++) {
            maxvols[i] = this.get(i).getMaxvolume();
        }
        Arrays.sort(maxvols);
        return maxvols;
    }

    public void setDefaultMaxFactor(float factor) {
        for (Tank t : this) {
            t.setMaxfactor(factor);
        }
    }

    /**
     * Tanks with no cargo id are skipped, and every tank holding oldid is renamed, not just the
     * first.
     */
    public void changeID(String oldid, String newid) {
        for (Tank t : this) {
            if (t.getCargoid() != null) {
                if (t.getCargoid().equals(oldid)) {
                    t.setCargoid(newid);
                }
            }
        }
    }

    /**
     * Builds tanks from SAX callbacks. Its fields keep the current tank's attributes and the
     * latest value of each record column between callbacks.
     */
    private class TankHandler extends DefaultHandler {

        ArrayList<Tank> tankList;
        ArrayList<TankRecord> currentTankData;
        String tankid, shortid;
        float maxvolume, defaultdensity, aftbound, fwdbound, ullage, volume, lcg, vcg, tcg, fsm;
        float current;
        boolean floatvalue;
        private StringBuffer buf;

        public TankHandler(ArrayList<Tank> tankList) {
            this.tankList = tankList;
            this.floatvalue = false;
        }

        @Override
        public void startElement(String uri, String local, String qName, Attributes attrs)
                throws SAXException {
            // A tank start begins a fresh record list. Float.valueOf throws on a missing or
            // malformed attribute, and the constructor's catch handles that.
            if (qName.equals("tank")) {
                currentTankData = new ArrayList<TankRecord>();
                tankid = attrs.getValue("id");
                shortid = attrs.getValue("shortid");
                maxvolume = Float.valueOf(attrs.getValue("maxvolume"));
                defaultdensity = Float.valueOf(attrs.getValue("defaultdensity"));
                aftbound = Float.valueOf(attrs.getValue("aftbound"));
                fwdbound = Float.valueOf(attrs.getValue("fwdbound"));
                if (cargo) {
                    ShipData.getInstance().getSegregationCompList().addComp(attrs.getValue("segregationarray"));
                }
            }
            // Marks that this element's text must be parsed as a number when the element ends.
            if (qName.equals("ullage") || qName.equals("volume") || qName.equals("lcg") || qName.equals("vcg") || qName.equals("tcg") || qName.equals("fsm")) {
                floatvalue = true;
            }
            // The buffer is reset at every element start, so at an element's end it holds only the
            // text since the most recent start.
            buf = new StringBuffer();
        }

        public void characters(char[] ch, int start, int length) {
            if (buf != null) {
                buf.append(ch, start, length);
            }
        }

        public void endElement(String uri, String name, String qName)
                throws SAXException {
            // Parsed before the name checks below, so current already holds this element's number
            // when it is copied into its field.
            if (floatvalue) {
                current = Float.valueOf(buf.toString());
                floatvalue = false;
            }
            // Takes a snapshot of the six column values. A column missing from a record keeps the
            // value from the previous record.
            if (qName.equals("record")) {
                currentTankData.add(new TankRecord(ullage, volume, lcg, vcg, tcg, fsm));
            }
            // The tank is added with the records collected since its start element.
            if (qName.equals("tank")) {
                tankList.add(new Tank(tankid, shortid, maxvolume, defaultdensity, aftbound, fwdbound, currentTankData));
            }
            if (qName.equals("ullage")) {
                ullage = current;
            }
            if (qName.equals("volume")) {
                volume = current;
            }
            if (qName.equals("lcg")) {
                lcg = current;
            }
            if (qName.equals("vcg")) {
                vcg = current;
            }
            if (qName.equals("tcg")) {
                tcg = current;
            }
            if (qName.equals("fsm")) {
                fsm = current;
            }
        }

    }
}
