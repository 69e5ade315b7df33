/*
 * Identifies a DOM by string number and position on that string, with value equality so instances
 * work as hash keys; positions above 60 print with an IceTop label.
 */
package icecube.analysis.geometry;

/**
 * Overall position in the detector
 */
public class ArrayPosition 
{
    private int string;
    private int pos;

    public ArrayPosition(int string, int pos)
    {
        this.string = string;
        this.pos = pos;
    }

    public int string()
    {
        return this.string;        
    }

    public int pos()
    {
        return this.pos;
    }

    public String toString()
    {
        return (this.pos <= 60) ? "String: " + this.string + " Position: " + this.pos : "String: " + this.string + " IceTop: pos: " + this.pos;
    }
    
    public boolean equals(Object o)
    {
        if (!(o instanceof ArrayPosition)) return false;
        ArrayPosition ap = (ArrayPosition) o;
        return (this.pos == ap.pos && this.string == ap.string);
    }

    public int hashCode()
    {
        // Distinct for distinct pairs while pos stays in 0 to 99, e.g. string 21 position 5 gives
        // 2105.
        return 100 * this.string + this.pos;
    }
}
