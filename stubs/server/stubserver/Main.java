// Stand-in for the IM server (6660), document server (6661), file server (6663) and call signalling
// server (4000) the client talks to. Arguments: [--bind 127.0.0.1] [--im 6660] [--doc 6661]
// [--file 6663] [--av 4000] [--data dir] [--domain corp]. Port 0 takes a free port; tests start it in-process with start(...).
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Main {
	public final int imPort, docPort, filePort, avPort;
	private final ServerSocket[] sockets;
	final ImServer im;
	private final CallServer calls;

	private Main(Store store, String bind, int im, int doc, int file, int av) throws IOException, InterruptedException {
		InetAddress address = InetAddress.getByName(bind);
		sockets = new ServerSocket[] { new ServerSocket(im, 50, address), new ServerSocket(doc, 50, address), new ServerSocket(file, 50, address) };
		imPort = sockets[0].getLocalPort();
		docPort = sockets[1].getLocalPort();
		filePort = sockets[2].getLocalPort();
		this.im = new ImServer(store, sockets[0]);
		this.im.oaAddress = "http://" + bind + ":" + imPort + "/Office/index.html";
		this.im.docPort = docPort;
		this.im.filePort = filePort;
		calls = new CallServer(new InetSocketAddress(address, av));
		avPort = calls.getPort();
		this.im.avAddress = bind + ":" + avPort;
		for (Runnable r : new Runnable[] { this.im, new DocServer(store, sockets[1]), new FileServer(store, sockets[2]) }) {
			Thread t = new Thread(r, r.getClass().getSimpleName());
			t.setDaemon(true);
			t.start();
		}
	}

	/** Starts the four servers on 127.0.0.1 with the data folder given. */
	public static Main start(Path data, int im, int doc, int file, int av) throws IOException, InterruptedException {
		return new Main(new Store(data, "corp"), "127.0.0.1", im, doc, file, av);
	}

	/** Stops listening and drops every connected client. */
	public void stop() throws IOException, InterruptedException {
		for (ServerSocket s : sockets)
			s.close();
		calls.stop();
		disconnectAll();
	}

	/** Closes every client's connection; the clients may log in again. */
	public void disconnectAll() {
		for (ImServer.Session session : im.sessions.values())
			Listener.close(session.socket);
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> opt = new HashMap<>(Map.of("--bind", "127.0.0.1", "--im", "6660", "--doc", "6661", "--file", "6663", "--av", "4000",
				"--data", "stubs/server/data", "--domain", "corp"));
		for (int i = 0; i + 1 < args.length; i += 2)
			opt.put(args[i], args[i + 1]);
		Main m = new Main(new Store(Path.of(opt.get("--data")), opt.get("--domain")), opt.get("--bind"), Integer.parseInt(opt.get("--im")),
				Integer.parseInt(opt.get("--doc")), Integer.parseInt(opt.get("--file")), Integer.parseInt(opt.get("--av")));
		System.out.println("IM " + m.imPort + ", documents " + m.docPort + ", files " + m.filePort + ", calls " + m.avPort + " on " + opt.get("--bind"));
		Thread.currentThread().join();
	}
}
