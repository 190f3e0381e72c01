// Stand-in for the expandable-layout view library: a section that can be opened.
package c.g.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A section of the screen that can be expanded.
 */
public class ExpandableLayout extends LinearLayout {

    /**
     * Creates the section in code.
     */
    public ExpandableLayout(Context context) {
        super(context);
    }

    /**
     * Creates the section from a layout.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expands the section: it becomes visible.
     */
    public void R() {
        setVisibility(VISIBLE);
    }
}
