/*
 * Loads two XML tables when constructed, each with its own SAX handler: hydrostatic records keyed
 * by displacement, and KN cross-curve records. The handlers append records in document order.
 * setDisplacement scales the displacement to the tables' density and linearly interpolates between
 * the two records around it, then caches the results. Each getter first calls checkDisplacement,
 * which recomputes from ShipData's displacement when that value or the Settings density has
 * changed since the last computation, unless setDontcheck(true) is in effect. The lookups need
 * records sorted by ascending displacement and draught, with the first record at or below any
 * requested value.
 */
package be.ralbenix.ship;

import be.ralbenix.settings.Settings;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StabilityData
{
	private float tmd;
	private float tpc;
	private float mctc;
	private float lcb;
	private float lcf;
	private float km;
	/**
	 * When true, getters return the cached results without comparing against ShipData. Values from
	 * an explicit setDisplacement call with some other displacement then stay in place.
	 */
	private boolean dontcheck = false;

	/**
	 * Each row pairs a column key, taken from the kn element's attributes, with the KN value
	 * interpolated for the current displacement.
	 */
	private float[][] kn;

	private ArrayList<HydrostaticRecord> hydrostaticData;
	private ArrayList<KnRecord> knData;
	/**
	 * These hold ShipData's displacement and the density at the last recompute, and
	 * checkDisplacement compares against them. Starting at 0 makes the first getter recompute
	 * unless the ship's displacement is itself 0.
	 */
	private float currentdisp;
	private float currentdens;

	public StabilityData(String hydrostaticResource, String kncurvesResource)
	{
		initializeHydrostaticData(hydrostaticResource);
		initializeKnData(kncurvesResource);
		currentdisp = 0;
		currentdens = Settings.getInstance().getDensity();
	}

	private void initializeHydrostaticData(String hydrostaticResource)
	{
		hydrostaticData = new ArrayList<HydrostaticRecord>();
		// If the resource is missing, getResource returns null and openStream throws. Like any
		// parse error, that is caught below and leaves the list empty or partly filled.
		try (InputStream in = this.getClass().getResource(hydrostaticResource).openStream())
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(true); // We'll use a validating parser
			factory.setNamespaceAware(false); // No XML namespaces here

			SAXParser parser = factory.newSAXParser();
			parser.parse(in, new HydrostaticHandler(hydrostaticData));
		}
		catch (Exception e)
		{
			// On failure the stack trace is printed and ShipData is told through parseClose;
			// construction still completes.
			e.printStackTrace();
			ShipData.getInstance().parseClose();
		}
	}

	private void initializeKnData(String kncurvesResource)
	{
		knData = new ArrayList<KnRecord>();
		try (InputStream in = this.getClass().getResource(kncurvesResource).openStream())
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(true); // We'll use a validating parser
			factory.setNamespaceAware(false); // No XML namespaces here

			SAXParser parser = factory.newSAXParser();
			parser.parse(in, new KnHandler(knData));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ShipData.getInstance().parseClose();
		}
	}

	public void setDisplacement(float displacement)
	{
		// The cached displacement is ShipData's, not the argument. A call with a different value
		// is therefore replaced at the next getter unless checking is turned off.
		currentdisp = ShipData.getInstance().getDisplacement();
		currentdens = Settings.getInstance().getDensity();
		// The tables are given for a density of 1.025
		displacement = displacement*(1.025f/currentdens);



		// Example: 1000 t at a density of 1.000 is looked up as 1000 × 1.025 / 1.000 = 1025 t.
		calculateHydrostaticData(displacement);
		calculateKnData(displacement);
	}

	/**
	 * Finds the first record whose displacement is not below the target. An exact match is copied
	 * and a larger one is interpolated with the record before it. The target must be at least the
	 * first record's displacement, because the interpolation branch reads index i - 1. Above the
	 * last record, no field changes and the earlier values stay.
	 */
	private void calculateHydrostaticData(float displacement)
	{

		for (int i=0; i < hydrostaticData.size(); i++)
		{
			HydrostaticRecord record = hydrostaticData.get(i);
			if (displacement < record.getDisplacement())
			{
				HydrostaticRecord previous = hydrostaticData.get(i - 1);
				tmd = interpolate(displacement, previous.getDisplacement(),
									record.getDisplacement(), previous.getTmd(),
									record.getTmd());
				tpc = interpolate(displacement, previous.getDisplacement(),
									record.getDisplacement(), previous.getTpc(),
									record.getTpc());
				mctc = interpolate(displacement, previous.getDisplacement(),
									record.getDisplacement(), previous.getMctc(),
									record.getMctc());
				lcb = interpolate(displacement, previous.getDisplacement(),
									record.getDisplacement(), previous.getLcb(),
									record.getLcb());
				lcf = interpolate(displacement, previous.getDisplacement(),
									record.getDisplacement(), previous.getLcf(),
									record.getLcf());
				km = interpolate(displacement, previous.getDisplacement(),
									record.getDisplacement(), previous.getKm(),
									record.getKm());
				break;
			}
			else if (displacement == record.getDisplacement())
			{
				tmd = record.getTmd();
				tpc = record.getTpc();
				mctc = record.getMctc();
				lcb = record.getLcb();
				lcf = record.getLcf();
				km = record.getKm();
				break;
			}
		}
	}

	/**
	 * Uses the same bracketing as the hydrostatic lookup. When interpolating, it builds a new
	 * array that copies each column key from the upper record and interpolates the value column by
	 * column. Both records must have the same columns in the same order.
	 */
	private void calculateKnData(float displacement)
	{
		KnRecord previous;
		KnRecord record;

		for (int i=0; i < knData.size(); i++)
		{
			record = knData.get(i);
			if (displacement < record.getDisplacement())
			{
				previous = knData.get(i - 1);
				kn = new float[record.getData().length][2];
				for (int j=0; j < record.getData().length; j++)
				{
					kn[j][0] = record.getData()[j][0];
					kn[j][1] = interpolate(displacement, previous.getDisplacement(),
									record.getDisplacement(), previous.getData()[j][1],
									record.getData()[j][1]);
				}
				break;
			}
			else if (displacement == record.getDisplacement())
			{
				// On an exact match, kn is the record's own array rather than a copy.
				kn = record.getData();
				break;
			}
		}
	}

	/**
	 * Straight-line interpolation, for example (1100, 1000, 1200, 5.0, 5.4) gives 0.5 × 0.4 + 5.0
	 * = 5.2.
	 */
	private float interpolate(float current_x, float before_x, float after_x,
									float before_y, float after_y)
	{
		return ((current_x-before_x)/(after_x-before_x))*
							(after_y-before_y)+before_y;
	}

	public float getTmd()
	{
		checkDisplacement();
		return tmd;
	}

	/**
	 * Inverse lookup from draught to displacement using the same scan on the tmd column. It
	 * applies no density scaling and does not touch the cache. It returns 0 when tmd is above the
	 * last record, and it needs tmd at or above the first record's value.
	 */
	public float getDisplacement(float tmd)
	{
		float disp = 0;
		HydrostaticRecord record;
		HydrostaticRecord previous;

		for (int i=0; i < hydrostaticData.size(); i++)
		{
			record = hydrostaticData.get(i);
			if (tmd < record.getTmd())
			{
				previous = hydrostaticData.get(i - 1);
				disp = interpolate(tmd, previous.getTmd(),
									record.getTmd(), previous.getDisplacement(),
									record.getDisplacement());
				break;
			}
			else if (tmd == record.getTmd())
			{
				disp = record.getDisplacement();
				break;
			}
		}

		return disp;
	}

	public float getTpc()
	{
		checkDisplacement();
		return tpc;
	}

	public float getMctc()
	{
		checkDisplacement();
		return mctc;
	}

	public float getLcb()
	{
		checkDisplacement();
		return lcb;
	}

	public float getLcf()
	{
		checkDisplacement();
		return lcf;
	}

	public float getKm()
	{
		checkDisplacement();
		return km;
	}

	/**
	 * The draught range comes from the first and last records whatever the displacement;
	 * checkDisplacement here only refreshes the cached fields.
	 */
	public float getMindraught()
	{
		checkDisplacement();
		return hydrostaticData.get(0).getTmd();
	}

	public float getMaxdraught()
	{
		checkDisplacement();
		return hydrostaticData.get(hydrostaticData.size()-1).getTmd();
	}

	public float[][] getKn()
	{
		checkDisplacement();
		return kn;
	}

	private void checkDisplacement()
	{
		// For example, if the cache was built at 5000 t and ShipData now reports 5200 t, or the
		// density setting changed, the next getter recomputes at 5200 t.
		if ((currentdisp != ShipData.getInstance().getDisplacement() ||
				currentdens != Settings.getInstance().getDensity()) &&
				!dontcheck)
		{
			setDisplacement(ShipData.getInstance().getDisplacement());
		}
	}

	public void setDontcheck(boolean dontcheck)
	{
		this.dontcheck = dontcheck;
	}

	private class KnRecord
	{
		float displacement;
		float[][] data;

		public KnRecord(float displacement, float[][] data)
		{
			this.displacement = displacement;
			this.data = data;
		}

		public float getDisplacement()
		{
			return displacement;
		}

		public float[][] getData()
		{
			return data;
		}
	}

	private class HydrostaticRecord
	{
		private float tmd;
		private float displacement;
		private float tpc;
		private float mctc;
		private float lcb;
		private float lcf;
		private float km;

		public HydrostaticRecord(float tmd, float displacement, float tpc,
									float mctc, float lcb, float lcf, float km)
		{
			this.tmd = tmd;
			this.displacement = displacement;
			this.tpc = tpc;
			this.mctc = mctc;
			this.lcb = lcb;
			this.lcf = lcf;
			this.km = km;
		}

		public float getTmd()
		{
			return tmd;
		}

		public float getDisplacement()
		{
			return displacement;
		}

		public float getTpc()
		{
			return tpc;
		}

		public float getMctc()
		{
			return mctc;
		}

		public float getLcb()
		{
			return lcb;
		}

		public float getLcf()
		{
			return lcf;
		}

		public float getKm()
		{
			return km;
		}
	}

	/**
	 * Expects a kn element whose attributes give the column names and numeric keys, followed by
	 * record elements. Each record holds a displacement and one child per attribute name. The kn
	 * element must come before any record, because records size their arrays from it.
	 */
	private class KnHandler extends DefaultHandler
	{
		private float displacement;
		private float[][] recorddata;

		private String[] valueNames;
		private float[] valueNumbers;

		float current;
		boolean floatvalue;
		ArrayList<KnRecord> data;
		private StringBuffer buf; // accumulate parsed text

		public KnHandler(ArrayList<KnRecord> data)
		{
			super();
			this.data = data;
			floatvalue = false;
		}

		public void startElement(String uri, String localName, String qName,
									Attributes attributes)
			throws SAXException
		{


			if (qName.equals("crosscurves"))
			{
				//do nothing
			}
			else if (qName.equals("kn"))
			{
				valueNames = new String[attributes.getLength()];
				valueNumbers = new float[attributes.getLength()];
				for (int i=0; i < attributes.getLength(); i++)
				{
					valueNames[i] = attributes.getQName(i);
					// A value that is not numeric throws NumberFormatException, which is caught in
					// initializeKnData.
					valueNumbers[i] = Float.valueOf(attributes.getValue(i));
				}
			}
			else if (qName.equals("record"))
			{
				// Each record gets a fresh array whose first column already holds the keys from
				// the kn element.
				recorddata = new float[valueNumbers.length][2];
				for (int i=0; i < valueNumbers.length; i++)
				{
					recorddata[i][0] = valueNumbers[i];
				}
			}
			else if (qName.equals("displacement"))
			{
				floatvalue = true;
				buf = new StringBuffer();
			}
			else
			{
				for (int i=0; i < valueNames.length; i++)
				{
					if (qName.equals(valueNames[i]))
					{
						floatvalue = true;
						buf = new StringBuffer();
						break;
					}
				}
			}
		}

		public void characters(char[] ch, int start, int length)
		{
			// The buffer is reset only when a value element starts, so text seen before then is
			// thrown away at the reset.
			if (buf != null)
			{
				buf.append(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String qName)
			throws SAXException
		{
			if (floatvalue)
			{
				// The text is parsed once at the end tag; current carries it to the branch below
				// that matches the element name.
				current = Float.valueOf(buf.toString());
				floatvalue = false;
			}

			if (qName.equals("record"))
			{
				// A record is stored at its end tag using the last displacement read, so a record
				// without its own displacement reuses the previous one.
				data.add(new KnRecord(displacement, recorddata));
			}
			else if (qName.equals("displacement"))
			{
				displacement = current;
			}
			else
			{
				for (int i=0; i < valueNames.length; i++)
				{
					if (qName.equals(valueNames[i]))
					{
						// The value goes into the row whose position matches the attribute's
						// position on the kn element.
						recorddata[i][1] = current;
						break;
					}
				}
			}
		}
	}

	/**
	 * The fields gather one record's values, and a HydrostaticRecord is built from them at each
	 * record end tag. They are never cleared, so an element missing from a record keeps the
	 * previous record's value.
	 */
	private class HydrostaticHandler extends DefaultHandler
	{
		private float tmd;
		private float displacement;
		private float tpc;
		private float mctc;
		private float lcb;
		private float lcf;
		private float km;

		float current;
		boolean floatvalue;
		private StringBuffer buf; // accumulate parsed text
		ArrayList<HydrostaticRecord> data;

		public HydrostaticHandler(ArrayList<HydrostaticRecord> data)
		{
			super();
			this.data = data;
			floatvalue = false;
		}

		public void startElement(String uri, String localName, String qName,
									Attributes attributes)
			throws SAXException
		{
			if (qName.equals("tmd"))
			{
				floatvalue = true;
			}
			else if (qName.equals("displacement"))
			{
				floatvalue = true;
			}
			else if (qName.equals("tpc"))
			{
				floatvalue = true;
			}
			else if (qName.equals("mctc"))
			{
				floatvalue = true;
			}
			else if (qName.equals("lcb"))
			{
				floatvalue = true;
			}
			else if (qName.equals("lcf"))
			{
				floatvalue = true;
			}
			else if (qName.equals("km"))
			{
				floatvalue = true;
			}
			// The buffer is reset on every start tag, including record, so only the text of the
			// innermost element is parsed.
			buf = new StringBuffer();
		}

		public void characters(char[] ch, int start, int length)
		{
			if (buf != null)
			{
				buf.append(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String qName)
			throws SAXException
		{
			if (floatvalue)
			{
				current = Float.valueOf(buf.toString());
				floatvalue = false;
			}

			if (qName.equals("record"))
			{
				data.add(new HydrostaticRecord(tmd, displacement, tpc, mctc, lcb, lcf, km));
			}

			if (qName.equals("tmd"))
			{
				tmd = current;
			}
			if (qName.equals("displacement"))
			{
				displacement = current;
			}
			if (qName.equals("tpc"))
			{
				tpc = current;
			}
			if (qName.equals("mctc"))
			{
				mctc = current;
			}
			if (qName.equals("lcb"))
			{
				lcb = current;
			}
			if (qName.equals("lcf"))
			{
				lcf = current;
			}
			if (qName.equals("km"))
			{
				km = current;
			}
		}
	}
}
