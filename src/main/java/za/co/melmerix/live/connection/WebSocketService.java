/*
 * Keeps a single WebSocket to the live server and reports its life to the ConnectionManager. The
 * SocketHandler replays the subscriptions on open, answers pings and passes other messages on;
 * send records subscriptions in subs so they outlast reconnects. A PollerThread started on each
 * open uses sendTime and receiveTime as a heartbeat and ends the socket when a reply is late. Too
 * many connect attempts without an open mark the service dead.
 */
package za.co.melmerix.live.connection;

import com.miritix.app.App;
import com.miritix.logging.DbLog;
import com.fasterxml.jackson.databind.JsonNode;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.HashSet;
import java.util.Set;

import za.co.melmerix.WsMobile;

public class WebSocketService 
{	
	/**
	 * retries counts connect attempts since the last open; the third attempt in a row marks the
	 * service dead instead of connecting.
	 */
	private static final int MAX_RETRIES = 2;
	private WebSocketConnection webSocket = null;		
	PollerThread poller = null;
	Set<String> subs = new HashSet<String>();
	final ConnectionManager manager;		
	private boolean isDead;
	private boolean connecting;
	int retries = 0;
	
	/**
	 * Silence longer than HEART_BEAT_INTERVAL triggers a ping, and a send left unanswered for
	 * MESSAGE_TIMEOUT ends the socket.
	 */
	private static final long HEART_BEAT_INTERVAL = 50000;
	private static final long MESSAGE_TIMEOUT = 20000;
	
	private void log(String msg)
	{
		App.log().debug(this, msg);
		if (App.config().debug())
			DbLog.inst().debug(ConnectionManager.class, msg);
	}
	
	
	
	/**
	 * Millisecond times of the last send and the last receive; they are zero until the first open
	 * and again after a close, which turns off the ping check.
	 */
	public long sendTime, receiveTime;
	
	public WebSocketService(ConnectionManager m)
	{
		this.manager = m;
	}
	
	
	/**
	 * Returns early while a socket is up or still opening, so repeated sends while offline start
	 * only one connection.
	 */
	public void connect()
	{
		if (isConnected() || isConnecting())
			return;
		
		try
		{
			retries++;
			if (retries > MAX_RETRIES)
			{
				isDead = true;
				this.manager.onSocketDeath();
			}
			else
			{
				webSocket = new WebSocketConnection();
				connecting = true;
				webSocket.connect(WsMobile.SOCKET_URL, new SocketHandler());
			}
		}
		catch(WebSocketException e)
		{
			App.log().error(WebSocketService.class, e);
			if (App.config().debug())
				DbLog.inst().warn(this, e);
		}
	}
	
	
	static void debug(String msg)
	{
		App.log().debug(WebSocketService.class, msg);
		if (App.config().debug())
			DbLog.inst().debug(WebSocketService.class, msg);
	}
	
