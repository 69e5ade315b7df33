package icecube.analysis.event;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the events of a coincidence file one by one.
 */
public class EventFactory
{
    private BufferedReader in;

    public EventFactory(String fileName) throws FileNotFoundException
    {
        in = new BufferedReader(new FileReader(fileName));
    }

    /** Returns the next event of the file, or null at its end **/
    public Event parseEvent() throws IOException
    {
        // Lines before the next "Event:" header are skipped, so any text between events is
        // ignored.
        String line = in.readLine();
        while (line != null && !line.startsWith("Event:"))
            line = in.readLine();
        if (line == null)
        {
            // The reader is closed at end of file, so calling again after a null return makes
            // readLine throw IOException.
            in.close();
            return null;
        }

        Event event = new Event(line);
        // An event's hits run until the first empty line or the end of the file.
        for (line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
            event.addHit(line);
        return event;
    }
}
