package icecube.analysis.fat;

/**
  * This interface should handle transformations from <i>n</i> time
  * series to the UT1 time series.
  */
public interface TimeTransform
{
    /**
     * Maps a timestamp on one clock to another clock, as built by rapCal.
     */
    public long transform(long timestamp);
}
