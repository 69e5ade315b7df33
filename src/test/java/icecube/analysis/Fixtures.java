package icecube.analysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the records, calibration files and archives that the tests read.
 */
public class Fixtures
{
    /** Hardware ids of string 21, positions 1 to 8 **/
    public static final String[] DOMS = {
        "737d355af587", "5b9ae7909352", "6e6733a279a7", "66504b293808",
        "abcfd5e5a352", "fe92d7ff4480", "32bb0201e5a7", "fb0944d283fd" };

    /**
     * A 32-sample ATWD waveform on a baseline of 100 counts: calibrated by
     * domcal(), bin 19 is 0.0625 V and bin 20 0.03125 V, so its line crosses
     * zero at bin 21 and the discriminator fires at bin 20.
     */
    public static short[] pulse()
    {
        short[] s = new short[32];
        java.util.Arrays.fill(s, (short) 100);
        // Only bins 19 and 20 leave the baseline; the plot and edge-time tests look for exactly
        // these two counts.
        s[19] = 612;
        s[20] = 356;
        return s;
    }

    public static String domcal(String domId)
    {
        // Every DOM gets the same constants; only the id differs.
        return "<domcal>\n  <domid>" + domId + "</domid>\n"
            + "  <atwd channel=\"0\" slope=\"0.001953125\" intercept=\"2.40478515625\"/>\n"
            + "  <amplifier channel=\"0\" gain=\"16\"/>\n"
            + "  <atwdfreq chip=\"0\" slope=\"0\" intercept=\"10\"/>\n"
            + "  <hvgain slope=\"7\" intercept=\"-15\"/>\n"
            + "  <transittime slope=\"2000\" intercept=\"80\"/>\n</domcal>\n";
    }

    public static File tempDir() throws IOException
    {
        return Files.createTempDirectory("icecube").toFile();
    }

    public static void writeDomcals(File dir) throws IOException
    {
        // Names follow domcal_<id>.xml so that CalUtil's domcal*.xml filter picks them up.
        for (int i = 0; i < DOMS.length; i++)
            write(new File(dir, "domcal_" + DOMS[i] + ".xml"), domcal(DOMS[i]));
    }

    public static void write(File f, String text) throws IOException
    {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    public static void write(File f, byte[] data) throws IOException
    {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** A zip archive of the given entries, each name followed by its bytes **/
    public static File zip(File f, Object[] entries) throws IOException
    {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        // Entries alternate name and bytes; an odd length throws ArrayIndexOutOfBoundsException at
        // the last name. ZipOutputStream deflates entries by default.
        for (int i = 0; i < entries.length; i += 2)
        {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            out.write((byte[]) entries[i + 1]);
        }
        out.close();
        return f;
    }

    /** A bare hit record holding ATWD channel 0 only, as words or as bytes **/
    public static byte[] bareHit(long domClock, short[] ch0, boolean words)
    {
        // A 16-byte header, then the samples: 32 samples give 16 + 64 = 80 bytes as words, or 16 +
        // 32 = 48 as bytes.
        ByteBuffer bb = ByteBuffer.allocate(16 + ch0.length * (words ? 2 : 1));
        // ByteBuffer is big-endian by default, so every field here is big-endian.
        bb.putShort((short) bb.capacity()).putShort((short) 1);
        // The third byte, 3 for words and 1 for bytes, is the only header byte that differs
        // between the two forms.
        bb.put((byte) 0).put((byte) 0).put((byte) (words ? 3 : 1)).put((byte) 0);
        bb.putLong(domClock);
        for (int i = 0; i < ch0.length; i++)
        {
            // The byte form keeps only the low 8 bits of each sample: 612 and 356 both become 100,
            // so pulse() comes out flat.
            if (words) bb.putShort(ch0[i]);
            else bb.put((byte) ch0[i]);
        }
        return bb.array();
    }

    /** A record behind the 32-byte header of DOM id and UT that the DAQ and FAT streams use **/
    public static byte[] wrapped(String domId, long ut, byte[] data)
    {
        ByteBuffer bb = ByteBuffer.allocate(32 + data.length);
        // The header is the total length, 2, the DOM id parsed as hex, a zero long and the UT; an
        // 80-byte hit gives 112 bytes.
        bb.putInt(bb.capacity()).putInt(2).putLong(Long.parseLong(domId, 16)).putLong(0L).putLong(ut);
        return bb.put(data).array();
    }

    public static byte[] hit(String domId, long utc, long domClock)
    {
        return wrapped(domId, utc, bareHit(domClock, pulse(), true));
    }

    /** A 74-byte monitor record of type 200 (hardware, with its SPE scaler) or 201 (configuration) **/
    public static byte[] monitor(int type, long domClock, int speScaler)
    {
        ByteBuffer bb = ByteBuffer.allocate(74);
        bb.putShort((short) 74).putShort((short) type);
        // Only the low 48 bits of domClock are kept: bits 32 to 47 go in the short and the low 32
        // bits in the int.
        bb.putShort((short) (domClock >> 32)).putInt((int) domClock);
        // The absolute puts leave the position alone. Shifted by 16, the id 0x123456789abc fills
        // bytes 14 to 19, and bytes 20 and 21 stay zero.
        bb.putLong(14, 0x0000123456789abcL << 16);
        bb.putInt(66, speScaler);
        return bb.array();
    }

    /** A 300-byte little-endian time calibration record; t holds the four clock readings in file order **/
    public static byte[] tcal(String domId, long[] t)
    {
        // Unlike the other records this one is little-endian; bytes not written stay zero.
        ByteBuffer bb = ByteBuffer.allocate(300).order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(Long.parseLong(domId, 16));
        bb.putLong(12, t[0]).putLong(20, t[1]).putLong(156, t[2]).putLong(164, t[3]);
        return bb.array();
    }

    /** A 40-byte external monitor record of seven ints after its length, id and UT **/
    public static byte[] extern(long ut, int first)
    {
        ByteBuffer bb = ByteBuffer.allocate(40);
        // 2 + 2 + 8 header bytes plus 7 * 4 bytes of ints make the 40, holding first to first + 6.
        bb.putShort((short) 40).putShort((short) 3).putLong(ut);
        for (int i = 0; i < 7; i++) bb.putInt(first + i);
        return bb.array();
    }

    public static byte[] concat(byte[][] parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Parts are joined in order with nothing between them.
        for (int i = 0; i < parts.length; i++) out.write(parts[i], 0, parts[i].length);
        return out.toByteArray();
    }

    /** A stream of data that hands out at most three bytes a read, as a pipe or socket may **/
    public static InputStream trickle(byte[] data)
    {
        return new FilterInputStream(new java.io.ByteArrayInputStream(data)) {
                public int read(byte[] b, int off, int len) throws IOException
                {
                    // FilterInputStream.read(byte[]) also passes through here, so it is capped
                    // too; the single-byte read() is not.
                    return super.read(b, off, Math.min(len, 3));
                }
            };
    }

    private static PrintStream stdout;
    private static ByteArrayOutputStream captured;

    /** Sends standard output to a buffer until printed() **/
    public static void capture()
    {
        // Every capture() needs a later printed(); otherwise standard output stays redirected for
        // the tests that follow.
        stdout = System.out;
        captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
    }

    public static String printed()
    {
        System.setOut(stdout);
        return captured.toString();
    }
}
