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
	 * Counts attempts: retryLater reschedules while this is 3 or less, so there are at most four
	 * attempts, 10 seconds apart.
	 */
	private int retries = 1;
	private HttpConnection connectionTest;
	private InputStream input;
	private ResponseListener manager;
	private Request taskTest;
	/**
	 * The address a redirect gave; null requests the getAuthLink address built from the params.
	 */
	private String location;

	public TaskGetValidateLink(ResponseListener l, Request task) {
		manager = l;
		taskTest = task;
	}

	public final void run() {

		try {
			// The first request parameter is sent URL-encoded as "url", together with the selected
			// client id.
			connectionTest = (HttpConnection) Connector
			        .open(location != null ? location : "http://" +
			        // server address
			                App.serverAddress +
			                // virtual directory
			                "/MobileTVServer/" +
			                // service name
			                "getAuthLink?" +
			                // url param
			                "url=" + UrlEncoder.encode(taskTest.getParams()[0].toString()) +
			                // id operator
			                "&clientId=" +
			                // selected operator id
			                BundleRegistry.selectedId);

			App.setupConnection(connectionTest);

			if(App.getUserAgent() != null) {
				connectionTest.setRequestProperty("User-Agent", App.getUserAgent());
			}

			int redirectCode = connectionTest.getResponseCode();

			if(redirectCode == HttpConnection.HTTP_OK) {
				ByteArrayInputStream mediaData = null;
				input = connectionTest.openInputStream();
				try {
					// read the element response
					byte[] data = StreamUtil.readBytes(input);

					mediaData = new ByteArrayInputStream(data);

					KXmlParser xmlResponse = new KXmlParser();
					xmlResponse.setInput(mediaData, null);
					Document document = new Document();
					document.parse(xmlResponse);
					Element data_result = document.getElement(null, "getAuthLinkResult");

					Object[] obj = taskTest.getParams();
					System.out.println("getAuthLinkResult old : "+obj[0]+" new:"+data_result.getChild(0));
					// The first request parameter is replaced by the first property of
					// getAuthLinkResult.
					obj[0] = data_result.getChild(0);

					taskTest.setParams(obj);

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

				
				manager.onSuccess(taskTest);

			} else if (redirectCode == HttpConnection.HTTP_MOVED_PERM
					|| redirectCode == HttpConnection.HTTP_MOVED_TEMP
					|| redirectCode == HttpConnection.HTTP_SEE_OTHER
					|| redirectCode == HttpConnection.HTTP_TEMP_REDIRECT) {

				 String location = connectionTest.getHeaderField("Location");

				if (location == null) {
					// Thrown inside the try, so a redirect without Location goes through the catch
					// below and may be retried.
					throw new Exception("Error in redirect");
				} else if (retries > 3) {
					throw new Exception("Too many redirects");
				} else {
					// A new task requests Location at once. A redirect counts as an attempt, so a
					// redirect loop ends in onError.
					TaskGetValidateLink f = new TaskGetValidateLink(manager,
							taskTest);
					f.location = location;
					f.retries = retries + 1;
					manager.submit(f);

				}
			}  else {
				// Any other status is retried; onError is called only when the retries are used
				// up.
				if (!retryLater()) {
					manager.onError(taskTest, new Exception());
				}
			}
		} catch (Exception e) {
			System.out.println("General Error in TaskGetValidateLink");
			e.printStackTrace();
			if (!retryLater()) {
				manager.onError(taskTest, e);
			}

		} finally {
			closeQuietly();
		}
	}
	
	/**
	 * Fields are nulled only when close succeeds; close failures are ignored.
	 */
	private void closeQuietly() {
		if(input != null) {
			try {
				input.close();
				input = null;
			} catch (Exception e) {
			}
		}
		if(connectionTest != null) {
			try {
				connectionTest.close();
				connectionTest = null;
			} catch (Exception e) {
			}
		}
		Runtime.getRuntime().gc();
	}

	
	private boolean retryLater() {
		if(retries <= 3) {
			TaskGetValidateLink f = new TaskGetValidateLink(manager, taskTest);
			f.retries = retries + 1;
			manager.submit(f, 10000);
			return true;
		}
		return false;
	}
}