	/**
	 * Clears connecting and stops the heartbeat thread even when no socket is open.
	 */
	public void disconnect()
	{
		connecting = false;
		
		if (isConnected())
		{
			try
			{
				webSocket.disconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		webSocket = null;
		if (poller != null)
			poller.exit();				
	}
	
	
	/**
	 * subs is updated before the connection check, so a subscribe made while offline is still sent
	 * when the socket opens; while offline the call only starts a connection, and other message
	 * types are not queued.
	 */
	void send(REQ.Message msg)
	{
		log("send:" + App.serialize(msg));
		
		try
		{
			if (msg instanceof REQ.SubMessage)
				subs.add(((REQ.SubMessage)msg).docId);
			else if (msg instanceof REQ.UnsubMessage)
				subs.remove(((REQ.UnsubMessage)msg).docId);
			
			
			if (!isConnected())
				connect();
			else if (!isConnecting())
			{
				sendTime = System.currentTimeMillis();
				webSocket.sendTextMessage(App.serialize(msg));
			}
		}
		catch(Exception e)
		{
			App.log().warn(this, e);
			if (App.config().debug())
				DbLog.inst().warn(this, e);
			
			reconnect();
		}
	}
	
	
	
	/**
	 * Clearing webSocket first makes isConnected false, so disconnect skips closing the old socket
	 * and only resets state before the new connect.
	 */
	void reconnect()
	{
		try
		{
			webSocket = null;
			disconnect();
			connect();
		}
		catch (Exception e)
		{	
			App.log().error(this, e);
			if (App.config().debug())
				DbLog.inst().error(this, e);
		}
	}



	public synchronized boolean isConnected() 
	{
		return webSocket != null && webSocket.isConnected();
	}
	
	public synchronized boolean isConnecting()
	{
		return connecting;
	}
	
	public boolean isDead()
	{
		return isDead;
	}
	
	class PollerThread extends Thread
	{
		@Override
		public void run()
		{
			while(!isStopped)
			{
				try
				{
					
					/*
					 * Send ping to see if we get pong.
					 * If we dont, then flag the service as failed
					 */
					
					if (receiveTime > 0)
					{
						// With the last message at t, a ping goes out just after t + 50000 ms; if
						// nothing arrives by t + 70000 ms, the message timeout below fires.
						long now = System.currentTimeMillis();
						if (now - receiveTime > HEART_BEAT_INTERVAL)
						{
							debug("ping timeout");
							// set just before the ping's send time: the ping is not repeated, and the
							// message timeout below fires when no pong comes
							receiveTime = System.currentTimeMillis() - 1;
							send(new REQ.PingMessage());
						}	
					}
					
					// sendTime later than receiveTime means something was sent since the last
					// reply.
					if (sendTime > receiveTime && System.currentTimeMillis() - receiveTime > MESSAGE_TIMEOUT)
					{
						debug("message timeout");
						disconnect();
						manager.onSocketDeath();
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
							
				try 
				{
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					
				}
			}
		}
		
		
		public void exit()
		{
			debug("polling service stopping");
			App.log().debug(PollerThread.class, "stopping thread");
			if (App.config().debug())
				DbLog.inst().debug(PollerThread.class, "stopping thread");
			isStopped = true;				
		}
		
		private volatile boolean isStopped;
	}
	

	class SocketHandler extends WebSocketHandler
	{
		@Override
		public void onOpen() 
		{
			log("connected to " + WsMobile.SOCKET_URL);
			
			// A null socket means disconnect ran while this one was opening, so a new connection
			// is started instead of using this one.
			if (webSocket == null)
				connect();
			else
			{
				connecting = false;
				retries = 0;
				sendTime = receiveTime = System.currentTimeMillis();
				/*
				 * Re-sub to open docs
				 */
				synchronized (subs) 
				{
					// Every known document is resubscribed with -1 as its last transform id.
					for (String doc : subs)
						send(new REQ.SubMessage(doc, -1));
				}
				
				
				try
				{
					if (poller != null)
						poller.exit();
				
					// Each open gets a fresh heartbeat thread in place of the old one.
					poller = new PollerThread();
					poller.start();
				}
				catch(Exception e)
				{
					App.log().error(this, e);
					if (App.config().debug())
						DbLog.inst().error(this, e);
				}
				
				manager.onSocketConnected();
			}
		
		}

		@Override
		public void onTextMessage(String payload) 
		{
			log("msg: " + payload.subSequence(0, Math.min(payload.length(), 100)));
			// Any message, a pong included, refreshes receiveTime and so satisfies the heartbeat.
			receiveTime = System.currentTimeMillis();
						
			try
			{
				JsonEl resp = new JsonEl(App.deserialize(payload, JsonNode.class));
				
				// Errors are matched on the result field and heartbeat commands on cmd; everything
				// else goes to the manager.
				if ("error".equals(resp.text("result")))
				{
					manager.onSocketError(resp.node);
				}
				else if ("pong".equals(resp.text("cmd")))
				{
					// a pong only refreshes the receive time
				}
				else if ("ping".equals(resp.text("cmd")))
				{
					send(new REQ.PongMessage());
				}
				else
					manager.onSocketMessage(resp.node);
				
			}
			catch(Exception e)
			{
				App.log().error(this, e);
				if (App.config().debug())
					DbLog.inst().error(this, e);
			}
			
		}

		
		@Override
		public void onClose(int code, String reason) 
		{	
			log("conn close " + reason);
			// a connection that fails or closes before opening is no longer connecting
			connecting = false;
			
			// The zeroed times turn off the heartbeat checks until the next open sets them again.
			manager.onSocketDisconnect();
			receiveTime = 0;
			sendTime = 0;
			
			
			if (poller != null)
				poller.exit();
					
		}
	}

}
