// Stand-in for Algolia's AlgoliaException (com.algolia.search.saas.AlgoliaException), the error
// handed to a completion handler. Callers only check it against null; the message says what failed.
package com.algolia.search.saas;

public class AlgoliaException extends Exception {

    public AlgoliaException(String message) {
        super(message);
    }
}
