/*
 * Replacement for the IceCube DAQ's icecube.daq.domcal.Calibrator: reads one
 * DOM's calibration from the plain domcal XML form described in README.md.
 */
package icecube.daq.domcal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Calibrator
{
    private String domId;

    /** slope, intercept and gain of each entry, keyed by tag, channel or chip, and bin **/
    private Hashtable entries = new Hashtable();

    public Calibrator(InputStream is) throws IOException, DOMCalibrationException
    {
        NodeList nodes;
        try
        {
            nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(is).getDocumentElement().getElementsByTagName("*");
        }
        catch (Exception e)
        {
            throw new DOMCalibrationException("Unreadable domcal file: " + e);
        }
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element e = (Element) nodes.item(i);
            if (e.getTagName().equals("domid"))
            {
                domId = e.getTextContent().trim();
                continue;
            }
            entries.put(e.getTagName() + e.getAttribute("channel") + e.getAttribute("chip")
                        + "/" + e.getAttribute("bin"),
                        new double[] { number(e, "slope"), number(e, "intercept"), number(e, "gain") });
        }
    }

    private static double number(Element e, String name)
    {
        return e.hasAttribute(name) ? Double.parseDouble(e.getAttribute(name)) : 0.0;
    }

    private double[] entry(String key) throws DOMCalibrationException
    {
        double[] entry = (double[]) entries.get(key);
        if (entry == null)
            throw new DOMCalibrationException("No " + key + " calibration for DOM " + domId);
        return entry;
    }

    public String getDOMId()
    {
        return domId;
    }

    public double[] atwdCalibrateToPmtSig(short[] counts, int channel, int binOffset, int biasDAC)
        throws DOMCalibrationException
    {
        double gain = entry("amplifier" + channel + "/")[2];
        double bias = biasDAC * 5.0 / 4096;
        double[] volts = new double[counts.length];
        for (int i = 0; i < counts.length; i++)
        {
            double[] fit = (double[]) entries.get("atwd" + channel + "/" + (i + binOffset));
            if (fit == null)
                fit = entry("atwd" + channel + "/");
            volts[i] = (fit[0] * counts[i] + fit[1] - bias) / gain;
        }
        return volts;
    }

    /** Sampling frequency in units of 20 MHz **/
    public double calcAtwdFreq(int dac, int chip)
    {
        double[] fit = (double[]) entries.get("atwdfreq" + chip + "/");
        return fit[0] * dac + fit[1];
    }

    public double calcVoltageFromGain(double gain) throws DOMCalibrationException
    {
        double[] fit = entry("hvgain/");
        return Math.pow(10.0, (Math.log10(gain) - fit[1]) / fit[0]);
    }

    /** Transit time in ns **/
    public double getTransitTime(double volts) throws DOMCalibrationException
    {
        double[] fit = entry("transittime/");
        return fit[0] / Math.sqrt(volts) + fit[1];
    }
}
