/*
 * Fetches subscription alternatives for a client over HTTP and reports the result to a
 * ResponseListener, with each instance making one attempt. On HTTP 200 the body is read, the
 * connection is closed, and SubscriptionParser builds a SubscriptionResult. That result is applied
 * to the request and passed to onSubscriptionLoaded. A redirect submits a new loader aimed at the
 * Location header. Any other failure resubmits at once until three attempts have been made, and
 * then onSubscriptionError is called.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runnable attempt to establish HTTP connection and parse it
 */
public final class SubscriptionLoader implements Runnable {

    /**
     * Attempt counter from 1 to 3, carried into each follow-up loader created by a redirect or a
     * retry.
     */
    private int retries = 1;

    private HttpConnection connection;
    private InputStream    input;
    private ResponseListener listener;
    private Request request;
    /**
     * The address a redirect gave; null requests the address built from the params.
     */
    private String location;
    
    public SubscriptionLoader(ResponseListener l, Request r) {
    	listener = l;
    	request  = r;
    }
    
    public final void run() {
        // Built before the try block, so request.getParams()[0] is read outside the error
        // handling; a redirected loader uses location instead.
        String url = location != null ? location : "http://" + App.serverAddress + "/MobileTVServer/getSubscriptionAlternatives?clientId=" + request.getParams()[0];
        try {
            connection = (HttpConnection)Connector.open(url);
            App.setupConnection(connection);
            if (App.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", App.getUserAgent());
            }

            // interpret the response code
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                byte[] content = StreamUtil.readBytes(input = connection.openInputStream());
                // Closes before parsing to free the connection; the finally block calls
                // closeStreams again, and it does nothing once both fields are null.
                closeStreams();
                
                SubscriptionResult result = SubscriptionParser.parseAlternatives(content);
                result.applyTo(request);

                listener.onSubscriptionLoaded(result);
                
                System.gc();

            } else if (responseCode == HttpConnection.HTTP_MOVED_PERM  ||
                       responseCode == HttpConnection.HTTP_MOVED_TEMP  ||
                       responseCode == HttpConnection.HTTP_SEE_OTHER   ||
                       responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
                String location;
                if ((location = connection.getHeaderField("Location")) == null) {
                    throw new Exception("Error in redirect");
                }

                // The new loader requests Location at once. A redirect counts as an attempt, so a
                // redirect loop ends in onSubscriptionError.
                if (retries >= 3) {
                    throw new Exception("Too many redirects");
                }
                SubscriptionLoader l = new SubscriptionLoader(listener, request);
                l.location = location;
                l.retries = retries + 1;
                listener.submit(l);
            } else {
                // if load failed but more attempts are allowed, repeat
            	if (!retry()) {
            		listener.onSubscriptionError(request, new Exception("No more attempts"));
            	}
            }
            
        } catch (Exception e) {
            System.out.println("Error in getSubscriptionAlternatives url : " + url);
            e.printStackTrace();
            if (!retry()) {
            	listener.onSubscriptionError(request, e);
            }
        }
        finally {
        	// Runs on every path, so this instance releases its connection even after submitting a
        	// follow-up loader.
        	closeStreams();
        }
    }

    private void closeStreams() {
        if (input != null) {
            try {
                input.close();
                input = null;
            } catch (Exception e) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (Exception e) {
            }
        }
        Runtime.getRuntime().gc();
    }

	private boolean retry() {
        // Three attempts in all: 1 fails and submits 2, 2 fails and submits 3, then 3 returns
        // false. The new loader has no location, so it returns to the built address.
        if (retries < 3) {
        	SubscriptionLoader l = new SubscriptionLoader(listener, request);
        	l.retries = retries+1;
        	listener.submit(l);
        	return true;
        }
        return false;
	}
}
