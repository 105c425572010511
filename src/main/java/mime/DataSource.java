/*
 * Content that reports its length and file name and opens an InputStream, which may throw
 * IOException.
 */
package mime;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

  long getLength();

  InputStream openStream() throws IOException;

  String getFileName();
}
