/*
 * Draws a GZ (righting lever) curve against heel angle on a Swing panel. Each repaint reads vcg,
 * tcg, km, fsc and a KN table from the ShipData singleton, then scales both axes to the current
 * panel size. It draws the axes and ticks, then a white guide line up to one radian of heel at
 * height km-vcg-fsc, then the blue GZ curve sampled at each whole degree. The table is stored in a
 * field during the paint so that getKn can interpolate it while the curve is built.
 */
package be.ralbenix.ship;

import be.ralbenix.settings.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * HST-graph for stability
 *
 */
public class StabilityGraph extends JPanel {

	/**
	 * Rows of [heel in degrees, KN], read as ascending by heel. The field is replaced at each
	 * paint before getKn reads it.
	 */
	private float[][] kn;
	
	public StabilityGraph() {}

    @Override
	public void paintComponent(Graphics g) {
		ResourceBundle ui = Settings.getInstance().getResourceBundle();
		ShipData data = ShipData.getInstance();
		
		float vcg = data.getVcg();
		// The absolute value draws any list on the same side of the graph whatever its sign.
		float tcg = Math.abs(data.getTcg());
		float km = data.getKm();
		float fsc = data.getFsc();
		
		kn = data.getKn();
		
		int maxX = this.getSize().width;
		int maxY = this.getSize().height;
		
		int margeX = 40;
		int margeYTop = 15;
		int margeYBot = 40;
		
		// The last row's heel sets the width of the x axis, so the table must be non-empty and
		// sorted.
		float maxHeel = kn[kn.length-1][0];
		float maxValue;
		
		
		// Rounds km-vcg up to the next half metre for the top of the y axis. For example, 1.3
		// gives 1.5 and 1.7 gives 2.0. An exact whole number such as 2.0 still gets an extra half
		// metre, giving 2.5.
		if (km-vcg - new Float(km-vcg).intValue() <= .5f) {
			maxValue = .5f;
		} else {
			maxValue = 1;
		}
		float maxKN = new Float(km-vcg).intValue() + maxValue;
		
		// Pixels per degree. The extra 15 pixels leave room for the arrowhead. For example, width
		// 500 and maxHeel 90 give (500-80-15)/90 = 4.5.
		float factorX = (float) (maxX - (2*margeX) - 15) / maxHeel;
		// Pixels per metre of GZ, reserving the same 15 pixels below the top arrow.
		float factorY = (float) (maxY - margeYBot - margeYTop - 15) / maxKN;
		
		Graphics2D g2d = (Graphics2D) g;
		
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
		g2d.drawLine(margeX, maxY-margeYBot, maxX-margeX, maxY-margeYBot);
		// These two short strokes form the arrowhead at the right end of the x axis.
		g2d.drawLine(maxX-margeX-5, maxY-margeYBot-5, maxX-margeX, maxY-margeYBot);
		g2d.drawLine(maxX-margeX, maxY-margeYBot, maxX-margeX-5, maxY-margeYBot+5);
		
		g2d.drawLine(margeX, margeYTop, margeX, maxY-margeYBot);
		g2d.drawLine(margeX-5, margeYTop+5, margeX, margeYTop);
		g2d.drawLine(margeX, margeYTop, margeX+5, margeYTop+5);
		
		g2d.setFont(new Font("Dialog", Font.PLAIN, 10));
		
		// Places a tick every 10 degrees up to maxHeel. Each label is shifted 5 pixels left so it
		// sits roughly centred under its tick.
		for (int i = 0; i <= maxHeel; i += 10) {
			g2d.drawLine(new Float(margeX + i*factorX).intValue(), maxY-margeYBot-5, new Float(margeX + i*factorX).intValue(), maxY-margeYBot+5);
			g2d.drawString(String.valueOf(i), new Float(margeX-5 + i*factorX).intValue(), maxY-margeYBot+15);
		}
		g2d.drawString(ui.getString("gzAngle"), maxX/2-20, maxY-margeYBot+30);
		
		// Places a tick every half metre up to maxKN, labelled with exactly one decimal in the
		// default locale's format.
		for (float i = 0; i <= maxKN; i += .5f) {
			g2d.drawLine(margeX-5, new Float(maxY-margeYBot-(i*factorY)).intValue(), margeX+5, new Float(maxY-margeYBot-(i*factorY)).intValue());
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(1);
			nf.setMaximumFractionDigits(1);			
			g2d.drawString(String.valueOf(nf.format(i)), margeX-22, new Float(maxY-margeYBot+5-(i*factorY)).intValue());
		}
		// Rotates about the label's own anchor so the text runs upward. It then rotates back,
		// because later drawing would otherwise stay rotated.
		g2d.rotate(-Math.PI/2, margeX-25, maxY/2+15);
		g2d.drawString("GZ (m)", margeX-25, maxY/2+15);
		g2d.rotate(Math.PI/2, margeX-25, maxY/2+15);		
		
		
		/*
		 * Draw actual heel
		 */
		g2d.setColor(Color.WHITE);
		g2d.setStroke(new BasicStroke(1.2f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
		// Starts at GZ = -tcg at zero heel; screen y grows downward, so it is added. The line ends
		// at 180/π ≈ 57.3 degrees (one radian) at height km-vcg-fsc. The next line drops from that
		// point vertically to the axis.
		g2d.drawLine(margeX, new Float(maxY - margeYBot + (tcg * factorY)).intValue(), margeX + new Float((180/Math.PI) * factorX).intValue(), maxY - margeYBot - new Float((km-vcg-fsc)*factorY).intValue());
		g2d.drawLine(margeX + new Float((180/Math.PI) * factorX).intValue(), maxY - margeYBot - new Float((km-vcg-fsc)*factorY).intValue(), margeX + new Float((180/Math.PI) * factorX).intValue(), maxY - margeYBot);
		
		float endY;
		
		/*
		 * Draw GZ-data
		 */
		g2d.setColor(Color.BLUE);
		g2d.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		GeneralPath gz = new GeneralPath();
		float startY = maxY - margeYBot + (tcg * factorY);
		gz.moveTo(margeX, startY);

		for (int i = 1; i <= maxHeel; i++) {
			// GZ at each whole degree is KN minus the (vcg+fsc)*sin and tcg*cos corrections, with
			// KN interpolated from the table; fsc keeps the curve on the tangent's GM.
			endY = maxY - margeYBot - (float) ((getKn(i) - ((vcg + fsc) * Math.sin(Math.toRadians(i))) - (tcg * Math.cos(Math.toRadians(i)))) * factorY);
			gz.lineTo((i * factorX) + margeX, endY);
		}
		g2d.draw(gz);
	}
	
	/**
	 * Finds the first row whose heel is at or above the requested heel. An exact match returns
	 * that row's KN; otherwise it interpolates between that row and the one before. A heel beyond
	 * the last row returns 0.
	 */
	private float getKn(float heel) {
		float kn = 0;
		for (int i=0; i < this.kn.length; i++) {
			if (heel < this.kn[i][0]){
				kn = interpolate(heel, this.kn[i-1][0], this.kn[i][0], this.kn[i-1][1], this.kn[i][1]);
				break;
			} else if (heel == this.kn[i][0]) {
				kn = this.kn[i][1];
				break;
			}
		}
		return kn;
	}

	/**
	 * Straight-line interpolation. For example, x=15 between 10 and 20, with values 1.0 and 2.0,
	 * gives 1.5.
	 */
	private float interpolate(float x, float start, float end, float start_value, float end_value) {
		return ((((x-start)/(end-start))*(end_value-start_value))+start_value);
	}
}
