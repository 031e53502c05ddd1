/*
 * Holds a parsed feed's title, link and items in the order they were added. getItems returns the
 * backing list itself, so changes made through it show up in the feed and in getItemCount.
 */
package app.feed;

import java.util.ArrayList;
import java.util.List;

public final class Feed extends Element {
  private String title;
  private String link;
  private Lookup lookup = new Lookup();
  private ArrayList items = new ArrayList();

  public Feed()
  {
    // No attributes are passed to Element for the feed itself.
    super(null);
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final void setTitle(String title)
  {
    this.title = title;
  }

  public final void addItem(Item item)
  {
    this.items.add(item);
  }

  public final void setLink(String link)
  {
    this.link = link;
  }

  public final List getItems()
  {
    return this.items;
  }

  public final int getItemCount()
  {
    return this.items.size();
  }
}
