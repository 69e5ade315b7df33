/*
 * Replacement for com.sun.image.codec.jpeg.JPEGEncodeParam, dropped from the JDK:
 * the quality of a JPEG encoding.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
    float quality = 0.75f;

    /** A quality above 1 is taken as 1 **/
    public void setQuality(float quality, boolean forceBaseline)
    {
        this.quality = Math.min(quality, 1.0f);
    }
}
