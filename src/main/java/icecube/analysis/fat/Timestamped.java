/*
 * Contract for any object that reports a DOM clock as a long.
 */
package icecube.analysis.fat;

public interface Timestamped
{
    public long getDOMClock();
}
