/*
 * Stand-in for the love quote service that the results screen asks for a quote, which can't be
 * had here. Run it with the JDK alone: java stubs/QuoteServer.java PORT
 * It listens on loopback and answers GET /api/v1/random with one of a few short quotes, picked
 * at random, as plain text: the quote's lines, an empty line, then the source line.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class QuoteServer {

	private static final String[][] QUOTES = {
		{ "Love looks not with the eyes, but with the mind,\nAnd therefore is winged Cupid painted blind.", "William Shakespeare" },
		{ "Love is patient, love is kind.", "1 Corinthians 13:4" },
		{ "The course of true love never did run smooth.", "William Shakespeare" },
		{ "If I know what love is, it is because of you.", "Hermann Hesse" },
		{ "Whatever our souls are made of, his and mine are the same.", "Emily Bronte" },
	};

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Random random = new Random();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/v1/random", exchange -> {
			int status = 405;
			byte[] body = new byte[0];
			if (exchange.getRequestMethod().equals("GET")) {
				String[] quote = QUOTES[random.nextInt(QUOTES.length)];
				status = 200;
				body = (quote[0] + "\n\n-- " + quote[1] + "\n").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			}
			exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Quote server on http://127.0.0.1:" + port + "/api/v1/random");
	}
}
