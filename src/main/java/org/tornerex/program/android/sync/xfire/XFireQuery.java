package org.tornerex.program.android.sync.xfire;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.tornerex.program.android.sync.xfire.authenticator.XFireAuthenticator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the user's friends feed and each friend's profile feed from XFire.
 */
public class XFireQuery {

  /**
   * The friends of the stored username, or none when no username is stored. A network or feed
   * error is thrown on.
   */
  public static XFireFriend[] getFriends() throws Exception {
    if (!XFireAuthenticator.credentialsKnown()) {
      return new XFireFriend[0];
    }

    NodeList friendNodes = readFeed(XFireAuthenticator.getFriendsUrl()).getElementsByTagName("friend");
    XFireFriend[] friends = new XFireFriend[friendNodes.getLength()];
    for (int i = 0; i < friends.length; i++) {
      String username = text((Element) friendNodes.item(i), "username");
      Element profile = readFeed(XFireAuthenticator.getProfileUrl(username));

      XFireFriend friend = new XFireFriend();
      friend.username = username;
      friend.nickname = text(profile, "nickname");
      friend.realName = text(profile, "realname");
      friend.gender = text(profile, "gender");
      String age = text(profile, "age");
      friend.age = (age == null) ? 0 : Integer.parseInt(age);
      friend.gamingStyle = text(profile, "gamingstyle");
      friend.location = text(profile, "location");
      friend.country = text(profile, "country");
      friend.joinDate = text(profile, "joindate");
      friend.status = text(profile, "status");
      friend.website = text(profile, "website");
      friend.occupation = text(profile, "occupation");
      friend.interests = text(profile, "interests");
      friend.biography = text(profile, "biography");
      String photo = text(profile, "photo");
      friend.photo = (photo == null) ? null : new URL(photo);
      friends[i] = friend;
    }
    return friends;
  }

  /**
   * The root element of the feed at the URL; any answer but HTTP 200 is an error.
   */
  static Element readFeed(String url) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
    }
    InputStream in = conn.getInputStream();
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    } finally {
      in.close();
    }
  }

  /**
   * The trimmed text of the first child element with this name, or null when it is missing or empty.
   */
  static String text(Element parent, String name) {
    NodeList nodes = parent.getElementsByTagName(name);
    if (nodes.getLength() == 0) {
      return null;
    }
    String value = nodes.item(0).getTextContent().trim();
    return value.equals("") ? null : value;
  }
}
