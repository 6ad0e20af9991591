/*
 * Plots one ship quantity, chosen by sforbm, as a curve along the ship's length on a Swing panel.
 * Each repaint reads the length, start and end distances, and the values of the max and min
 * particulars from ShipData. It uses these to set pixels per metre, the pixel row of zero and the
 * tick steps, then draws the axes with their ticks. Finally it samples getStrength once per pixel
 * column to build the blue curve. getPower returns the exponent used to shorten the y-axis labels.
 */
package be.ralbenix.ship;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

/**
 * HST-graph for strength
 *
 */
public class StrengthGraph extends JPanel {

	private ShipData data = ShipData.getInstance();
	
	/**
	 * Chooses which quantity getStrength plots. max and min supply the upper and lower extent of
	 * the y axis.
	 */
	private ShipParticular sforbm;
	private ShipParticular max;
	private ShipParticular min;

	public StrengthGraph(ShipParticular sforbm, ShipParticular max, ShipParticular min) {
		this.sforbm = sforbm;
		this.max = max;
		this.min = min;
	}
	
	/**
	 * Renders the graph
	 */
    @Override
    public void paintComponent (Graphics g) {
		int maxX = this.getSize().width;
		int maxY = this.getSize().height;
		
		int margeY = 15;
		int margeXRigth = 15;
		int margeXLeft = 40;
		
		// Pixels per metre of ship length.
		float factorX = (maxX - margeY - margeXLeft - margeXRigth) / data.getLoa();
		// The pixel column of position 0, lying |begindist| metres to the right of the left axis.
		int midPoint = Math.round(margeXLeft + Math.abs(data.getBegindist())*factorX);
		float yRange = Math.abs(data.getShipParticular(max)) + Math.abs(data.getShipParticular(min));
		float factorY = (maxY - 2*margeY - margeXRigth)/yRange;
		// The pixel row of value 0. For example, max 200, min -100 and height 330 give factorY
		// (330-30-15)/300 = 0.95 and zero = 30 + 190 = 220.
		int zero = Math.round(margeY + margeXRigth + Math.abs(data.getShipParticular(max))*factorY);
		
		Graphics2D g2d = (Graphics2D)g;
		
		/*
		 * Specify rendering (visual) settings
		 */
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHints(hints);
		
		
		/* 
		 * Draw background
		 */
		g2d.setColor(new Color(194, 217, 240));
		g2d.fillRect(2, 2, maxX-4, maxY-4);
		
		g2d.setColor(new Color(12, 72, 133));
		g2d.setStroke(new BasicStroke(1.5f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
		g2d.drawLine(margeXLeft, zero, maxX-margeXRigth, zero);
		g2d.drawLine(maxX-margeXRigth-5, zero-5, maxX-margeXRigth, zero);
		g2d.drawLine(maxX-margeXRigth, zero, maxX-margeXRigth-5, zero+5);
		
		g2d.drawLine(margeXLeft, margeY, margeXLeft, maxY-margeY);
		g2d.drawLine(margeXLeft-5, margeY+5, margeXLeft, margeY);
		g2d.drawLine(margeXLeft, margeY, margeXLeft+5, margeY+5);
		
		g2d.setFont(new Font("Dialog", Font.PLAIN, 10));
		
		/* 
		 * Draw horizontal axis
		 */
		// At least 10 m, so a ship shorter than 50 m still gets a step.
		int distIncr = Math.max(10, Math.round(data.getLoa()/100)*10);
		
		g2d.drawLine(midPoint, zero-5, midPoint, zero+5);
		g2d.drawString("0", midPoint-3, zero+15);

		// Ticks run from one step past 0 up to enddist, so positions aft of 0 get no ticks.
		for (int i = distIncr; i <= new Float(data.getEnddist()).intValue(); i = i+distIncr) {
			g2d.drawLine(Math.round(midPoint + i*factorX), zero-5, Math.round(midPoint + i*factorX), zero+5);
			g2d.drawString(String.valueOf(i), Math.round(midPoint + i*factorX)-5, zero+15);
		}
		
		/*
		 * Draw vertical axis
		 */
		float increment = yRange / 10;
		// Counts the digits of the rounded tenth of the range, minus one. The next line rounds
		// that tenth to one significant digit. For example, a range of 4700 gives 470, power 2 and
		// a step of 5 × 100 = 500.
		int power = String.valueOf(Math.round(increment)).length() - 1;
		int distYIncr = (int) (Math.round((float) (increment / Math.pow(10, power))) * Math.pow(10, power));
		
		g2d.drawLine(margeXLeft-5, zero, margeXLeft, zero);
		g2d.drawString("0", margeXLeft-25, zero+3);
		int i = 1;
		while ((i*distYIncr) <= data.getShipParticular(max)) {
			int y = Math.round(zero - (i*distYIncr*factorY));
			g2d.drawLine(margeXLeft-5, y, margeXLeft+5, y);
			// Labels are shown in units of 10^power, matching getPower, so the scale must be shown
			// elsewhere.
			g2d.drawString(String.valueOf(Math.round(i*distYIncr / Math.pow(10, power))), margeXLeft-25, y+3);
			i++;
		}
		i = 1;
		// Ticks below zero reach |min|. Their labels get a minus sign and are shifted further left
		// to make room for it.
		while ((i*distYIncr) <= Math.abs(data.getShipParticular(min))) {
			int y = Math.round(zero + (i*distYIncr*factorY));
			g2d.drawLine(margeXLeft-5, y, margeXLeft+5, y);
			g2d.drawString("-"+String.valueOf(Math.round(i*distYIncr / Math.pow(10, power))), margeXLeft-32, y+3);
			i++;
		}

		/* 
		 * Draw SF / BM - graph
		 */
		float endY;
		g2d.setColor(Color.BLUE);
		g2d.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		GeneralPath sf = new GeneralPath();
		float startY = zero;
		sf.moveTo(margeXLeft, startY);
		
		// The number of pixel columns in the plot area, matching the width used for factorX.
		int limit = (maxX - margeY - margeXLeft - margeXRigth + 1);
		
		for (int x = 1; x < limit; x++) {
			// Converts the pixel column back to metres along the ship. For example, factorX 5 and
			// begindist -10 give 0 m at x = 50.
			float distX = new Float(x*Math.pow(factorX, -1)+data.getBegindist());
			// The value is rounded to whole pixels and subtracted, since screen y grows downward.
			endY = zero-Math.round(data.getStrength(sforbm, distX)*factorY);
			sf.lineTo(x+margeXLeft, endY);
		}
		g2d.draw(sf);
	}
	
	/**
	 * Uses the same rounding of the y range over ten as paintComponent, so it returns the exponent
	 * of the y-axis label scale.
	 */
	public int getPower() {
		return String.valueOf(Math.round((Math.abs(data.getShipParticular(max)) + Math.abs(data.getShipParticular(min))) / 10)).length() - 1;
	}
}
