/*
 * Integer codes for meta article kinds, from plain article to aggregation, held as constants.
 */
package com.miritix.ui.cms;

public class CmsMetaArticleType {

	public static final int Article = 0x01;
	public static final int Gallery = 0x02;
	public static final int ExternalUrl = 0x03;
	public static final int Category = 0x04;
	public static final int GalleryImageVideoItem = 0x05;
	public static final int Aggregation = 0x06;

}
