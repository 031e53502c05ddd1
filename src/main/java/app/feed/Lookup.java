/*
 * Holds two untyped hash maps, one for titles and one for ids.
 */
package app.feed;

import java.util.HashMap;

public final class Lookup {
  private HashMap titleIndex = new HashMap();
  private HashMap idIndex = new HashMap();
}
