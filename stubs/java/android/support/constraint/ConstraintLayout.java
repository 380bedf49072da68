// Stand-in for android.support.constraint.ConstraintLayout (com.android.support.constraint:
// constraint-layout is not served by Maven Central). Lays its children out like a FrameLayout;
// constraints are not read.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
