package app.feed;

import java.util.Date;

import org.xml.sax.Attributes;

/**
 * Holds one feed entry; enclosure and image stay null until their setters are called.
 */
public class Item extends Element {
  private String title;
  private String text;
  private Date date;
  private Enclosure enclosure;
  private Image image;

  public Item(Attributes paramAttributes)
  {
    super(paramAttributes);
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final void setTitle(String paramString)
  {
    this.title = paramString;
  }

  public final void setText(String paramString)
  {
    this.text = paramString;
  }

  public final void setDate(Date paramDate)
  {
    this.date = paramDate;
  }

  public final void setEnclosure(Enclosure paramEnclosure)
  {
    this.enclosure = paramEnclosure;
  }

  public final void setImage(Image paramImage)
  {
    this.image = paramImage;
  }

  // Returns null when the text cannot be converted.
  public final String getText()
  {
    String str = null;
    try
    {
      // Any exception from the conversion is swallowed, so callers must check for null rather than
      // catch.
      str = org.jsoup.Jsoup.parse(this.text, "").text();
      return str;
    }
    catch (Exception localException)
    {
    }
    return str;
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
