/*
 * Stores a match and its feed id as strings in a fragment's argument bundle. A match is written
 * with App.serialize and read back lazily by match(). Reading first decodes the JSON as MatchBase
 * only to learn the sport, then decodes it again into that sport's subclass so sport-specific
 * fields survive. The result is cached for later calls.
 */
package za.co.melmerix.live;

import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.app.Fragment;

import za.co.melmerix.services.CricketMatch;
import za.co.melmerix.services.FootballMatch;
import za.co.melmerix.services.MatchBase;
import za.co.melmerix.services.RugbyMatch;
import za.co.melmerix.services.SportType;

public class LiveBuilder<T extends Fragment>
extends com.miritix.app.Fragment.Builder<T> {
    private static final String KEY_MATCH      = "match";
    private static final String KEY_MATCH_FEED = "matchFeed";

    private MatchBase match;

    public LiveBuilder() {
        super();
    }

    public LiveBuilder(Bundle bundle) {
        super(bundle);
    }

    public MatchBase match() {
        if (this.match == null) {
            SportType type = App.deserialize(this.bundle.getString(KEY_MATCH), MatchBase.class).getSportType();
            // Example: a Rugby match decodes as RugbyMatch. A sport type not listed here stays
            // MatchBase.
            Class<? extends MatchBase> cls = type == SportType.Football ? FootballMatch.class
                    : type == SportType.Rugby ? RugbyMatch.class : type == SportType.Cricket ? CricketMatch.class : MatchBase.class;
            this.match = App.deserialize(this.bundle.getString(KEY_MATCH), cls);
        }
        return this.match;
    }

    /**
     * Sets the cache and the bundle together, so match() returns this same instance without
     * decoding it.
     */
    public LiveBuilder<T> match(MatchBase match) {
        this.match = match;
        this.bundle.putString(KEY_MATCH, App.serialize(match));
        return this;
    }

    public String matchFeed() {
        return this.bundle.getString(KEY_MATCH_FEED);
    }

    public LiveBuilder<T> matchFeed(String feed) {
        this.bundle.putString(KEY_MATCH_FEED, feed);
        return this;
    }
}
