/*
 * Holds one LiveDocument per id inside an app-wide singleton and counts subscribers for each id.
 * The first sub creates the document and requests a subscription. The last unsub sends an
 * unsubscribe, stops polling and, once no documents remain, disconnects the socket. Socket
 * messages are routed to documents by docId. When the socket dies or reports an unexpected error,
 * the affected documents move to the polling service. After each successful connect, a dropped
 * socket gets one reconnect attempt.
 */
package za.co.melmerix.live.connection;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.logging.DbLog;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

	public class ConnectionManager {

	static final ConnectionManager inst = new ConnectionManager();

	/**
	 * Set on every connect and cleared when a reconnect starts. A second drop before the next
	 * connect therefore switches to polling.
	 */
	private boolean retryOnDroppedSocketConnection;

	static void debug(String msg) {
		if(App.config().debug()){
			Ui.toast(msg);
			DbLog.inst().debug(ConnectionManager.class,msg);
			App.log().debug(ConnectionManager.class,msg);
		}
	}

	Map<String,LiveDocument> documents = Collections.synchronizedMap(new HashMap<String,LiveDocument>());
	/**
	 * Subscriber count for each document id.
	 */
	Map<String,Integer> subs = Collections.synchronizedMap(new HashMap<String,Integer>());
	final WebSocketService webSocketService = new WebSocketService(this); 
	final PollingService pollingService = new PollingService(this);

	private ConnectionManager(){}


	public static LiveDocument subscribe(String docId) {
		return inst.sub(docId);
	}

	public static void unsubscribe(final String docId) {
		inst.unsub(docId);
	}

	/***
	 * Subscribes a {@link LiveDocument} for live events
	 * @param docId - docId as returned by match schedule json object
	 * @return the subscribed {@link LiveDocument} if a previous connection exists for this id
	 *    it will be returned - use {@link #unsub(String)} to automatically terminate a live connection
	 */
	public LiveDocument sub(String docId) {
		debug("subscribe: "+docId);
		LiveDocument doc = documents.get(docId);
		if(doc==null){ 
			documents.put(docId,(doc=new LiveDocument(docId,this))); // backref to self is required here 
			// Goes through send, which skips a dead socket. In that case the next line hands the
			// new document straight to polling.
			send(new REQ.SubMessage(docId, -1));
			if (webSocketService.isDead()) pollingService.subscribe(doc);
		}
		Integer count_wrapper = subs.get(docId);
		// Every subscriber counts, so the doc stays until the last of them unsubscribes.
		subs.put(doc.getId(), (count_wrapper==null?0:count_wrapper.intValue())+1);
		return doc;
	}

	/***
	 * unsubscribes a {@link LiveDocument} if there are no other references to it
	 * @param docId - docId as returned by schedule json object
	 */
	public void unsub(String docId){
		debug("unsub: "+docId);
		LiveDocument doc = documents.get(docId);
		// For an unknown id, any stale count is cleared and nothing is sent.
		if(doc==null){
			subs.remove(docId);
			return;
		}

		Integer count_wrapper = subs.get(docId);
		// A missing count is treated as 0, which gives -1 and takes the removal path. With two
		// subscribers, one unsub leaves 1 and keeps the document.
		int count = (count_wrapper==null?0:count_wrapper.intValue())-1;

		debug("removeListener: "+docId+"left: "+count);
		if(count<1){
			subs.remove(docId);
			send(new REQ.UnsubMessage(doc.getId()));
			pollingService.unsubscribe(doc.getId());
			documents.remove( docId );
			// The socket is closed only once the last document is gone.
			if(documents.size()==0)webSocketService.disconnect();
		}else subs.put(docId, count);
	}

	public void send(REQ.DocMessage msg) {
		// The socket is used only when it is alive and the document is not being polled. In any
		// other case the message is dropped and logged only in debug.
		if (!webSocketService.isDead() && !pollingService.isSubscribed(msg.docId)) {
			debug("socket send: "+msg.getClass().getSimpleName()+" - "+ msg.docId);
			webSocketService.send(msg);
		} else {
			debug("polling send ignored: "+msg.getClass().getSimpleName()+" - "+ App.serialize(msg));
		}
	}
	


	public void onSocketDisconnect() {
		debug("socket disconnect");
		// With no documents, a disconnect does nothing.
		if (documents.size() > 0) {
			if (retryOnDroppedSocketConnection) {
				debug("reconnecting..");
				retryOnDroppedSocketConnection = false;
				webSocketService.reconnect();
			} else
				onSocketDeath();
		}
	}

	public void tryReconnect() {
	}

	public void onSocketError(JsonNode resp) {
		try {
			debug("socket error");
			// Unknown JSON fields are ignored, so extra fields in the server response do not break
			// parsing.
			RESP.Error err = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.treeToValue(resp, RESP.Error.class);
			LiveDocument doc;
			doc = documents.get(err.docId);
			if(doc!=null){
				// An "already subscribed" error is ignored, "not subscribed" resends the subscribe
				// request, and any other error moves the document to polling. Errors for ids not
				// held are only logged.
				if ("already subscribed".equalsIgnoreCase(err.msg)){
					debug("already subscribed: "+doc.getId());
				}
				else if ("not subscribed".equalsIgnoreCase(err.msg)){
					debug("not subscribed: "+doc.getId());
					send(new REQ.SubMessage(err.docId, -1));
				}
				else {
					debug("switching to polling for doc: "+doc.getId());
					pollingService.subscribe(doc);
				}
			}
			App.log().warn(this, resp.toString());
			if (App.config().debug()) {
				DbLog.inst().warn(this,resp.toString());
			}
		} catch (Exception e) {
			App.log().error(this, e);
			if (App.config().debug()) {
				DbLog.inst().error(this, e);
			}
		}
	}

	public void onSocketMessage(JsonNode resp) {
			try {
				// A message without docId throws here and is only logged. Messages for ids not
				// held are dropped.
				String docId = resp.get("docId").asText();
				debug("socket message "+docId);
				LiveDocument doc = documents.get(docId);
				if (doc != null) {
					doc.onMessage(resp);
				}
			} catch(Exception e){
				App.log().error(this, e);
				if (App.config().debug()) {
					DbLog.inst().error(this, e);
				}
			}
	}

	public void onSocketConnected() {
		debug("socket connected");
		retryOnDroppedSocketConnection = true;
	}
	
	public void onSocketDeath(){
		debug("socket dead");
		if (documents.size() > 0) {
			debug("switching to polling..");
			for (String docId: documents.keySet()){
				// Skips documents that are already polled, so repeated deaths do not subscribe
				// twice.
				if(!pollingService.isSubscribed(docId)) {
					LiveDocument doc = documents.get(docId);
					if (doc!=null) pollingService.subscribe(doc);
				}
			}
		}
	}

	public void requestSync(LiveDocument doc) {
		// Goes through send, so while the document is polled the request is dropped.
		send(new REQ.SyncMessage(doc.getId(), doc.getLastTransformId()));
	}

	public void onPollError(LiveDocument doc) {
		try {
			debug("polling error: "+doc.getId());
			// Reported to the document's listeners as a "disconnect" event, with the document as
			// its argument. Exceptions raised there are logged as warnings.
			doc.trigger("disconnect",doc);
		} catch (Exception e) {
			App.log().warn(this,e);
			if (App.config().debug()) {
				DbLog.inst().warn(this,e);
			}
		}
	}

}
