// Stand-in for Facebook's legacy AsyncFacebookRunner: every request answers at once, on the
// caller's thread, with the one local account.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    private static final String ACCOUNT = "{\"id\":\"1\",\"name\":\"Local User\",\"email\":\"user@localhost\"}";

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);
    }

    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(String graphPath, RequestListener listener) {
        listener.onComplete(ACCOUNT, null);
    }
}
