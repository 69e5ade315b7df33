/*
 * Tests the hit, monitor, time-calibration and external record factories. Each factory reads a
 * byte stream built from Fixtures and returns one record per parse call, then null once the stream
 * is used up. Records come either bare or wrapped with a DOM id and a time, and the tests check
 * which fields come from the wrapper and which from the inner record. The same records are parsed
 * again from streams made by Fixtures.trickle, and the factories must give the same values there
 * as from a plain ByteArrayInputStream.
 */
package icecube.analysis.timestamped;

import icecube.analysis.Fixtures;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import junit.framework.TestCase;

public class RecordFactoryTest extends TestCase
{
    private static final String DOM = Fixtures.DOMS[0];

    /**
     * Concatenates the encoded records so that one factory reads them back to back from a single
     * stream.
     */
    private static ByteArrayInputStream stream(byte[][] records)
    {
        return new ByteArrayInputStream(Fixtures.concat(records));
    }

    public void testHitRecordsBareAndWrapped() throws Exception
    {
        HitRecordFactory fac = new HitRecordFactory(stream(new byte[][] {
            Fixtures.bareHit(77, Fixtures.pulse(), true), Fixtures.hit(DOM, 1234, 78) }));
        HitRecord bare = fac.parseHitRecord();
        // A bare hit has no wrapper, so its DOM id is "Unavailable" and its DOM timestamp is the
        // 77 passed to bareHit.
        assertEquals("Unavailable", bare.getDomId());
        assertEquals("77", bare.getDOMTimeStamp());
        assertEquals(612, bare.getATWDCh0Data()[19]);
        // Channel 1 of this bare hit yields an empty array, not null.
        assertEquals(0, bare.getATWDCh1Data().length);
        HitRecord wrapped = fac.parseHitRecord();
        assertEquals(DOM, wrapped.getDomId());
        // For a wrapped hit the numerical time is the wrapper's 1234, while the DOM timestamp
        // string is the inner 78.
        assertEquals(1234, wrapped.getNumericalTime());
        assertEquals("78", wrapped.getDOMTimeStamp());
        assertEquals(356, wrapped.getData(0)[20]);
        // After the last record the factory returns null rather than throwing.
        assertNull(fac.parseHitRecord());
    }

    public void testMonitorRecordTypes() throws Exception
    {
        MonitorRecordFactory fac = new MonitorRecordFactory(stream(new byte[][] {
            Fixtures.wrapped(DOM, 99, Fixtures.monitor(200, 5, 0)), Fixtures.monitor(201, 6, 0) }));
        MonitorRecord wrapped = fac.parseMonitorRecord();
        // As the asserts expect, a first Fixtures.monitor argument of 200 parses as a hardware
        // event and 201 as a configuration event.
        assertEquals(MonitorRecord.TYPE_HW_EVENT, wrapped.getType());
        // The DOM timestamp of a wrapped monitor record is the inner 5, not the wrapper time 99.
        assertEquals("5", wrapped.getDomTimeStamp());
        assertEquals(DOM, wrapped.getDomId());
        MonitorRecord bare = fac.parseMonitorRecord();
        assertEquals(MonitorRecord.TYPE_CONF_EVENT, bare.getType());
        assertEquals("6", bare.getDomTimeStamp());
    }

    public void testTcalibRecordsOldAndGps() throws Exception
    {
        byte[] old = Fixtures.tcal(DOM, new long[] { 1, 2, 3, 4 });
        // Builds a GPS-style tcal record by hand in little-endian order: the DOM id is parsed from
        // hex into the leading long, and a short follows it.
        ByteBuffer gps = ByteBuffer.allocate(334).order(ByteOrder.LITTLE_ENDIAN);
        gps.putLong(Long.parseLong(Fixtures.DOMS[1], 16)).putShort((short) 0x146);
        // Skipping to offset 24 leaves bytes 10 to 23 zero.
        gps.position(24);
        // Copies 288 bytes of an old-style tcal record, starting after its first 12 bytes, so that
        // times 5 to 8 are carried over. Together with the 14-byte time string this writes 24 +
        // 288 + 14 = 326 bytes, and the last 8 of the 334 stay zero.
        gps.put(Fixtures.tcal(DOM, new long[] { 5, 6, 7, 8 }), 12, 288);
        gps.put(" 123:04:05:06 ".getBytes());

        TcalibRecordFactory fac = new TcalibRecordFactory(stream(new byte[][] { old, gps.array() }));
        TcalibRecord r = fac.parseTcalibRecord();
        assertEquals(DOM, r.getDomId());
        // The four times given to Fixtures.tcal come back as DOR TX, DOR RX, DOM RX and DOM TX, in
        // that order.
        assertEquals(1, r.getDorTXTime());
        assertEquals(2, r.getDorRXTime());
        assertEquals(3, r.getDomRXTime());
        assertEquals(4, r.getDomTXTime());
        r = fac.parseTcalibRecord();
        // The GPS record's DOM id comes from its own leading long, not from the embedded tcal,
        // which was built for DOM.
        assertEquals(Fixtures.DOMS[1], r.getDomId());
        assertEquals(5, r.getDorTXTime());
        assertEquals(8, r.getDomTXTime());
        assertNull(fac.parseTcalibRecord());
    }

    public void testRecordsDeliveredInPieces() throws Exception
    {
        HitRecordFactory hits = new HitRecordFactory(Fixtures.trickle(Fixtures.concat(new byte[][] {
            Fixtures.bareHit(77, Fixtures.pulse(), true), Fixtures.hit(DOM, 1234, 78) })));
        assertEquals(612, hits.parseHitRecord().getATWDCh0Data()[19]);
        assertEquals(356, hits.parseHitRecord().getData(0)[20]);
        assertNull(hits.parseHitRecord());

        MonitorRecordFactory mons = new MonitorRecordFactory(Fixtures.trickle(Fixtures.concat(new byte[][] {
            Fixtures.monitor(201, 6, 0), Fixtures.wrapped(DOM, 99, Fixtures.monitor(200, 5, 0)) })));
        assertEquals("6", mons.parseMonitorRecord().getDomTimeStamp());
        assertEquals("5", mons.parseMonitorRecord().getDomTimeStamp());

        TcalibRecordFactory tcals = new TcalibRecordFactory(Fixtures.trickle(Fixtures.tcal(DOM, new long[] { 1, 2, 3, 4 })));
        assertEquals(4, tcals.parseTcalibRecord().getDomTXTime());
        assertNull(tcals.parseTcalibRecord());

        ExternRecordFactory externs = new ExternRecordFactory(Fixtures.trickle(Fixtures.concat(new byte[][] {
            Fixtures.extern(42, 10), Fixtures.extern(43, 20) })));
        assertEquals(16, externs.parseExternRecord().getMonochromatorWavelength());
        assertEquals(43, externs.parseExternRecord().getNumericalTime());
    }

    public void testExternRecord() throws Exception
    {
        ExternRecordFactory fac = new ExternRecordFactory(stream(new byte[][] { Fixtures.extern(42, 10) }));
        ExternRecord r = fac.parseExternRecord();
        assertEquals(42, r.getNumericalTime());
        // Time 42 and pulser mode 10 are the arguments given to Fixtures.extern; 13, 14 and 16 are
        // not arguments, so they come from values the fixture fixes itself.
        assertEquals(10, r.getPulserMode());
        assertEquals(13, r.getPulserAmplitude());
        assertEquals(14, r.getFilterWheelPosition());
        assertEquals(16, r.getMonochromatorWavelength());
        assertNull(fac.parseExternRecord());
    }
}
