/*
 * Stand-in for the SCS data server. The real server reads a data-acquisition
 * controller and streams its channels to subscribers; this one speaks the same
 * wire protocol but serves the configuration and the data of two files:
 *
 *     java stubs/scs/ScsServer.java PORT API_KEY CONFIGURATION_FILE DATA_FILE
 *
 * It listens on PORT of the loopback address. Each subscriber that opens with
 * API_KEY gets the configuration, an Ack every timeout/2 seconds and, between
 * Start and Stop, the packages of DATA_FILE one every 100 ms; its messages are
 * stored and its custom XML is sent on to every subscriber.
 */
package scs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScsServer implements Runnable {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SS");

    /**
     * The messages that subscribers sent, "CODE TEXT" each
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final String apiKey, configuration;
    private final List<String> data = new ArrayList<>();

    /**
     * Creates a server that accepts subscribers on the given socket once run
     *
     * @param server the listening socket
     * @param apiKey the key that subscribers must open with
     * @param configuration the configuration package's body after its time stamp
     * @param data the data packages, a line each
     * @throws IOException if a file can't be read
     */
    public ScsServer(ServerSocket server, String apiKey, Path configuration, Path data) throws IOException {
        this.server = server;
        this.apiKey = apiKey;
        this.configuration = new String(Files.readAllBytes(configuration), StandardCharsets.UTF_8).trim();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                this.data.add(line.trim());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ServerSocket socket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        ScsServer server = new ScsServer(socket, args[1], Paths.get(args[2]), Paths.get(args[3]));
        System.out.println("SCS stand-in listening on " + socket.getLocalSocketAddress());
        server.run();
    }

    /**
     * Accepts subscribers, a thread each, until the listening socket is closed
     */
    @Override
    public void run() {
        try {
            while (true) {
                new Thread(new Subscriber(server.accept())).start();
            }
        } catch (IOException e) {
            System.out.println("SCS stand-in stopped: " + e.getMessage());
        }
    }

    /**
     * Reads a frame and returns its payload, descrambled
     */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        int[] header = new int[8];
        for (int i = 0; i < header.length; i++) {
            header[i] = in.readInt();
        }
        byte[] payload = new byte[header[0]];
        in.readFully(payload);
        boolean scrambled = (byte) (header[3] >> 16) == 1;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) {
            if (scrambled) {
                payload[i] ^= header[0] + i;
            }
            sum += payload[i] & 0xFF;
        }
        if (sum != header[2]) {
            throw new IOException("wrong checksum in package " + header[1]);
        }
        return payload;
    }

    /**
     * The text between two marks of an XML payload, or an empty string
     */
    static String between(String xml, String before, String after) {
        int start = xml.indexOf(before) + before.length();
        int end = xml.indexOf(after, start);
        return start < before.length() || end < 0 ? "" : xml.substring(start, end);
    }

    /**
     * The connection with one subscriber
     */
    final class Subscriber implements Runnable {

        private final Socket socket;
        private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        private ScheduledFuture<?> stream;
        private int packageNumber, nextLine;

        Subscriber(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            String name = "subscriber " + socket.getRemoteSocketAddress();
            System.out.println(name + " connected");
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                String open = new String(readFrame(in), StandardCharsets.UTF_8);
                int timeout = Integer.parseInt(between(open, "<timeout>", "</timeout>"));
                System.out.println(name + " sent package " + between(open, "packageNumber=\"", "\"") + ": Open, description "
                        + between(open, "<description>", "</description>") + ", timeout " + timeout);
                if (!apiKey.equals(between(open, "<API-Key>", "</API-Key>"))) {
                    sendXml("AuthenticationFailure", "<reason>Wrong Api-Key</reason>");
                    return;
                }
                subscribers.add(this);
                sendXml("Configuration", configuration);
                timer.scheduleAtFixedRate(() -> send(3, header(4, 0)), timeout / 2, timeout / 2, TimeUnit.SECONDS);
                while (true) {
                    byte[] payload = readFrame(in);
                    ByteBuffer buffer = ByteBuffer.wrap(payload);
                    short type = buffer.getShort(0);
                    String received = name + " sent package " + buffer.getInt(2) + ": ";
                    // a message's and a custom XML's own content starts after the source id and description
                    int body = type == 11 || type == 23 ? 28 + buffer.getInt(24) : 20;
                    switch (type) {
                        case 3:
                            System.out.println(received + "Close");
                            return;
                        case 5:
                            System.out.println(received + "Start");
                            if (stream == null) {
                                stream = timer.scheduleAtFixedRate(() -> sendData(data.get(nextLine++ % data.size())),
                                        0, 100, TimeUnit.MILLISECONDS);
                            }
                            break;
                        case 6:
                            System.out.println(received + "Stop");
                            if (stream != null) {
                                stream.cancel(false);
                                stream = null;
                            }
                            break;
                        case 11:
                            String message = buffer.getInt(body) + " "
                                    + new String(payload, body + 4, payload.length - body - 4, StandardCharsets.UTF_8);
                            messages.add(message);
                            System.out.println(received + "Message stored: " + message);
                            break;
                        case 23:
                            System.out.println(received + "CustomXMLData "
                                    + new String(payload, body, payload.length - body, StandardCharsets.UTF_8));
                            for (Subscriber subscriber : subscribers) {
                                subscriber.send(3, payload);
                            }
                            break;
                        default:
                            System.out.println(received + (type == 4 ? "Ack" : "type " + type));
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.out.println(name + ": " + e);
            } finally {
                subscribers.remove(this);
                timer.shutdownNow();
                close();
                System.out.println(name + " left");
            }
        }

        /**
         * A binary package header: type, number, UTC time stamp and filter id
         */
        private ByteArrayOutputStream header(int type, int filterId) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            LocalDateTime now = LocalDateTime.now(Clock.systemUTC());
            try {
                out.writeShort(type);
                out.writeInt(packageNumber);
                out.writeShort(now.getYear());
                out.writeByte(now.getMonthValue());
                out.writeByte(now.getDayOfMonth());
                out.writeByte(now.getHour());
                out.writeByte(now.getMinute());
                out.writeByte(now.getSecond());
                out.writeShort(now.getNano() / 1000000);
                out.writeShort(filterId);
                out.write(new byte[3]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes;
        }

        /**
         * Sends the package that a line of the data file describes
         */
        private void sendData(String line) {
            String[] field = line.split(" ", 5);
            String kind = field[0];
            ByteArrayOutputStream bytes = header(kind.equals("analog") ? 13 : kind.equals("digital") ? 14 : 11,
                    kind.equals("analog") ? Integer.parseInt(field[3]) : 0);
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeInt(Integer.parseInt(field[1]));
                out.writeInt(field[2].getBytes(StandardCharsets.UTF_8).length);
                out.write(field[2].getBytes(StandardCharsets.UTF_8));
                if (kind.equals("analog")) {
                    String[] channels = field[4].split(";");
                    out.writeInt(channels.length);
                    out.writeInt(channels[0].split(",").length);
                    for (String channel : channels) {
                        for (String sample : channel.split(",")) {
                            out.writeDouble(Double.parseDouble(sample));
                        }
                    }
                } else if (kind.equals("digital")) {
                    String[] lines = field[3].split(",");
                    out.writeInt(lines.length);
                    for (String state : lines) {
                        out.writeByte(Integer.parseInt(state));
                    }
                } else {
                    out.writeInt(Integer.parseInt(field[3]));
                    out.write(field[4].getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            send(3, bytes);
        }

        /**
         * Sends an XML package with the given body after its time stamp
         */
        private void sendXml(String type, String body) {
            String xml = "<package packageNumber=\"" + packageNumber + "\"><packageType>" + type
                    + "</packageType><timeStamp>" + LocalDateTime.now(Clock.systemUTC()).format(STAMP)
                    + "</timeStamp>" + body + "</package>";
            send(1, xml.getBytes(StandardCharsets.UTF_8));
        }

        private void send(int format, ByteArrayOutputStream payload) {
            send(format, payload.toByteArray());
        }

        /**
         * Frames and scrambles a payload and sends it; a subscriber that can't
         * be written to is dropped
         */
        private synchronized void send(int format, byte[] payload) {
            ByteBuffer frame = ByteBuffer.allocate(32 + payload.length);
            frame.putInt(payload.length).putInt(packageNumber++);
            int sum = 0;
            for (int i = 0; i < payload.length; i++) {
                sum += payload[i] & 0xFF;
                frame.put(32 + i, (byte) (payload[i] ^ (payload.length + i)));
            }
            frame.putInt(8, sum).put(12, (byte) format).put(13, (byte) 1);
            try {
                socket.getOutputStream().write(frame.array());
                socket.getOutputStream().flush();
            } catch (IOException e) {
                close();
            }
        }

        private void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
