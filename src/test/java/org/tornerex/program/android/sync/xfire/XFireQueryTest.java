/*
 * Calls XFireQuery.getFriends against XFireServer's default data, with the username set through
 * XFireAuthenticator. It checks that a full profile and a sparse one both parse into XFireFriend,
 * that an unknown user's feed raises IOException, and that a null username gives an empty array.
 */
package org.tornerex.program.android.sync.xfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tornerex.android.Settings;
import org.tornerex.program.android.sync.xfire.authenticator.XFireAuthenticator;

import xfire.XFireServer;

@RunWith(RobolectricTestRunner.class)
public class XFireQueryTest {

  XFireServer server;

  @Before
  public void startXFire() throws Exception {
    server = XFireServer.startAsProxy(XFireServer.DEFAULT_DATA);
    // Binds Settings to the application, whose shared preferences hold the username set in each
    // test.
    Settings.setApplication(RuntimeEnvironment.getApplication());
  }

  @After
  public void stopXFire() {
    server.stop();
  }

  @Test
  public void getFriendsReadsEachFriendsProfile() throws Exception {
    XFireAuthenticator.setUsername("alice");

    XFireFriend[] friends = XFireQuery.getFriends();

    assertEquals(3, friends.length);
    // Friends come back in feed order: bob first and dave third.
    XFireFriend bob = friends[0];
    assertEquals("bob", bob.getUsername());
    assertEquals("Bobby", bob.getNickname());
    assertEquals("Bob Stone", bob.getRealName());
    assertEquals(27, bob.getAge());
    assertEquals("Plays at night & weekends.", bob.getBiography());
    assertEquals("http://www.xfire.com/avatar/bob.png", bob.getPhoto().toString());
    XFireFriend dave = friends[2];
    assertEquals("dave", dave.getUsername());
    assertEquals("2009-01-05", dave.getJoinDate());
    assertNull(dave.getRealName());
    // Profile elements that are missing give null, and a missing age gives 0.
    assertEquals(0, dave.getAge());
    assertNull(dave.getPhoto());
  }

  @Test(expected = IOException.class)
  public void anUnknownUsersFeedIsThrownOn() throws Exception {
    // The test expects the server's non-200 answer for an unknown user to surface from readFeed as
    // IOException.
    XFireAuthenticator.setUsername("nobody");
    XFireQuery.getFriends();
  }

  @Test
  public void noUsernameMakesNoRequest() throws Exception {
    // The server is stopped first, so any request would fail; the empty result shows that none was
    // made.
    server.stop();
    XFireAuthenticator.setUsername(null);
    assertEquals(0, XFireQuery.getFriends().length);
  }
}
