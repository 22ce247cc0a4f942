/*
 * An empty public class with no members.
 */
package com.uu.microblog.Data;

public class HttpWBRequest {
}
