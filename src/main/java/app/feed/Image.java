/*
 * Wraps an image element's SAX attributes, passing them to Element unchanged.
 */
package app.feed;

import org.xml.sax.Attributes;

public final class Image extends Element {
  public Image(Attributes attributes)
  {
    super(attributes);
  }
}
