/*
 * Text MIME part built from a string and a charset, optionally with a subtype, with constants
 * declaring the default charset, content type and encoding. Both constructors call the MimePart
 * constructor with nulls and then throw, as every member here does.
 */
package mime;

import java.io.IOException;
import java.io.OutputStream;

public class TextPart extends MimePart {

  public static final String DEFAULT_CHARSET = "US-ASCII";

  public static final String DEFAULT_CONTENT_TYPE = "text/plain";

  public static final String DEFAULT_ENCODING = "8bit";

  public TextPart(String text, String charset) { super(null, null, null, null); throw new RuntimeException("Stub!"); }

  public TextPart(String text, String charset, String subtype) { super(null, null, null, null); throw new RuntimeException("Stub!"); }

  @Override
  public long getSize() { throw new RuntimeException("Stub!"); }

  @Override
  public void writeTo(OutputStream out) throws IOException { throw new RuntimeException("Stub!"); }

  @Override
  public void setContentType(String contentType) { throw new RuntimeException("Stub!"); }
}
