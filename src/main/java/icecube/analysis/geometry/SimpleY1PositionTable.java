/*
 * Maps DOM hardware IDs to their ArrayPosition through one static Hashtable that is filled once,
 * when the class is initialised. Callers pass the ID as a hexadecimal string. getPosition parses
 * it to a long and looks it up against keys written here as decimal long literals, so both sides
 * compare as the same number whatever the letter case or leading zeros. The table holds positions
 * 1 to 64 on string 21 and positions 61 to 64 on strings 29, 30 and 39. The table is private and
 * only read by getPosition, so nothing changes it after initialisation.
 */
package icecube.analysis.geometry;

import java.util.Hashtable;

/**
 * Simplistic fixed table mapping y1 dom hardware IDs to their
 * string and position in the array.
 */
public class SimpleY1PositionTable 
{       
    /**
     * gets a position from a hexadecimal hardware ID
     */
    public static ArrayPosition getPosition(String hwId)
    {
        // Returns null when the parsed ID has no entry. Long.parseLong throws
        // NumberFormatException for null, empty or non-hex input and for values above
        // Long.MAX_VALUE, such as 16 significant hex digits starting with 8 to f. A leading minus
        // sign parses to a negative value, which matches no key. The key is boxed because
        // Hashtable compares keys with Long.equals, so a Long built here matches the stored Long
        // of the same value.
        return (ArrayPosition)table.get(new Long(Long.parseLong(hwId, 16)));
    }
    
    /**
     * Raw Hashtable keyed by Long with ArrayPosition values. Class initialisation completes before
     * any getPosition call can read it, so every lookup sees the full table.
     */
    private static Hashtable table = new Hashtable();

