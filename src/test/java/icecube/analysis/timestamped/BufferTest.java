/*
 * Tests TimeStampedBuffer and OrderedTimeStampedBuffer by filling them with records that differ
 * only in time. TimeStampedBuffer is checked for sorting after unordered puts and for throwing
 * when an insert is made into a full buffer. OrderedTimeStampedBuffer is checked for keeping time
 * order as records are put, for time-range queries, for disposing of records by time, and for
 * array puts that overflow.
 */
package icecube.analysis.timestamped;

import java.nio.BufferOverflowException;

import junit.framework.TestCase;

public class BufferTest extends TestCase
{
    /**
     * Builds a record whose only varying field is its time; the other constructor arguments are
     * fixed.
     */
    private static TimeStamped at(long time)
    {
        return new TimeStampedImpl("dom", time, 0, null);
    }

    private static void assertTimes(long[] times, TimeStamped[] records)
    {
        assertEquals(times.length, records.length);
        for (int i = 0; i < times.length; i++)
            assertEquals(times[i], records[i].getNumericalTime());
    }

    /**
     * A capacity of 10 is more than any test here puts into it (six at most).
     */
    private static OrderedTimeStampedBuffer ordered(long[] times)
    {
        OrderedTimeStampedBuffer buf = new OrderedTimeStampedBuffer(10);
        for (int i = 0; i < times.length; i++) buf.put(at(times[i]));
        return buf;
    }

    public void testSortWithHeapSort()
    {
        TimeStampedBuffer buf = new TimeStampedBuffer(10);
        long[] times = { 40, 10, 50, 30, 20, 10 };
        for (int i = 0; i < times.length; i++) buf.put(at(times[i]));
        // Equal times, the two 10s, must both survive the sort; six records are then read back in
        // time order.
        buf.sort().flip();
        assertTimes(new long[] { 10, 10, 20, 30, 40, 50 }, buf.get(new TimeStamped[6]));
    }

    public void testOrderedPutKeepsTimeOrder()
    {
        // 5 and 25 arrive after larger times and the second 20 repeats one already there, so each
        // put has to insert in place rather than append.
        OrderedTimeStampedBuffer buf = ordered(new long[] { 10, 20, 30, 5, 25, 20 });
        assertTimes(new long[] { 5, 10, 20, 20, 25, 30 }, buf.getRecordsBetween(0, 100));
        assertEquals(5, buf.getEarliestRecordTime());
        assertEquals(30, buf.getLatestRecordTime());
    }

    public void testRecordsBetweenAndDispose()
    {
        OrderedTimeStampedBuffer buf = ordered(new long[] { 10, 20, 30 });
        // A range holding no record gives an empty array, not null.
        assertEquals(0, buf.getRecordsBetween(0, 5).length);
        // The range 15..35 picks out 20 and 30; 10 lies below the lower bound.
        assertTimes(new long[] { 20, 30 }, buf.getRecordsBetween(15, 35));
        // A cutoff below every time removes nothing.
        buf.disposeRecordsBefore(5);
        assertTimes(new long[] { 10, 20, 30 }, buf.getRecordsBetween(0, 100));
        // A cutoff of 20 removes only 10, so a record exactly at the cutoff is kept.
        buf.disposeRecordsBefore(20);
        assertTimes(new long[] { 20, 30 }, buf.getRecordsBetween(0, 100));
    }

    public void testInsertIntoFullBufferOverflows()
    {
        TimeStampedBuffer buf = new TimeStampedBuffer(2);
        buf.put(at(10)).put(at(20));
        try
        {
            // Inserting at index 0 into a buffer already holding its 2 records must throw
            // BufferOverflowException and leave the position at 2.
            buf.put(at(5), 0);
            fail();
        }
        catch (BufferOverflowException e) { }
        assertEquals(2, buf.position());
    }

    public void testPutArray()
    {
        OrderedTimeStampedBuffer buf = new OrderedTimeStampedBuffer(4);
        buf.put(new TimeStamped[] { at(1), at(2), at(3) });
        assertEquals(3, buf.buffer().position());
        try
        {
            // Two more records exceed the one free slot left in a capacity of 4, so the array put
            // throws.
            buf.put(new TimeStamped[] { at(4), at(5) });
            fail();
        }
        catch (BufferOverflowException e) { }
    }
}
