/*
 * The tab kinds a configuration can list: All, plus one tab per sport.
 */
package za.co.melmerix.live;

public enum LiveScoreListingTabType {
	All,
	Football,
	Cricket,
	Rugby
}
