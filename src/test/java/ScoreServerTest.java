/*
 * Runs a loopback HTTP server on port 8067 only while a check needs it, so the game meets both a
 * refused connection and one that answers. serve records each request's path and query in queries.
 * It sends the given body in two parts with a pause between them. The tests compare the recorded
 * request and the forms the game builds from the reply.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The online score server is answered by a loopback server on the port that KnightRaid.jad names. */
public class ScoreServerTest {
	static KnightRaid_SE1 game;
	static List<String> queries = new ArrayList<String>();

	@BeforeClass
	public static void start() {
		// The JAD named here supplies the properties, including the score server's address, that
		// the game reads.
		game = Emulator.start("--propertiesjad", "KnightRaid.jad");
	}

	static HttpServer serve(String body) throws Exception {
		// queries is cleared for each server, so queries.get(0) is the first request made after
		// this serve call.
		queries.clear();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8067), 0);
		server.createContext("/wapsite/", exchange -> {
			// The game parameter's value is left out: the checks cover the path and the parameters the jobs set.
			queries.add((exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery()).replaceFirst("game=[^&]*&", ""));
			byte[] bytes = body.getBytes("UTF-8");
			// A positive length sends a Content-Length, so the client must read across the 200 ms
			// gap to get the whole body. An empty body, as in the submit test, gives length 0,
			// which makes HttpServer use chunked encoding instead.
			exchange.sendResponseHeaders(200, bytes.length);
			// The body arrives in two parts, as a network may deliver it.
			exchange.getResponseBody().write(bytes, 0, bytes.length / 2);
			exchange.getResponseBody().flush();
			Emulator.sleep(200);
			exchange.getResponseBody().write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String text(Form form, int i) {
		return ((StringItem) form.get(i)).getText();
	}

	@Test
	public void hallOfFameListsTheServedRowsOrReturnsToTheMenuWhenNoServerAnswers() throws Exception {
		Emulator.open(6, 6);
		// STAR on the hall of fame starts the fetch. With no server running yet, the game falls
		// back to the menu on its own, and three more ticks show it stays there.
		Emulator.press(Emulator.STAR, 16);
		Emulator.waitFor(() -> game.screenState == 2 && game.display.getCurrent() == game.gameCanvas);
		Emulator.ticks(3);
		assertEquals(2, game.screenState);
		HttpServer server = serve("Ann~~300~~Bob~~200");
		try {
			Emulator.open(6, 6);
			Emulator.press(Emulator.STAR, 16);
			KnightRaid_SE1.HallOfFame form = game.hallOfFame;
			// The form first holds a single wait item. The reply "Ann~~300~~Bob~~200" then gives
			// two numbered rows, at items 1 and 2.
			Emulator.waitFor(() -> form.size() == 1);
			assertTrue(text(form, 0).startsWith("Please wait"));
			Emulator.waitFor(() -> form.fetchState == 0);
			assertEquals("/wapsite/ShowScore.asp?series=60&top=10", queries.get(0));
			assertEquals(3, form.size());
			assertEquals("1. Ann - 300\n", text(form, 1));
			assertEquals("2. Bob - 200\n", text(form, 2));
			Emulator.command(form, "backCommand");
			Emulator.waitFor(() -> game.display.getCurrent() == game.gameCanvas);
			assertEquals(2, game.screenState);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aScoreIsSubmittedOnTryAgainAfterAFailedConnection() throws Exception {
		// No server runs when OK is first pressed, so the submit fails and shows Connection
		// Failed. The server starts only before retry.
		Emulator.playLevel(1);
		Emulator.nameEntry(Emulator.STAR);
		// The name holds a space and a non-ASCII letter. The request carries the space as _ and é
		// as its UTF-8 bytes percent-encoded, Jo_%C3%A9, while the form shows the name as typed.
		game.nameField.setString("Jo \u00e9");
		Emulator.command(game.nameEntryForm, "okCommand");
		Emulator.waitFor(() -> game.display.getCurrent() == game.submitForm);
		KnightRaid_SE1.SubmitScoreForm form = game.submitForm;
		assertEquals("Name Jo \u00e9\nScore 0\n", text(form, 0));
		Emulator.command(form, "okCommand");
		Emulator.waitFor(() -> form.size() == 1 && "Connection Failed\n".equals(text(form, 0)));
		HttpServer server = serve("");
		try {
			Emulator.command(form, "retryCommand");
			// After the submit succeeds, the game returns to the main menu on the canvas; an empty
			// reply body is enough.
			Emulator.waitFor(() -> game.display.getCurrent() == game.gameCanvas);
			assertEquals(2, game.screenState);
			assertEquals("/wapsite/SubmitScore.asp?name=Jo_%C3%A9&score=0&series=60", queries.get(0));
		} finally {
			server.stop(0);
		}
	}
}
