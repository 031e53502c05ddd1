/*
 * Wraps an enclosure element's SAX attributes, passing them to Element unchanged.
 */
package app.feed;

import org.xml.sax.Attributes;

public final class Enclosure extends Element {
  public Enclosure(Attributes attributes)
  {
    super(attributes);
  }
}
