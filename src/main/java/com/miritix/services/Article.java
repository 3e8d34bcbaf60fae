/*
 * Holds one article as exchanged with the article web service. Jackson reads and writes each JSON
 * key through the private field whose @JsonProperty annotation names it, and the plain getters and
 * setters give the rest of the program access. Every field is a boxed or reference type with no
 * initial value, so any key missing from a response leaves its field null rather than zero or
 * empty. The service interface returns it singly, in lists and inside paged wrappers, and
 * FeedArticle builds on it by adding one more field.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Mutable bean with only the implicit no-argument constructor, which Jackson uses to create the
 * instance before filling in fields one by one.
 */
public class Article {

    /**
     * The numeric fields are Integer rather than int, so an absent or null key stays null and can
     * be told apart from a real value of 0. Callers that unbox them, for example into an int
     * local, must check for null first.
     */
    @JsonProperty("type")
    private Integer _type;
    @JsonProperty("articleId")
    private String _articleId;
    @JsonProperty("title")
    private String _title;
    @JsonProperty("author")
    private String _author;
    /**
     * Dates arrive and stay as plain strings. Nothing here parses publishedDate or displayDate,
     * unlike the Date field in LiveUpdateArticleInfo, so callers must parse them in whatever
     * format the service sends.
     */
    @JsonProperty("publishedDate")
    private String _publishedDate;
    @JsonProperty("synopsis")
    private String _synopsis;
    @JsonProperty("source")
    private String _source;
    @JsonProperty("body")
    private String _body;
    @JsonProperty("siteId")
    private Integer _siteId;
    @JsonProperty("thumbnailURL")
    private String _thumbnailURL;
    @JsonProperty("articleURL")
    private String _articleURL;
    @JsonProperty("mobileURL")
    private String _mobileURL;
    /**
     * Null when the key is absent, and empty when the service sends an empty array.
     */
    @JsonProperty("images")
    private ArrayList<ArticleImage> _images;
    /**
     * Each keyword group name maps to that group's keyword strings. A response without the key
     * leaves the whole map null, so read it with a null check.
     */
    @JsonProperty("keywords")
    private HashMap<String, ArrayList<String>> _keywords;
    @JsonProperty("userId")
    private String _userId;
    @JsonProperty("commentStatus")
    private Integer _commentStatus;
    @JsonProperty("commentCount")
    private Integer _commentCount;
    /**
     * Free-form string pairs. Any key is accepted, and because entries land in a HashMap, a key
     * repeated in the JSON keeps only its last value.
     */
    @JsonProperty("extendedProperties")
    private HashMap<String, String> _extendedProperties;
    @JsonProperty("relatedArticleLinks")
    private ArrayList<RelatedArticle> _relatedArticleLinks;
    /**
     * The four metaArticle fields are independent of one another, and each may be null on its own.
     * The id is a UUID, so Jackson parses it from the standard hyphenated text form, and a
     * malformed string fails the whole article's deserialization.
     */
    @JsonProperty("metaArticleAssociationType")
    private Integer _metaArticleAssociationType;
    @JsonProperty("metaArticleAssociatedURL")
    private String _metaArticleAssociatedURL;
    @JsonProperty("metaArticleAssociatedArticleType")
    private Integer _metaArticleAssociatedArticleType;
    @JsonProperty("metaArticleAssociatedId")
    private UUID _metaArticleAssociatedId;
    @JsonProperty("displayDate")
    private String _displayDate;
    @JsonProperty("displayName")
    private String _displayName;
    @JsonProperty("userName")
    private String _userName;
    @JsonProperty("avatarUrl")
    private String _avatarUrl;
    @JsonProperty("accreditationLogoURL")
    private String _accreditationLogoURL;
    /**
     * A single breadcrumb string kept alongside the list form under categoryBreadCrumbs. The two
     * come from separate keys, and nothing here keeps them in step.
     */
    @JsonProperty("categoryBreadCrumb")
    private String _categoryBreadCrumb;
    @JsonProperty("aggregationLabels")
    private ArrayList<String> _aggregationLabels;
    @JsonProperty("categoryBreadCrumbs")
    private ArrayList<String> _categoryBreadCrumbs;
    @JsonProperty("videoURL")
    private String _videoURL;

    public void setType(Integer type) {
        _type = type;
    }
    public Integer getType() {
        return _type;
    }

    public void setArticleId(String articleId) {
        _articleId = articleId;
    }
    public String getArticleId() {
        return _articleId;
    }

    public void setTitle(String title) {
        _title = title;
    }
    public String getTitle() {
        return _title;
    }

    public void setAuthor(String author) {
        _author = author;
    }
    public String getAuthor() {
        return _author;
    }

    public void setPublishedDate(String publishedDate) {
        _publishedDate = publishedDate;
    }
    public String getPublishedDate() {
        return _publishedDate;
    }

