// Stand-in for the hosted product search client's exception (the error handed to a completion
// handler). Callers only check it against null; the message says what failed.
package com.a.a.a;

public class d extends Exception {

    public d(String message) {
        super(message);
    }
}
