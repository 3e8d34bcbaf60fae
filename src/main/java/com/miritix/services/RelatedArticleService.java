/*
 * One asynchronous GET keyed by article id. JacksonConverter reads the JSON array into the
 * declared ArrayList of RelatedArticle.
 */
package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit 1 service on RelatedArticle.svc.
 */
public interface RelatedArticleService {

    @GET("/{articleId}")
    public void GetRelatedArticlesByArticleId(@Path("articleId") String articleId, Callback<ArrayList<RelatedArticle>> callback);
}
