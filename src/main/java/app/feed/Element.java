/*
 * Gives each parsed feed part its own snapshot of its start tag's attributes, taken once at
 * construction and kept unchanged for subclasses to read.
 */
package app.feed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base of the feed parts built while parsing. Keeps a copy of the element's SAX attributes, since
 * the parser reuses its Attributes object; null (as Feed passes) keeps none.
 */
public abstract class Element {
  protected final Attributes attributes;

  protected Element(Attributes attributes)
  {
    this.attributes = attributes == null ? null : new AttributesImpl(attributes);
  }
}
