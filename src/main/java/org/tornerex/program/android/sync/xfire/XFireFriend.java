/*
 * Holds one friend's profile as XFireQuery.getFriends fills it in by setting the package-visible
 * fields directly, while the getters only read them back. A text field stays null when the feed
 * lacks that element or leaves it empty, and in that case age stays 0.
 */
package org.tornerex.program.android.sync.xfire;

import java.net.URL;

/**
 * An XFire friend with the details of the profile feed. A missing detail is null, or 0 for age.
 */
public class XFireFriend {

  String username;
  String nickname;
  String realName;
  String gender;
  int age;
  String gamingStyle;
  String location;
  String country;
  String joinDate;
  String status;
  String website;
  String occupation;
  String interests;
  String biography;
  /**
   * Parsed with new URL from the feed text, so a malformed value fails the whole query before this
   * object is returned.
   */
  URL photo;

  public String getUsername() {
    return username;
  }

  public String getNickname() {
    return nickname;
  }

  public String getRealName() {
    return realName;
  }

  public String getGender() {
    return gender;
  }

  public int getAge() {
    return age;
  }

  public String getGamingStyle() {
    return gamingStyle;
  }

  public String getLocation() {
    return location;
  }

  public String getCountry() {
    return country;
  }

  public String getJoinDate() {
    return joinDate;
  }

  public String getStatus() {
    return status;
  }

  public String getWebsite() {
    return website;
  }

  public String getOccupation() {
    return occupation;
  }

  public String getInterests() {
    return interests;
  }

  public String getBiography() {
    return biography;
  }

  public URL getPhoto() {
    return photo;
  }
}
