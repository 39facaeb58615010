// Stand-in for the Facebook SDK 3 Response: a graph object or an error.
package com.facebook;

public class Response {

    private final Object graphObject;
    private final FacebookRequestError error;

    Response(Object graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** The graph object as the given type, or null when there is none. */
    public <T> T getGraphObjectAs(Class<T> type) {
        return type.isInstance(graphObject) ? type.cast(graphObject) : null;
    }
}
