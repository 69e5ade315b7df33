package icecube.analysis.geometry;

/**
 * Return the array position (string and position) of a dom
 */
public interface PositionTable 
{
    /**
     * gets a position from a hardware ID
     */
    public ArrayPosition getPosition(String hwId);
}
