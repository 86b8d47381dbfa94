package dalnolio.dalnolio.com.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.EmptyMarker;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

/**
 * The signed-in home screen, and the screen other screens fall back to when they are alone in
 * their task. It is the host FragmentDrawer expects, hence EmptyMarker. For now it shows only its
 * toolbar and an empty content area.
 */
public class MainActivity extends AppCompatActivity implements EmptyMarker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SpannableString s = new SpannableString("Price Hub");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);
    }
}
