/*
 * Abstract MIME body part exposing content type, encoding, description and disposition through
 * getters that override BodyPart, plus matching setters. Every constructor and method body here
 * throws a RuntimeException with the message "Stub!", so any call at runtime fails.
 */
package mime;

public abstract class MimePart extends BodyPart {
  public MimePart(String contentType, String contentEncoding, String description, String disposition) { throw new RuntimeException("Stub!"); }

  @Override
  public String getContentType() { throw new RuntimeException("Stub!"); }

  @Override
  public String getContentEncoding() { throw new RuntimeException("Stub!"); }

  @Override
  public String getDescription() { throw new RuntimeException("Stub!"); }

  @Override
  public String getDisposition() { throw new RuntimeException("Stub!"); }

  public void setContentType(String contentType) { throw new RuntimeException("Stub!"); }

  public void setContentEncoding(String contentEncoding) { throw new RuntimeException("Stub!"); }

  public void setDescription(String description) { throw new RuntimeException("Stub!"); }

  public void setDisposition(String disposition) { throw new RuntimeException("Stub!"); }
}
