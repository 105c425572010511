package mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The members MimePart and TextPart override. Like them, only the signatures can be relied on.
 */
public abstract class BodyPart {
  public abstract String getContentType();

  public abstract String getContentEncoding();

  public abstract String getDescription();

  public abstract String getDisposition();

  public abstract long getSize();

  public abstract void writeTo(OutputStream out) throws IOException;

  public abstract void setContentType(String contentType);
}
