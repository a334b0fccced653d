/*
 * Subclasses EditText with a single three-argument constructor that passes its arguments to
 * EditText unchanged.
 */
package net.mivonor.styledo.glb.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
