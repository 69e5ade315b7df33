/*
 * Keeps the waveforms replaced by setData in a newest-first list of at most persistence entries.
 * Each paint draws the current waveform in black through PlotPanel, then the kept ones in gray on
 * top of it.
 */
package icecube.analysis.ezplot;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A PlotPanel that also draws the previous waveforms, up to persistence.
 */
public class PersistencePlotPanel extends PlotPanel
{
    private int persistence;
    private LinkedList previous = new LinkedList();

    public PersistencePlotPanel(int width, int height, int plotHeight,
                                int persistence)
    {
        super(width, height, plotHeight);
        this.persistence = persistence;
    }

    public void setData(short[] data)
    {
        // The first call has no earlier waveform to keep. Later calls push the outgoing array to
        // the front and trim the oldest, so persistence 3 keeps the three waveforms before the
        // current one, and persistence 0 keeps none.
        if (this.data != null) {
            previous.addFirst(this.data);
            if (previous.size() > persistence) previous.removeLast();
        }
        super.setData(data);
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        g.setColor(Color.GRAY);
        for (Iterator it = previous.iterator(); it.hasNext(); )
            drawData(g, (short[]) it.next());
    }
}
