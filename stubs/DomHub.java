/*
 * Stand-in for a DOM hub, for EZ-Plot's File > Read From Socket: listens on a
 * port of the loopback address and sends the bytes of a hit file to each
 * client that connects. Start it with: java stubs/DomHub.java <port> <hit file>
 */
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DomHub
{
    public static void main(String[] args) throws Exception
    {
        byte[] hits = Files.readAllBytes(Paths.get(args[1]));
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
                                               InetAddress.getLoopbackAddress());
        System.out.println("Serving " + args[1] + " on " + server.getLocalSocketAddress());
        while (true)
        {
            Socket client = server.accept();
            OutputStream out = client.getOutputStream();
            out.write(hits);
            out.flush();
            client.close();
        }
    }
}
