/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package icecube.analysis.geometry;

public interface CoordinateTable 
{
    
}
