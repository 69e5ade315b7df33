package icecube.analysis.timestamped;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * A TimeStampedBuffer is a buffer supporting the addition and
 * retrieval of an unpredictable number of objects (up to at most the
 * capacity of the buffer).  The interface is somewhat modeled after
 * the java.nio.ByteBuffer class.
 */
public class TimeStampedBuffer  {

    private TimeStamped[] hArray;
    
    /**
     * position(int) and limit(int) keep 0 <= position <= limit <= capacity.
     */
    private int position, limit, capacity;
    
    public TimeStampedBuffer(int size) {
	hArray = new TimeStamped[size];
	capacity = size;
	limit = capacity;
	position = 0;
    }
    
    public int limit() {
	return limit;
    }

    public int capacity() {
	return capacity;
    }

    public int position() {
	return position;
    }

    public TimeStampedBuffer position(int pos) {
	if (pos>limit || pos<0) {
	    throw new IndexOutOfBoundsException();
	}
	position = pos;
	return this;
    }

    public TimeStampedBuffer limit(int lim) {
	// A limit below the position is rejected, so move the position first when shrinking.
	if (lim>capacity || lim<position) {
	    throw new IndexOutOfBoundsException();
	}
	limit = lim;
	return this;
    }

    public TimeStampedBuffer clear() {
	limit = capacity;
	position = 0;
	// A fresh array drops all old references, unlike flip, rewind or compact.
	hArray = new TimeStamped[capacity];
	return this;
    }

    public TimeStampedBuffer flip() {
	limit = position;
	position = 0;
	return this;
    }

    public TimeStampedBuffer rewind() {
	position = 0;
	return this;
    }

    public TimeStamped get() {
	if (position<limit) {
	    return hArray[position++];
	} else {
	    throw new BufferUnderflowException();
	}
    }

    public TimeStamped[] get(TimeStamped[] array) {
	if (array.length+position <= limit) {
	    for (int i=0; i<array.length; i++) {
		array[i] = hArray[position++];
	    }
	} else {
	    throw new BufferUnderflowException();
	}

	return array;
    }

    public TimeStamped get(int index) {
	if (index>=0 && index<limit) {
	    return hArray[index];
	} else {
	    throw new IndexOutOfBoundsException();
	}
    }

    /**
     * Absolute read that leaves the position unchanged, bounded by the limit.
     */
    public TimeStamped[] get(TimeStamped[] array, int offset) {
	if (array.length+offset <= limit) {
	    for (int i=0; i<array.length; i++) {
		array[i] = hArray[offset + i];
	    }
	} else {
	    throw new BufferUnderflowException();
	}

	return array;
    }

    public TimeStampedBuffer put(TimeStamped rec) {
	if (position<limit) {
	    hArray[position++] = rec;
	} else {
	    throw new BufferOverflowException();
	}

	return this;
    }

    public TimeStampedBuffer put(TimeStamped[] array) {
	if (position + array.length <= limit) {
	    for (int i=0; i<array.length; i++) {
		put(array[i]);
	    }
	} else {
	    throw new BufferOverflowException();
	}

	return this;
    }

    /**
     * Shifts index to position-1 right by one. The index may equal position, which appends. With
     * position 3 and index 1, slots 2 and 1 move to 3 and 2.
     */
    public TimeStampedBuffer put(TimeStamped rec, int index) {
	if (index>=limit || position>=limit) {
	    throw new BufferOverflowException();
	} else if (index > position) {
	    throw new IndexOutOfBoundsException();
	} else {
	    for (int i=position; i>index; i--) {
		hArray[i] = hArray[i-1];
	    }
	    hArray[index] = rec;
	    position++;
	}
	return this;
    }

    /**
     * Discards all elements before the current position, shifts the
     * elements between the position and the limit to the beginning,
     * sets the limit to the number of remaining elements and sets the
     * position to zero.
     */
    public TimeStampedBuffer compact() {
        // With position 2 and limit 5, elements 2 to 4 move to 0 to 2 and the limit becomes 3. Old
        // references past the new limit stay in the array.
        for(int i=0; i<limit-position; i++) {
            hArray[i] = hArray[i+position];
        }
        
        limit -= position;
        position = 0;
        return this;
    }

    /**
     * Sorts the elements in the buffer (found between the beginning
     * of the buffer and the current position), between the beginning
     * and the position.
     */
    public TimeStampedBuffer sort() {
	// Sorts the first position elements by ascending time. Elements past the position are not
	// moved.
	if (position==0) return this;
	hArray = TimeStampedHeapSort.heapSort(hArray, position);
	return this;
    }

    public String toString() {
	return ("icecube.analysis.timestamped.TimeStampedBuffer " +
		"[position=" +
		position +
		" limit=" + limit +
		" capacity=" + capacity +
		"]");
    }
}
