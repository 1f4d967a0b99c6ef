/*
 * Keeps the XFire username in a field and in the Settings store under one key, and builds XML feed
 * addresses from it.
 */
package org.tornerex.program.android.sync.xfire.security;

import org.tornerex.android.Settings;

/**
 * Stores information about the current authentication status
 *
 */

public class XFireAuthProtocol {

  String username = null;
  
  public String getUsername(){
    return username;
  }
  
  public String getFriendsUrl() {
    // Until loadFromSettings or setUsername sets the field, the path holds the text null.
    return "http://www.xfire.com/xml/" + username + "/user_friends/";
  }
  
  public String getProfileUrl(String xfireUsername) {
    return "http://www.xfire.com/xml/" + xfireUsername + "/user_profile/";
  }
  
  /**
   * Load configuration settings from previously stored settings object
   * 
   */
  public void loadFromSettings() {
    // Without an application, Settings is not read and the field keeps its prior value.
    if(Settings.hasApplication()){
      username = Settings.getString("XFireUsername");
    }
  }
  
  public void setUsername(String xfireUsername) {
    this.username = xfireUsername;
    Settings.set("XFireUsername", xfireUsername);
  }

  
}
