/*
 * Holds one feed entry's title, raw text, date, enclosure and image, each set separately; getText
 * turns the stored markup into plain text on every call.
 */
package app.feed;

import java.util.Date;

import org.xml.sax.Attributes;

public class Item extends Element {
  private String title;
  private String text;
  private Date date;
  private Enclosure enclosure;
  private Image image;

  public Item(Attributes attributes)
  {
    super(attributes);
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final void setTitle(String title)
  {
    this.title = title;
  }

  public final void setText(String text)
  {
    this.text = text;
  }

  public final void setDate(Date date)
  {
    this.date = date;
  }

  public final void setEnclosure(Enclosure enclosure)
  {
    this.enclosure = enclosure;
  }

  public final void setImage(Image image)
  {
    this.image = image;
  }

  // Returns null when the text cannot be converted.
  public final String getText()
  {
    String plainText = null;
    try
    {
      // Jsoup parses the stored text as an HTML document with an empty base URI, and text() keeps
      // only the visible text, so "<p>Hi <b>there</b></p>" gives "Hi there".
      plainText = org.jsoup.Jsoup.parse(this.text, "").text();
      return plainText;
    }
    catch (Exception ignored)
    {
    }
    // Reached only after the parse threw, when plainText is still null.
    return plainText;
  }

  public final Date getDate()
  {
    return this.date;
  }

  public final Image getImage()
  {
    return this.image;
  }
}
