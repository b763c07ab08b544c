/*
 * Fetches one channel's programme guide over HTTP and reports the result to a ResponseListener,
 * with each instance making one attempt. On HTTP 200 the body is read, the connection is closed,
 * and EpgParser turns the bytes into an EpgDocument tied to the request's ChannelSchedule. That
 * document is applied to the request and passed to onEpgLoaded. A redirect submits a new loader
 * aimed at the Location header. Any other code or exception submits one delayed retry, and after
 * that onEpgError is called.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runnable EPG request
 */
public final class EpgLoader implements Runnable {

    /**
     * Attempt counter, starting at 1 and carried into each follow-up loader; retry and redirect
     * both stop once it exceeds 1.
     */
    private int retries = 1;

    private HttpConnection connection;
    private InputStream    input;
    private ResponseListener listener;
    private Request request;
    /**
     * The address a redirect gave; null requests the EPG address built from the params.
     */
    private String location;
    
    public EpgLoader(ResponseListener l, Request r) {
    	listener = l;
    	request  = r;
    }
    
    public final void run() {
        String url = null;
        try {
            Object[] params = request.getParams();
            // Three params mean the third is the date; with any other count the request omits the
            // date, so params[0] and params[1] are still required.
            String date = (params.length != 3 ? null : params[2].toString());

            // params[0] fills channelId and params[1] fills clientId; a redirected loader ignores
            // both and uses the stored location.
            url = location != null ? location : "http://" + App.serverAddress + "/MobileTVServer/getChannelEPG?channelId=" + params[0].toString()
            	+ "&clientId=" 
            	+ params[1].toString() + (date == null ? "" : "&date=" + date);

            connection = (HttpConnection)Connector.open(url);
            App.setupConnection(connection);
            if (App.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", App.getUserAgent());
            }

            // interpret the response code
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                byte[] content = StreamUtil.readBytes(input = connection.openInputStream());

                System.out.println("Loaded EPG :" + new String(content));
                
                // Closing before parsing frees the connection early; the finally block calls
                // closeStreams again, which does nothing because both fields are already null.
                closeStreams();
                
                EpgDocument doc = EpgParser.parse(content, (ChannelSchedule)request.getSchedule());
                doc.applyTo(request);

                listener.onEpgLoaded(doc);
                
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
                // redirect loop ends in onEpgError.
                if (retries > 1) {
                    throw new Exception("Too many redirects");
                }
                EpgLoader l = new EpgLoader(listener, request);
                l.location = location;
                // The follow-up loader carries retries 2, so a failure there calls onEpgError
                // rather than retrying.
                l.retries = retries + 1;
                listener.submit(l);
            } else {
                // if load failed but more attempts are allowed, repeat
            	if (!retry()) {
            		listener.onEpgError(request, new Exception("No more attempts"));
            	}
            }
            
        } catch (Exception e) {
            System.out.println("Error connecting to url :" + url);
            e.printStackTrace();
            if (!retry()) {
            	listener.onEpgError(request, e);
            }
        }
        finally {
        	// Runs on every path, including after a redirect or retry was submitted, so this
        	// instance never keeps its connection.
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

    /**
     * Schedule retry attempt
     * @return true if another attempt was scheduled
     */
	private boolean retry() {
        // Only a first attempt retries. The new loader has no location, so even after a redirect
        // it requests the address built from the params. It is submitted with 10000L through the
        // two-argument submit.
        if (retries <= 1) {
        	EpgLoader l = new EpgLoader(listener, request);
        	l.retries = retries+1;
        	listener.submit(l, 10000L);
        	
            return true;
        }
        return false;
	}
}
