/*
 * Declares an empty class with no fields or methods.
 */
package icecube.analysis.geometryana;

public class GeoFileHandler 
{
    
}
