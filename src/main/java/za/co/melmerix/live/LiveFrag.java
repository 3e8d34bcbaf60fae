/*
 * Base for live-match tab fragments. On creation it wraps the arguments in a LiveBuilder and
 * decodes the match at once. Subclasses receive feed roots through onUpdate and give their tab
 * title.
 */
package za.co.melmerix.live;

import android.os.Bundle;

import com.miritix.app.Fragment;

import za.co.melmerix.live.connection.JsonEl;

public abstract class LiveFrag extends Fragment {
    private LiveBuilder _args;
    LiveBuilder args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.args = new LiveBuilder(getArguments());
        this.args.match();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Uses its own lazily built builder, separate from the args field set in onCreate or by
     * setArgs.
     */
    @Override
    public LiveBuilder getArgs() {
        if (_args == null) {
            _args = new LiveBuilder(getArguments());
        }
        return _args;
    }

    public void setArgs(LiveBuilder args) {
        this.args = args;
    }


    public abstract void onUpdate(JsonEl root);

    public abstract String getTitle();
}
