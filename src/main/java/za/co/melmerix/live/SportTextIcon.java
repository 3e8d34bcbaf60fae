/*
 * A 60dp text icon that shows up to two initials of its text, on a background colour taken in turn
 * from a fixed palette of eight. When the target view is an ImageView, a load that succeeds but
 * leaves a drawable under 5 pixels in both dimensions is handed to onError.
 */
package za.co.melmerix.live;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.miritix.Units;
import com.miritix.widgets.TextIcon;

public class SportTextIcon extends TextIcon
{
    /**
     * Palette position shared by all instances, so consecutive icons get different colours no
     * matter which icon asks.
     */
    static int curr = 0;
    static final int colors[] = { Color.parseColor("#40c2d1"), Color.parseColor("#159df3"), Color.parseColor("#9b66d1"),
            Color.parseColor("#4d5566"), Color.parseColor("#d14040"), Color.parseColor("#6bd166"), Color.parseColor("#f0a956"),
            Color.parseColor("#88526b") };

    final static int bg = Color.parseColor("#a6aab2");

    private ImageView v;

    public SportTextIcon(View v, String text)
    {
        super(v, text);

        setWidth(Units.dp(60));
        setHeight(Units.dp(60));

        if (v instanceof ImageView)
        {
            this.v = (ImageView) v;
        }
    }

    @Override
    public String getText()
    {
        // "Mighty Blue Lions" gives "MB" and "Ajax" gives "A". An empty word, from a leading or
        // doubled space or from empty text, makes substring throw, and the catch then returns the
        // full text instead.
        String s = "";
        try
        {
            s = super.getText();
            // up to two initials from the words of the text
            String initials = "";
            for (String name : s.split(" "))
            {
                initials += name.substring(0, 1).toUpperCase();
                if (initials.length() == 2)
                {
                    return initials;
                }
            }
            return initials;
        }
        catch (Exception e)
        {
            s = super.getText();
        }
        return s;

    }

    @Override
    public void onSuccess()
    {
        // Any exception, including one from a missing drawable, is swallowed and leaves the load
        // as it is.
        try
        {
            if (v != null)
            {
                // treat a tiny placeholder image as a failed load
                Drawable drawable = v.getDrawable();
                int h = drawable.getIntrinsicHeight();
                int w = drawable.getIntrinsicWidth();
                // Both dimensions must be under 5: a 1x1 image counts as failed, a 1x100 strip
                // does not.
                if (h < 5 && w < 5)
                {
                    onError();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public synchronized int getBgColor()
    {
        // The index advances before it is read, so the first call returns the second palette
        // entry; after the last entry it wraps back to 0.
        curr += 1;

        if (curr >= colors.length)
        {
            curr = 0;
        }
        return colors[curr];
    }
}
