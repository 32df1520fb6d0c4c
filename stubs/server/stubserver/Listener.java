// Stand-in for the IM, document and file servers the client talks to: the accept loop shared by
// the three ports, one thread per connection.
package stubserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

abstract class Listener implements Runnable {
	final ServerSocket server;

	Listener(ServerSocket server) {
		this.server = server;
	}

	abstract void serve(Socket socket) throws IOException;

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> {
					try {
						serve(socket);
					} catch (IOException e) {
						// connection ended
					} finally {
						close(socket);
					}
				}, getClass().getSimpleName());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
