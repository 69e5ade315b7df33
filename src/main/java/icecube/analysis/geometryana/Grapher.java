/*
 * Renders a 350x300 JPEG bar chart of integer counts, with the plot area spanning x 100 to 349 and
 * y 0 to 249. The y data is resampled to 250 one-pixel columns, clamped and drawn as vertical
 * lines. The x axis is labelled with four evenly spaced x values.
 */
package icecube.analysis.geometryana;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

public class Grapher {

	int[] xData;
	int[] yData;
	String path;
	
	public Grapher(int[] xData, int[] yData, String path) {
		this.xData=xData;
		this.yData=yData;
		this.path=path;
	}
	
	public void createHistogram() throws IOException{
		BufferedImage bi=new BufferedImage(350,300,BufferedImage.TYPE_INT_RGB);
		Graphics2D g=bi.createGraphics();
		
		g.setColor(Color.WHITE);
		g.fillRect(0,0,bi.getWidth(),bi.getHeight());
		
		double xrat=250.0/xData.length;
		//resample data to 250 columns
		int[] ryData=new int[250];
		
		for(int i=0;i<250;i++){
			// Takes the lower nearest bin: with 50 bins xrat is 5, so columns 0 to 4 all show bin
			// 0.
			ryData[i]=yData[(int)(i/xrat)];
		}
		
		// Replaces the field, so a later call starts from these 250 values.
		yData=ryData;
		
		g.setColor(Color.BLUE);
		for(int i=0;i<250;i++){
			float cnt=yData[i];
			// Clamped to 0 to 25000 and drawn at one pixel per 100, so 25000 fills all 250 pixels;
			// this matches the 0 to 20000 labels on ticks every 50 pixels.
			if(cnt>25000)cnt=25000;
			else if(cnt<0)cnt=0;
			
			g.drawLine(100+i,249,100+i,249-(int)(cnt/100.0f));
		}
		
		g.setColor(Color.BLACK);
		
		g.drawLine(100,249,349,249);
		g.drawLine(100,0,100,249);
		
		for(int i=0;i<5;i++){
			g.drawLine(98,249-50*i,102,249-50*i);
		}
	
		int charHeight=g.getFontMetrics().getHeight();
		
		for(int i=0;i<5;i++){
			g.drawString(""+5000*i,50-g.getFontMetrics().stringWidth(""+5000*i)/2,249-50*i+charHeight/2);
		}
		
		FontMetrics m=g.getFontMetrics();
		
		g.drawString(""+xData[0]+"",100-m.stringWidth(xData[0]+"")/2,275);
		g.drawString(""+xData[xData.length/4]+"",162-m.stringWidth(xData[xData.length/4]+"")/2,275);
		g.drawString(""+xData[xData.length/2]+"",224-m.stringWidth(xData[xData.length/2]+"")/2,275);
		g.drawString(""+xData[3*xData.length/4]+"",286-m.stringWidth(xData[3*xData.length/4]+"")/2,275);
		
		g.drawLine(100,248,100,252);
		g.drawLine(162,248,162,252);
		g.drawLine(224,248,224,252);
		g.drawLine(286,248,286,252);
		
		// The stream is closed in finally even when encoding throws.
		FileOutputStream out=new FileOutputStream(path);
		try {
			JPEGImageEncoder jout=JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam ep = jout.getDefaultJPEGEncodeParam(bi);
			ep.setQuality(2.0f,false);
			jout.setJPEGEncodeParam(ep);
			jout.encode(bi);
		} finally {
			out.close();
		}
		
		
	}
}