    /**
     * Runs after the field initialiser above because static initialisers execute in textual order.
     * Placed above the field declaration, these puts would go into a table that the field
     * initialiser then replaces with an empty one.
     */
    static
    {
        // Positions 1 to 64 of string 21, one entry per hardware ID; a repeated key would replace
        // the earlier position, since put overwrites.
        SimpleY1PositionTable.table.put(new Long(126981603259783L), new ArrayPosition(21, 1));
        SimpleY1PositionTable.table.put(new Long(100720868102994L), new ArrayPosition(21, 2));
        SimpleY1PositionTable.table.put(new Long(121389526972839L), new ArrayPosition(21, 3));
        SimpleY1PositionTable.table.put(new Long(112495044409352L), new ArrayPosition(21, 4));
        SimpleY1PositionTable.table.put(new Long(188909135176530L), new ArrayPosition(21, 5));
        SimpleY1PositionTable.table.put(new Long(279906642510976L), new ArrayPosition(21, 6));
        SimpleY1PositionTable.table.put(new Long(55778773951911L), new ArrayPosition(21, 7));
        SimpleY1PositionTable.table.put(new Long(276017227924477L), new ArrayPosition(21, 8));
        SimpleY1PositionTable.table.put(new Long(62322120836295L), new ArrayPosition(21, 9));
        SimpleY1PositionTable.table.put(new Long(36244408112632L), new ArrayPosition(21, 10));
        SimpleY1PositionTable.table.put(new Long(126438734381954L), new ArrayPosition(21, 11));
        SimpleY1PositionTable.table.put(new Long(70654884937974L), new ArrayPosition(21, 12));
        SimpleY1PositionTable.table.put(new Long(147156727213316L), new ArrayPosition(21, 13));
        SimpleY1PositionTable.table.put(new Long(281173015669896L), new ArrayPosition(21, 14));
        SimpleY1PositionTable.table.put(new Long(244198334280372L), new ArrayPosition(21, 15));
        SimpleY1PositionTable.table.put(new Long(202331462535749L), new ArrayPosition(21, 16));
        SimpleY1PositionTable.table.put(new Long(252048417751430L), new ArrayPosition(21, 17));
        SimpleY1PositionTable.table.put(new Long(146829793282055L), new ArrayPosition(21, 18));
        SimpleY1PositionTable.table.put(new Long(73111661464501L), new ArrayPosition(21, 19));
        SimpleY1PositionTable.table.put(new Long(72936642955167L), new ArrayPosition(21, 20));
        SimpleY1PositionTable.table.put(new Long(24901030324992L), new ArrayPosition(21, 21));
        SimpleY1PositionTable.table.put(new Long(90561889506983L), new ArrayPosition(21, 22));
        SimpleY1PositionTable.table.put(new Long(159896982724941L), new ArrayPosition(21, 23));
        SimpleY1PositionTable.table.put(new Long(163913008550581L), new ArrayPosition(21, 24));
        SimpleY1PositionTable.table.put(new Long(263901951070694L), new ArrayPosition(21, 25));
        SimpleY1PositionTable.table.put(new Long(235537392444845L), new ArrayPosition(21, 26));
        SimpleY1PositionTable.table.put(new Long(74924304447642L), new ArrayPosition(21, 27));
        SimpleY1PositionTable.table.put(new Long(153515908435495L), new ArrayPosition(21, 28));
        SimpleY1PositionTable.table.put(new Long(190161911244775L), new ArrayPosition(21, 29));
        SimpleY1PositionTable.table.put(new Long(96462755311682L), new ArrayPosition(21, 30));
        SimpleY1PositionTable.table.put(new Long(155067423591050L), new ArrayPosition(21, 31));
        SimpleY1PositionTable.table.put(new Long(118973356538888L), new ArrayPosition(21, 32));
        SimpleY1PositionTable.table.put(new Long(88834046174038L), new ArrayPosition(21, 33));
        SimpleY1PositionTable.table.put(new Long(15357467208877L), new ArrayPosition(21, 34));
        SimpleY1PositionTable.table.put(new Long(169398712605812L), new ArrayPosition(21, 35));
        SimpleY1PositionTable.table.put(new Long(180915544792227L), new ArrayPosition(21, 36));
        SimpleY1PositionTable.table.put(new Long(277064047822474L), new ArrayPosition(21, 37));
        SimpleY1PositionTable.table.put(new Long(214920403108920L), new ArrayPosition(21, 38));
        SimpleY1PositionTable.table.put(new Long(131744411437192L), new ArrayPosition(21, 39));
        SimpleY1PositionTable.table.put(new Long(109186873950980L), new ArrayPosition(21, 40));
        SimpleY1PositionTable.table.put(new Long(12357894587696L), new ArrayPosition(21, 41));
        SimpleY1PositionTable.table.put(new Long(118585023981137L), new ArrayPosition(21, 42));
        SimpleY1PositionTable.table.put(new Long(266340008168027L), new ArrayPosition(21, 43));
        SimpleY1PositionTable.table.put(new Long(143715017812427L), new ArrayPosition(21, 44));
        SimpleY1PositionTable.table.put(new Long(174466015947246L), new ArrayPosition(21, 45));
        SimpleY1PositionTable.table.put(new Long(232233216427110L), new ArrayPosition(21, 46));
        SimpleY1PositionTable.table.put(new Long(103453751489771L), new ArrayPosition(21, 47));
        SimpleY1PositionTable.table.put(new Long(183790204598260L), new ArrayPosition(21, 48));
        SimpleY1PositionTable.table.put(new Long(198357446825163L), new ArrayPosition(21, 49));
        SimpleY1PositionTable.table.put(new Long(129784225897638L), new ArrayPosition(21, 50));
        SimpleY1PositionTable.table.put(new Long(132614104680574L), new ArrayPosition(21, 51));
        SimpleY1PositionTable.table.put(new Long(190040285295176L), new ArrayPosition(21, 52));
        SimpleY1PositionTable.table.put(new Long(72837682972355L), new ArrayPosition(21, 53));
        SimpleY1PositionTable.table.put(new Long(122201199105157L), new ArrayPosition(21, 54));
        SimpleY1PositionTable.table.put(new Long(273075986811251L), new ArrayPosition(21, 55));
        SimpleY1PositionTable.table.put(new Long(76263034161727L), new ArrayPosition(21, 56));
        SimpleY1PositionTable.table.put(new Long(178823009837242L), new ArrayPosition(21, 57));
        SimpleY1PositionTable.table.put(new Long(263050836429732L), new ArrayPosition(21, 58));
        SimpleY1PositionTable.table.put(new Long(129054226869574L), new ArrayPosition(21, 59));
        // Position 60 is the last that ArrayPosition.toString prints as a normal position; the
        // next four on this string fall in its IceTop range.
        SimpleY1PositionTable.table.put(new Long(279716343186790L), new ArrayPosition(21, 60));
        SimpleY1PositionTable.table.put(new Long(147563641756910L), new ArrayPosition(21, 61));
        SimpleY1PositionTable.table.put(new Long(219951615027383L), new ArrayPosition(21, 62));
        SimpleY1PositionTable.table.put(new Long(33804718268310L), new ArrayPosition(21, 63));
        SimpleY1PositionTable.table.put(new Long(108183146211123L), new ArrayPosition(21, 64));
        // Positions 61 to 64 on strings 29, 30 and 39. The grabber tools in this package drop them
        // with their pos < 61 filter.
        SimpleY1PositionTable.table.put(new Long(129680736968532L), new ArrayPosition(29, 61));
        SimpleY1PositionTable.table.put(new Long(25550245894727L), new ArrayPosition(29, 62));
        SimpleY1PositionTable.table.put(new Long(116151138764280L), new ArrayPosition(29, 63));
        SimpleY1PositionTable.table.put(new Long(53383213257469L), new ArrayPosition(29, 64));
        SimpleY1PositionTable.table.put(new Long(38215823176171L), new ArrayPosition(30, 61));
        SimpleY1PositionTable.table.put(new Long(7647231751234L), new ArrayPosition(30, 62));
        SimpleY1PositionTable.table.put(new Long(262450850456477L), new ArrayPosition(30, 63));
        SimpleY1PositionTable.table.put(new Long(234382382819425L), new ArrayPosition(30, 64));
        SimpleY1PositionTable.table.put(new Long(174639614163021L), new ArrayPosition(39, 61));
        SimpleY1PositionTable.table.put(new Long(12497392836976L), new ArrayPosition(39, 62));
        SimpleY1PositionTable.table.put(new Long(233853929639449L), new ArrayPosition(39, 63));
        SimpleY1PositionTable.table.put(new Long(48773453358201L), new ArrayPosition(39, 64));
    }
}
