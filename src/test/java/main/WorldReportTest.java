/*
 * Drives the WorldReport plug-in through console lines of the Server under stubs. It checks the
 * "[name] text" lines printed to System.out, the messages logged under the root logger and the
 * rows of the reports table at localhost:3306. run lets each line finish on the server's main
 * thread before the next one starts. said compares and then clears what was printed, so its calls
 * must follow the order of the commands.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the plug-in on the stand-in server against the MariaDB of scripts/mariadb.sh.
 */
public class WorldReportTest {

	/**
	 * Compared after /wr and /wr foo, where the stub server prints the command's plugin.yml usage
	 * because onCommand returned false.
	 */
	private static final String USAGE = "/wreport <check [id] | status <id> <status> | go <id> | assign <id> <name>>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Synchronized because records may be published from server threads while the test thread
	 * reads the list.
	 */
	private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * On the root logger it receives records of the Minecraft logger and of the plug-in's logger;
	 * only the message text is kept.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			logs.add(record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};
	private PrintStream stdout;
	private Server server;

	@Before
	public void setUp() throws Exception {
		// With the table gone, the plug-in has to create it on enabling, and the first report gets
		// id 1.
		sql("DROP TABLE IF EXISTS `reports`");
		stdout = System.out;
		// UTF-8 here matches the decoding in said; messages such as the "1º report" line hold a
		// non-ASCII character.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		Logger.getLogger("").addHandler(handler);
	}

	@After
	public void tearDown() throws Exception {
		stop();
		System.setOut(stdout);
		Logger.getLogger("").removeHandler(handler);
	}

	@Test
	public void enableWritesTheDefaultConfigAndCreatesTheTable() throws Exception {
		// Built on the bare temporary root rather than through start, so no config.yml exists and
		// the plug-in has to save its default one.
		server = new Server(folder.getRoot());
		assertTrue(new File(folder.getRoot(), "WorldReport/config.yml").exists());
		assertTrue(plugin().isEnabled());
		assertTrue(logs.contains("WorldReport version 1.0 enabled."));
		assertEquals("0", sql("SELECT COUNT(*) FROM `reports`"));

		// port: 1 sends the connection to port 1, where the test expects the plug-in to fail and
		// disable itself.
		start("port: 1");
		assertFalse(plugin().isEnabled());
	}

