/*
 * Three asynchronous calls: fetch a poll, record one vote, then send its demographics.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit 1 service on Vote.svc. The literal segments "vote" and "demographic" come before the
 * poll id route.
 */
public interface VoteService {

    @GET("/{voteId}")
    public void GetVoteOptions(@Path("voteId") String voteId, Callback<VoteResult> callback);

    /**
     * Void answers rely on JacksonConverter returning null without reading the body, so an empty
     * reply still counts as success.
     */
    @POST("/vote/{voteOptionId}")
    public void AddVote(@Path("voteOptionId") String voteOptionId, Callback<Void> callback);

    @POST("/demographic")
    public void AddVoteDemographic(@Body VoteDemographicParam param, Callback<Void> callback);
}
