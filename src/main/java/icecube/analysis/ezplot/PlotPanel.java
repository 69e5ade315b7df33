/*
 * Holds one array of short samples and draws it in black as a polyline stretched across the
 * panel's width, with value 0 on the bottom edge and plotHeight on the top. setData swaps the
 * array and asks Swing for a repaint, and subclasses reuse drawData for other arrays.
 */
package icecube.analysis.ezplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Draws a waveform as a line across the panel; plotHeight counts
 * span the panel's full height.
 */
public class PlotPanel extends JPanel
{
    private int plotHeight;
    protected short[] data;

    public PlotPanel(int width, int height, int plotHeight)
    {
        this.plotHeight = plotHeight;
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(width, height));
    }

    public void setData(short[] data)
    {
        this.data = data;
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        g.setColor(Color.BLACK);
        drawData(g, data);
    }

    protected void drawData(Graphics g, short[] samples)
    {
        // Fewer than two samples give no segment, and this also keeps the division by
        // samples.length - 1 from dividing by zero.
        if (samples == null || samples.length < 2) return;
        // One less than the size, so the last sample and a value of plotHeight land on the last
        // pixel column and row rather than just outside.
        int w = getWidth() - 1;
        int h = getHeight() - 1;
        for (int i = 1; i < samples.length; i++) {
            // Sample i goes to x = i*w/(n-1) and y = h - s*h/plotHeight in integer arithmetic;
            // e.g. h=99, plotHeight=1024, s=512 gives 99 - 50688/1024 = 99 - 49 = 50. Negative
            // samples or samples above plotHeight fall outside the panel.
            g.drawLine((i - 1) * w / (samples.length - 1),
                       h - samples[i - 1] * h / plotHeight,
                       i * w / (samples.length - 1),
                       h - samples[i] * h / plotHeight);
        }
    }
}
