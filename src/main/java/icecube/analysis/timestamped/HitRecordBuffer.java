package icecube.analysis.timestamped;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * Buffer object for HitRecord objects.
 *
 */
public class HitRecordBuffer {

    /**
     * Array-backed buffer keeping 0 <= position <= limit <= capacity. Unlike java.nio buffers,
     * limit starts at 0 and tracks the furthest put.
     */
    private HitRecord[] hArray;
    private int position;
    private int limit;
    private int capacity;
    private int inSize;
    
    /**
     * Create a buffer of a given capacity.
     * @param size size of the buffer
     */
    public HitRecordBuffer(int size) {
        hArray = new HitRecord[size];
        capacity = size;
        limit = 0;
        position = 0;
        // The original size, used by clear() and compact() to allocate a new array.
        inSize = size;
    }

    /**
     * Returns the buffer limit.
     * @return buffer limit
     */
    public int limit() {
        return limit;
    }
    
    /**
     * Returns the buffer capacity.
     * @return buffer capacity
     */
    public int capacity() {
        return capacity;
    }
    
    /**
     * Returns the buffer position.
     * @return buffer position
     */
    public int position() {
        return position;
    }
    
    /**
     * Set the buffer position.  The limit is defined as point
     * of the furthest put, "SET".  It is not restricted by a call
     * to flip() or rewind().
     * @param pos new position
     * @return the modified buffer
     */
    public HitRecordBuffer position(int pos) {
        // Position cannot pass the limit, so it moves only within records already written or
        // exposed by limit().
        if (pos <= limit && pos >= 0) {
            position = pos;
        } else {
            throw new IndexOutOfBoundsException();
        }
        return this;
    }
    
    /**
     * Set the buffer limit.
     * @param lim new limit
     * @return the modified buffer
     */
    public HitRecordBuffer limit(int lim) {
        if (lim <= capacity && lim >= position) {
            limit = lim;
        } else {
            throw new IndexOutOfBoundsException();
        }
        return this;
    }
    
    /**
     * Empties the buffer and restores its original capacity.
     * @return the cleared buffer.
     */
    public HitRecordBuffer clear() {
        // Unlike java.nio clear(), the records are discarded: a fresh array replaces the old one.
        limit = 0; position = 0; capacity = inSize;
        hArray = new HitRecord[inSize];
        return this;
    }

    /**
     * Flip the buffer to be ready for get() operations without
     * erasing any buffer information.  The limit is set to
     * the position and position is set to zero.
     * @return the modified buffer
     */
    public HitRecordBuffer flip() {
        // Records past the old position stay unreadable until limit() raises it; e.g. five puts,
        // position(2), then flip() gives limit 2.
        limit = position;
        position = 0;
        return this;
    }

    /**
     * Resets the buffer position to 0.  The limit remains unchanged.
     * @return the modified buffer
     */
    public HitRecordBuffer rewind() {
        position = 0;
        return this;
    }

    /**
     * Relative get.  Read at the current position and increment
     * the position.
     * @return HitRecord at the current position.
     */
    public HitRecord get() {
        if (position < limit) {
            return hArray[position++];
        } else {
            throw new BufferUnderflowException();
        }
    }

    /**
     * Batch relative get.  Read length of the specified array
     * and increment buffer position accordingly.
     * @param array array of HitRecords to be filled
     * @return the filled array
     */
    public HitRecord[] get(HitRecord[] array) {
        // The length is checked first, so on underflow nothing is read and the position is
        // unchanged.
        if (array.length + position <= limit) {
            for (int i=0; i<array.length; i++) {
                array[i] = hArray[position++];
            }
            return array;
        } else {
            throw new BufferUnderflowException();
        }
    }

    /**
     * Absolute get.  Does not modify the buffer position.
     * @param index index to read from
     * @return HitRecord at the specified index.
     */
    public HitRecord get(int index) {
        if (index >= 0 && index < limit) {
            return hArray[index];
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Relative put.  Write at the current position and increment
     * the buffer position.  If the buffer position is greater than
     * the limit, set the limit to the new position.
     * @param rec HitRecord to be written
     * @return the modified buffer
     */
    public HitRecordBuffer put(HitRecord rec) {
        if (position != capacity) {
            hArray[position++] = rec;
            // Overwriting below the limit leaves the limit where it was.
            if (position > limit) {
                limit = position;
            }
        } else {
            throw new BufferOverflowException();
        }
        return this;
    }
    
    /**
     * Batch relative put.  Add the length of the array
     * to the buffer position.  If the buffer position
     * is out of bounds, nothing is added.  
     * @param array array of HitRecords to be written
     * @return the modified buffer
     */
    public HitRecordBuffer put(HitRecord[] array) {
        // Checked up front, so either every record is written or none is.
        if (position + array.length > capacity) {
            throw new BufferOverflowException();
        } else {
            for (int i=0; i<array.length; i++) put(array[i]);
        }
        return this;
    }
    
    /**
     * Compact the existing buffer according to the limit and
     * then rewind the buffer to zero.
     * @return the modified buffer
     */
    public HitRecordBuffer compact() {
        // Moves the records between position and limit to the front; e.g. position 3 and limit 8
        // leave 5 records, limit 5, position 0. A following put overwrites them unless
        // position(limit()) is called first.
        HitRecord[] tempArray = new HitRecord[inSize];
        int newLimit = limit - position;
        for (int i=0; i<newLimit; i++) {
            tempArray[i] = get();
        }
        limit = newLimit;
        position = 0;
        hArray = tempArray;
        return this;
    }

    public String toString() {
        return "icecube.testdaq.ezplot.TimeStampedBuffer [position=" + position + " limit=" + limit + " capacity=" + capacity + "]";
    }
}
