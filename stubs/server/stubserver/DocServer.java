// Stand-in for the document server the client talks to (port 6661): replies in GB2312, a
// read-only tree of folders and files from data/docs (each top folder a company root, and
// data/docs/personal/<login> the user's personal root).
package stubserver;

import com.seldara.bigant.data.CTalkCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

class DocServer extends Listener {
	final Store store;
	private final Map<Path, Integer> ids = new HashMap<>();
	private final List<Path> paths = new ArrayList<>();

	DocServer(Store store, ServerSocket socket) {
		super(socket);
		this.store = store;
	}

	private synchronized int id(Path p) {
		Integer id = ids.get(p);
		if (id == null) {
			paths.add(p);
			id = paths.size();
			ids.put(p, id);
		}
		return id;
	}

	private synchronized Path path(String objId) {
		try {
			int id = Integer.parseInt(objId.split("_")[0]);
			return id >= 1 && id <= paths.size() ? paths.get(id - 1) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	void serve(Socket socket) throws IOException {
		OutputStream out = socket.getOutputStream();
		Store.User[] user = new Store.User[1];
		ImServer.readFrames(socket.getInputStream(), 0, cmd -> {
			Frame reply = handle(cmd, user);
			out.write(reply.bytes(1));
			out.flush();
		});
	}

	private Frame handle(CTalkCommand cmd, Store.User[] user) throws IOException {
		String name = cmd.GetCmdName().toUpperCase();
		if (name.equals("DUSE")) {
			Store.User u = store.user(URLDecoder.decode(cmd.GetParam(2), "GB2312"));
			if (u == null || !u.password.equals(cmd.GetParam(3)))
				return new Frame("ERR", 2).prop("Method", "DUSE");
			user[0] = u;
			return new Frame("DUSE", "OK", u.id, u.login, u.name).prop("roles", 0).prop("dbtype", 0).prop("serverflag", 0);
		}
		if (user[0] == null)
			return new Frame("ERR", 1).prop("Method", name);
		Path docs = store.dir.resolve("docs");
		switch (name) {
		case "DLRI": {
			StringBuilder x = new StringBuilder("<ROOTS>");
			List<Path> roots = new ArrayList<>();
			if (Files.isDirectory(docs))
				try (Stream<Path> s = Files.list(docs)) {
					s.filter(p -> Files.isDirectory(p) && !p.getFileName().toString().equals("personal")).sorted().forEach(roots::add);
				}
			Path personal = docs.resolve("personal").resolve(user[0].login);
			for (Path root : roots)
				x.append(root(root, 1));
			if (Files.isDirectory(personal))
				x.append(root(personal, 3));
			return new Frame("DLRI").body(gb(x.append("</ROOTS>").toString()));
		}
		case "DGIA":
			return new Frame("DGIA").prop("Ace", 1023).prop("objid", cmd.GetPropData("ObjID")).prop("classid", cmd.GetPropData("ClassID"));
		case "DLSD": {
			Path dir = path(cmd.GetPropData("PObjID"));
			if (dir == null || !Files.isDirectory(dir))
				return new Frame("ERR", 1).prop("Method", name);
			StringBuilder x = new StringBuilder("<FSML classid=\"" + cmd.GetPropData("PClassID") + "\" objid=\"" + id(dir) + "\">");
			List<Path> children = new ArrayList<>();
			try (Stream<Path> s = Files.list(dir)) {
				s.sorted().forEach(children::add);
			}
			for (Path p : children) {
				String date = date(p);
				if (Files.isDirectory(p))
					x.append("<FOLDER classid=\"101\" objid=\"").append(id(p)).append("\" name=\"").append(Frame.xml(p.getFileName().toString()))
							.append("\" style=\"0\" creator=\"admin\" createdate=\"").append(date).append("\"/>");
				else
					x.append("<FILE objid=\"").append(id(p)).append("\" style=\"0\" creator=\"admin\" created=\"").append(date)
							.append("\" modified=\"").append(date).append("\" size=\"").append(Files.size(p)).append("\" ver=\"1\" userdata=\"\">")
							.append(Frame.xml(p.getFileName().toString())).append("</FILE>");
			}
			return new Frame("DLSD").body(gb(x.append("</FSML>").toString()));
		}
		case "DDNF": {
			Path file = path(cmd.GetPropData("ObjID"));
			if (file == null || !Files.isRegularFile(file))
				return new Frame("ERR", 1).prop("Method", name);
			return new Frame("DDNF").prop("filename", file.getFileName().toString()).body(Files.readAllBytes(file));
		}
		default:
			return new Frame("ERR", 1).prop("Method", name);
		}
	}

	private String root(Path root, int type) throws IOException {
		long count;
		try (Stream<Path> s = Files.list(root)) {
			count = s.count();
		}
		String name = Frame.xml(root.getFileName().toString());
		return "<ROOT id=\"" + id(root) + "\" type=\"" + type + "\" style=\"0\" name=\"" + name + "\" ace=\"1023\" displayname=\"" + name
				+ "\" size=\"" + count + "\"/>";
	}

	private static String date(Path p) throws IOException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Files.getLastModifiedTime(p).toMillis()));
	}

	private static byte[] gb(String s) {
		return s.getBytes(java.nio.charset.Charset.forName("GB2312"));
	}
}
