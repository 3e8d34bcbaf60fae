/*
 * One CMS category read from JSON: feed URL, type, ad ids and breadcrumb, plus a link to its
 * section that CmsAppConfig.init sets. getArticles picks the ArticleService call that matches the
 * type. getFeaturedAd fetches a single article from featureAdUrl, keeps it as a CmsFeaturedAd and
 * returns the kept one on later calls. The section and the featured-ad state are kept out of JSON.
 */
package com.miritix.ui.cms;

import com.miritix.Callback;
import com.miritix.StringUtils;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.services.ArticleService;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public class CmsCategory {
	
	public enum ArticleType{
		Article, Multimedia, Search, KeywordSearch ;

		static Map<String, ArticleType> types = new HashMap<String, ArticleType>();

		static{
			// Keys are lowercased names, so forValue("MULTIMEDIA") gives Multimedia, and an
			// unknown string gives null.
			for (ArticleType v:values()) types.put(v.toString().toLowerCase(), v);
		}
		
		@JsonCreator
		public static ArticleType forValue(String v){
			return types.get(v.toLowerCase());
		}
	}

	private String url;
	String name;
	private String adId;
	private String transAdId;

	private String id;
	private String featureAdUrl;
	private String breadcrumb;
	private ArticleType type;
	@JsonIgnore private transient CmsSection section;

	@JsonIgnore private transient long featuredAdLastCheck=0;
	@JsonIgnore private transient CmsFeaturedAd featuredAd;
	
	/**
	 * 1000*60*10 is 600,000 ms between fetch attempts.
	 */
	private static final long FEATURE_AD_UPDATE_TIME = 1000*60*10; //10 min
	public static final int PAGE_SIZE = 20;
	
	/**
	 * Highest page number passed to getArticles so far.
	 */
	int maxPages=0;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getTransAdId() {
		return transAdId;
	}

	public void setTransAdId(String transAdId) {
		this.transAdId = transAdId;
	}
	
	@JsonIgnore
	public CmsSection getSection() {
		return section;
	}

	@JsonIgnore
	public void setSection(CmsSection section) {
		this.section = section;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFeatureAdUrl() {
		return featureAdUrl;
	}

	public void setFeatureAdUrl(String featureAdUrl) {
		this.featureAdUrl = featureAdUrl;
	}

	public String getBreadcrumb() {
		return breadcrumb;
	}

	public void setBreadcrumb(String breadcrumb) {
		this.breadcrumb = breadcrumb;
	}

	public ArticleType getType() {
		return type;
	}

	public void setType(ArticleType type) {
		this.type = type;
	}
	
	public void getFeaturedAd(final Callback<CmsFeaturedAd> cb) {
		if(featuredAd!=null){
			cb.onResult(featuredAd);
		}else{
			// With an empty URL, or within 10 minutes of the last attempt, the callback is never
			// called. The time is recorded before the request, so failed requests are throttled
			// too.
			if(!StringUtils.isEmpty(featureAdUrl) &&  (System.currentTimeMillis() - featuredAdLastCheck) >= FEATURE_AD_UPDATE_TIME){
				featuredAdLastCheck = System.currentTimeMillis();
				ArticleService.getArticlesNoCache(featureAdUrl, 1, 1, true, new Callback<EntityList<Article>>() {
					@Override
					public void onResult(EntityList<Article> result) {
						// An empty result calls neither onResult nor onError, and featuredAd stays
						// null so a later call can retry.
						if(result.getEntities().size()>0){
							featuredAd = new CmsFeaturedAd();
							featuredAd.text = result.getEntities().get(0).getSynopsis();
							featuredAd.url = result.getEntities().get(0).getArticleURL();
							cb.onResult(featuredAd);
						}
					}
					
					@Override
					public void onError(Throwable error) {
						cb.onError(error);
					}
				});
			}
		}
	}
	
	public void getArticles(final int page, boolean refresh, final Callback<EntityList<Article>> cb) {
		if(page>maxPages)maxPages=page;
		if(type==ArticleType.Article){
			ArticleService.getArticles(getUrl(), page, PAGE_SIZE, true, refresh, cb);
		}else if(type==ArticleType.Multimedia){
			ArticleService.getMultiMediaArticles(getUrl(), getBreadcrumb(), page, PAGE_SIZE, refresh, cb);
		}else if(type==ArticleType.Search){
			ArticleService.search(getUrl(), page, PAGE_SIZE, refresh, true, cb);
		}else if(type==ArticleType.KeywordSearch){
			// A KeywordSearch URL holds three slash-separated parts, as in "a/b/c", passed in that
			// order.
			String[] parts = getUrl().split("/");
			ArticleService.keywordSearch(parts[0], parts[1], parts[2], refresh, true, cb);
		}
	}
	
	public String getAnalyticsName() {
		// Any type other than Article, Search included, gets the "Multimedia/" prefix.
		return ((type==ArticleType.Article) ? "News/":"Multimedia/")+getName();
	}
}
