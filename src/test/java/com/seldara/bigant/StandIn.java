package com.seldara.bigant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.seldara.bigant.service.BigAntMainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.Main;

/** Test helper: the stand-in servers on free ports with a fresh copy of the sample data, the app pointed at them. */
public class StandIn {
	public final Main server;
	public ServiceController<BigAntMainService> service;

	public StandIn() throws IOException {
		Path data = Files.createTempDirectory("bigant-data");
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
		server = Main.start(data, 0, 0, 0);
		RuntimeEnvironment.getApplication().getSharedPreferences("BigAnt", Context.MODE_PRIVATE).edit()
				.putString("Server", "127.0.0.1").putInt("Port", server.imPort).commit();
	}

	/** Runs the service the app last started, as the host would. */
	public BigAntMainService runStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		if (service == null)
			service = Robolectric.buildService(BigAntMainService.class, intent).create();
		service.withIntent(intent).startCommand(0, 1);
		return service.get();
	}

	/** Lets the main looper run until the condition holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
