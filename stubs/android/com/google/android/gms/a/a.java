// Stand-in for App Indexing's Action (com.google.android.gms.appindexing.Action);
// a.a_2 = Action.Builder(type): a(d) = setObject, b(String) = setActionStatus, a() = build.
package com.google.android.gms.a;

public class a {

    private final String type;
    private final d object;
    private final String status;

    private a(String type, d object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    @Override
    public String toString() {
        return type + " " + status + " " + object;
    }

    public static class a_2 {
        private final String type;
        private d object;
        private String status;

        public a_2(String type) {
            this.type = type;
        }

        public a_2 a(d object) {
            this.object = object;
            return this;
        }

        public a_2 b(String status) {
            this.status = status;
            return this;
        }

        public a a() {
            return new a(type, object, status);
        }
    }
}
