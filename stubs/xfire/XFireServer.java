/*
 * Stand-in for the XFire server, which is gone. It builds the friends and profile feeds that the
 * app reads (../shared/xfire-feed.md) from a data file of users (users.properties beside this file,
 * read again on every request), answers 404 for an unknown user, and serves each avatar as a
 * generated PNG of one solid colour. Runs point the app at it with http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port>, so the URLs in the app stay as they are.
 *
 * On its own: java stubs/xfire/XFireServer.java <port> [data file]
 */
package xfire;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;

public class XFireServer {

  public static final Path DEFAULT_DATA = Paths.get("stubs", "xfire", "users.properties");

  /** The profile feed's elements, in the order they are written. */
  static final String[] PROFILE_FIELDS = {
    "nickname", "realname", "gender", "age", "gamingstyle", "location", "country", "joindate",
    "status", "website", "occupation", "interests", "biography"
  };

  final HttpServer server;
  final Path data;

  public XFireServer(int port, Path data) throws IOException {
    this.data = data;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
  }

  public static void main(String[] args) throws IOException {
    XFireServer server = new XFireServer(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
    server.start();
    System.out.println("XFire stand-in on 127.0.0.1:" + server.getPort());
  }

  /** Starts on a free port of 127.0.0.1 and points this JVM's HTTP proxy at it. */
  public static XFireServer startAsProxy(Path data) throws IOException {
    XFireServer server = new XFireServer(0, data);
    server.start();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    return server;
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** Routes by path alone, so proxied requests with an absolute URI reach the same feeds. */
  void handle(HttpExchange exchange) throws IOException {
    try {
      Properties users = new Properties();
      try (Reader reader = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
        users.load(reader);
      }
      String[] path = exchange.getRequestURI().getPath().split("/");
      String user = path.length > 2 ? path[2] : "";
      boolean known = Arrays.asList(users.getProperty("users", "").split(",")).contains(user);

      if (known && path.length == 4 && path[1].equals("xml") && path[3].equals("user_friends")) {
        StringBuilder xml = new StringBuilder("<friends>\n");
        for (String friend : users.getProperty(user + ".friends", "").split(",")) {
          if (!friend.isEmpty()) {
            xml.append("  <friend>").append(element("username", friend))
               .append(element("nickname", users.getProperty(friend + ".nickname", ""))).append("</friend>\n");
          }
        }
        send(exchange, 200, "text/xml; charset=utf-8", xml.append("</friends>\n").toString().getBytes(StandardCharsets.UTF_8));
      } else if (known && path.length == 4 && path[1].equals("xml") && path[3].equals("user_profile")) {
        StringBuilder xml = new StringBuilder("<user_profile>\n  ").append(element("username", user)).append('\n');
        for (String field : PROFILE_FIELDS) {
          xml.append("  ").append(element(field, users.getProperty(user + "." + field, ""))).append('\n');
        }
        String photo = users.containsKey(user + ".avatar")
            ? "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + user + ".png" : "";
        xml.append("  ").append(element("photo", photo)).append("\n</user_profile>\n");
        send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
      } else if (path.length == 3 && path[1].equals("avatar") && user.endsWith(".png")
          && users.containsKey(user.replace(".png", "") + ".avatar")) {
        // "<size> <colour>", e.g. "200 #3366cc"
        String[] avatar = users.getProperty(user.replace(".png", "") + ".avatar").trim().split("\\s+");
        int size = Integer.parseInt(avatar[0]);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(avatar[1]));
        graphics.fillRect(0, 0, size, size);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
      } else {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
      }
    } finally {
      exchange.close();
    }
  }

  static String element(String name, String value) {
    String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return "<" + name + ">" + text + "</" + name + ">";
  }

  static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
