// Stand-in for App Indexing's Action and its Builder(type).
package com.google.android.gms.appindexing;

public class Action {

    private final String type;
    private final Thing object;
    private final String status;

    private Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    @Override
    public String toString() {
        return type + " " + status + " " + object;
    }

    /**
     * Keeps only type, object and status, while App Indexing's Builder extends Thing.Builder and
     * takes more properties.
     */
    public static class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(type, object, status);
        }
    }
}
