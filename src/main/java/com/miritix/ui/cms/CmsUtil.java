/*
 * Marks live-update articles: only true when the "live" extended property equals "updates",
 * ignoring case; a null article or property map gives false.
 */
package com.miritix.ui.cms;

import com.miritix.services.Article;

public class CmsUtil {
    public static boolean isLiveUpdateArticle(Article article) {
        return article != null && article.getExtendedProperties() != null &&  article.getExtendedProperties().containsKey("live")
                && "updates".equalsIgnoreCase((String) article.getExtendedProperties().get("live"));
    }

}
