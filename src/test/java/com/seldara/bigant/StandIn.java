package com.seldara.bigant;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.seldara.bigant.service.BigAntAppManager;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.BigAntChatActivity;
import com.seldara.bigant.ui.BigAntLoginActivity;
import com.seldara.bigant.ui.BigAntUserListActivity;
import com.seldara.bigant.ui.BigAntMainActivity;
import android.widget.EditText;
import android.widget.GridView;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.seldara.bigant.data.CDataBuffer;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.encrypt.BTEncrypt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.Main;

/** Test helper: the stand-in servers on free ports with a fresh copy of the sample data, the app pointed at them. */
public class StandIn {
	public final Main server;
	public final Path data;
	public ServiceController<BigAntMainService> service;

	public StandIn() throws IOException, InterruptedException {
		data = Files.createTempDirectory("bigant-data");
		Path sample = Path.of("stubs/server/data");
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = Main.start(data, 0, 0, 0, 0);
		topActivity(BigAntMainActivity.class);
		RuntimeEnvironment.getApplication().getSharedPreferences("BigAnt", Context.MODE_PRIVATE).edit()
				.putString("Server", "127.0.0.1").putInt("Port", server.imPort).commit();
	}

	/** Ends the app's connections and the stand-in, so nothing of this test runs on into the next. */
	public void stop() throws Exception {
		disconnectApp();
		server.stop();
	}

	/** The service's interface, as the app's screens get it. */
	public BigAntIMainService binder() {
		return BigAntIMainService.Stub.asInterface(service.get().onBind(null));
	}

	/** Closes the app's connection to the stand-in without a reconnect. */
	public void disconnectApp() throws Exception {
		if (service != null) {
			BigAntAppManager.getInstance().getControler().getClient().setExit(true);
			BigAntIMainService binder = binder();
			// the network's shutdown joins its threads; one that still waits is interrupted rather
			// than left to end in a later test and stop that test's network or close its database
			Thread stop = new Thread(() -> {
				try {
					binder.stopMessageNetWork();
					binder.closeDB();
				} catch (Exception e) {
					// already down
				}
			});
			stop.setDaemon(true);
			stop.start();
			stop.join(1000);
			stop.interrupt();
			stop.join(5000);
		}
	}

