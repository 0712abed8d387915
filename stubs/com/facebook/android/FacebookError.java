// Stand-in for Facebook's legacy FacebookError.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
