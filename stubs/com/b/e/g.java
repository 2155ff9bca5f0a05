// Stand-in for the unserved networking library's JSON reply listener.
package com.b.e;

import org.json.JSONObject;

public interface g {
    /** The parsed JSON reply. */
    void a(JSONObject response);

    /** The request failed; by default the error is only printed. */
    default void a(com.b.c.a_2 error) {
        // The library declares this abstract, with no default body.
        error.printStackTrace();
    }
}
