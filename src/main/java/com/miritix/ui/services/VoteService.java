/*
 * Reads vote options, with results always cached, and sends votes and demographic data with no
 * caching. The send methods forward the remote outcome straight to the caller's callback.
 */
package com.miritix.ui.services;

import com.miritix.Callback;
import com.miritix.services.VoteDemographicParam;
import com.miritix.services.VoteResult;

/**
 * Shares its simple name with com.miritix.services.VoteService, so that type is always written
 * fully qualified here.
 */
public class VoteService extends AppService {

	public static com.miritix.services.VoteService voteSvc() {
		return svc("Vote.svc", com.miritix.services.VoteService.class);
	}

	public static void getVoteOptions(String id, Callback<VoteResult> callback) {

		final String key = cacheKey("vote", id);

		// The cache is always consulted here. There is no flag to bypass it.
		if (!tryGet(key, true, callback, VoteResult.class)) {
			// cached for 15 minutes
			final AppService.Request<VoteResult> req = new Request<VoteResult>(
					callback, key, 900000L);
			voteSvc().GetVoteOptions(id, req);
		}
	}

	/**
	 * Wraps the caller's callback so that both the result and any error are passed through
	 * unchanged. There is no offline check and no caching.
	 */
	public static void addVote(String voteOptionId, final Callback<Void> callback){
		voteSvc().AddVote(voteOptionId, new SimpleCallback<Void>(){
			@Override
			public void onResult(Void result) {
				callback.onResult(result);
			}
			@Override
			public void onError(Throwable error) {
				callback.onError(error);
			}});
	}

	/**
	 * Forwards both outcomes unchanged, exactly as addVote does.
	 */
	public static void addDemographic(VoteDemographicParam param, final Callback<Void> callback){
		voteSvc().AddVoteDemographic(param, new SimpleCallback<Void>(){
			@Override
			public void onResult(Void result) {
				callback.onResult(result);
			}
			@Override
			public void onError(Throwable error) {
				callback.onError(error);
			}});
	}
	
}
