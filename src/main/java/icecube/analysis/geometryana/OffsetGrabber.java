/*
 * For each event, plots the raw time offset difference between neighbouring in-ice DOMs against
 * position. Events are read one at a time, and each DOM's offset is stored by position. The pairs
 * are then walked outward in both directions from the DOM with zero offset. The scatter plot is
 * written after the last event.
 */
package icecube.analysis.geometryana;

import icecube.analysis.event.Event;
import icecube.analysis.event.EventFactory;
import icecube.analysis.geometry.SimpleY1PositionTable;
import icecube.analysis.viewer.RootScatter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class OffsetGrabber 
{
    public static void main(String[] args) throws Exception 
    {
        RootScatter hist = new RootScatter(args[1], args[2], args[3], args[4]);
        
        EventFactory fac = new EventFactory(args[0]);
        
        Event event = fac.parseEvent();
        
        while(event != null)
        {
            // collect the time offset of each in-ice dom by position
            
            List domList = event.getDomList();
            int initPos = 0;
            int minPos = 99;
            int maxPos = 0;
            Hashtable timeTable = new Hashtable();
            
            Iterator it = domList.iterator();
            
            while(it.hasNext())
            {
                String hwid = (String)it.next();                
                // An ID missing from SimpleY1PositionTable gives null, and pos() then throws,
                // ending the run.
                int pos = SimpleY1PositionTable.getPosition(hwid).pos();
                
                if(pos < 61)
                {
                    int time = (int)event.getTimeOffset(hwid);
                    // Offsets are truncated to int, and the last zero-offset DOM becomes the
                    // start. Starting the bounds at 99 and 0 lets the first DOM set both.
                    if (time == 0) initPos = pos;
                    if(pos < minPos) minPos = pos;
                    if(pos > maxPos) maxPos = pos;
                    timeTable.put(new Integer(pos), new Integer(time));
                }
            }
            
            // ok, we should have initial position as well as min and max positions
            
            if(initPos == 0)
            {
                System.out.println("Failed finding initial time");
            }
            else
            {
                // ok, now do work
                
                if(minPos != maxPos) // only if things will work
                {
                    // Upward walk: dt = t(i) - t(i+1), plotted at x = i when both positions exist
                    // and 0 < dt < 2000; a gap skips only the pairs that touch it.
                    for(int i = initPos - 1; i >= minPos; i--)
                    {
                        if(timeTable.containsKey(new Integer(i)) && timeTable.containsKey(new Integer(i + 1)))
                        {
                            int dt = ((Integer)timeTable.get(new Integer(i))).intValue() - ((Integer)timeTable.get(new Integer(i + 1))).intValue();
                            if(dt < 2000 && dt > 0)
                                hist.increment(i, dt/10.0);
                        }
                    }
                    
                    // The downward walk plots at i-1; e.g. a start at 29 with t(30) = 150 gives dt
                    // 150, plotted as (29, 15.0).
                    for(int i = initPos + 1; i <= maxPos; i++)
                    {
                        if(timeTable.containsKey(new Integer(i)) && timeTable.containsKey(new Integer(i - 1)))
                        {
                            int dt = ((Integer)timeTable.get(new Integer(i))).intValue() - ((Integer)timeTable.get(new Integer(i - 1))).intValue();
                            if(dt < 2000 && dt > 0)
                                hist.increment(i - 1, dt/10.0);
                        }
                    }
                }
                
            }
            
            // next event
            
            event = fac.parseEvent();
        }
        
        
        // Written once, after the event factory returns no more events.
        hist.toFile();
    }

}
