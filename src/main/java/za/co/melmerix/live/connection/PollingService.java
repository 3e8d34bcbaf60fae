/*
 * Keeps subscribed documents current by polling a web service instead of receiving pushed
 * transforms. subscribe adds a document and starts a PollerThread when none is running, and
 * unsubscribe stops the thread once no document is left. On each tick the thread fetches every
 * document that is due, turns the result into a JSON tree and applies it as a snapshot on the UI
 * thread. Fetch failures are passed to the ConnectionManager.
 */
package za.co.melmerix.live.connection;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.logging.DbLog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import za.co.melmerix.WsMobile;
import za.co.melmerix.services.Commentary;
import za.co.melmerix.services.LiveScoringService;
import za.co.melmerix.services.MatchBase;
import za.co.melmerix.services.SportType;

public class PollingService 
{	
	/**
	 * Concurrent maps keyed by document id, because the poller thread reads them while subscribe
	 * and unsubscribe change them.
	 */
	Map<String, LiveDocument> docs = new ConcurrentHashMap<String, LiveDocument>();
	Map<String, Long> lastPoll = new ConcurrentHashMap<String, Long>();
	PollerThread poller = null;
	final ConnectionManager manager;
	
	
	/**
	 * One minute in milliseconds; each document is fetched at most once per interval, while the
	 * thread checks every five seconds.
	 */
	static final long POLL_INTERVAL = 1000 * 60 * 1;
	
	public PollingService(ConnectionManager m)
	{
		this.manager = m;
	}
	
	/**
	 * When the app config has debug on, the message is also shown as a toast and written to the
	 * database log.
	 */
	static void debug(String msg)
	{
		if (App.config().debug())
			Ui.toast(msg);
		App.log().debug(PollingService.class, msg);
		if (App.config().debug())
			DbLog.inst().debug(ConnectionManager.class, msg);
	}
	
	
	public boolean isSubscribed(String docId)
	{
		return docs.containsKey(docId);
	}
	
	/**
	 * The thread stops only when the last document goes, and it finishes its current step before
	 * returning; the removed id's lastPoll time stays in the map.
	 */
	public void unsubscribe(String id)
	{
		docs.remove(id);				
		if (docs.size() == 0)
			if (poller != null)
				poller.isStopped = true;
	}
	
	
	
	/**
	 * A stopped thread is replaced rather than restarted, since a Java Thread can be started only
	 * once.
	 */
	public void subscribe(LiveDocument doc)
	{
		debug("sub: " + doc.getId());
		docs.put(doc.getId(), doc);
		/*
		 * Start thread	
		 */
		if (poller == null || poller.isStopped)
		{
			poller = new PollerThread();
			debug("starting polling thread");
			poller.start();
		}
	}
	
	
	class PollerThread extends Thread
	{
		@Override
		public void run()
		{
			while(true)
			{
				debug("polling thread tick " + docs.size());
				
				// isStopped is checked for each document, so a stop takes effect part-way through
				// a walk. The first time a document is seen, its time is only recorded, so a
				// document recorded at t is first fetched after t + 60000 ms.
				for (final LiveDocument doc : docs.values())
				{
					/* 
					 * Defensive, ensure we're not shuttin down 
					 */
					if (isStopped)
						return;
					else if (!lastPoll.containsKey(doc.getId()))
						lastPoll.put(doc.getId(), System.currentTimeMillis());
					
					/*
					 * Check if we need a poll??
					 */
					else 
					{
						long lastTime = lastPoll.get(doc.getId());
						if (lastTime + POLL_INTERVAL > System.currentTimeMillis())
							continue;
						else
							lastPoll.put(doc.getId(), System.currentTimeMillis());
					}
						
					
					try
					{
						debug("polling feed " + doc.getId());
						/*
						 * Fetch the latest comms, and update the doc in the UI thread
						 */
						final boolean commentary = doc.getId().contains("comments");
						// Ids are read as sport/matchId, and the word comments anywhere in the id
						// marks a commentary feed; a sport outside the three cases leaves both
						// results null, which serializes as JSON null.
						String[] parts = doc.getId().split("/");
						SportType type = SportType.fromString(parts[0]);
						String matchId = parts[1];
						LiveScoringService svc = WsMobile.svc("LiveScoring.svc", LiveScoringService.class);
						
						ArrayList<Commentary> comments = null;
						MatchBase match = null;
						switch(type)
						{
							case Cricket: 
								if (commentary)
									comments = new ArrayList<Commentary>(svc.GetCricketMatchCommentaryById(matchId));
								else
									match = svc.GetCricketMatchById(matchId);
								break;
							case Football:
								if (commentary)
									comments = new ArrayList<Commentary>(svc.GeFootballMatchCommentaryById(matchId));
								else
									match = svc.GetFootballMatchById(matchId);
								break;
							case Rugby:
								if (commentary)
									comments = new ArrayList<Commentary>(svc.GetRugbyMatchCommentaryById(matchId));
								else
									match = svc.GetRugbyMatchById(matchId);
								break;
							default: 
								break;
						}
						
						ObjectMapper mapper = new ObjectMapper();
						final JsonNode value = 
							comments != null 
							? mapper.readTree(mapper.writeValueAsString(comments))
							: mapper.readTree(mapper.writeValueAsString(match));
					
					
						// Each poll applies its snapshot with the next transform id, so the
						// document's id keeps counting up.
						Ui.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								doc.updateToSnapshot(doc.getLastTransformId() + 1, new JsonEl(value));	
							}
						});
						
					}
					catch(Exception e)
					{
						// A failure is reported and the walk goes on; lastPoll was already
						// updated, so the document is retried after the interval.
						manager.onPollError(doc);
						e.printStackTrace();
					}
				}
				
				if (isStopped)
					return;
					
				try 
				{
					Thread.sleep(1000 * 5);
				} 
				catch (InterruptedException e) 
				{
				}
			}
		}
		
		
		
		
		public void exit()
		{
			debug("polling service stopping");
			isStopped = true;				
		}
		
		private volatile boolean isStopped;
	}
	
	
}
