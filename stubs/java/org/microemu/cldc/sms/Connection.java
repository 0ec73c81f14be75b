/*
 * Stand-in for the SMS network: replaces the empty placeholder
 * org.microemu.cldc.sms.Connection of microemu-jsr-120 (put this class ahead of that jar on the
 * classpath). MicroEmulator's Connector opens "sms://..." URLs through it. Sent messages are
 * appended to an outbox file (system property sms.outbox, default target/sms-outbox.txt), one
 * line each: address, a tab, the payload (text with \ \n \r escaped; binary data as hex).
 * Nothing is ever received.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection
{
	private String url;
	private MessageListener listener;
	private boolean closed;

	/**
	 * Opens "sms://+NUMBER[:PORT]" (client) or "sms://:PORT" (server, sends only to addressed
	 * messages); anything else raises IllegalArgumentException.
	 */
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
	{
		if (!name.startsWith("sms://") || !(name.startsWith("sms://:") ? isDigits(name.substring(7)) : isAddress(name)))
		{
			throw new IllegalArgumentException("bad sms address: " + name);
		}
		url = name;
		return this;
	}

	/** Returns the address without "sms://" if it is "[sms://]+NUMBER[:PORT]", else null. */
	private static String address(String url)
	{
		String a = url.startsWith("sms://") ? url.substring(6) : url;
		int colon = a.indexOf(':');
		String number = colon < 0 ? a : a.substring(0, colon);
		if (colon >= 0 && !isDigits(a.substring(colon + 1)))
		{
			return null;
		}
		return isDigits(number.startsWith("+") ? number.substring(1) : number) ? a : null;
	}

	private static boolean isAddress(String url)
	{
		return url != null && address(url) != null;
	}

	private static boolean isDigits(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
			{
				return false;
			}
		}
		return s.length() > 0;
	}

	public Message newMessage(String type)
	{
		return newMessage(type, url.startsWith("sms://:") ? null : url);
	}

	public Message newMessage(String type, String address)
	{
		Sms message;
		if (TEXT_MESSAGE.equals(type))
		{
			message = new Text();
		}
		else if (BINARY_MESSAGE.equals(type))
		{
			message = new Binary();
		}
		else
		{
			throw new IllegalArgumentException("unknown message type: " + type);
		}
		message.setAddress(address);
		return message;
	}

	public int numberOfSegments(Message message)
	{
		return 1;
	}

	public Message receive() throws IOException
	{
		throw new InterruptedIOException("no incoming messages on this stand-in");
	}

	public void send(Message message) throws IOException
	{
		if (closed)
		{
			throw new IOException("connection closed");
		}
		if (!(message instanceof Sms) || !isAddress(message.getAddress()))
		{
			throw new IllegalArgumentException("bad message or address");
		}
		String payload = ((Sms)message).payload();
		if (payload == null)
		{
			throw new IllegalArgumentException("no payload");
		}
		String line = address(message.getAddress()) + "\t" + payload + "\n";
		File file = new File(System.getProperty("sms.outbox", "target/sms-outbox.txt"));
		if (file.getAbsoluteFile().getParentFile() != null)
		{
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		synchronized (Connection.class)
		{
			OutputStream out = new FileOutputStream(file, true);
			try
			{
				out.write(line.getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
		}
		((Sms)message).timestamp = new Date();
	}

	public void setMessageListener(MessageListener listener) throws IOException
	{
		if (closed)
		{
			throw new IOException("connection closed");
		}
		this.listener = listener;
	}

	public void close()
	{
		closed = true;
		listener = null;
	}

	abstract static class Sms implements Message
	{
		private String address;
		Date timestamp;

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
		}

		public Date getTimestamp()
		{
			return timestamp;
		}

		/** The payload as one line of outbox text, or null if none was set. */
		abstract String payload();
	}

	static final class Text extends Sms implements TextMessage
	{
		private String text;

		public String getPayloadText()
		{
			return text;
		}

		public void setPayloadText(String text)
		{
			this.text = text;
		}

		String payload()
		{
			return text == null ? null : text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
		}
	}

	static final class Binary extends Sms implements BinaryMessage
	{
		private byte[] data;

		public byte[] getPayloadData()
		{
			return data;
		}

		public void setPayloadData(byte[] data)
		{
			this.data = data;
		}

		String payload()
		{
			if (data == null)
			{
				return null;
			}
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < data.length; i++)
			{
				hex.append(Integer.toHexString(0x100 | (data[i] & 0xFF)).substring(1));
			}
			return hex.toString();
		}
	}
}
