/*
 * Declares a Record that also gives a type code and two timestamp strings.
 */
package icecube.analysis.timestamped;

public interface MonitorRecord extends Record {
    public static final int TYPE_HW_EVENT = 200;
    public static final int TYPE_CONF_EVENT = 201;

    public int getType();
    public String getUTCTimeStamp();
    public String getDomTimeStamp();
}
