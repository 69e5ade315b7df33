package icecube.analysis.timestamped;

import java.nio.BufferOverflowException;

/**
 * An OrderedTimeStampedBuffer is a wrapper for a TimeStampedBuffer
 * which maintains the time ordering of the TimeStamped instances in
 * the buffer by numerical time.  The TimeStamped instances in the
 * buffer are always ordered with earliest numerical times first.
 */
public class OrderedTimeStampedBuffer {

    /**
     * Elements 0 to position-1 are kept in ascending time order. Between calls the limit is left
     * at capacity.
     */
    private TimeStampedBuffer buffer;

    public OrderedTimeStampedBuffer(int capacity) {
	buffer = new TimeStampedBuffer(capacity);
    }

    public TimeStampedBuffer buffer() {
	return buffer;
    }

    /**
     * The size is checked before anything is inserted, so an overflow leaves the buffer unchanged.
     */
    public OrderedTimeStampedBuffer put(TimeStamped[] array) {
	if (array.length+buffer.position() >
	    buffer.capacity()) {
	    throw new BufferOverflowException();
	}

	for (int i=0; i<array.length; i++) {
	    put(array[i]);
	}

	return this;
    }

    public OrderedTimeStampedBuffer put(TimeStamped r) {
	// Test the simple case: does the TimeStamped being added a later
        // TimeStamped than those already in the buffer?
	if (r.getNumericalTime() >= getLatestRecordTime()) {
	    buffer.put(r);

	} else {
	    // Find the TimeStamped immediately after the position at which
	    // the TimeStamped to be added should be added.
	    buffer.flip();
	    // Flipping bounds the search to the stored records. Position and limit are restored before
	    // the insert.
	    int index = find(r.getNumericalTime());

	    buffer.position(buffer.limit());
	    buffer.limit(buffer.capacity());

	    // Insert the TimeStamped at that index.
	    buffer.put(r,index);
	}

	return this;
    }

    public long getLatestRecordTime() {
	return (buffer.position()==0 ? 0 :
		buffer.get(buffer.position()-1).getNumericalTime());
    }

    public long getEarliestRecordTime() {
	return (buffer.position()==0 ? Long.MAX_VALUE :
		buffer.get(0).getNumericalTime());
    }

    /**
     * Records stamped exactly at time are kept.
     */
    public OrderedTimeStampedBuffer disposeRecordsBefore(long time) {
	// Find the index corresponding to the earliest 'acceptable' record
	int pos = findInclusive(time,true);

	buffer.flip();

	// Set the position to the position indicated above
	buffer.position(pos);

	// Shift the entire buffer to
	// the left (so that the first element read from now on is the
	// first element in memory.
	buffer.compact();

	// Set the position to the old limit and limit to to the
	// old capacity, allowing for more records to be added and
	// saved
	buffer.position(buffer.limit());
	buffer.limit(buffer.capacity());

	return this;
    }

    public TimeStamped[] getRecordsBetween(long earlyTime, long lateTime) {
	if (buffer.position()==0) {
	    return (new TimeStamped[0]);
	}

	// Find the minimum index, inclusive, corresponding to TimeStamped
	// instances with numerical times at or after earlyTime.
	int pos1 = findInclusive(earlyTime,true);

	// Find the maximum index, inclusive, corresponding to TimeStamped
	// instances with numerical times at or before lateTime.
	int pos2 = findInclusive(lateTime,false);

	// With records at 5, 7 and 9 and the range 10 to 20, pos1 is 3 and pos2 is 2, giving an empty
	// array.
	return
	    buffer.get(new TimeStamped[1+pos2-pos1],pos1);
    }

    /**
     * Binary search over the flipped buffer (from position to
     * limit-1) for the given time.  Returns the upper bound of the
     * final search interval, which lies near the first record with a
     * time stamp at or after the specified time, or limit-1 if all
     * records are earlier.
     */
    private int find(long time) {
	// Set masks for the upper and lower bounds on the
	// search section
	int lowerBound = buffer.position();
	int upperBound = buffer.limit() - 1;
	int guess = (upperBound + lowerBound)/2;

	// The loop stops with the bounds adjacent or equal and never tests lowerBound, so it is
	// checked below.
	while (upperBound - lowerBound > 1) {
	    if (buffer.get(guess).getNumericalTime() >= time) {
		upperBound = guess;
	    } else {
		lowerBound = guess;
	    }
	    guess = (upperBound + lowerBound)/2;
	}

	if (lowerBound <= upperBound &&
	    buffer.get(lowerBound).getNumericalTime() >= time) {
	    return lowerBound;
	}
	return upperBound;
    }

    /**
     * Find the index of the first or last record before or after the
     * specified time, inclusive.  That is, if boolean "early" is set
     * to true, returns the index of the first record at or later than
     * "time" (0 if no earlier record is found), and return the index
     * of the last record at or prior to "time" if "early" is set to
     * false.  If in doubt, call getRecordsBetween instead.
     */
    private int findInclusive(long time, boolean early) {
	// Flipping sets limit to the record count. Every return restores position to that count and
	// limit to capacity.
	buffer.flip();
	if (early) { // Find the first record at or after time
	    // find only lands near the boundary, so this steps outward one by one, crossing any run of
	    // equal times.
	    for (int i=find(time); i>=0; i--) {
		if (buffer.get(i).getNumericalTime() < time) {
		    buffer.position(buffer.limit());
		    buffer.limit(buffer.capacity());
		    return i+1;
		}
	    }
	    buffer.position(buffer.limit());
	    buffer.limit(buffer.capacity());
	    return 0;
	} else { // Find the last record at or before time
	    for (int i=find(time); i<buffer.limit(); i++) {
		if (buffer.get(i).getNumericalTime() > time) {
		    buffer.position(buffer.limit());
		    buffer.limit(buffer.capacity());
		    return i-1;
		}
	    }
	    buffer.position(buffer.limit());
	    buffer.limit(buffer.capacity());
	    // Once restored, position is the record count, so this is the last index.
	    return buffer.position()-1;
	}
    }
}
