/*
 * Parses an XML string of actions into a map from each action's name attribute to an ActionEntry.
 * Only element children directly under the root are read; each must carry name and type
 * attributes, and an optional arg attribute becomes the entry's argument. A null or empty string,
 * or a parse error, leaves the map empty, the error only being logged.
 */
package fr.fenvavio.anhds.actions;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ActionMap extends HashMap<String, ActionEntry> {

    public ActionMap(String actionsXml) {
        super();
        if (actionsXml != null && !actionsXml.isEmpty()) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Asks the parser to reject any DOCTYPE declaration; a parser that lacks this
                    // feature throws, and parsing then goes on without it.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ex) {
                    // the parser does not support this feature
                }
                factory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder;
                dBuilder = factory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(actionsXml));
                Node root = dBuilder.parse(is).getDocumentElement();
                NodeList rootChildList = root.getChildNodes();
                for (int i = 0; i < rootChildList.getLength(); i++) {
                    Node actionNode = rootChildList.item(i);
                    if (actionNode.getNodeType() != Node.ELEMENT_NODE) continue; // whitespace text has no attributes
                    // getNamedItem returns null for an absent attribute, so name and type are
                    // required here, unlike arg, which is checked before it is read.
                    String displayName = actionNode.getAttributes().getNamedItem("name").getTextContent();
                    String actionTypeAndArgument = actionNode.getAttributes().getNamedItem("type").getTextContent();
                    ActionEntry action = new ActionEntry(displayName, actionTypeAndArgument);
                    if (actionNode.getAttributes().getNamedItem("arg") != null) {
                        action.setArgument(actionNode.getAttributes().getNamedItem("arg").getTextContent());
                    }
                    // Names act as keys, so a later element with the same name replaces the
                    // earlier entry.
                    this.put(displayName, action);
                }
            } catch (ParserConfigurationException ex) {
                Log.e("ObjectActions", ex.getMessage());
            } catch (SAXException ex) {
                Log.e("ObjectActions", ex.getMessage());
            } catch (IOException ex) {
                Log.e("ObjectActions", ex.getMessage());
            }
        }
    }
}
