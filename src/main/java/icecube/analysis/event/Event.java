package icecube.analysis.event;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One coincidence event as written by Coincidence: its header line,
 * then one line per hit, each with its DOM id and Delta T.
 */
public class Event
{
    private StringBuffer text = new StringBuffer();
    private List domList = new ArrayList();
    private Hashtable offsets = new Hashtable();

    Event(String header)
    {
        text.append(header).append("\n");
    }

    void addHit(String line)
    {
        text.append(line).append("\n");
        StringTokenizer st = new StringTokenizer(line, " ");
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            if (token.equals("DOMID"))
                domList.add(st.nextToken());
            else if (token.equals("T:"))
                offsets.put(domList.get(domList.size() - 1), new Long(st.nextToken()));
        }
    }

    public List getDomList()
    {
        return domList;
    }

    /** Delta T of the DOM's hit, in 0.1 ns **/
    public long getTimeOffset(String domId)
    {
        return ((Long) offsets.get(domId)).longValue();
    }

    public String toString()
    {
        return text.toString() + "\n";
    }
}
