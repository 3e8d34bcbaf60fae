/*
 * Request messages sent to the live server: every one carries a cmd string, document requests add
 * the document id, and subscribe and sync also carry the last transform id the client holds.
 */
package za.co.melmerix.live.connection;

public class REQ
{
	public static final String SUB = "sub";
	public static final String UNSUB = "unsub";
	public static final String SYNC = "sync";
	
	public static abstract class Message
	{
		public Message(String cmd)
		{
			this.cmd = cmd;
		}
		
		public final String cmd;
	}
	
	public static abstract class DocMessage extends Message
	{
		public DocMessage(String cmd, String docId)
		{
			super(cmd);
			this.docId = docId;
		}	
		
		public final String docId;
	}
	
	public static class SubMessage extends DocMessage
	{
		/**
		 * WebSocketService passes -1 here when it resubscribes after a socket opens.
		 */
		public SubMessage(String docId, int tid)
		{
			super(SUB, docId);
			this.lastTransformId = tid;
		}	
		
		public final int lastTransformId;
	}
	
	
	public static class UnsubMessage extends DocMessage
	{
		public UnsubMessage(String docId)
		{
			super(UNSUB, docId);
		}	
	}
	
	public static class SyncMessage extends DocMessage
	{
		public SyncMessage(String docId, int tid)
		{
			super(SYNC, docId);
			this.lastTransformId = tid;
		}	
		
		public final int lastTransformId;
	}
	
	/**
	 * Ping and pong make up the socket heartbeat, and WebSocketService answers a server ping with
	 * a pong.
	 */
	public static class PingMessage extends Message
	{
		public PingMessage()
		{
			super("ping");
		}	
		
	}
	
	public static class PongMessage extends Message
	{
		public PongMessage()
		{
			super("pong");
		}	
		
	}
	
	
}
