import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SMS session. Handles sending and receiving SMS messages in a background
 * thread. Supports three modes:
 * - Listening: opens a port connection and waits for incoming messages
 * - Sending: sends a text message to a specified address
 * - Push: reads one message from an SMS connection in the push registry
 * 
 * On devices without SMS support, no session is created.
 */
public final class SmsSession implements Runnable
{
    private static SmsSession instance;
    private int mode;
    private int status;
    private int port;
    private String address;
    private String message;
    private boolean running = false;

    // Debug mode: set to true to use a fake push message instead of real SMS
    private static boolean debugMode = false;
    private long receiveStartTime; // time the push receive started (for the timeout)
    
    // Exposed connection handles for explicit closing
    private static Connection portConnection;  // active port listener
    private static Connection pushConnection;  // active push listener

    /** Push mode — reads from the push registry. */
    private static final int MODE_RECEIVE_PUSH = 2;
    /** Sending mode — sends a text message to a specific address. */
    private static final int MODE_SEND_SMS = 1;
    /** Listening mode — opens a port connection and waits for incoming messages. */
    private static final int MODE_RECEIVE_PORT = 0;

    /** Session has just started, no message received yet. */
    public static final int STATUS_STARTING = 1;
    /** Port connection is open and waiting for messages. */
    public static final int STATUS_LISTENING = 2;
    /** Message was sent successfully. */
    public static final int STATUS_SENT = 0;
    /** A message has been received. */
    public static final int STATUS_RECEIVED = 3;
    /**
     * Session has ended.
     */
    public static final int STATUS_ENDED = 4;
    /** SMS is supported but network is unavailable. */
    public static final int STATUS_NETWORK_UNAVAILABLE = -2;
    /** Platform denied permission. */
    public static final int STATUS_PERMISSION_DENIED = -1;
    /** Illegal argument passed to session (e.g. invalid address). */
    public static final int STATUS_ILLEGAL_ARGUMENT = -3;

    private SmsSession()
    {
    }

    /**
     * Returns the current session status.
     */
    public final int getStatus()
    {
        // Timeout: if push mode is still waiting for a message after > 10s, mark as ended
        if (mode == MODE_RECEIVE_PUSH && status == STATUS_STARTING)
        {
            if (System.currentTimeMillis() - receiveStartTime > 10000)
            {
                try { pushConnection.close(); } catch (IOException e) { /* ignore */ }
                
                pushConnection = null;
                status = STATUS_ENDED;
            }
        }
        return status;
    }

    /**
     * Checks if the device supports SMS messaging.
     */
    public static boolean isSupported()
    {
        try
        {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Sends an SMS message to the specified address and port. The session runs
     * in a background thread.
     * @param address recipient phone number
     * @param port destination port (0 if not required)
     * @param message text to send
     */
    public static SmsSession sendSms(String address, int port, String message)
    {
        if (instance != null)
        {
            // only one session allowed at a time
            return null;
        }
        try
        {
            Class.forName("javax.wireless.messaging.MessageConnection");
            SmsSession session = instance = new SmsSession();
            instance.status = STATUS_STARTING;
            instance.mode = MODE_SEND_SMS;
            instance.address = address;
            instance.port = port;
            instance.message = message;
            new Thread(instance).start();
            return session; // the thread may already have ended and cleared instance
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    public final void run()
    {
        switch (mode)
        {
            case MODE_RECEIVE_PUSH:
                try
                {
                    if (debugMode)
                    {
                        message = "DEBUG PUSH MESSAGE";
                        status = STATUS_RECEIVED;
                        return;
                    }
                    Class.forName("javax.microedition.io.PushRegistry");
                    Platform.beginNetwork();
                    String[] connections = PushRegistry.listConnections(false);
                    if (connections == null)
                    {
                        return;
                    }
                    // look for SMS entries among all push connections
                    for (int i = 0; i < connections.length; i++)
                    {
                        if (connections[i].indexOf("sms") != -1)
                        {
                            // found an SMS push entry
                            try
                            {
                                MessageConnection connection =
                                    (MessageConnection)Connector.open(connections[i]);
                                pushConnection = connection;
                                status = STATUS_STARTING;
                                receiveStartTime = System.currentTimeMillis();
                                TextMessage message =
                                    (TextMessage)connection.receive();
                                this.message = message.getPayloadText();
                                status = STATUS_RECEIVED;
                                connection.close();
                                break;
                            }
                            catch (IOException e)
                            {
                                status = STATUS_ENDED;
                                return;
                            }
                        }
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // push registry unavailable; ignore SMS input
                }
                finally
                {
                    Platform.endNetwork();
                }
                break;

            case MODE_SEND_SMS:
                MessageConnection sendConnection = null;
                try
                {
                    String uri;
                    if (port > 0)
                    {
                        uri = "sms://" + address + ":" + port;
                    }
                    else
                    {
                        uri = "sms://" + address;
                    }
                    Platform.beginNetwork();
                    MessageConnection connection =
                        (MessageConnection)Connector.open(uri);
                    sendConnection = connection;
                    // create and send text message
                    TextMessage textMessage =
                        (TextMessage)
                        connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    textMessage.setPayloadText(message);
                    Platform.beginNetwork();
                    connection.send(textMessage);
                    Platform.endNetwork();
                    status = STATUS_SENT;
                }
                catch (IllegalArgumentException e)
                {
                    // invalid URI or arguments
                    status = STATUS_ILLEGAL_ARGUMENT;
                }
                catch (ConnectionNotFoundException e)
                {
                    status = STATUS_NETWORK_UNAVAILABLE;
                }
                catch (InterruptedIOException e)
                {
                    status = STATUS_NETWORK_UNAVAILABLE;
                }
                catch (SecurityException e)
                {
                    status = STATUS_PERMISSION_DENIED;
                }
                catch (ClassCastException e)
                {
                }
                catch (IOException e)
                {
                    status = STATUS_NETWORK_UNAVAILABLE;
                }
                finally
                {
                    Platform.endNetwork();
                    // closed whether the message went or not
                    try { sendConnection.close(); } catch (Exception e) { }
                }
                instance = null;
                break;

            case MODE_RECEIVE_PORT:
                try
                {
                    // open port-bound SMS connection
                    Platform.beginNetwork();
                    MessageConnection connection =
                        (MessageConnection)
                        Connector.open("sms://:" + Integer.toString(port));
                    portConnection = connection;
                    status = STATUS_LISTENING;

                    // keep receiving messages while running is set
                    while (running)
                    {
                        TextMessage msg =
                            (TextMessage)connection.receive();
                        message = msg.getPayloadText();
                        status = STATUS_RECEIVED;
                    }
                }
                catch (SecurityException e)
                {
                    running = false;
                    status = STATUS_PERMISSION_DENIED;
                    return;
                }
                catch (InterruptedIOException e)
                {
                    // receive was interrupted, fall through
                }
                catch (Exception e)
                {
                }
                finally
                {
                    Platform.endNetwork();
                }
                // loop ended or an error occurred: close the connection
                try { portConnection.close(); } catch (Exception e) { }
                portConnection = null;
                running = false;
                status = STATUS_ENDED;
                break;
        }
    }

}
