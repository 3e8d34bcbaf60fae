/*
 * Keeps one JSON document in step with a server by applying numbered transforms strictly in id
 * order, and fires connect, disconnect, update and transform events through the EventBus it
 * extends. onMessage parses each incoming node into a RESP.Message and routes it to batchTransform
 * or updateToSnapshot. Both of those run under updateLock, so lastTransformId, the document and
 * the out-of-sequence buffer always change together. A gap in transform ids raises
 * DocumentOutOfSyncException, which onMessage answers by calling requestSync on the connection.
 */
package za.co.melmerix.live.connection;

import android.annotation.SuppressLint;

import com.miritix.EventBus;
import com.miritix.app.App;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LiveDocument extends EventBus 
{
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_DISCONNECTED = 0;

	
	public static final String EVENT_DISCONNECT = "disconnect";
	public static final String EVENT_CONNECT = "connect";
	public static final String EVENT_UPDATE = "update";
	public static final String EVENT_TRANSFORM = "transform";
	/*
	 * The Identifier of the document, which is a composite path 
	 * to the data
	 */
	private String id;
		
	/*
	 * The host connection manager to the doc
	 */
	private ConnectionManager connection;
		
	/*
	 * The last transform applied to the doc so far
	 */
	private int lastTransformId = -1;
	
	/*
	 * The live JSON document
	 */
	private JsonEl doc;
	
	/*
	 * The current conn state
	 */
	private int state = STATE_DISCONNECTED;
	/**
	 * Guards lastTransformId, doc and outOfSequence, which holds transforms whose id ran ahead of
	 * the last applied one, keyed by id; trigger locks on this as well, so listeners run while
	 * both locks are held.
	 */
	transient Object updateLock = new Object();
	
	/*
	 * The log of out of sequence messages, for loss recovery
	 */
	@SuppressLint("UseSparseArrays")
	transient Map<Integer, JsonEl.JsonTransform> outOfSequence = 
		Collections.synchronizedMap(new HashMap<Integer, JsonEl.JsonTransform>());
	
	
	public LiveDocument() 
	{
		
	}
	
	public LiveDocument(String id, ConnectionManager conn) 
	{
		this.id = id;
		this.connection = conn;
		App.log().debug(this, "created " + id);
	}
		

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public int getLastTransformId() {
		return lastTransformId;
	}

	public void setLastTransformId(int lastTransformId) {
		this.lastTransformId = lastTransformId;
	}

	public JsonEl getRoot() {
		return doc;
	}

	public void setRoot(JsonEl root) {
		this.doc = root;
	}
	
	/*
	 * For snapshot-to-doc responses, update the doc and id to it, replacing all data
	 */
	public void updateToSnapshot(int id, JsonEl doc)
	{
		// A snapshot replaces all data, so buffered out-of-sequence transforms are dropped and
		// later transforms must follow the given id.
		synchronized (updateLock) 
		{
			App.log().debug(this, "updateToSnapshot %s %s", this.id, id);
			this.lastTransformId = id;
			this.doc = doc;
			outOfSequence.clear();
			trigger(EVENT_UPDATE, this);
		}
	}
	
	
		
	/**
	 * Sorts the batch against a running lastId: the next id is queued, lower ids are skipped as
	 * duplicates and higher ones are buffered. With lastTransformId 4 and ids 5, 5, 7, the first 5
	 * is queued, the second is ignored and 7 is stored, so 5 is applied and the call then throws
	 * with 5.
	 */
	public void batchTransform(ArrayList<JsonEl.JsonTransform> transforms) throws DocumentOutOfSyncException
	{
		synchronized (updateLock) 
		{			
			App.log().debug(this, "batchTransform %s %s", transforms.size(), id);
			boolean outOfSync = false;
			
			int lastId = lastTransformId;
			ArrayList<JsonEl.JsonTransform> totalTransform = new ArrayList<JsonEl.JsonTransform>();
			
			for (JsonEl.JsonTransform transform : transforms)
			{
				int tid = transform.transformId;
				if (tid == lastId + 1)
				{
					totalTransform.add(transform);
					lastId = tid;
				}
				else if (tid < lastId + 1)
				{
					App.log().debug(this, "duplicate transform %s - ingored - %s", tid, id);
				}
				else if (tid > lastId + 1)
				{
					App.log().debug(this, "outofsequence transform %s - stored - %s", tid, id);
					if (!outOfSequence.containsKey(tid))
					{
						// Only a newly buffered gap raises outOfSync, so a transform that is
						// already buffered does not cause another sync.
						outOfSync = true;
						outOfSequence.put(tid, transform);
					}
				}
			}
			
			/*
			 * Look through out of sequence, for following transforms to apply to this doc
			 */
			if (outOfSequence.size() > 0)
			{
				ArrayList<Integer> removed = new ArrayList<Integer>();
				// Drains buffered transforms that now continue the run: if 7 was stored and 6
				// arrives later, 6 is queued and then 7 is taken from the buffer in the same call.
				int next = lastId + 1;
				for (JsonEl.JsonTransform transform = outOfSequence.get(next); transform != null; 
						  transform = outOfSequence.get(next))
				{
					removed.add(next);
					totalTransform.add(transform);
					lastId = next;
					App.log().debug(this, "APPLYING outofsequence transform %s", next);
					next = lastId + 1;
				}
				
				if (removed.size() > 0)
				{
					for (Integer i : removed)
						outOfSequence.remove(i);
				}
			}
			
			/*
			 * Can the sequens of vents be applied to doc
			 */
			if (totalTransform.size() > 0)
			{
				/*
				 * Now transform the doc
				 */
				for (JsonEl.JsonTransform t : totalTransform)
				{
					// lastTransformId advances after each transform is applied, so if one throws
					// it still names the last transform that reached the document.
					doc.transform(t.path, t);	
					lastTransformId = t.transformId;
				}

				App.log().debug(this, "triggering transform %s", id);
				// Listeners receive only the transforms applied in this call, in id order.
				trigger(EVENT_TRANSFORM, totalTransform);
			}
						
			// The throw comes after applying, so the contiguous part of the batch is kept and the
			// exception carries the id reached.
			if (outOfSync)
				throw new DocumentOutOfSyncException(id, lastTransformId);
		}
	}
	
	
	/**
	 * Synchronized on the document, so its events are delivered one at a time, each logged first.
	 */
	@Override
	public synchronized void trigger(String event, Object data)
	{
		App.log().info(this, "doc %s %s", event, id);
		super.trigger(event, data);
	}
	
		
	/**
	 * Connect listeners still see STATE_DISCONNECTED, because state changes only after the
	 * trigger.
	 */
	public void onConnect() 
	{
		trigger(EVENT_CONNECT, this);		
		state = STATE_CONNECTED;
		connection.requestSync(this);		
	}



	/**
	 * Jackson picks the subclass from the type property and ignores unknown fields; an out-of-sync
	 * batch leads to a fresh sync request, while any other failure is only logged.
	 */
	public void onMessage(JsonNode resp)
	{
	    try 
	    {
	    	RESP.Message msg = 
	    		(new ObjectMapper())
	    		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
	    		.treeToValue(resp, RESP.Message.class);
	    	
		    if (msg instanceof RESP.BatchTransform)
		    {
		    	batchTransform(((RESP.BatchTransform)msg).transforms);
		    }
		    else if (msg instanceof RESP.UpdateToSnapshot)
		    {
		    	RESP.UpdateToSnapshot us = (RESP.UpdateToSnapshot)msg;
		    	updateToSnapshot(us.transformId, new JsonEl(us.doc));
		    }
		    else
		    	App.log().warn(this, "Document Message No Handled !!! " + resp.toString());
	    } 
		catch (DocumentOutOfSyncException e) 
	    {
			App.log().warn(this, e);
			connection.requestSync(this);
		}
		catch (Exception e)
	    {
			App.log().error(this, e);
		}
	}
		

	public void onDiconnect() 
	{
		trigger(EVENT_DISCONNECT, this);
		connection.send(new REQ.UnsubMessage(getId()));
		state = STATE_DISCONNECTED;
	}
	
	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}
	
}
