// Stand-in for the IM server the client talks to (port 6660): logins, presence, the organisation
// tree, groupings, discussions, messages with receipts and offline delivery, notices, profiles,
// search; plain HTTP GET on the same port serves uploaded photos and the files of /Update/.
package stubserver;

import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.encrypt.BTEncrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImServer extends Listener {
	static final String ATEN_KEY = "2B9i7g1A14n20t";

	final Store store;
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	String oaAddress = "", avAddress = "";
	int docPort, filePort;

	ImServer(Store store, ServerSocket socket) {
		super(socket);
		this.store = store;
	}

	class Session {
		final Socket socket;
		final OutputStream out;
		Store.User user;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(Frame f) {
			try {
				out.write(f.bytes(0));
				out.flush();
			} catch (IOException e) {
				close(socket);
			}
		}
	}

	@Override
	void serve(Socket socket) throws IOException {
		PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 4);
		byte[] head = in.readNBytes(4);
		in.unread(head);
		if (new String(head, StandardCharsets.US_ASCII).equals("GET ")) {
			http(in, socket.getOutputStream());
			return;
		}
		Session s = new Session(socket);
		socket.setSoTimeout(180_000);
		try {
			readFrames(in, 0, cmd -> handle(s, cmd));
		} finally {
			if (s.user != null && sessions.get(s.user.login) == s) {
				sessions.remove(s.user.login);
				broadcastStatus(s.user, 1);
			}
		}
	}

	interface Handler {
		void handle(CTalkCommand cmd) throws IOException;
	}

	static void readFrames(InputStream in, int type, Handler handler) throws IOException {
		CDataBuffer cache = new CDataBuffer(type);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			cache.WriteByteArray(buf, 0, n);
			while (cache.GetLength() > 0) {
				CTalkCommand cmd = new CTalkCommand(type);
				CDataBuffer rest = cmd.LoadData(cache);
				if (!cmd.LoadDataIsOK())
					break;
				cache = rest;
				handler.handle(cmd);
			}
		}
	}

	private void http(InputStream in, OutputStream out) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) > 0 && c != '\n')
			line.append((char) c);
		String path = line.toString().split(" ")[1].replace("%7B", "{").replace("%7D", "}").replace("%7b", "{").replace("%7d", "}");
		// the query (the office page's token) is not part of the file's path
		path = path.split("\\?")[0];
		Path file = null;
		if (path.startsWith("/Faces/"))
			file = store.dir.resolve("faces").resolve(Path.of(path.substring(7)).getFileName().toString());
		else if (path.startsWith("/Update/"))
			file = store.dir.resolve("Update").resolve(Path.of(path.substring(8)).getFileName().toString());
		else if (path.startsWith("/Office/"))
			file = store.dir.resolve("Office").resolve(Path.of(path.substring(8)).getFileName().toString());
		if (file != null && Files.isRegularFile(file)) {
			byte[] data = Files.readAllBytes(file);
			out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(data);
		} else {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		out.flush();
	}

	Frame statusFrame(Store.User u, int status) {
		return new Frame("NTE", "NUSS", status, store.full(u.login)).prop("userid", u.id).prop("username", u.name)
				.prop("itemorder", u.itemIndex).prop("platform", 5).prop("note", u.note);
	}

	void broadcastStatus(Store.User u, int status) {
		for (Session other : sessions.values())
			if (other.user != u)
				other.send(statusFrame(u, status));
	}

	int status(Store.User u) {
		return sessions.containsKey(u.login) ? 3 : 1;
	}

	private void handle(Session s, CTalkCommand cmd) throws IOException {
		String name = cmd.GetCmdName().toUpperCase();
		if (name.equals("USR")) {
			login(s, cmd);
			return;
		}
		if (s.user == null)
			return;
		Store.User me = s.user;
		switch (name) {
		case "CCL":
			s.send(new Frame("CCL"));
			break;
		case "LSV":
			listViews(s, cmd.GetPropData("ViewTypes"));
			break;
		case "LIM":
			listMembers(s, cmd.GetParam(0), cmd.GetParam(1));
			break;
		case "USIM":
			userInfo(s, cmd.GetParam(0), cmd.GetParam(1).contains("ALLDEPTINFO"));
			break;
		case "RUS": {
			Store.User u = store.user(new String(Frame.body(cmd), StandardCharsets.UTF_8).trim());
			if (u != null)
				s.send(statusFrame(u, status(u)));
			break;
		}
		case "LGV": {
			List<Store.Group> list = store.discussionsOf(me);
			for (int i = 0; i < list.size(); i++)
				s.send(new Frame("LGV", i + 1, list.size(), list.get(i).id, list.get(i).name)
						.prop("ownerid", list.get(i).ownerId).prop("domainname", store.domain));
			if (list.isEmpty())
				s.send(new Frame("LGV", 0, 0));
			break;
		}
		case "SLGV":
			s.send(new Frame("SLGV").prop("cid", store.domain).prop("charset", "UTF-8").body("<L/>"));
			break;
		case "SCOP":
			s.send(new Frame("SCOP", 0, 0));
			break;
		case "LBD":
			listNotices(s);
			break;
		case "RBD":
			readNotice(s, cmd.GetPropData("BoardID"));
			break;
		case "SBR": {
			Store.Notice n = store.notices.get(cmd.GetPropData("BoardID"));
			if (n != null)
				synchronized (store) {
					n.readBy.add(me.login);
				}
			break;
		}
		case "MSG":
			message(s, cmd);
			break;
		case "RCM": {
			Store.Message m = store.messages.get(cmd.GetParam(0));
			if (m != null)
				s.send(rcm(m));
			break;
		}
		case "SMR":
			readReceipt(s, cmd.GetParam(0));
			break;
		case "NEV":
			if (cmd.GetParam(0).equals("2")) {
				store.createPersonalView(me, cmd.GetParam(1));
				s.send(new Frame("NEV", 2));
			} else {
				Store.Group g = store.createDiscussion(me, cmd.GetParam(1));
				s.send(new Frame("NEV", 8, g.name, g.id).prop("domainname", store.domain));
			}
			break;
		case "NEG": {
			Store.Group view = store.group(cmd.GetParam(1));
			if (view != null && view.ownerId == me.id) {
				store.createSubGroup(me, cmd.GetParam(1), cmd.GetParam(2));
				s.send(new Frame("NEG"));
			}
			break;
		}
		case "AUI":
		case "REM": {
			Store.User u = store.userById(cmd.GetParam(0));
			Store.Group g = store.group(cmd.GetParam(2));
			if (u != null && g != null && (g.type == 8 ? g.members.contains(me.login) : g.ownerId == me.id))
				synchronized (store) {
					if (name.equals("AUI"))
						g.members.add(u.login);
					else
						g.members.remove(u.login);
				}
			break;
		}
		case "RIM": {
			Store.Group g = store.group(cmd.GetParam(1));
			if (g != null && g.type == 2 && g.ownerId == me.id)
				synchronized (store) {
					store.groups.remove(g.id);
				}
			break;
		}
		case "REV":
		case "UGO": {
			Store.Group g = store.group(cmd.GetParam(0));
			if (g != null && g.ownerId == me.id)
				synchronized (store) {
					if (name.equals("REV"))
						g.name = cmd.GetParam(1);
					else if (store.userById(cmd.GetParam(1)) != null)
						g.ownerId = Integer.parseInt(cmd.GetParam(1));
				}
			break;
		}
		case "DEV": {
			Store.Group g = store.group(cmd.GetParam(0));
			if (g != null && g.type == 8 && g.ownerId == me.id) {
				synchronized (store) {
					store.groups.remove(g.id);
				}
				Store.Message m = newMessage(me, "Ant_GroupDis:" + g.id, 14, "Text/Text", "", "DEG:Group".getBytes(StandardCharsets.UTF_8));
				m.talkId = store.domain + "_" + g.id + "_" + g.id;
				deliver(m, new ArrayList<>(g.members));
			}
			break;
		}
		case "LVF": {
			Store.Group g = store.group(cmd.GetParam(0));
			List<String[]> files = g == null ? List.of() : new ArrayList<>(g.files);
			for (int i = 0; i < files.size(); i++) {
				String[] f = files.get(i);
				Store.User sender = store.user(f[4]);
				s.send(new Frame("LVF", i + 1, files.size(), g.id).prop("fileid", f[0]).prop("filemd5", f[3]).prop("filename", f[1])
						.prop("filesize", f[2]).prop("filestatus", store.files.containsKey(f[0]) ? 1 : 0).prop("senddate", f[5]).prop("sendid", sender.id)
						.prop("sendlogin", store.full(sender.login)).prop("sendname", sender.name));
			}
			if (files.isEmpty())
				s.send(new Frame("LVF", 0, 0, cmd.GetParam(0)));
			break;
		}
		case "SHO":
			search(s, cmd.GetParam(0));
			break;
		case "SHU": {
			Matcher m = Pattern.compile("Col_LoginName\\s*=\\s*'((?:[^']|'')*)'").matcher(cmd.GetPropData("where"));
			Store.User u = m.find() ? store.user(m.group(1).replace("''", "'")) : null;
			if (u != null)
				s.send(new Frame("SHU", 1, 1).prop("id", u.id).prop("loginname", u.login).prop("name", u.name).prop("domainname", store.domain));
			else
				s.send(new Frame("SHU", 0, 0));
			break;
		}
		case "PSW": {
			String old = BTEncrypt.Decrypt(cmd.GetPropData("OldPwd"), ATEN_KEY);
			if (old.equals(me.password)) {
				synchronized (store) {
					me.password = BTEncrypt.Decrypt(cmd.GetPropData("NewPwd"), ATEN_KEY);
				}
				s.send(new Frame("PSW", "OK"));
			} else {
				s.send(new Frame("ERR", 3).prop("Method", "PSW"));
			}
			break;
		}
		case "CHI":
			changeInfo(me, cmd.GetPropData("infos"));
			break;
		case "UPF": {
			String file = Path.of(cmd.GetPropData("FilePath").replace('\\', '/')).getFileName().toString();
			Path faces = store.dir.resolve("faces");
			Files.createDirectories(faces);
			Files.write(faces.resolve(file), Frame.body(cmd));
			synchronized (store) {
				me.pic = "AntWeb:/Faces/" + file;
			}
			break;
		}
		default:
			break;
		}
	}

	private void login(Session s, CTalkCommand cmd) {
		Store.User u = store.user(cmd.GetParam(2));
		String type = cmd.GetParam(1);
		String given = cmd.GetParam(3);
		String password = type.equalsIgnoreCase("MD5") ? null : BTEncrypt.Decrypt(given, ATEN_KEY);
		boolean ok = u != null && (password != null ? password.equals(u.password) : md5(u.password).equalsIgnoreCase(given));
		if (!ok) {
			s.send(new Frame("ERR", 2).prop("Method", "USR"));
			return;
		}
		Session old = sessions.put(u.login, s);
		if (old != null && old != s) {
			old.send(new Frame("OUT", 1));
			close(old.socket);
		}
		s.user = u;
		String token = UUID.randomUUID().toString().replace("-", "");
		Frame answer = new Frame("USR", "OK", u.id, store.full(u.login), u.name, 0, 1, 0, 0, u.itemIndex).prop("companyname", "Company")
				.prop("Note", u.note).prop("baseace", 0).prop("domainname", store.domain).prop("servertime", Store.gmt(System.currentTimeMillis()))
				.prop("serverflag", 0).prop("token", token).prop("OA_Address", oaAddress + "?token=" + token).prop("AV_Address", avAddress)
				.prop("ADSServer", s.socket.getLocalAddress().getHostAddress()).prop("ADSPort", docPort)
				.prop("fileserveraddr", s.socket.getLocalAddress().getHostAddress()).prop("fileserverport", filePort);
		store.loginProps.forEach(answer::prop);
		s.send(answer);
		broadcastStatus(u, 3);
		for (String guid : store.takeOffline(u.login)) {
			Store.Message m = store.messages.get(guid);
			s.send(new Frame("NTE", "NMSG", guid).prop("datapath", guid).prop("subject", m.subject).prop("isread", 0)
					.prop("msgtype", m.type).prop("ack", guid));
		}
		for (String[] r : store.takeReceipts(u.login))
			s.send(new Frame("NTE", "NOPM", r[0]).prop("opendate", r[1]));
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void listViews(Session s, String viewType) {
		List<Store.Group> views = new ArrayList<>();
		if (viewType.equals("2")) {
			Store.Group v = store.personalView(s.user);
			if (v != null)
				views.add(v);
		} else {
			synchronized (store) {
				for (Store.Group g : store.groups.values())
					if (g.type == 1)
						views.add(g);
			}
		}
		for (int i = 0; i < views.size(); i++) {
			Store.Group v = views.get(i);
			s.send(new Frame("LSV", i + 1, views.size(), viewType.equals("2") ? 2 : 1, v.id, v.name, 0, v.itemIndex).prop("SyncID", v.id));
		}
		if (views.isEmpty())
			s.send(new Frame("LSV", 0, 0));
	}

	private void listMembers(Session s, String type, String id) {
		Store.Group g = store.group(id);
		List<Frame> rows = new ArrayList<>();
		if (g != null) {
			for (Store.Group child : store.children(g))
				rows.add(new Frame("LIM", type, id).prop("ItemType", 2).prop("ID", child.id).prop("Name", child.name)
						.prop("ItemIndex", child.itemIndex).prop("SyncID", child.id));
			List<Store.User> users = new ArrayList<>();
			if (g.type == 4)
				users.addAll(store.deptUsers(g.id));
			synchronized (store) {
				for (String login : g.members)
					users.add(store.users.get(login));
			}
			for (Store.User u : users)
				rows.add(new Frame("LIM", type, id).prop("ItemType", 1).prop("ID", u.id).prop("Name", u.name)
						.prop("LoginName", store.full(u.login)).prop("note", u.note).prop("ItemIndex", u.itemIndex)
						.prop("onlinestate", status(u)).prop("platform", 5));
		}
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).params.add(String.valueOf(i + 1));
			rows.get(i).params.add(String.valueOf(rows.size()));
			s.send(rows.get(i));
		}
		if (rows.isEmpty())
			s.send(new Frame("LIM", type, id, 0, 0));
	}

	private void userInfo(Session s, String login, boolean allDepts) {
		Store.User u = store.user(login);
		if (u == null)
			return;
		Store.Group dept = store.groups.get(u.deptId);
		StringBuilder x = new StringBuilder("<USIM>");
		String[][] items = { { "USERID", "" + u.id }, { "USERNAME", u.name }, { "DEPTINFO", dept == null ? "" : dept.name },
				{ "JOBTITLE", u.job }, { "MOBILE", u.mobile }, { "OPHONE", u.ophone }, { "EMAIL", u.email }, { "SEX", u.sex },
				{ "BIRTHDAY", u.birthday }, { "NOTE", u.note }, { "QQ", u.qq }, { "PIC", u.pic } };
		for (String[] item : items)
			x.append("<Item n=\"").append(item[0]).append("\">").append(Frame.xml(item[1])).append("</Item>");
		if (allDepts)
			x.append("<Item n=\"ALLDEPTINFO\">").append(Frame.xml(store.deptPath(u))).append("</Item>");
		x.append("</USIM>");
		s.send(new Frame("USIM", store.full(u.login)).prop("charset", "UTF-8").body(x.toString()));
	}

	private void listNotices(Session s) {
		StringBuilder x = new StringBuilder("<L>");
		synchronized (store) {
			for (Store.Notice n : store.notices.values())
				x.append("<Item id=\"").append(Frame.xml(n.id)).append("\" t=\"").append(Frame.xml(n.title)).append("\" tm=\"")
						.append(n.date).append("\" r=\"").append(n.readBy.contains(s.user.login) ? 1 : 0).append("\" c=\"")
						.append(store.full(n.creator)).append("\"/>");
		}
		s.send(new Frame("LBD").prop("charset", "UTF-8").body(x.append("</L>").toString()));
	}

	private void readNotice(Session s, String id) {
		Store.Notice n = store.notices.get(id);
		if (n == null)
			return;
		Store.User creator = store.user(n.creator);
		s.send(new Frame("RBD").body("<L><Item id=\"" + Frame.xml(n.id) + "\" t=\"" + Frame.xml(n.title) + "\" c=\"" + store.full(n.creator)
				+ "\" cn=\"" + Frame.xml(creator == null ? n.creator : creator.name) + "\" d=\"" + n.date + "\">" + Frame.xml(n.text) + "</Item></L>"));
	}

	private Store.Message newMessage(Store.User from, String target, int type, String contentType, String subject, byte[] body) {
		Store.Message m = new Store.Message();
		m.guid = "{" + UUID.randomUUID() + "}";
		m.from = from.login;
		m.target = target;
		m.type = type;
		m.contentType = contentType;
		m.subject = subject;
		m.talkId = "";
		m.body = body;
		m.date = Store.gmt(System.currentTimeMillis());
		return m;
	}

	private void message(Session s, CTalkCommand cmd) {
		Store.Message m = new Store.Message();
		m.guid = cmd.GetPropData("MsgID");
		m.from = s.user.login;
		m.target = cmd.GetParam(0);
		m.type = cmd.GetPropDataToInt("msgtype");
		m.contentType = cmd.GetPropData("Content-Type");
		m.subject = cmd.GetPropData("Subject");
		m.talkId = cmd.GetPropData("talkid");
		m.body = Frame.body(cmd);
		m.date = Store.gmt(System.currentTimeMillis());
		List<String> receivers = new ArrayList<>();
		if (m.target.startsWith("Ant_GroupDis:")) {
			Store.Group g = store.group(m.target.substring(13));
			if (g == null)
				return;
			synchronized (store) {
				receivers.addAll(g.members);
				recordSharedFile(g, m);
			}
		} else {
			for (String login : m.target.split(";"))
				if (store.user(login) != null)
					receivers.add(store.user(login).login);
		}
		s.send(new Frame("MSG", m.guid, m.target, 0, m.date).prop("msgtype", m.type));
		deliver(m, receivers);
	}

	/** A discussion message whose BTF holds a file puts that file in the discussion's list. */
	private void recordSharedFile(Store.Group g, Store.Message m) {
		Matcher f = Pattern.compile("<File name=\"([^\"]*)\" size=\"(\\d+)\"[^>]*>([^<]*)</File>").matcher(new String(m.body, StandardCharsets.UTF_8));
		while (f.find()) {
			String info = com.seldara.bigant.utilites.BTTextUtil.DecodeXmlString(f.group(3));
			String guid = info.substring(info.lastIndexOf(';') + 1);
			Store.FileRec rec = store.files.get(guid);
			g.files.add(new String[] { guid, com.seldara.bigant.utilites.BTTextUtil.DecodeXmlString(f.group(1)), f.group(2),
					rec == null ? guid : rec.md5, m.from, m.date });
		}
	}

	private void deliver(Store.Message m, List<String> receivers) {
		receivers.remove(m.from);
		m.receivers = receivers;
		store.messages.put(m.guid, m);
		for (String login : receivers) {
			Session to = sessions.get(login);
			if (to != null)
				to.send(rcm(m));
			else
				store.queueOffline(login, m.guid);
		}
	}

	private Frame rcm(Store.Message m) {
		Store.User from = store.user(m.from);
		StringBuilder users = new StringBuilder(store.full(from.login) + ";" + from.name);
		for (String login : m.receivers) {
			Store.User u = store.user(login);
			users.append('|').append(store.full(u.login)).append(';').append(u.name);
		}
		return new Frame("RCM", m.guid, 0, store.full(from.login), from.name).prop("msgid", m.guid).prop("sender", store.full(from.login))
				.prop("sendername", from.name).prop("senddate", m.date).prop("content-type", m.contentType).prop("subject", m.subject)
				.prop("msgtype", m.type).prop("talkid", m.talkId).prop("msgflag", 0).prop("receive-users", users)
				.prop("attachment-count", 0).body(m.body);
	}

	private void readReceipt(Session s, String guid) {
		Store.Message m = store.messages.get(guid);
		if (m == null)
			return;
		String date = Store.gmt(System.currentTimeMillis());
		s.send(new Frame("SMR", guid).prop("lastmodify", date));
		Session sender = sessions.get(m.from);
		if (sender != null)
			sender.send(new Frame("NTE", "NOPM", guid).prop("opendate", date));
		else
			store.queueReceipt(m.from, guid, date);
	}

	private void search(Session s, String keyword) {
		StringBuilder x = new StringBuilder("<r>");
		String k = keyword.toLowerCase();
		synchronized (store) {
			for (Store.User u : store.users.values())
				if (!k.isEmpty() && (u.login.toLowerCase().contains(k) || u.name.toLowerCase().contains(k)))
					x.append("<u n1=\"").append(u.id).append("\" s2=\"").append(Frame.xml(u.login)).append("\" s3=\"").append(Frame.xml(u.name))
							.append("\" s6=\"").append(store.domain).append("\" n7=\"").append(u.itemIndex).append("\"/>");
		}
		s.send(new Frame("SHO").body(x.append("</r>").toString()));
	}

	private void changeInfo(Store.User me, String infos) {
		boolean noteChanged = false;
		synchronized (store) {
			for (String pair : infos.split(";")) {
				int eq = pair.indexOf('=');
				if (eq < 0)
					continue;
				String key = pair.substring(0, eq).trim().toUpperCase(), value = pair.substring(eq + 1);
				switch (key) {
				case "SEX": me.sex = value; break;
				case "BIRTHDAY": me.birthday = value; break;
				case "JOBTITLE": me.job = value; break;
				case "OPHONE": me.ophone = value; break;
				case "MOBILE": me.mobile = value; break;
				case "EMAIL": me.email = value; break;
				case "NOTE": me.note = value; noteChanged = true; break;
				default: break;
				}
			}
		}
		if (noteChanged)
			for (Session other : sessions.values())
				if (other.user != me)
					other.send(new Frame("NUI", store.full(me.login), 0, me.note));
	}
}
