// Stand-in for the file server the client talks to (port 6663): length-prefixed frames; uploads
// resume from what is stored, downloads go in chunks, name, size and md5 are recorded.
package stubserver;

import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.data.CTalkCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

class FileServer extends Listener {
	final Store store;

	FileServer(Store store, ServerSocket socket) {
		super(socket);
		this.store = store;
	}

	@Override
	void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		Path dir = store.dir.resolve("files");
		Files.createDirectories(dir);
		while (true) {
			int len = in.readInt();
			byte[] packet = in.readNBytes(len);
			CDataBuffer data = new CDataBuffer(2);
			data.WriteByteArray(packet, 0, packet.length);
			CTalkCommand cmd = new CTalkCommand(2);
			cmd.LoadData(data);
			String guid = cmd.GetPropData("fguid");
			if (!guid.matches("[0-9A-Za-z{}-]+"))
				return;
			Path file = dir.resolve(guid);
			switch (cmd.GetCmdName().toLowerCase()) {
			case "fupload": {
				Store.FileRec rec = new Store.FileRec();
				rec.guid = guid;
				rec.name = cmd.GetPropData("fname");
				rec.size = Long.parseLong(cmd.GetPropData("fsize"));
				rec.path = file;
				synchronized (store) {
					store.files.put(guid, rec);
				}
				long have = Files.exists(file) ? Files.size(file) : 0;
				if (have >= rec.size)
					finish(out, rec);
				else
					send(out, new Frame("fstart").prop("fguid", guid).prop("fpointer", have));
				break;
			}
			case "fdata": {
				long pointer = Long.parseLong(cmd.GetPropData("fpointer"));
				try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw")) {
					raf.seek(pointer);
					raf.write(Frame.body(cmd));
				}
				Store.FileRec rec = store.files.get(guid);
				if (rec != null && Files.size(file) >= rec.size)
					finish(out, rec);
				break;
			}
			case "fget": {
				Store.FileRec rec = store.files.get(guid);
				if (rec == null || !Files.exists(file))
					send(out, new Frame("finfo").prop("ferror", -1).prop("fguid", guid));
				else
					send(out, new Frame("finfo").prop("ferror", 0).prop("fguid", guid).prop("fmd5", rec.md5).prop("fname", rec.name)
							.prop("fsize", rec.size));
				break;
			}
			case "fstart": {
				long pointer = Long.parseLong(cmd.GetPropData("fpointer").isEmpty() ? "0" : cmd.GetPropData("fpointer"));
				byte[] all = Files.readAllBytes(file);
				for (long off = pointer; off < all.length; off += 32768) {
					int n = (int) Math.min(32768, all.length - off);
					byte[] chunk = new byte[n];
					System.arraycopy(all, (int) off, chunk, 0, n);
					send(out, new Frame("fdata").prop("fguid", guid).prop("fpointer", off).prop("fbytes", n).body(chunk));
				}
				break;
			}
			default:
				break;
			}
		}
	}

	private void finish(DataOutputStream out, Store.FileRec rec) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(rec.path)))
				sb.append(String.format("%02x", b));
			rec.md5 = sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		send(out, new Frame("fok").prop("fguid", rec.guid));
	}

	private static void send(DataOutputStream out, Frame f) throws IOException {
		byte[] b = f.bytes(2);
		out.writeInt(b.length);
		out.write(b);
		out.flush();
	}
}
