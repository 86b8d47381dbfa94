package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.os.Build;

import com.c.a.d.a_2;
import com.c.a.e_2;
import com.c.a.f_2;

public class MyGlideModule implements com.c.a.f.a {
    @Override
    public void a(Context context, f_2 builder) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion > 23) {
            builder.a(a_2.PREFER_ARGB_8888);
        }
    }

    @Override
    public void a(Context context, e_2 glide) {

    }
}
