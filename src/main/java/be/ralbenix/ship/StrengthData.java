/*
 * Computes longitudinal load distributions for a ship: lightship weight and buoyancy at any
 * position along its length. Both section lists are read from XML resources with SAX when the
 * object is built; lightship sections carry their end loads directly. Buoyancy sections carry only
 * bounds and a factor; getBuoyancyLoad turns them into end loads once displacement, LCB, LCG and
 * LCF are known, and caches the result until any of those change. Both getters find the section
 * that contains the position and interpolate linearly between its end loads. A failed parse calls
 * ShipData.parseClose.
 */
package be.ralbenix.ship;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class to hold ship strength data
 *
 */
public class StrengthData {
	
	private ArrayList<Section> lightshipList;
	/**
	 * Buoyancy sections as read (bounds and factor). Sections whose factor is not 1 are reused in
	 * buoyancyList, so each recalculation overwrites their loads while their bounds and factors
	 * stay as read.
	 */
	private ArrayList<Section> buoyancyListStat;
	/**
	 * Built by calculateBuoyancyLoad from buoyancyListStat, with the factor-1 section replaced by
	 * a single recomputed section.
	 */
	private ArrayList<Section> buoyancyList;
	
	/**
	 * The inputs of the last buoyancy calculation, compared on each call to decide whether to
	 * recompute.
	 */
	private float displacement;
	private float lcb;
	private float lcg;
	private float lcf;

    /**
     * Prints the buoyancy load at position 25.5 for one sample loading, negated, to two decimals.
     */
    public static void main(String[] args) {
		StrengthData s = new StrengthData("/data/lightship.xml", "/data/buoyancy.xml");
		NumberFormat f = NumberFormat.getInstance();
		f.setMaximumFractionDigits(2);
		System.out.print(f.format(-s.getBuoyancyLoad(25.5f,42.794f,42.794f, 39.95f, 2525.754f)));
		System.exit(0);
	}
	
	public StrengthData(String lightship, String buoyancy) {
		initializeLightship(lightship);
		initializeBuoyancy(buoyancy);
	}
	
	/**
	 * Read in the lightship values
	 * @param fileName
	 */
	private void initializeLightship(String fileName) {
		lightshipList = new ArrayList<Section>();
		// A missing resource also lands in the catch, because getResource yields null and
		// openStream then throws.
		try (InputStream xml = this.getClass().getResource(fileName).openStream()) {

			// parse XML file
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    spf.setValidating(true);
		    spf.setNamespaceAware(false);
		    SAXParser sp = spf.newSAXParser();
		    sp.parse(xml, new LightShipHandler(lightshipList));
		} catch (Exception externalException) {
            // Any failure leaves the list with whatever sections were parsed before it, possibly
            // none.
            ShipData.getInstance().parseClose();
		}
	}
	
	/**
	 * Read in stationary buoyancy values
	 * @param fileName
	 */
	private void initializeBuoyancy(String fileName) {
		buoyancyListStat = new ArrayList<Section>();
		try (InputStream xml = this.getClass().getResource(fileName).openStream()) {
		    
			// parse XML
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    spf.setValidating(true);
		    spf.setNamespaceAware(false);
		    SAXParser sp = spf.newSAXParser();
		    sp.parse(xml, new BuoyancyHandler(buoyancyListStat));
		} catch (Exception externalException) {
            ShipData.getInstance().parseClose();
		}
	}
	