	@Test
	public void reportStoresTheRowAndTellsTheStaff() throws Exception {
		start();
		run("join alice", "join bob op", "move alice 10.7 64 -5.3", "alice /report a hole here", "alice /report", "/report a hole",
				"alice /report the lava flow near spawn burned my whole house down today");
		// Only alice's first report is stored. The empty /report and the console's report are
		// refused, and the last one fails to upload with no notice to bob.
		said("[alice] Your report has been succesfully sended.", "[bob] A new report has been sent.", "[alice] Please, write the report.",
				"[CONSOLE] You dont have permissions or you are Console.", "[alice] Could not upload the report to the database.");
		// The location is floored, not truncated: 10.7 becomes 10.0, and -5.3 becomes -6.0 rather
		// than -5.0.
		assertEquals("alice|a hole here|10.0,64.0,-6.0,world|Unchecked|Unassigned",
				sql("SELECT CONCAT_WS('|', `name`, `report`, `location`, `status`, `assignment`) FROM `reports` WHERE `id` = 1"));
		// Only the shape can be checked, such as 05/11 14:30, because the value follows the clock.
		assertTrue(sql("SELECT `date` FROM `reports`").matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void checkListsTheReportsToStaffOnly() throws Exception {
		start();
		// wr is accepted as an alias of wreport. The console and the non-op carl are refused, and
		// the list appears only after carl's report exists.
		run("join bob op", "join carl", "bob /wr check", "/wr check", "carl /wreport check", "carl /report broken door", "bob /wreport check");
		String date = sql("SELECT `date` FROM `reports`");
		said("[bob] There are no unresolved reports.", "[CONSOLE] You dont have permissions or you are Console.",
				"[carl] You dont have permissions or you are Console.", "[carl] Your report has been succesfully sended.",
				"[bob] A new report has been sent.", "[bob] [1] Unchecked - carl | Unassigned | " + date + " | broken door");
	}

	@Test
	public void checkIdShowsTheDetail() throws Exception {
		start();
		run("join bob op", "bob /report broken door", "bob /wr check 1", "bob /wr check 2");
		String date = sql("SELECT `date` FROM `reports`");
		said("[bob] Your report has been succesfully sended.", "[bob] A new report has been sent.",
				"[bob] ----- Information about report 1 -----", "[bob] - Sended by: bob", "[bob] - Date: " + date,
				"[bob] - Message: broken door", "[bob] - Status: Unchecked", "[bob] - Assignment: Unassigned",
				"[bob] In order to go to reports location: /go 1", "[bob] That report doesn't exist.");
	}

	@Test
	public void statusStoresTheWordsAndResolvedDeletes() throws Exception {
		start();
		// Alice's two reports send no staff notice because bob joins after them. "in progress"
		// shows that the status keeps all remaining words, and "x" is rejected as an id.
		run("join alice", "alice /report one", "alice /report two", "join bob op", "bob /wr status 1 in progress", "bob /wr status x done");
		assertEquals("in progress", sql("SELECT `status` FROM `reports` WHERE `id` = 1"));
		// Resolved deletes the row whatever its case; deleting the last row resets the count, so
		// alice's next report gets id 1 again.
		run("bob /wr status 1 Resolved", "bob /wr status 2 resolved", "alice /report three");
		said("[alice] Your report has been succesfully sended.", "[alice] Your report has been succesfully sended.",
				"[bob] The report has been sucessfully set to in progress status.", "[bob] That value is not an ID number.",
				"[bob] The report has been sucessfully deleted due to resolved status.",
				"[bob] The last resport has been deleted, rowcount of reports set to 0 now.",
				"[alice] Your report has been succesfully sended.", "[bob] A new report has been sent.");
		assertEquals("1", sql("SELECT `id` FROM `reports` WHERE `report` = 'three'"));
	}

	@Test
	public void goTeleportsToTheReportLocation() throws Exception {
		start();
		// A fifth word to move creates the world nether. Bob reports there, moves away and is sent
		// back, while id 2 does not exist.
		run("join bob op", "move bob 10.7 64 -5.3 nether", "bob /report lava", "move bob 0 0 0", "bob /wr go 1", "bob /wr go 2");
		said("[bob] Your report has been succesfully sended.", "[bob] A new report has been sent.",
				"[bob] You have been teleport to the 1º report location.",
				"[bob] An error has ocurred, check the parameters or if that report exists.");
		Location location = ((Player) server.getOnlinePlayers().toArray()[0]).getLocation();
		assertEquals(Arrays.asList("nether", 10.0, 64.0, -6.0), Arrays.asList(location.getWorld().getName(), location.getX(), location.getY(), location.getZ()));
	}

	@Test
	public void assignStoresTheName() throws Exception {
		start();
		run("join bob op", "bob /report lava", "bob /wr assign 1 alice", "bob /wr assign 1");
		said("[bob] Your report has been succesfully sended.", "[bob] A new report has been sent.",
				"[bob] The report number 1 has been assigned to alice.", "[bob] Error while executing the command, check the syntaxis.");
		assertEquals("alice", sql("SELECT `assignment` FROM `reports` WHERE `id` = 1"));
	}

	@Test
	public void unknownSubcommandGivesTheUsage() throws Exception {
		start();
		run("join bob op", "bob /wr", "bob /wr foo");
		said("[bob] Error on the syntax.", "[bob] " + USAGE, "[bob] " + USAGE);
	}

	@Test
	public void joiningStaffHearOfPendingAndAssignedReports() throws Exception {
		start();
		run("join alice", "alice /report lava");
		// The name is stored as BOB, yet bob is still told, so the match with the joining player's
		// name ignores case; carl, who is not an op, hears nothing.
		sql("UPDATE `reports` SET `assignment` = 'BOB'");
		run("join bob op", "join carl");
		// Leaves time for join notices that the plug-in may send from scheduled tasks.
		Thread.sleep(3000);
		said("[alice] Your report has been succesfully sended.", "[bob] There are pending unresolved reports.",
				"[bob] NOTIFICATION: There are reports unresolved that has been assigned to you. Check them.");
	}

	@Test(timeout = 30000)
	public void updateCheckReadsTheVersionAtUpdateUrl() throws Exception {
		// update-url is a file: URI of a file holding 2.0, against the plug-in's 1.0; the log line
		// is expected by the time enabling returns.
		start("update-url: " + version("2.0"));
		assertTrue(logs.contains("NEW VERSION OF WORLDREPORT AVAILABLE: 2.0"));
		run("join bob op");
		Thread.sleep(3000);
		said("[bob] [UPDATE] You are using WorldReport 1.0 and a the new version 2.0 is available.");

		start("update-url: file:///nonexistent/version.txt");
		assertTrue(logs.contains("Couldn't check version updates."));
		start("update-checker: false");
		assertTrue(logs.contains("Update checker is disabled. This is not recommeded."));

		// A host that has not answered yet holds no command of the server.
		final CountDownLatch answer = new CountDownLatch(1);
		HttpServer host = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		host.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer.await();
				} catch (InterruptedException e) {
				}
				exchange.sendResponseHeaders(200, 3);
				exchange.getResponseBody().write("2.0".getBytes("UTF-8"));
				exchange.close();
			}
		});
		host.start();
		try {
			// While the host still holds its answer, bob's /wr check must be answered; once the
			// host answers, bob is expected to hear of 2.0 within a second.
			start("update-checker: false", "update-url: http://localhost:" + host.getAddress().getPort() + "/");
			run("join bob op");
			Thread.sleep(3000);
			run("bob /wr check");
			said("[bob] There are no unresolved reports.");
			answer.countDown();
			Thread.sleep(1000);
			said("[bob] [UPDATE] You are using WorldReport 1.0 and a the new version 2.0 is available.");
		} finally {
			// Counting down again in finally frees a blocked handler after a failed assertion; on
			// a latch already at zero it does nothing.
			answer.countDown();
			host.stop(0);
		}
	}

	@Test
	public void stopClosesTheConnection() throws Exception {
		start();
		assertTrue(plugin().mysql.checkDB());
		// plugin() still finds the plug-in after stop, because the stub manager keeps its
		// reference when disabling.
		run("stop");
		assertFalse(plugin().mysql.checkDB());
		assertTrue(logs.contains("WorldReport version 1.0 disabled."));
	}

	// Starts a new server on the default config, with the given "key: value" lines in place of
	// the default ones and a version file equal to the plug-in's at update-url.
	private void start(String... settings) throws Exception {
		// Ends any earlier server first; every new Server also replaces the static Bukkit.server.
		stop();
		String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), "UTF-8");
		// By default update-url names a local file holding 1.0, the plug-in's own version, so no
		// update is reported.
		config = config.replaceAll("(?m)^update-url:.*", "update-url: " + version("1.0"));
		for (String setting : settings) {
			config = config.replaceAll("(?m)^" + setting.split(":")[0] + ":.*", setting);
		}
		File data = folder.newFolder();
		new File(data, "WorldReport").mkdir();
		Files.write(new File(data, "WorldReport/config.yml").toPath(), config.getBytes("UTF-8"));
		server = new Server(data);
	}

	private void stop() throws Exception {
		// A second stop submits to an executor that has already shut down, which rejects the task;
		// that rejection is ignored.
		try {
			if (server != null) {
				server.console("stop");
			}
		} catch (RejectedExecutionException e) {
			// already stopped
		}
	}

	private String version(String version) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), version.getBytes("UTF-8"));
		return file.toURI().toString();
	}

	private WorldReport plugin() {
		return (WorldReport) server.getPluginManager().getPlugin("WorldReport");
	}

	private void run(String... lines) throws Exception {
		for (String line : lines) {
			server.console(line);
		}
	}

	private void said(String... lines) throws Exception {
		String text = out.toString("UTF-8");
		out.reset();
		// Empty output is compared as an empty list, because splitting "" would give one empty
		// line.
		assertEquals(Arrays.asList(lines), text.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(text.split("\n")));
	}

	/**
	 * Opens its own connection on each call, with fixed credentials. It returns the first column
	 * of the first row, or null for statements such as DROP and UPDATE or when there are no rows.
	 */
	private static String sql(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/worldreport", "worldreport", "worldreport");
				Statement statement = connection.createStatement()) {
			if (!statement.execute(sql)) {
				return null;
			}
			ResultSet rs = statement.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