    public void setSynopsis(String synopsis) {
        _synopsis = synopsis;
    }
    public String getSynopsis() {
        return _synopsis;
    }

    public void setSource(String source) {
        _source = source;
    }
    public String getSource() {
        return _source;
    }

    public void setBody(String body) {
        _body = body;
    }
    public String getBody() {
        return _body;
    }

    public void setSiteId(Integer siteId) {
        _siteId = siteId;
    }
    public Integer getSiteId() {
        return _siteId;
    }

    public void setThumbnailURL(String thumbnailURL) {
        _thumbnailURL = thumbnailURL;
    }
    public String getThumbnailURL() {
        return _thumbnailURL;
    }

    public void setArticleURL(String articleURL) {
        _articleURL = articleURL;
    }
    public String getArticleURL() {
        return _articleURL;
    }

    public void setMobileURL(String mobileURL) {
        _mobileURL = mobileURL;
    }
    public String getMobileURL() {
        return _mobileURL;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getImages. The other collection setters behave the same way.
     */
    public void setImages(ArrayList<ArticleImage> images) {
        _images = images;
    }
    public ArrayList<ArticleImage> getImages() {
        return _images;
    }

    public void setKeywords(HashMap<String, ArrayList<String>> keywords) {
        _keywords = keywords;
    }
    public HashMap<String, ArrayList<String>> getKeywords() {
        return _keywords;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }
    public String getUserId() {
        return _userId;
    }

    public void setCommentStatus(Integer commentStatus) {
        _commentStatus = commentStatus;
    }
    public Integer getCommentStatus() {
        return _commentStatus;
    }

    public void setCommentCount(Integer commentCount) {
        _commentCount = commentCount;
    }
    public Integer getCommentCount() {
        return _commentCount;
    }

    public void setExtendedProperties(HashMap<String, String> extendedProperties) {
        _extendedProperties = extendedProperties;
    }
    public HashMap<String, String> getExtendedProperties() {
        return _extendedProperties;
    }

    public void setRelatedArticleLinks(ArrayList<RelatedArticle> relatedArticleLinks) {
        _relatedArticleLinks = relatedArticleLinks;
    }
    public ArrayList<RelatedArticle> getRelatedArticleLinks() {
        return _relatedArticleLinks;
    }

    public void setMetaArticleAssociationType(Integer metaArticleAssociationType) {
        _metaArticleAssociationType = metaArticleAssociationType;
    }
    public Integer getMetaArticleAssociationType() {
        return _metaArticleAssociationType;
    }

    public void setMetaArticleAssociatedURL(String metaArticleAssociatedURL) {
        _metaArticleAssociatedURL = metaArticleAssociatedURL;
    }
    public String getMetaArticleAssociatedURL() {
        return _metaArticleAssociatedURL;
    }

    public void setMetaArticleAssociatedArticleType(Integer metaArticleAssociatedArticleType) {
        _metaArticleAssociatedArticleType = metaArticleAssociatedArticleType;
    }
    public Integer getMetaArticleAssociatedArticleType() {
        return _metaArticleAssociatedArticleType;
    }

    public void setMetaArticleAssociatedId(UUID metaArticleAssociatedId) {
        _metaArticleAssociatedId = metaArticleAssociatedId;
    }
    public UUID getMetaArticleAssociatedId() {
        return _metaArticleAssociatedId;
    }

    public void setDisplayDate(String displayDate) {
        _displayDate = displayDate;
    }
    public String getDisplayDate() {
        return _displayDate;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }
    public String getDisplayName() {
        return _displayName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }
    public String getUserName() {
        return _userName;
    }

    public void setAvatarUrl(String avatarUrl) {
        _avatarUrl = avatarUrl;
    }
    public String getAvatarUrl() {
        return _avatarUrl;
    }

    public void setAccreditationLogoURL(String accreditationLogoURL) {
        _accreditationLogoURL = accreditationLogoURL;
    }
    public String getAccreditationLogoURL() {
        return _accreditationLogoURL;
    }

    public void setCategoryBreadCrumb(String categoryBreadCrumb) {
        _categoryBreadCrumb = categoryBreadCrumb;
    }
    public String getCategoryBreadCrumb() {
        return _categoryBreadCrumb;
    }

    public void setAggregationLabels(ArrayList<String> aggregationLabels) {
        _aggregationLabels = aggregationLabels;
    }
    public ArrayList<String> getAggregationLabels() {
        return _aggregationLabels;
    }

    public void setCategoryBreadCrumbs(ArrayList<String> categoryBreadCrumbs) {
        _categoryBreadCrumbs = categoryBreadCrumbs;
    }
    public ArrayList<String> getCategoryBreadCrumbs() {
        return _categoryBreadCrumbs;
    }

    public void setVideoURL(String videoURL) {
        _videoURL = videoURL;
    }
    public String getVideoURL() {
        return _videoURL;
    }
}
