// Stand-in for the IM, document and file servers the client talks to: their data. Users, the
// organisation tree and notices come from plain files in the data folder; everything the clients
// do at run time (groupings, discussions, messages, receipts, files, profiles) is kept here.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Store {
	static class User {
		int id, deptId, itemIndex;
		String login, name, password, sex, birthday, job, mobile, ophone, email, qq, note, pic = "";
	}

	static class Group {
		int id, itemIndex;
		String name;
		int type; // 1 org view, 4 department, 2 personal view / sub-group, 8 discussion
		String parent; // "V:id" / "D:id" for org; personal: view id of a sub-group
		int ownerId;
		final Set<String> members = new LinkedHashSet<>(); // logins
		final List<String[]> files = new ArrayList<>(); // discussion files: guid, name, size, md5, sender login, date
	}

	static class Message {
		String guid, from, target, contentType, subject, talkId, date;
		int type;
		byte[] body;
		List<String> receivers = new ArrayList<>();
	}

	static class Notice {
		String id, title, creator, date, text;
		final Set<String> readBy = new HashSet<>();
	}

	static class FileRec {
		String guid, name, md5;
		long size;
		Path path;
	}

	final Path dir;
	final String domain;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final Map<String, Message> messages = new HashMap<>();
	final Map<String, List<String>> offline = new HashMap<>(); // login -> guids
	final Map<String, List<String[]>> receipts = new HashMap<>(); // sender login -> guid, opendate
	final Map<String, Notice> notices = new LinkedHashMap<>();
	final Map<String, FileRec> files = new HashMap<>();
	final Map<String, String> loginProps = new LinkedHashMap<>(); // login.txt: name=value added to each login answer
	private int nextPersonal = 50000, nextDiscussion = 90000;

	Store(Path dir, String domain) throws IOException {
		this.dir = dir;
		this.domain = domain;
		for (String line : lines("users.txt")) {
			String[] f = line.split("\\|", -1);
			User u = new User();
			u.id = Integer.parseInt(f[0]);
			u.login = f[1];
			u.name = f[2];
			u.password = f[3];
			u.deptId = Integer.parseInt(f[4]);
			u.itemIndex = Integer.parseInt(f[5]);
			u.sex = f[6];
			u.birthday = f[7];
			u.job = f[8];
			u.mobile = f[9];
			u.ophone = f[10];
			u.email = f[11];
			u.qq = f[12];
			u.note = f[13];
			users.put(u.login, u);
		}
		for (String line : lines("org.txt")) {
			String[] f = line.split("\\|", -1);
			Group g = new Group();
			g.id = Integer.parseInt(f[1]);
			if (f[0].equals("V")) {
				g.type = 1;
				g.name = f[2];
				g.itemIndex = Integer.parseInt(f[3]);
			} else {
				g.type = 4;
				g.parent = f[2];
				g.name = f[3];
				g.itemIndex = Integer.parseInt(f[4]);
			}
			groups.put(g.id, g);
		}
		for (String line : lines("login.txt"))
			loginProps.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		for (String line : lines("notices.txt")) {
			String[] f = line.split("\\|", -1);
			Notice n = new Notice();
			n.id = f[0];
			n.title = f[1];
			n.creator = f[2];
			n.date = f[3];
			n.text = f[4];
			notices.put(n.id, n);
		}
	}

	private List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<>();
		Path p = dir.resolve(name);
		if (Files.exists(p))
			for (String l : Files.readAllLines(p, StandardCharsets.UTF_8))
				if (!l.isBlank() && !l.startsWith("#"))
					out.add(l);
		return out;
	}

	static String gmt(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}

	String full(String login) {
		return login + "@" + domain;
	}

	/** "alice@corp" or "alice" -> "alice" */
	static String bare(String login) {
		int at = login.indexOf('@');
		return at < 0 ? login : login.substring(0, at);
	}

	synchronized User user(String login) {
		return users.get(bare(login).toLowerCase());
	}

	synchronized User userById(String id) {
		for (User u : users.values())
			if (String.valueOf(u.id).equals(id))
				return u;
		return null;
	}

	synchronized Group group(String id) {
		try {
			return groups.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	synchronized List<Group> children(Group parent) {
		List<Group> out = new ArrayList<>();
		String ref = (parent.type == 1 ? "V:" : "D:") + parent.id;
		for (Group g : groups.values())
			if (g.type == 4 && ref.equals(g.parent) || g.type == 2 && String.valueOf(parent.id).equals(g.parent))
				out.add(g);
		return out;
	}

	synchronized List<User> deptUsers(int deptId) {
		List<User> out = new ArrayList<>();
		for (User u : users.values())
			if (u.deptId == deptId)
				out.add(u);
		return out;
	}

	/** "/viewId/dept/.../dept" for the user's department */
	synchronized String deptPath(User u) {
		StringBuilder path = new StringBuilder();
		Group g = groups.get(u.deptId);
		while (g != null && g.type == 4) {
			path.insert(0, "/" + g.name);
			String[] ref = g.parent.split(":");
			g = groups.get(Integer.parseInt(ref[1]));
			if (g != null && g.type == 1) {
				path.insert(0, "/" + g.id);
				break;
			}
		}
		return path.toString();
	}

	synchronized Group personalView(User u) {
		return groups.get(100 + u.id);
	}

	synchronized Group createPersonalView(User u, String name) {
		Group g = groups.get(100 + u.id);
		if (g == null) {
			g = new Group();
			g.id = 100 + u.id;
			g.type = 2;
			g.name = name;
			g.ownerId = u.id;
			groups.put(g.id, g);
		}
		return g;
	}

	synchronized Group createSubGroup(User u, String viewId, String name) {
		Group g = new Group();
		g.id = nextPersonal++;
		g.type = 2;
		g.parent = viewId;
		g.name = name;
		g.ownerId = u.id;
		groups.put(g.id, g);
		return g;
	}

	synchronized Group createDiscussion(User owner, String name) {
		Group g = new Group();
		g.id = nextDiscussion++;
		g.type = 8;
		g.name = name;
		g.ownerId = owner.id;
		g.members.add(owner.login);
		groups.put(g.id, g);
		return g;
	}

	synchronized List<Group> discussionsOf(User u) {
		List<Group> out = new ArrayList<>();
		for (Group g : groups.values())
			if (g.type == 8 && g.members.contains(u.login))
				out.add(g);
		return out;
	}

	synchronized void queueOffline(String login, String guid) {
		offline.computeIfAbsent(login, k -> new ArrayList<>()).add(guid);
	}

	synchronized List<String> takeOffline(String login) {
		List<String> l = offline.remove(login);
		return l == null ? new ArrayList<>() : l;
	}

	synchronized void queueReceipt(String login, String guid, String date) {
		receipts.computeIfAbsent(login, k -> new ArrayList<>()).add(new String[] { guid, date });
	}

	synchronized List<String[]> takeReceipts(String login) {
		List<String[]> l = receipts.remove(login);
		return l == null ? new ArrayList<>() : l;
	}
}
