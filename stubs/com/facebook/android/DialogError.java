// Stand-in for Facebook's legacy DialogError.
package com.facebook.android;

public class DialogError extends Throwable {
}
