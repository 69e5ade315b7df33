package icecube.analysis.ezplot;

import icecube.analysis.timestamped.HitRecordStream;
import icecube.analysis.timestamped.HitRecordStreamFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A set of static functions for reading HitRecord's from zip archives,
 * raw hit files and sockets.
 */

public class RecordReader {

  /**
   * Same as readZip with no DOM filter.
   */
  public static HitRecordStream readZip(String path) throws IOException {
    return readZip(path, null);
  } 
  
  /** 
   * Returns a <code>HitRecordStream</code> from a .zip file containing a .hit entry.
   *@param path Path to the zip file
   *@param domId Only return hits from this DOM (pass null for all)
   */
  public static HitRecordStream readZip(String path, String domId) 
    throws IOException {
		
	ZipFile zFile = new ZipFile(path);

	//find the *.hit entry
	ZipEntry hitEntry = null;

	Enumeration en = zFile.entries();

	while (en.hasMoreElements()) {

	  ZipEntry currentEntry = (ZipEntry) en.nextElement();

	  // If there are several .hit entries, the last one enumerated is used.
	  if (currentEntry.getName().endsWith(".hit")) hitEntry = currentEntry;

	}

	if (hitEntry == null) {
	  // Closed only on failure. Otherwise the zip stays open and backs the returned stream.
	  zFile.close();
	  throw new IOException("No hit entry found in zip file");
	}

	else return HitRecordStreamFactory.createHitRecordStream(
				  zFile.getInputStream(hitEntry), domId);

  }

  /** 
   * Returns a <code>HitRecordStream</code> from a raw .hit file.
   */	
  public static HitRecordStream readHit(String path) throws IOException {

	File hFile = new File(path);

	// Opened without a DOM filter. Plotter applies one with selectDOM when a run starts.
	return HitRecordStreamFactory.createHitRecordStream(new FileInputStream(hFile));

  }

  public static HitRecordStream getSocketStream(Socket s) throws IOException {
    // Reads straight from the socket, so closing the socket ends the stream.
    return HitRecordStreamFactory.createHitRecordStream(s.getInputStream());
  }

}
