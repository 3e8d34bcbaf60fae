/*
 * Tests the layer that keeps live match documents current, over a web socket or, when that fails,
 * by REST polling. ConnectionManager.inst is one shared instance that holds the subscribed
 * documents by id, the socket service and the polling service. Tests read its fields, set private
 * ones by reflection and reset them in finally blocks, because that state outlives a single test.
 * LiveDocument applies a snapshot and then numbered transforms: it skips ids it has already seen
 * and throws DocumentOutOfSyncException when an id is skipped.
 */
package za.co.melmerix.live.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import za.co.melmerix.SportRun;
import za.co.melmerix.live.LiveMatchTest;
import za.co.melmerix.live.LiveScoreComments;
import za.co.melmerix.live.LiveScoreMatch;

@RunWith(RobolectricTestRunner.class)
public class LiveConnectionTest {

	static JsonNode json(String s) throws Exception {
		// Lets the JSON be written with single quotes. Every ' becomes a double quote, so values
		// cannot hold apostrophes.
		return new ObjectMapper().readTree(s.replace('\'', '"'));
	}

	static void leave(MainActivity a) {
		a.onBackPressed();
		// Leaving the screen ends the subscriptions, and an empty documents map means every
		// unsubscribe has finished.
		AppRun.waitFor(() -> ConnectionManager.inst.documents.isEmpty());
	}

	@Test
	public void pollsOverRestWhenTheSocketIsRefused() throws Exception {
		// Tells the server to refuse socket connections from now on, before the app starts.
		SportRun.post("/LiveAdmin/socket?refuse=true", "");
		final MainActivity a = AppRun.start();
		try {
			LiveMatchTest.open(a, "Enyimba");
			assertTrue(AppRun.waitFor(() -> LiveMatchTest.shown(a, LiveScoreMatch.class).contains("C. Okafor 23'")
					&& LiveMatchTest.shown(a, LiveScoreComments.class).contains("Kick-off in Aba.")));
			String sent = AppRun.server().requests().toString();
			// With the socket refused, the match and its commentary are fetched by GET on the REST
			// paths.
			assertTrue(sent, sent.contains("GET /LiveScoring.svc/football/match/1001,") && sent.contains("GET /LiveScoring.svc/football/match/1001/commentary/"));
			// opened again while nothing new comes in: the first render shows the listing's match in full
			for (int i = 0; i < 2; i++) {
				leave(a);
				LiveMatchTest.open(a, "Enyimba");
				AppRun.waitFor(() -> LiveMatchTest.shown(a, LiveScoreMatch.class).contains("Enyimba"));
				assertTrue(LiveMatchTest.shown(a, LiveScoreMatch.class), LiveMatchTest.shown(a, LiveScoreMatch.class).contains("C. Okafor 23'"));
			}
			// the socket is given up after its retries; a match opened later is still polled
			leave(a);
			LiveMatchTest.open(a, "ALL", "Lagos Lions");
			assertTrue(AppRun.waitFor(() -> LiveMatchTest.shown(a, LiveScoreComments.class).contains("FOUR! E. Obi drives through the covers.")));
		} finally {
			SportRun.post("/LiveAdmin/socket?refuse=false", "");
			leave(a);
			// the refused attempts count towards the socket's death for the rest of the process
			ConnectionManager.inst.webSocketService.retries = 0;
			java.lang.reflect.Field dead = WebSocketService.class.getDeclaredField("isDead");
			dead.setAccessible(true);
			dead.setBoolean(ConnectionManager.inst.webSocketService, false);
		}
	}

	@Test
	public void aLostTransformIsFetchedBySync() throws Exception {
		final MainActivity a = AppRun.start();
		LiveMatchTest.open(a, "Enyimba");
		AppRun.waitFor(() -> LiveMatchTest.shown(a, LiveScoreMatch.class).contains("C. Okafor 23'"));
		// The id of the last applied transform, which the sync request must name.
		int last = ConnectionManager.inst.documents.get("football/1001").getLastTransformId();
		try {
			// lose=true is the admin query given with this change. Afterwards the screen only
			// reaches the new score by way of the sync checked below.
			SportRun.post("/LiveAdmin/football/1001?lose=true", "{'op':'set','path':'homeTeamScore','value':'3'}".replace('\'', '"'));
			SportRun.post("/LiveAdmin/football/1001", "{'op':'set','path':'awayTeamScore','value':'1'}".replace('\'', '"'));
			// The 3 - 1 shows that the lost change was fetched as well as the later one.
			assertTrue(AppRun.waitFor(() -> LiveMatchTest.shown(a, LiveScoreMatch.class).contains("Enyimba, 3 - 1, Kano Pillars")));
			// The app answered with a sync command over the socket, giving the last transform id
			// it held.
			assertTrue(AppRun.server().requests().contains("WS /live {\"cmd\":\"sync\",\"docId\":\"football/1001\",\"lastTransformId\":" + last + "}"));
		} finally {
			SportRun.post("/LiveAdmin/football/1001", "[{'op':'set','path':'homeTeamScore','value':'1'},{'op':'set','path':'awayTeamScore','value':'0'}]".replace('\'', '"'));
			leave(a);
		}
	}

