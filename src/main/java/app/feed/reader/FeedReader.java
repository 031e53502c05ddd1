/*
 * Turns one feed URL into a Feed by acting as its own SAX handler. read opens the connection and
 * drives the parse, while startElement, characters and endElement fill the Feed and the Item in
 * progress. A stack of local names gives each element its parent, so only direct children of an
 * item, channel or feed are read. The parse state lives in instance fields, so one reader serves
 * one read at a time.
 */
package app.feed.reader;

import android.util.Base64;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.feed.Enclosure;
import app.feed.Feed;
import app.feed.Image;
import app.feed.Item;

/**
 * Downloads a feed over HTTP or HTTPS (Basic authentication when a username is set) and reads RSS
 * 2.0, RSS 1.0 (RDF) or Atom into a Feed, items in document order. Every item gets a date: the
 * current time when the feed gives none that can be read.
 */
public final class FeedReader extends DefaultHandler {
  /**
   * Media RSS namespace: elements in it can become item images, and its content element is never
   * taken as item text.
   */
  private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
  /** RFC-822 dates of RSS 2.0, then ISO-8601 dates of Atom and Dublin Core. */
  private static final String[] DATE_FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
      "EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

  private final URL url;
  private String username;
  private String password;

  private Feed feed;
  /**
   * Non-null only between an item or entry start tag and its end tag; item fields are filled only
   * in that span.
   */
  private Item item;
  /** true once the current item has a description or summary, which wins over full content */
  private boolean hasSummary;
  /**
   * Local names of the open elements, innermost last, so the last entry is the parent of the next
   * element.
   */
  private final LinkedList path = new LinkedList();
  /**
   * Reset at every start and end tag, so an element's value is only the text after its last child
   * tag.
   */
  private final StringBuilder text = new StringBuilder();

  public FeedReader(URL url)
  {
    this.url = url;
  }

  public final void setUsername(String username)
  {
    this.username = username;
  }

  public final void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * Fetches and parses the feed. Throws on any network or XML error, and when the feed has no
   * item.
   */
  public final Feed read() throws Exception
  {
    URLConnection connection = this.url.openConnection();
    if (this.username != null)
    {
      String credentials = this.username + ":" + (this.password == null ? "" : this.password);
      // NO_WRAP keeps the encoded credentials on one line, since a line break inside a header
      // value would split the header.
      connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
    }
    this.feed = new Feed();
    InputStream in = connection.getInputStream();
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness fills the uri and localName arguments; the MEDIA_NS tests and every
      // localName comparison depend on it.
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(in, this);
    }
    finally
    {
      in.close();
    }
    if (this.feed.getItemCount() == 0)
      throw new SAXException("no item in feed " + this.url);
    return this.feed;
  }

  public final void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    // The parent is read before the push, so it names the enclosing element.
    String parent = this.path.isEmpty() ? "" : (String) this.path.getLast();
    this.path.add(localName);
    this.text.setLength(0);
    if (localName.equals("item") || localName.equals("entry"))
    {
      this.item = new Item(attributes);
      this.hasSummary = false;
    }
    else if (localName.equals("link") && parent.equals("feed"))
    {
      String rel = attributes.getValue("rel");
      if (rel == null || rel.equals("alternate"))
        this.feed.setLink(attributes.getValue("href"));
    }
    else if (this.item != null && (localName.equals("enclosure")
        || (localName.equals("link") && "enclosure".equals(attributes.getValue("rel")))))
      this.item.setEnclosure(new Enclosure(attributes));
    else if (this.item != null && this.item.getImage() == null && MEDIA_NS.equals(uri) && (localName.equals("thumbnail")
        || "image".equals(attributes.getValue("medium")) || String.valueOf(attributes.getValue("type")).startsWith("image/")))
      this.item.setImage(new Image(attributes));
  }

  public final void characters(char[] ch, int start, int length)
  {
    this.text.append(ch, start, length);
  }

  public final void endElement(String uri, String localName, String qName)
  {
    this.path.removeLast();
    String parent = this.path.isEmpty() ? "" : (String) this.path.getLast();
    String value = this.text.toString().trim();
    this.text.setLength(0);
    if (this.item != null && (localName.equals("item") || localName.equals("entry")))
    {
      if (this.item.getDate() == null)
        this.item.setDate(new Date());
      this.feed.addItem(this.item);
      this.item = null;
    }
    else if (this.item != null && (parent.equals("item") || parent.equals("entry")))
    {
      if (localName.equals("title"))
        this.item.setTitle(value);
      else if (localName.equals("description") || localName.equals("summary"))
      {
        this.item.setText(value);
        this.hasSummary = true;
      }
      else if (!this.hasSummary && (localName.equals("encoded") || (localName.equals("content") && !MEDIA_NS.equals(uri))))
        this.item.setText(value);
      else if (this.item.getDate() == null && (localName.equals("pubDate") || localName.equals("date")
          || localName.equals("published") || localName.equals("updated")))
        this.item.setDate(parseDate(value));
    }
    else if (parent.equals("channel") || parent.equals("feed"))
    {
      if (localName.equals("title"))
        this.feed.setTitle(value);
      else if (localName.equals("link") && parent.equals("channel"))
        this.feed.setLink(value);
    }
  }

  /**
   * Reads an RFC-822 or ISO-8601 date; null when no format fits. For ISO-8601, "Z" and "+01:00"
   * become "+0000" and "+0100", and fractions of a second are dropped.
   */
  private static Date parseDate(String value)
  {
    // Normalises ISO-8601 so the Z patterns accept it: T10:20:30.5+01:00 becomes T10:20:30+0100,
    // and a trailing Z becomes +0000.
    String date = value.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1").replaceFirst("Z$", "+0000")
        .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
    // The first format that parses wins, and a ParsePosition parse accepts a prefix, so order
    // matters: the zoned ISO pattern precedes the unzoned one, which would drop the offset, and
    // yyyy-MM-dd comes last because it would keep only the day.
    for (String format : DATE_FORMATS)
    {
      // A new formatter per attempt; Locale.US lets English day and month names parse on any
      // device locale, and a failed parse returns null rather than throwing.
      Date parsed = new SimpleDateFormat(format, Locale.US).parse(date, new ParsePosition(0));
      if (parsed != null)
        return parsed;
    }
    return null;
  }
}
