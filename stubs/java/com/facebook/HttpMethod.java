// Stand-in for the Facebook SDK's HttpMethod: the HTTP verb of a GraphRequest.
package com.facebook;

public enum HttpMethod
{
    GET,
    POST,
    DELETE
}
