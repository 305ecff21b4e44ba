// Stand-in for the Facebook Android SDK (com.facebook.GraphResponse); not the real library.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
