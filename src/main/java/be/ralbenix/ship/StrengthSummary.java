package be.ralbenix.ship;

import be.ralbenix.settings.Settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 Container for the panel, showing the current SF and BM graphs.
 This panel holds both graphs. Only one at a time can be visible,
 chosen with a combobox. <p>

 */
public class StrengthSummary extends JPanel {
	/** The value for the SF-graph */
	private static String SFGRAPH ;
	/** The value for the BM-graph */
	private static String BMGRAPH ;
	/** Panel that holds the (hidden) StrengthGraphs */
	private JPanel graphPanel;
	/** Combobox for choosing SF/BM */
	private JComboBox choosesforbm;
	/** Panel showing the BM-graph */
	private StrengthGraph bm;
	/** Panel showing the SF-graph */
	private StrengthGraph sf;
	/** reference to the application's ShipData Object */
	private ShipData data;
	/** reference to the language Resource used */
	private ResourceBundle languageResource;
	private JLabel yaxis;
	private JLabel maxbm;
	private JLabel maxsf;
	private JLabel maxbmdist;
	private JLabel maxsfdist;

	/**
	 Constructs a panel and its contents. (Two graphs and controlpanel for
	 selecting/viewing maxima/minima of current graph) <p>
	 */
	public StrengthSummary( ) {

		data = ShipData.getInstance();
		languageResource = Settings.getInstance().getResourceBundle();
		// The graph names are read from the language resource and used both as combobox items and
		// as CardLayout card names, so the two must stay identical for switching to work.
		SFGRAPH= languageResource.getString("sfgraph");
		BMGRAPH= languageResource.getString("bmgraph");
		this.setLayout( new BorderLayout( ));
		graphPanel = new JPanel( new CardLayout( ) );
		graphPanel.setBorder( new EtchedBorder( ) );

		// make strengthgraphs
		sf = new StrengthGraph(ShipParticular.SF, ShipParticular.MAX_SF,	ShipParticular.MIN_SF );
		bm = new StrengthGraph(ShipParticular.BM, ShipParticular.MAX_BM,	ShipParticular.MIN_BM );

		//add cards (not visible) to the graphpanel
		graphPanel.add( sf, SFGRAPH);
		// Cards are added in the same order as the combobox values, so index 0 is always the SF
		// graph; updateLabels relies on this order.
		graphPanel.add( bm, BMGRAPH );
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout( ));

		//add combobox and descriptionlabel for current graph to top
		String values[] = { SFGRAPH, BMGRAPH};
		JPanel controls = new JPanel();
		controls.setLayout(new BoxLayout (controls, BoxLayout.Y_AXIS));
		choosesforbm = new JComboBox(values);
		choosesforbm.setToolTipText(languageResource.getString("chooseTooltip"));
		choosesforbm.setAlignmentY(JComboBox.TOP_ALIGNMENT);
		// The listener is added before the first updateLabels call, but the initial selection
		// fires no item event, so the SF card shown first matches index 0 without a switch.
		choosesforbm.addItemListener( new comboItemListener() );
		JLabel approx = new JLabel( languageResource.getString("approximation"));
		approx.setFont(new Font("Dialog",Font.PLAIN,9));
		controls.add( choosesforbm );
		controls.add( approx );

		//add legend with axis descriptions to middle
		JPanel legend = new JPanel();
		legend.setLayout(new BoxLayout (legend, BoxLayout.Y_AXIS));
		legend.setBorder(new CompoundBorder(
				new TitledBorder(new EtchedBorder(), languageResource.getString("legenda")),
				new EmptyBorder(5,5,5,5)));
		JLabel xaxisdescription = new JLabel(languageResource.getString("xaxis"));
		yaxis = new JLabel();
		legend.add(xaxisdescription);
		legend.add(yaxis);

		//add max/min values to bottom

		 JPanel maxmin = new JPanel();
		 maxmin.setLayout(new BoxLayout (maxmin, BoxLayout.Y_AXIS));
		 maxmin.setBorder(new CompoundBorder(
		 new TitledBorder(new EtchedBorder(), languageResource.getString("maxmin")),
		 new EmptyBorder(5,5,5,5)));

		maxsf = new JLabel();
		maxsfdist = new JLabel();
		maxbm = new JLabel();
		maxbmdist = new JLabel();
		maxmin.add(maxsf);
		maxmin.add(maxsfdist);
		maxmin.add(maxbm);
		maxmin.add(maxbmdist);
		// The labels are filled once here after all of them exist; calling this before the labels
		// are created would fail on the null fields.
		updateLabels();

		//add 3 top components to the proper location
		panel.add("North", controls);
		panel.add("Center",legend );
		panel.add("South", maxmin);

		JPanel east = new JPanel(new BorderLayout());
		east.add( "North", panel );

		// add the graphs and the side panel to this panel
		this.add( "Center", graphPanel );
		this.add( "East", east );

		// refresh the labels when this panel is resized
		this.addComponentListener(new ComponentAdapter(){
			@Override
			public  void componentResized( ComponentEvent e ) {
				// The exponent shown in the y-axis text comes from the graph's getPower, which can
				// change with the panel size, so the labels are rebuilt on every resize.
				updateLabels();
			}

		});

	}

	private void updateLabels(){
		// Only the closing html tag is added here, so the "yaxis" resource text must begin the
		// html markup for the superscript to render.
		String yaxis1 = languageResource.getString("yaxis")+" SF in 10<sup>"+String.valueOf(sf.getPower())+"</sup> t</html>";
		String yaxis2 = languageResource.getString("yaxis")+" BM in 10<sup>"+String.valueOf(bm.getPower())+"</sup> t.m</html>";
		if (choosesforbm.getSelectedIndex() == 0){
			yaxis.setText(yaxis1);
		}else{
			yaxis.setText(yaxis2);
		}
		// A new locale-dependent format is built on each call, limiting the maxima to two
		// decimals, e.g. 1234.5678 shows as 1,234.57 in an English locale.
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		String s1 = 	languageResource.getString("maxsf")+" "+format.format(data.getAbsMaxSF());
		String s2 = 	languageResource.getString("maxsfdist")+" "+format.format(data.getAbsMaxSFLength());
		String s3 = 	languageResource.getString("maxbm")+" "+format.format(data.getAbsMaxBM());
		String s4 = 	languageResource.getString("maxbmdist")+" "+format.format(data.getAbsMaxBMLength());
		maxsf.setText(s1);
		maxsfdist.setText(s2);
		maxbm.setText(s3);
		maxbmdist.setText(s4);

	}


	/**
	 Express an update happened in the graph data. The graphs
	 are redrawn and the labels refreshed.
	 */
	public void update() {
		bm.repaint();
		sf.repaint();
		updateLabels();

	}

	private class comboItemListener implements ItemListener {
		public void itemStateChanged( ItemEvent e ) {
			CardLayout cl = (CardLayout)( graphPanel.getLayout());
			// The item is the card name itself, so this shows the matching graph; the event fires
			// for both deselection and selection, and both calls reach updateLabels.
			cl.show(graphPanel, (String) e.getItem());
			updateLabels();

		}

	 }
}
