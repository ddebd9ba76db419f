// Stand-in for the Facebook SDK (sign-in service): the HTTP method of a Graph request.
package com.facebook;

/**
 * The real SDK also has DELETE.
 */
public enum HttpMethod {
    GET,
    POST
}
