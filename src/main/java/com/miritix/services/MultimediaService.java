/*
 * A Retrofit interface for fetching paged multimedia articles for a site and the paged items of
 * one gallery article. Each endpoint is declared twice with the same path and parameters. One form
 * blocks and returns the parsed EntityList. The other returns void and delivers the list or the
 * failure to the trailing Callback.
 */
package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MultimediaService {
	/**
	 * siteName and itemSize fill the two path segments, while pageNo, pageSize and breadcrumb are
	 * sent as query parameters.
	 */
	@GET("/{siteName}/{itemSize}")
	public EntityList<Article> GetMultimediaArticles(
			  	@Path("siteName") String siteName
			  , @Path("itemSize") String itemSize
			  , @Query("pageNo") Integer pageNo
			  , @Query("pageSize") Integer pageSize
			  , @Query("breadcrumb") String crumb
			);

	@GET("/{siteName}/{itemSize}")
	public void GetMultimediaArticles(
	  		  	@Path("siteName") String siteName
				  , @Path("itemSize") String itemSize
				  , @Query("pageNo") Integer pageNo
				  , @Query("pageSize") Integer pageSize
				  , @Query("breadcrumb") String crumb
				  , Callback<EntityList<Article>> callback
			);
	
	/**
	 * cmsArticleId selects the gallery article whose items are paged, and itemSize fills the
	 * second path segment.
	 */
	@GET("/{cmsArticleId}/{itemSize}/items")
	public EntityList<GalleryItem> GetGalleryArticleItems(
			  @Path("cmsArticleId") String cmsArticleId
			  , @Path("itemSize") String itemSize
			  , @Query("pageNo") Integer pageNo
			  , @Query("pageSize") Integer pageSize
			);
	
	@GET("/{cmsArticleId}/{itemSize}/items")
	public void GetGalleryArticleItems(
			@Path("cmsArticleId") String cmsArticleId
			, @Path("itemSize") String itemSize
			, @Query("pageNo") Integer pageNo
			, @Query("pageSize") Integer pageSize
			, Callback<EntityList<GalleryItem>> callback
		);
}
