/*
 * Server replies as Jackson reads them: Message is polymorphic on its type property, where
 * transform maps to BatchTransform and snapshot maps to UpdateToSnapshot, and
 * LiveDocument.onMessage handles each of them.
 */
package za.co.melmerix.live.connection;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

public class RESP 
{
	public static class Error 
	{
	    public String docId;
	    public String msg;
	    public String cmd;
	}
	
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
	@JsonSubTypes({
		@JsonSubTypes.Type(value = BatchTransform.class, name = "transform"),
		@JsonSubTypes.Type(value = UpdateToSnapshot.class, name = "snapshot")		
	})
	public static abstract class Message
	{
		public String docId;	
		public String type;
	}
	
	public static class BatchTransform extends Message
	{
		public ArrayList<JsonEl.JsonTransform> transforms;
	}
	
	public static class UpdateToSnapshot extends Message
	{
		/**
		 * The id the document takes on after the snapshot; later transforms must continue from it.
		 */
		public int transformId;
		public JsonNode doc;
	}
	
}
