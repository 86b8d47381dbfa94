/*
 * setText keeps the full text and a cut copy, showText puts one of them on screen according to the
 * trim flag, and each click flips the flag and shows the other; the flag is not reset by setText,
 * so a new text opens in whichever state the last click left.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows long text cut to its first characters followed by "...", and switches
 * between the cut and the full text on each click.
 */
public class ExpandableTextView extends TextView {

    private static final int TRIM_LENGTH = 200;
    private static final String ELLIPSIS = "...";

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;
    private boolean trim = true;

    public ExpandableTextView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim = !trim;
                showText();
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        trimmedText = getTrimmedText(text);
        bufferType = type;
        showText();
    }

    private void showText() {
        super.setText(trim ? trimmedText : originalText, bufferType);
    }

    private CharSequence getTrimmedText(CharSequence text) {
        if (text != null && text.length() > TRIM_LENGTH) {
            // Text longer than 200 characters keeps its first 200 with their spans and gains the
            // ellipsis, e.g. 250 characters become 203; text of 200 or fewer, and null, is shown
            // as given.
            return new SpannableStringBuilder(text, 0, TRIM_LENGTH).append(ELLIPSIS);
        }
        return text;
    }
}
