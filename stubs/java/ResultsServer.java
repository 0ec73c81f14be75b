/*
 * Stand-in for the results server the game posts to (http://results.example:7878/gamesresults/).
 * Runs on 127.0.0.1 and is reached as the game's HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so it serves the path /gamesresults/ whatever the host in the request.
 * A POST there with form fields name, game and answer (one or more) appends the line
 * "name<TAB>game<TAB>answer1,answer2,..." to a store file and answers 200 "OK"; incomplete forms
 * get 400, other paths 404, other methods 405.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ResultsServer implements HttpHandler
{
	private final File store;

	private ResultsServer(File store)
	{
		this.store = store;
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port); stop it with stop(0). */
	public static HttpServer start(int port, File store) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ResultsServer(store));
		server.start();
		return server;
	}

	/** Arguments: port (default 7878), store file (default target/results.txt). */
	public static void main(String[] args) throws IOException
	{
		File store = new File(args.length > 1 ? args[1] : "target/results.txt");
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7878, store);
		System.out.println("results server on 127.0.0.1:" + server.getAddress().getPort()
			+ ", keeping submissions in " + store);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		int code = 200;
		if (!"/gamesresults/".equals(exchange.getRequestURI().getPath()))
		{
			code = 404;
		}
		else if (!"POST".equals(exchange.getRequestMethod()))
		{
			code = 405;
		}
		else
		{
			String name = "";
			String game = "";
			StringBuffer answers = new StringBuffer();
			boolean bad = false; // an empty answer or a malformed field
			String[] fields = new String(readAll(exchange.getRequestBody()), "UTF-8").split("&");
			for (int i = 0; i < fields.length; i++) try
			{
				int eq = fields[i].indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? fields[i] : fields[i].substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(fields[i].substring(eq + 1), "UTF-8");
				if (key.equals("name"))
				{
					name = value;
				}
				else if (key.equals("game"))
				{
					game = value;
				}
				else if (key.equals("answer"))
				{
					answers.append(answers.length() > 0 ? "," : "").append(value);
					bad |= value.length() == 0;
				}
			}
			catch (IllegalArgumentException e)
			{
				bad = true; // malformed percent-encoding
			}
			if (name.length() == 0 || game.length() == 0 || answers.length() == 0 || bad)
			{
				code = 400;
			}
			else
			{
				append(name + "\t" + game + "\t" + answers + "\n");
			}
		}
		byte[] body = (code == 200 ? "OK" : "error " + code).getBytes("UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized void append(String line) throws IOException
	{
		if (store.getAbsoluteFile().getParentFile() != null)
		{
			store.getAbsoluteFile().getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(store, true);
		try
		{
			out.write(line.getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
		{
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
