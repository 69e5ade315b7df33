/*
 * Reads binary hit records from the file args[0] through HitRecordFactory. It looks up each hit's
 * DOM id in SimpleY1PositionTable and increments a histogram, built from args[1] to args[9], at
 * that position's pos() value. The histogram is written with toFile after the last record.
 */
package icecube.analysis.geometryana;

import icecube.analysis.geometry.ArrayPosition;
import icecube.analysis.geometry.SimpleY1PositionTable;
import icecube.analysis.timestamped.HitRecord;
import icecube.analysis.timestamped.HitRecordFactory;
import icecube.analysis.viewer.RootHistogram;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

/**
 * Histograms the array positions of the DOMs hit in a raw hit file
 */
public class OccupancyGrabber 
{
    public static void main(String[] args) throws Exception
    {
        HitRecordFactory fac = new HitRecordFactory(new BufferedInputStream(new FileInputStream(args[0])));
        RootHistogram hist = new RootHistogram(args[1], args[2], args[3], Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), Integer.parseInt(args[8]), args[9]);
        
        // parseHitRecord returning null ends the loop, so a run of records is read until the
        // factory has no more.
        for(HitRecord r = fac.parseHitRecord(); r != null; r = fac.parseHitRecord())
        {
            ArrayPosition pos = SimpleY1PositionTable.getPosition(r.getDomId());
            // Hits whose DOM id has no position in the table are skipped and not counted.
            if(pos != null) hist.increment(pos.pos());
        }
        
        hist.toFile();
    }
}