	@Test
	public void aSocketErrorMovesTheDocToPolling() throws Exception {
		AppRun.start();
		ConnectionManager cm = ConnectionManager.inst;
		// Registers a document by hand so the socket error has a document to act on.
		cm.documents.put("rugby/3001", new LiveDocument("rugby/3001", cm));
		try {
			// An already subscribed error leaves the document off polling.
			cm.onSocketError(json("{'result':'error','docId':'rugby/3001','msg':'already subscribed','cmd':'sub'}"));
			assertFalse(cm.pollingService.isSubscribed("rugby/3001"));
			// A no such document error on sub moves the document to polling.
			cm.onSocketError(json("{'result':'error','docId':'rugby/3001','msg':'no such document','cmd':'sub'}"));
			assertTrue(cm.pollingService.isSubscribed("rugby/3001"));
		} finally {
			cm.unsub("rugby/3001");
		}
	}

	@Test
	public void aDocSubscribedTwiceStaysUntilBothUnsubscribe() {
		AppRun.start();
		ConnectionManager cm = ConnectionManager.inst;
		ConnectionManager.subscribe("football/1001");
		// The second subscribe of the same id counts as a second holder.
		ConnectionManager.subscribe("football/1001");
		AppRun.waitFor(() -> cm.webSocketService.isConnected());
		try {
			ConnectionManager.unsubscribe("football/1001");
			// One unsubscribe is not enough to drop a document subscribed twice.
			assertTrue(cm.documents.containsKey("football/1001"));
		} finally {
			ConnectionManager.unsubscribe("football/1001");
		}
		// After the second unsubscribe the document is gone.
		assertFalse(cm.documents.containsKey("football/1001"));
	}

	@Test
	public void aRefusedSocketIsTriedAgainForTheNextDoc() throws Exception {
		AppRun.start();
		ConnectionManager cm = ConnectionManager.inst;
		java.lang.reflect.Field retry = ConnectionManager.class.getDeclaredField("retryOnDroppedSocketConnection");
		retry.setAccessible(true);
		// Turns off the private retryOnDroppedSocketConnection flag and zeroes retries, so the
		// socket is tried again only when a new subscribe asks for it.
		retry.setBoolean(cm, false);
		cm.webSocketService.retries = 0;
		SportRun.post("/LiveAdmin/socket?refuse=true", "");
		try {
			ConnectionManager.subscribe("football/1001");
			// The refused socket sends the document to polling instead.
			assertTrue(AppRun.waitFor(() -> cm.pollingService.isSubscribed("football/1001")));
			SportRun.post("/LiveAdmin/socket?refuse=false", "");
			ConnectionManager.subscribe("football/1001/comments");
			// Once the server accepts again, subscribing another document connects the socket.
			assertTrue(AppRun.waitFor(() -> cm.webSocketService.isConnected()));
		} finally {
			SportRun.post("/LiveAdmin/socket?refuse=false", "");
			ConnectionManager.unsubscribe("football/1001");
			ConnectionManager.unsubscribe("football/1001/comments");
			cm.webSocketService.retries = 0;
		}
	}

	static ArrayList<JsonEl.JsonTransform> batch(String json) throws Exception {
		// Wraps the transform array in a transform message and has Jackson choose the subtype from
		// RESP.Message; it is cast to BatchTransform.
		return ((RESP.BatchTransform) new ObjectMapper().treeToValue(json("{'type':'transform','docId':'d','transforms':" + json + "}"), RESP.Message.class)).transforms;
	}

	@Test
	public void documentAppliesSnapshotAndTransformsInOrder() throws Exception {
		LiveDocument doc = new LiveDocument("football/1", ConnectionManager.inst);
		// The snapshot sets the document and transform id 4, so 5 is the next id expected.
		doc.onMessage(json("{'docId':'football/1','type':'snapshot','transformId':4,'doc':{'homeTeamScore':'0','goalScorers':[]}}"));
		doc.batchTransform(batch("[{'transformId':5,'op':'set','path':'homeTeamScore','value':'1'},"
				+ "{'transformId':6,'op':'insert','path':'goalScorers/-','value':{'playerName':'A'}}]"));
		// a duplicate is skipped
		doc.batchTransform(batch("[{'transformId':6,'op':'insert','path':'goalScorers/-','value':{'playerName':'A'}}]"));
		// Expected "1 A 1 6": score 1, one scorer named A, a list size still 1 after the
		// duplicate, and last id 6.
		assertEquals("1 A 1 6", doc.getRoot().text("homeTeamScore") + " " + doc.getRoot().text("goalScorers.0.playerName") + " "
				+ doc.getRoot().query("goalScorers").size() + " " + doc.getLastTransformId());
		// after a gap the later transform waits and a sync from 6 is asked for
		try {
			doc.batchTransform(batch("[{'transformId':8,'op':'set','path':'homeTeamScore','value':'3'}]"));
			fail();
		} catch (DocumentOutOfSyncException e) {
			// The exception carries 6, the id to sync from.
			assertEquals(6, e.getLastId());
		}
		// Transform 8 was held back and not applied.
		assertEquals("1", doc.getRoot().text("homeTeamScore"));
		doc.batchTransform(batch("[{'transformId':7,'op':'set','path':'homeTeamScore','value':'2'}]"));
		// When 7 arrives it is applied, and the held 8 follows it, so the score ends at 3 and the
		// last id at 8.
		assertEquals("3 8", doc.getRoot().text("homeTeamScore") + " " + doc.getLastTransformId());
	}
}