	/** The task list the system reports: the app's task with this activity on top. */
	public static void topActivity(Class<?> activity) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** Runs the service the app last started, as the host would. */
	public BigAntMainService runStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		if (service == null)
			service = Robolectric.buildService(BigAntMainService.class, intent).create();
		service.withIntent(intent).startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BigAntMainService.class), service.get().onBind(intent));
		return service.get();
	}

	/** Logs in from the login screen; gives the screen and the activity it went on to (null if none). */
	public BigAntLoginActivity logIn(String user, String password, Intent[] next) throws InterruptedException {
		return tryLogIn(Robolectric.buildActivity(BigAntLoginActivity.class).setup().get(), user, password, next);
	}

	/** One more login try on that screen, which waits for its answer: the next screen or a new toast. */
	public BigAntLoginActivity tryLogIn(BigAntLoginActivity login, String user, String password, Intent[] next) {
		ShadowToast.reset();
		submitLogIn(login, user, password);
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	/** Types the user and password into that login screen and sends them, as the service receives them. */
	public void submitLogIn(BigAntLoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.nextButton).performClick();
		runStartedService();
	}

	/** In that chat, smileys then the function pager, whose "@" cell opens the list to pick from; gives the list. */
	public static BigAntUserListActivity atList(BigAntChatActivity chat) {
		chat.findViewById(R.id.talk_smileyBtn).performClick();
		settle();
		chat.findViewById(R.id.talk_funBtn).performClick();
		settle();
		((GridView) chat.findViewById(R.id.smiley_pager).findViewById(R.id.smiley_view_gridView)).performItemClick(null, 0, 0);
		Intent at = shadowOf(chat).getNextStartedActivityForResult().intent;
		BigAntUserListActivity list = Robolectric.buildActivity(BigAntUserListActivity.class, at).setup().get();
		settle();
		return list;
	}

	/** Logs in and opens the main screen the login goes on to, with the given tab chosen (0 for none). */
	public BigAntMainActivity mainScreen(String user, String password, int tab) throws InterruptedException {
		Intent[] next = new Intent[1];
		logIn(user, password, next);
		BigAntMainActivity main = Robolectric.buildActivity(BigAntMainActivity.class, next[0]).setup().get();
		if (tab != 0) {
			main.findViewById(tab).performClick();
			settle();
		}
		return main;
	}

	/** The fragment of that class the screen holds. */
	public static <T> T fragment(FragmentActivity activity, Class<T> type) {
		for (Object f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	/** Another user's client: logs in over its own connection, which stays open (online) until closed. */
	public Socket connect(String login, String password) throws IOException {
		Socket socket = new Socket("127.0.0.1", server.imPort);
		command(socket, "USR", new String[] { "L", "ATEN", login, BTEncrypt.Encrypt(password, "2B9i7g1A14n20t") });
		return socket;
	}

	/** Collects every frame the server sends to that client, on a thread of its own. */
	public static List<CTalkCommand> receive(Socket socket) {
		List<CTalkCommand> frames = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread reader = new Thread(() -> {
			try {
				CDataBuffer cache = new CDataBuffer(0);
				byte[] buf = new byte[8192];
				int n;
				while ((n = socket.getInputStream().read(buf)) > 0) {
					cache.WriteByteArray(buf, 0, n);
					while (cache.GetLength() > 0) {
						CTalkCommand cmd = new CTalkCommand(0);
						CDataBuffer rest = cmd.LoadData(cache);
						if (!cmd.LoadDataIsOK())
							break;
						cache = rest;
						frames.add(cmd);
					}
				}
			} catch (IOException e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		return frames;
	}

	/** The first of these frames with that name whose body holds the text; null if none came. */
	public static CTalkCommand received(List<CTalkCommand> frames, String name, String text) {
		for (CTalkCommand f : frames)
			if (f.GetCmdName().equals(name) && new String(f.getByteContent(), 0, f.GetContentLen(), StandardCharsets.UTF_8).contains(text))
				return f;
		return null;
	}

	/** Uploads a file to the stand-in's file server as another client would; gives its GUID. */
	public String upload(String name, byte[] bytes) throws IOException {
		String guid = UUID.randomUUID().toString().replace("-", "");
		try (Socket socket = new Socket("127.0.0.1", server.filePort)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			fileFrame(out, "fupload", null, "fname", name, "fguid", guid, "fsize", String.valueOf(bytes.length), "fmd5", "");
			in.readNBytes(in.readInt());
			fileFrame(out, "fdata", bytes, "fguid", guid, "fpointer", "0", "fbytes", String.valueOf(bytes.length));
			in.readNBytes(in.readInt());
		}
		return guid;
	}

	private static void fileFrame(DataOutputStream out, String name, byte[] body, String... props) throws IOException {
		CTalkCommand cmd = new CTalkCommand(2);
		cmd.m_strCmdName = name;
		for (int i = 0; i + 1 < props.length; i += 2)
			cmd.AddProp(props[i], props[i + 1]);
		if (body != null)
			cmd.SetContent(body);
		CDataBuffer data = cmd.GetSendData();
		out.writeInt(data.GetLength());
		out.write(data.m_Buffer, 0, data.GetLength());
		out.flush();
	}

	/** Sends one text message from that client. */
	public static void send(Socket socket, String to, String text) throws IOException {
		command(socket, "MSG", new String[] { to + "@corp" }, "Content-Type", "Text/Text", "Subject", text, "msgtype", "0",
				"MsgID", "{" + UUID.randomUUID() + "}", "", text);
	}

	/** Sends a command: name, params, then property name/value pairs; a pair with an empty name is the body. */
	public static void command(Socket socket, String name, String[] params, String... props) throws IOException {
		CTalkCommand cmd = new CTalkCommand(0);
		cmd.m_strCmdName = name;
		for (String p : params)
			cmd.AddParam(p);
		for (int i = 0; i + 1 < props.length; i += 2)
			if (props[i].isEmpty())
				cmd.SetContent(props[i + 1]);
			else
				cmd.AddProp(props[i], props[i + 1]);
		write(socket, cmd);
	}

	private static void write(Socket socket, CTalkCommand cmd) throws IOException {
		CDataBuffer data = cmd.GetSendData();
		socket.getOutputStream().write(data.m_Buffer, 0, data.GetLength());
		socket.getOutputStream().flush();
	}

	public void sendMessage(String from, String password, String to, String text) throws IOException, InterruptedException {
		try (Socket socket = connect(from, password)) {
			send(socket, to, text);
			Thread.sleep(300);
		}
	}

	/** Lets the main looper and the network run for a second. */
	public static void settle() {
		int[] rounds = { 0 };
		waitFor(() -> ++rounds[0] > 20);
	}

	/** Lets the main looper run until the condition holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
