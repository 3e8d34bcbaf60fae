/*
 * Declares the article web service's HTTP endpoints for Retrofit 1, which builds the
 * implementation at run time from the annotations. Each @Path value is substituted into the URL
 * template, and each @Query value is appended as a query parameter. Every endpoint is declared
 * twice with the same route. The form that returns a value runs the request on the calling thread
 * and throws RetrofitError on a network, HTTP or conversion failure. The void form with a trailing
 * Callback runs in the background and reports through the callback's success or failure.
 */
package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ArticlesService {

    /**
     * Fetches the first article's title under a breadcrumb. The synchronous form blocks until the
     * response arrives, so it suits only threads that can wait on network I/O.
     */
    @GET("/{siteName}/{categoryBreadCrumb}/FirstArticleTitle/")
    public void GetFirstArticleTitle(@Path("siteName") String siteName, @Path("categoryBreadCrumb") String categoryBreadCrumb, Callback<String> callback);
    @GET("/{siteName}/{categoryBreadCrumb}/FirstArticleTitle/")
    public String GetFirstArticleTitle(@Path("siteName") String siteName, @Path("categoryBreadCrumb") String categoryBreadCrumb);

    /**
     * With siteName "news", cat1 "sport", pageNo 2, pageSize 20, all true and includeKeyWords
     * false, the request is GET /news/sport/?pageNo=2&pageSize=20&all=true&keywords=false. A null
     * Integer or Boolean is left out of the query string rather than sent as "null".
     */
    @GET("/{siteName}/{cat1}/")
    EntityList<Article> GetArticlesForSiteByCategory(@Path("siteName") String siteName, @Path("cat1") String cat1, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords);
    @GET("/{siteName}/{cat1}/")
    public void GetArticlesForSiteByCategory(@Path("siteName") String siteName, @Path("cat1") String cat1, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords, Callback<EntityList<Article>> callback);

    /**
     * The SubCategories2 to 5 methods extend the same pattern one path segment at a time, so the
     * digit in the name equals the number of category segments. No declared route takes more than
     * five.
     */
    @GET("/{siteName}/{cat1}/{cat2}/")
    EntityList<Article> GetArticlesForSiteBySubCategories2(@Path("siteName") String siteName, @Path("cat1") String cat1, @Path("cat2") String cat2, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords);
    @GET("/{siteName}/{cat1}/{cat2}/")
    public void GetArticlesForSiteBySubCategories2(@Path("siteName") String siteName, @Path("cat1") String cat1, @Path("cat2") String cat2, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords, Callback<EntityList<Article>> callback);

    /**
     * This three-category route has the same shape as the keyword route. With cat1 "keyword", it
     * produces the same path as GetArticlesByKeyword, differing only in the added query
     * parameters.
     */
    @GET("/{siteName}/{cat1}/{cat2}/{cat3}/")
    EntityList<Article> GetArticlesForSiteBySubCategories3(@Path("siteName") String siteName, @Path("cat1") String cat1, @Path("cat2") String cat2, @Path("cat3") String cat3, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords);
    @GET("/{siteName}/{cat1}/{cat2}/{cat3}/")
    public void GetArticlesForSiteBySubCategories3(@Path("siteName") String siteName, @Path("cat1") String cat1, @Path("cat2") String cat2, @Path("cat3") String cat3, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords, Callback<EntityList<Article>> callback);

    @GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/")
    EntityList<Article> GetArticlesForSiteBySubCategories4(@Path("siteName") String siteName, @Path("cat1") String cat1, @Path("cat2") String cat2, @Path("cat3") String cat3, @Path("cat4") String cat4, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords);
    @GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/")
    public void GetArticlesForSiteBySubCategories4(@Path("siteName") String siteName, @Path("cat1") String cat1, @Path("cat2") String cat2, @Path("cat3") String cat3, @Path("cat4") String cat4, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords, Callback<EntityList<Article>> callback);

    @GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/{cat5}/")
    EntityList<Article> GetArticlesForSiteBySubCategories5(@Path("siteName") String siteName, @Path("cat1") String cat1, @Path("cat2") String cat2, @Path("cat3") String cat3, @Path("cat4") String cat4, @Path("cat5") String cat5, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords);
    @GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/{cat5}/")
    public void GetArticlesForSiteBySubCategories5(@Path("siteName") String siteName, @Path("cat1") String cat1, @Path("cat2") String cat2, @Path("cat3") String cat3, @Path("cat4") String cat4, @Path("cat5") String cat5, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("all") Boolean all, @Query("keywords") Boolean includeKeyWords, Callback<EntityList<Article>> callback);

    /**
     * Unlike the category routes, this template has no trailing slash, so siteName "news" and
     * articleId "abc" give /news/abc rather than /news/abc/. Retrofit rejects a null path value
     * before sending anything.
     */
    @GET("/{siteName}/{articleId}")
    Article GetArticleForSiteByArticleId(@Path("siteName") String siteName, @Path("articleId") String articleId, @Query("ww") Boolean ww, @Query("related") Boolean includeRelated, @Query("keywords") Boolean includeKeywords);
    @GET("/{siteName}/{articleId}")
    public void GetArticleForSiteByArticleId(@Path("siteName") String siteName, @Path("articleId") String articleId, @Query("ww") Boolean ww, @Query("related") Boolean includeRelated, @Query("keywords") Boolean includeKeywords, Callback<Article> callback);

    @GET("/{siteName}/{articleId}/body/")
    ArticleBody GetArticleBodyForSiteByArticleId(@Path("siteName") String siteName, @Path("articleId") String articleId, @Query("ww") Boolean ww);
    @GET("/{siteName}/{articleId}/body/")
    public void GetArticleBodyForSiteByArticleId(@Path("siteName") String siteName, @Path("articleId") String articleId, @Query("ww") Boolean ww, Callback<ArticleBody> callback);

    /**
     * sortOrder is an integer code passed through unchanged. Its meaning is set by the server, not
     * by this interface.
     */
    @GET("/{siteName}/{articleId}/comments/")
    EntityList<Comment> GetArticleCommentsForSiteByArticleId(@Path("siteName") String siteName, @Path("articleId") String articleId, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("sortOrder") Integer sortOrder, @Query("loadUserProfiles") Boolean loadUserProfiles);
    @GET("/{siteName}/{articleId}/comments/")
    public void GetArticleCommentsForSiteByArticleId(@Path("siteName") String siteName, @Path("articleId") String articleId, @Query("pageNo") Integer pageNo, @Query("pageSize") Integer pageSize, @Query("sortOrder") Integer sortOrder, @Query("loadUserProfiles") Boolean loadUserProfiles, Callback<EntityList<Comment>> callback);

    /**
     * fromDate is sent as the raw string given, so its format must be the one the server expects,
     * and like the other queries it is dropped when null. The path /{siteName}/mostread/ also fits
     * the single-category template, so the category call with cat1 "mostread" reaches the same
     * path.
     */
    @GET("/{siteName}/mostread/")
    ArrayList<Article> GetMostReadArticles(@Path("siteName") String siteName, @Query("fromDate") String fromDate, @Query("keywords") Boolean includeKeyWords, @Query("ww") Boolean includeWayWords);
    @GET("/{siteName}/mostread/")
    public void GetMostReadArticles(@Path("siteName") String siteName, @Query("fromDate") String fromDate, @Query("keywords") Boolean includeKeyWords, @Query("ww") Boolean includeWayWords, Callback<ArrayList<Article>> callback);

    /**
     * The only article route without a site segment, so it is not scoped to one site.
     */
    @GET("/mostpopularstories")
    ArrayList<Article> GetMostPopularStories(@Query("keywords") Boolean includeKeyWords, @Query("ww") Boolean includeWayWords);
    @GET("/mostpopularstories")
    public void GetMostPopularStories(@Query("keywords") Boolean includeKeyWords, @Query("ww") Boolean includeWayWords, Callback<ArrayList<Article>> callback);

    @GET("/{siteName}/keyword/{group}/{keyword}/")
    EntityList<Article> GetArticlesByKeyword(@Path("siteName") String siteName, @Path("group") String group, @Path("keyword") String keyword);
    @GET("/{siteName}/keyword/{group}/{keyword}/")
    public void GetArticlesByKeyword(@Path("siteName") String siteName, @Path("group") String group, @Path("keyword") String keyword, Callback<EntityList<Article>> callback);

    /**
     * The search criteria go in the request body, serialized from ArticleSearchQueryParam by the
     * configured converter, while includeKeyWords stays in the query string.
     */
    @POST("/search")
    EntityList<Article> Search(@Body ArticleSearchQueryParam searchQuery, @Query("keywords") Boolean includeKeyWords);
    @POST("/search")
    public void Search(@Body ArticleSearchQueryParam searchQuery, @Query("keywords") Boolean includeKeyWords, Callback<EntityList<Article>> callback);

    /**
     * Takes the same body as Search, but results come back as FeedArticle, which carries the extra
     * category field. This route has no keywords flag.
     */
    @POST("/searchAggregation")
    EntityList<FeedArticle> SearchAggregation(@Body ArticleSearchQueryParam searchQuery);
    @POST("/searchAggregation")
    public void SearchAggregation(@Body ArticleSearchQueryParam searchQuery, Callback<EntityList<FeedArticle>> callback);

    /**
     * Sends a list of ArticleInfoParam in one POST and gets back a list whose elements are each an
     * EntityList of articles. Several site and category queries therefore share one round trip.
     */
    @POST("/multicategory")
    ArrayList<EntityList<Article>> GetArticlesForSitesAndCategories(@Body ArrayList<ArticleInfoParam> articleInfoParams, @Query("all") Boolean all, @Query("keywords") Boolean includeKeywords, @Query("ww") Boolean includeWebWorthy);
    @POST("/multicategory")
    public void GetArticlesForSitesAndCategories(@Body ArrayList<ArticleInfoParam> articleInfoParams, @Query("all") Boolean all, @Query("keywords") Boolean includeKeywords, @Query("ww") Boolean includeWebWorthy, Callback<ArrayList<EntityList<Article>>> callback);

    /**
     * Entries arrive in a PagedList. Each entry's State and EmbedType values are turned into enums
     * by their fromString creators, so an unknown value fails the whole response.
     */
    @POST("/LiveArticleInfo")
    PagedList<LiveUpdateArticleInfo> GetLiveArticleInfo(@Body LiveUpdateArticleParam liveUpdateArticleParam);
    @POST("/LiveArticleInfo")
    public void GetLiveArticleInfo(@Body LiveUpdateArticleParam liveUpdateArticleParam, Callback<PagedList<LiveUpdateArticleInfo>> callback);

    /**
     * A synchronous Retrofit 1 method must declare a return type, so this one uses the boxed Void
     * and its result is always null. The async form takes Callback<Void> instead.
     */
    @POST("/{siteName}/{articleId}/comments/")
    public Void PostComment(@Path("siteName") String siteName, @Path("articleId") String articleId, @Body Comment comment);
    @POST("/{siteName}/{articleId}/comments/")
    public void PostComment(@Path("siteName") String siteName, @Path("articleId") String articleId, @Body Comment comment, Callback<Void> callback);
}
