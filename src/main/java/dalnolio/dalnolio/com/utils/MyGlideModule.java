/*
 * Configures Glide: on newer Android versions bitmaps are decoded with full 32-bit color, and when
 * the api.host system property is set, every GlideUrl load is rerouted to that host by rewriting
 * the URL's scheme and authority before fetching over HTTP.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class MyGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // SDK_INT above 23 means API 24 and later; older devices keep Glide's default decode
        // format.
        if (currentapiVersion > 23) {
            builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // The system property api.host (see MunafaApplication.getRequestQueue) also points images at that host.
        final String apiHost = System.getProperty("api.host");
        if (apiHost != null) {
            // Registered only when the property exists, so normal runs keep Glide's standard URL
            // loader.
            glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
                @Override
                public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                    return new StreamModelLoader<GlideUrl>() {
                        @Override
                        public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
                            return new HttpUrlFetcher(new GlideUrl(url.toStringUrl().replaceFirst("^[a-zA-Z]+://[^/?#]*", apiHost)));
                        }
                    };
                }

                // The factory holds nothing, so teardown has nothing to release.
                @Override
                public void teardown() {
                }
            });
        }
    }
}
