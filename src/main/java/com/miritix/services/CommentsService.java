package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit 1 service on Comments.svc.
 */
public interface CommentsService {

    /**
     * Runs param's action (e.g. "report") on the comment; answers true when it was done.
     */
    @POST("/{commentId}/action")
    public void CommentAction(@Path("commentId") String commentId, @Body CommentParam param, Callback<Boolean> callback);
}
