/*
 * Asks the server's getAuthLink service for a validated link and writes the link over the
 * request's first parameter before reporting success. Redirects are followed by submitting a new
 * task for the Location address. Failures are retried with a delay until the attempt counter goes
 * past 3, and only then is onError called.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public final class TaskGetValidateLink implements Runnable {

	/**
	 * This counts attempts from 1, and redirect and retry tasks each get one more. Example: a
	 * failing first task (1) leads to tasks 2, 3 and 4, and the failure of task 4 calls onError.
	 */
	private int retries = 1;
	private HttpConnection connection;
	private InputStream input;
	private ResponseListener listener;
	private Request request;
	/**
	 * The address a redirect gave; null requests the getAuthLink address built from the params.
	 */
	private String location;

	public TaskGetValidateLink(ResponseListener listener, Request request) {
		this.listener = listener;
		this.request = request;
	}

	public final void run() {

		try {
			// The first parameter of the request is URL-encoded into the query alongside the
			// client id. Redirect tasks use location as it stands instead.
			connection = (HttpConnection) Connector
			        .open(location != null ? location : "http://" +
			        // server address
			                App.serverAddress +
			                // virtual directory
			                "/MobileTVServer/" +
			                // service name
			                "getAuthLink?" +
			                // url param
			                "url=" + UrlEncoder.encode(request.getParams()[0].toString()) +
			                // id operator
			                "&clientId=" +
			                // selected operator id
			                BundleRegistry.clientId);

			App.setupConnection(connection);

			if(App.getUserAgent() != null) {
				connection.setRequestProperty("User-Agent", App.getUserAgent());
			}

			int responseCode = connection.getResponseCode();

			if(responseCode == HttpConnection.HTTP_OK) {
				ByteArrayInputStream mediaData = null;
				input = connection.openInputStream();
				try {
					// read the element response
					byte[] data = StreamUtil.readBytes(input);

					mediaData = new ByteArrayInputStream(data);

					KXmlParser parser = new KXmlParser();
					parser.setInput(mediaData, null);
					Document document = new Document();
					document.parse(parser);
					Element result = document.getElement(null, "getAuthLinkResult");

					Object[] params = request.getParams();
					System.out.println("getAuthLinkResult old : "+params[0]+" new:"+result.getChild(0));
					// The first child of the getAuthLinkResult element replaces the original URL
					// inside the request's parameter array.
					params[0] = result.getChild(0);

					request.setParams(params);

				} catch (Exception e) {
					System.out.println("Error in TaskGetValidateLink while parsing response");
					e.printStackTrace();
					// An answer without the link goes to the retries and onError, not onSuccess.
					throw e;
				}
				finally {
					try {

						if (mediaData != null)
							mediaData.close();

					} catch (IOException e) {
					}
				}

				
				listener.onSuccess(request);

			} else if (responseCode == HttpConnection.HTTP_MOVED_PERM
					|| responseCode == HttpConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpConnection.HTTP_SEE_OTHER
					|| responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {

				 // This local comes from the response header and hides the field. It is copied
				 // into the field of the new task.
				 String location = connection.getHeaderField("Location");

				if (location == null) {
					throw new Exception("Error in redirect");
				} else if (retries > 3) {
					throw new Exception("Too many redirects");
				} else {
					// A new task requests Location at once. A redirect counts as an attempt, so a
					// redirect loop ends in onError.
					TaskGetValidateLink task = new TaskGetValidateLink(listener,
							request);
					task.location = location;
					task.retries = retries + 1;
					listener.submit(task);

				}
			}  else {
				// Any other status, such as 404 or 500, is retried until attempts run out, and
				// then onError gets an exception with no message.
				if (!retryLater()) {
					listener.onError(request, new Exception());
				}
			}
		} catch (Exception e) {
			System.out.println("General Error in TaskGetValidateLink");
			e.printStackTrace();
			if (!retryLater()) {
				listener.onError(request, e);
			}

		} finally {
			closeQuietly();
		}
	}
	
	/**
	 * Runs after every outcome. The input stream is closed before the connection, and failures
	 * while closing are ignored.
	 */
	private void closeQuietly() {
		if(input != null) {
			try {
				input.close();
				input = null;
			} catch (Exception e) {
			}
		}
		if(connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (Exception e) {
			}
		}
		Runtime.getRuntime().gc();
	}

	
	/**
	 * Submits a copy with the counter raised by one and a delay of 10000, and returns true. Once
	 * retries passes 3 it submits nothing and returns false, so the caller reports the error.
	 */
	private boolean retryLater() {
		if(retries <= 3) {
			TaskGetValidateLink task = new TaskGetValidateLink(listener, request);
			task.retries = retries + 1;
			listener.submit(task, 10000);
			return true;
		}
		return false;
	}
}
