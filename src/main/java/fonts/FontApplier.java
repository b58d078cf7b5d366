package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/** Sets the typeface from a font file in the assets on text views. */
public class FontApplier {

    private final Typeface typeface;

    public FontApplier(Context context, String path) {
        typeface = Typeface.createFromAsset(context.getAssets(), path);
    }

    public void applyFont(TextView textView) {
        textView.setTypeface(typeface);
    }
}