	/**
	 * Returns the lightship load at the given position
	 * @param pos the position along the length of the ship
	 * @return the load at that position
	 */
	public float getLightshipLoad(float pos) {
		// The first section in list order whose bounds include pos wins, so at a shared bound the
		// earlier section's load is used. A position outside all sections gives 0.
		float returnValue = 0f;
		
		Iterator<Section> iter = lightshipList.iterator();
		while (iter.hasNext()) {
			Section s = iter.next();
			if (s.getAftBound() <= pos && pos <= s.getFwdBound()) {
				returnValue = interpolate(pos, s.getAftBound(), s.getFwdBound(), s.getAftLoad(), s.getFwdLoad());
				break;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Returns the buoyancy load at the given position
	 * @param pos the position along the length of the ship
	 * @return the load at that position
	 */
	public float getBuoyancyLoad(float pos, float LCB, float LCG, float LCF, float displacement) {		
		// Exact float comparison. Only a change in one of the four inputs triggers the full
		// recalculation.
		if (this.displacement != displacement || this.lcb != LCB || this.lcg != LCG || this.lcf != LCF) {
			this.displacement = displacement;
			this.lcb = LCB;
			this.lcg = LCG;
			this.lcf = LCF;
			calculateBuoyancyLoad();
		}
		
		float returnValue = 0f;
		
		Iterator<Section> iter = buoyancyList.iterator();
		while (iter.hasNext()) {
			Section s = iter.next();
			if (s.getAftBound() <= pos && pos <= s.getFwdBound()) {				
				returnValue = interpolate(pos, s.getAftBound(), s.getFwdBound(), s.getAftLoad(), s.getFwdLoad());
				break;
			}
		}
		
		// Returns the interpolated section load with its sign flipped.
		return -returnValue;
	}
	
	/**
	 * Calculates buoyancy values, based on the formula:
	 * 
	 * b =  - [(x - LCF)*A +Q] * [1/(L+2D)]
	 */
	private void calculateBuoyancyLoad() {
		buoyancyList = new ArrayList<Section>();
		
		int midSec = 0;
		int endSec = 0;
		float midDist = 0;
		float endDist = 0;
		
		// create buoyancyList by splitting up the midship section
		Iterator<Section> iter = buoyancyListStat.iterator();
		boolean left = true;
		while (iter.hasNext()) {
			Section s = iter.next();
			// A factor of 1 marks the section that is split around LCF. The split leaves one piece
			// centred on LCF (endSec) and a leftover piece (midSec). For example, bounds 20..50
			// with LCF 30 give dist1=10 and dist2=20. The split falls at 40, so endSec is 20..40,
			// midSec is 40..50, midDist=10, endDist=10 and left=true.
			if (s.getFactor() == 1) {
				float dist1 = lcf - s.getAftBound();
				float dist2 = s.getFwdBound() - lcf;
				
				if (dist1 < dist2) {
					float splitPoint = s.getAftBound() + 2*dist1;
					midDist = dist1;
					endDist = s.getFwdBound() - splitPoint;
					endSec = buoyancyList.size();
					buoyancyList.add(new Section(s.getAftBound(), splitPoint, 1f));
					left = true;
					midSec = buoyancyList.size();
					buoyancyList.add(new Section(splitPoint, s.getFwdBound(), 1f));					
				} else {
					float splitPoint = s.getFwdBound() - 2*dist2;
					midDist = dist2;
					endDist = splitPoint - s.getAftBound();
					midSec = buoyancyList.size();
					left = false;
					buoyancyList.add(new Section(s.getAftBound(), splitPoint, 1f));
					endSec = buoyancyList.size();
					buoyancyList.add(new Section(splitPoint, s.getFwdBound(), 1f));
				}
			} else {
				buoyancyList.add(s);
			}
		}
		
		/*
		 * First step: 
		 * [(x - LCF)*A +Q]
		 */
		
		// A
		float A = 0;
		// A is the sum of factor × length × centre over all sections, including both split pieces.
		for (Iterator<Section> iter2 = buoyancyList.iterator(); iter2.hasNext();) {
			Section s = iter2.next();
			A += s.getFactor()*s.getLength()*s.getCG();
		}
		
		// Q
		float Q = (lcb*displacement)/A;
		
		// (x-LCF)
		ArrayList<Integer> x = new ArrayList<Integer>(buoyancyList.size());
		// (x-midSec)
		ArrayList<Float> xM = new ArrayList<Float>(buoyancyList.size());
		// The weight sign flips when LCG lies forward of LCB. Sections centred aft of LCF get
		// factor, sections forward of it get -factor.
		int factor = 1;
		if (lcg > lcb) {
			factor = -1;
		} 
		// x holds ±1 for each section by its side of LCF. xM is non-zero only on the side where
		// the leftover piece lies: forward when left is true, aft when it is false.
		for (int i = 0; i < buoyancyList.size(); i++) {
			if (buoyancyList.get(i).getCG() < lcf) {
				x.add(factor);
				
				if (!left) {
					xM.add(factor*1f);
				} else {
					xM.add(0f);
				}
			} else {
				x.add(-factor);
				
				if (!left) {
					xM.add(0f);
				} else {
					xM.add(-factor*1f);
				}
			}

			/*
			 * Make middle section correct for split sides
			 */
			if (i == midSec) {
				xM.set(i, 0.5f*x.get(i));
			}
			// The piece centred on LCF gets zero weight in both terms, so it adds nothing to
			// firstStep.
			if (i == endSec) {
				x.set(i, 0);
				xM.set(i, 0f);
			}
		}
		
		/*
		 * Total (first step)
		 */
		float firstStep = 0f;
		// The xM term is scaled by endDist/midDist, the leftover length over the centred piece's
		// half-width. In the 20..50 example this ratio is 1.
		for (int i = 0; i < x.size(); i++) {
			Section s = buoyancyList.get(i);
			firstStep += x.get(i) * s.getCG() * s.getFactor() * s.getLength() + ((endDist / midDist)*xM.get(i)*s.getCG() * s.getFactor() * s.getLength());
		}
		
		/*
		 * Second step: 
		 * [1/(L+2D)]
		 */
		float secondStep = (lcg*displacement - Q*A)/firstStep;
		// secondStep is the residual moment lcg*displacement - Q*A divided by firstStep.
		// negativeEnd applies the same endDist/midDist ratio used for xM.
		float negativeEnd = secondStep * (endDist/midDist);
		
		float tmpAftload = 0f;
		float aftload = 0f;
		float fwdload = 0f;
		// Sweeps from the aft end, starting at load 0. Each section's mean load is factor*(Q +
		// x*secondStep + xM*negativeEnd), so its forward load is twice that minus its aft load.
		// For example, a mean of 3 with aft load 0 gives 6. The sweep stops at the first factor-1
		// piece and keeps the load reached as aftload.
		for (int i=0; i < x.size(); i++) {
			Section s = buoyancyList.get(i);
			if (s.getFactor() == 1) {
				aftload = tmpAftload;
				break;
			}
			float tmpFwdload = 2*(s.getFactor() * ((Q + x.get(i)*secondStep + xM.get(i)*negativeEnd))) - tmpAftload;
			s.setAftload(tmpAftload);
			s.setFwdload(tmpFwdload);
			tmpAftload = tmpFwdload;
		}
		
		float tmpFwdload = 0f;
		// The same sweep from the forward end, starting at load 0. It stops at the first factor-1
		// piece from that end and keeps fwdload.
		for (int i=x.size()-1; i > -1; i--) {
			Section s = buoyancyList.get(i);
			if (s.getFactor() == 1) {
				fwdload = tmpFwdload;
				break;
			}
			tmpAftload = 2*(s.getFactor() * ((Q + x.get(i)*secondStep + xM.get(i)*negativeEnd))) - tmpFwdload;
			s.setAftload(tmpAftload);
			s.setFwdload(tmpFwdload);
			tmpFwdload = tmpAftload;
		} 
		
		// The piece centred on LCF takes the two loads where the sweeps stopped. It is then
		// widened over the leftover piece, which is removed, so the list again covers the original
		// length without a gap.
		Section endSection = buoyancyList.get(endSec);
		endSection.setAftload(aftload);
		endSection.setFwdload(fwdload);
		Section midSection = buoyancyList.get(midSec);
		if (left) {
			endSection.setFwdbound(midSection.getFwdBound());
		} else {
			endSection.setAftbound(midSection.getAftBound());
		}
		buoyancyList.remove(midSec);
	}
		
	
	/**
	 * Interpolates x
	 * @param x
	 * @param start
	 * @param end
	 * @param aftLoad
	 * @param fwdLoad
	 * @return
	 */
	private float interpolate(float x, float start, float end, float aftLoad, float fwdLoad) {
		// y = ((x-x0) / (x1-x0) * (y1-y0)) + y0
		return ((((x-start)/(end-start))*(fwdLoad-aftLoad))+aftLoad);
	}
	
	/**
	 * Class that represents the strength-data
	 *
	 */
	private class Section {

		private float aftbound;
		private float fwdbound;
		
		private float aftload;
		private float fwdload;
		
		/**
		 * Values of 1 mark the section to split around LCF. Lightship sections never set the
		 * factor, so it stays 0 for them.
		 */
		private float factor;
		
		public Section(float aB, float fB, float aL, float fL) {
			aftbound = aB;
			fwdbound = fB;
			aftload = aL;
			fwdload = fL;
		}
		
		/**
		 * Loads stay 0 until calculateBuoyancyLoad sets them.
		 */
		public Section(float aB, float fB, float f) {
			aftbound = aB;
			fwdbound = fB;
			factor = f;
		}
		
		public float getAftBound() {
			return aftbound;
		}
		
		public float getFwdBound() {
			return fwdbound;
		}
		
		public float getAftLoad() {
			return aftload;
		}
		
		public float getFwdLoad() {
			return fwdload;
		}
		
		public float getFactor() {
			return factor;
		}
		
		public void setAftbound(float a) {
			aftbound = a;
		}
		
		public void setFwdbound(float f) {
			fwdbound = f;
		}
		
		public float getLength() {
			return fwdbound - aftbound;
		}
		
		/**
		 * The midpoint of the section. It is used for the side-of-LCF test and as the lever arm in
		 * both moment sums.
		 */
		public float getCG() {
			return (fwdbound + aftbound) / 2;
		}
		
		public void setAftload(float a) {
			aftload = a;
		}
		
		public void setFwdload(float f) {
			fwdload = f;
		}
	}
	
	
	/**
	 * Class to parse Lightship section data
	 *
	 */
	private class LightShipHandler extends DefaultHandler {
		
		/**
		 * The caller's list; each section element is appended in document order.
		 */
		ArrayList<Section> data;

		public LightShipHandler(ArrayList<Section> d) {
			data = d;
		}

		/**
		 * Only elements named section are read. With namespace awareness off, qName is the tag as
		 * written. A missing or non-numeric attribute throws, which ends the parse in the caller's
		 * catch.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (qName.equals("section")) {
				Section tmp = new Section(new Float(attributes.getValue("aftbound")).floatValue(),
										  new Float(attributes.getValue("fwdbound")).floatValue(),
										  new Float(attributes.getValue("aftload")).floatValue(),
										  new Float(attributes.getValue("fwdload")).floatValue());
				data.add(tmp);
			}
		}
	}
	
	/**
	 * Class to parse stationary buoyancy section data
	 *
	 */
	private class BuoyancyHandler extends DefaultHandler {

		ArrayList<Section> data;
		
		public BuoyancyHandler(ArrayList<Section> d) {
			data = d;
		}
		/**
		 * Reads bounds and factor only; buoyancy loads are computed later.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (qName.equals("section")) {

				Section tmp = new Section(new Float(attributes.getValue("aftbound")).floatValue(),
										  new Float(attributes.getValue("fwdbound")).floatValue(),
										  new Float(attributes.getValue("factor")).floatValue());
				data.add(tmp);
			}
		}
	}
}
