/*
 * Sends a results submission in its own thread: the typed name, a game text and the answers as a
 * form-encoded POST over HttpConnection. status is 0 while it runs, 3 when the server took them
 * (HTTP 200) and 1 on any failure.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ResultsRequest implements Runnable {

	public int status = 0;

	private String url;
	private String name;
	private String game;
	private String[] answers;

	public ResultsRequest(String url, String name, String game, String[] answers) {
		this.url = url;
		this.name = name;
		this.game = game;
		this.answers = answers;
		new Thread(this).start();
	}

	public final void run() {
		HttpConnection connection = null;
		try {
			StringBuffer body = new StringBuffer("name=").append(encode(name)).append("&game=").append(encode(game));
			for (int i = 0; i < answers.length; i++) {
				body.append("&answer=").append(encode(answers[i]));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			connection = (HttpConnection)Connector.open(url);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
			OutputStream out = connection.openOutputStream();
			out.write(bytes);
			out.close();
			status = connection.getResponseCode() == HttpConnection.HTTP_OK ? 3 : 1;
		} catch (Exception e) {
			status = 1;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/** Percent-encodes the UTF-8 bytes of a form value. */
	private static String encode(String value) throws java.io.UnsupportedEncodingException {
		StringBuffer encoded = new StringBuffer();
		byte[] bytes = value.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
				encoded.append((char)b);
			} else {
				encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
			}
		}
		return encoded.toString();
	}
}
