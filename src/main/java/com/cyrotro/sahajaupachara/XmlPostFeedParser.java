/*
 * Reads a post feed XML file with the DOM parser. parseXmlPostLink turns each post element into a
 * map of title, date and url, appending it to a list held by the instance, while getFirstPostURL
 * reads only the first post's link. Both parsing methods share getValue to extract a child
 * element's text. The postDate, postTitle and postUrl getters report the last post seen by
 * parseXmlPostLink.
 */
package com.cyrotro.sahajaupachara;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlPostFeedParser {
    /**
     * Created once in the constructor and appended to by each parseXmlPostLink call, so parsing
     * twice on one instance returns both files' posts.
     */
    ArrayList<HashMap<String,String>> postList;
    Context mContext = null;

    String postDate = null;
    String postTitle = null;
    String postUrl = null;

    public static String TAG_PUB_DATE ="date";
    public static String TAG_TITLE ="title";
    public static String TAG_URL ="url";

    public XmlPostFeedParser(Context context) {
        mContext = context;
        postList = new ArrayList<HashMap<String, String>>();
    }

    public ArrayList<HashMap<String,String>> parseXmlPostLink(String fileName){
        Document doc = null;
        try (FileInputStream fis = new FileInputStream(new File(fileName))) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not expand entity references from the document
            factory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            doc = docBuilder.parse(fis);
            doc.getDocumentElement().normalize();

            // Only elements named post are taken, at any depth.
            NodeList nList = doc.getElementsByTagName("post");

            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    Element eElement = (Element) node;

                    // These fields are overwritten per post, so after the loop they hold the last
                    // post's values.
                    postDate = getValue("date", eElement);
                    postTitle = getValue("title", eElement);
                    postUrl = getValue("link", eElement);

                    map.put(TAG_TITLE, getValue("title", eElement));
                    map.put(TAG_PUB_DATE, getValue("date", eElement));
                    // The url key is filled from the link element.
                    map.put(TAG_URL, getValue("link", eElement));
                    postList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, the posts added before it are still returned.
            return postList;
        }
        return postList;
    }

    private String getValue(String tag, Element element) {
        // Takes the first matching descendant and returns the value of its first child node; for
        // example, <title>Hi</title> gives "Hi", while a first child that is an element gives
        // null.
        Node item = element.getElementsByTagName(tag).item(0);
        // A missing or empty element gives an empty value
        if (item == null || !item.hasChildNodes()) {
            return "";
        }
        NodeList nodes = item.getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    public String getPostDate() {
        return postDate;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getFirstPostURL(String fileName) {

        String url = null;


        try (FileInputStream fis = new FileInputStream(new File(fileName))) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not expand entity references from the document
            factory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.parse(fis);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("post");

            // With no post element, item(0) is null, the resulting exception is caught and null is
            // returned.
            Node node = nList.item(0);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) node;
                url = getValue("link", eElement);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        return url;
    }

}
