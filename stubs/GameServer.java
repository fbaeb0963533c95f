// A plain stand-in for the game's server, which is not ours and cannot be had here. It listens on
// 127.0.0.1 port 4404, serves each client on a thread of its own, prints each line it receives and
// answers it with the same line, so that what the client sent shows on its screen.
// Run: java stubs/GameServer.java

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameServer {
  public static void main(String[] args) throws Exception {
    try (ServerSocket server = new ServerSocket(4404, 50, InetAddress.getByName("127.0.0.1"))) {
      System.out.println("game server stand-in on 127.0.0.1:4404");
      while (true) {
        Socket client = server.accept();
        new Thread(() -> serve(client)).start();
      }
    }
  }

  static void serve(Socket client) {
    String who = client.getRemoteSocketAddress().toString();
    System.out.println(who + " connected");
    try (client;
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8)) {
      String line;
      while ((line = in.readLine()) != null) {
        System.out.println(who + ": " + line);
        out.print("echo: " + line + "\n");
        out.flush();
      }
    } catch (Exception e) {
      System.out.println(who + ": " + e);
    }
    System.out.println(who + " went away");
  }
}
