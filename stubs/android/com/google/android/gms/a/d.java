// Stand-in for App Indexing's Thing (com.google.android.gms.appindexing.Thing);
// d.a = Thing.Builder: c = setName, d = setDescription, b(Uri) = setUrl, b() = build.
package com.google.android.gms.a;

import android.net.Uri;

public class d {

    private final String name;
    private final Uri url;

    private d(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " " + url;
    }

    public static class a {
        private String name;
        private Uri url;

        public a c(String name) {
            this.name = name;
            return this;
        }

        public a d(String description) {
            return this;
        }

        public a b(Uri url) {
            this.url = url;
            return this;
        }

        public d b() {
            return new d(name, url);
        }
    }
}
