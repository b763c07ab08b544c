/*
 * Runnable that makes one HTTP attempt to fetch a channel's images and hands them to the listener.
 * A 200 answer is parsed as a multipart body into four byte sections: image, thumbnail,
 * now-showing enabled and now-showing disabled. These are packed into a ResourceRecord and passed
 * to onImageLoaded. Redirects and failures never loop in place; they submit a new fetcher with
 * retryCount raised by one. Once the cap is passed, onError is reported instead. The connection is
 * closed after every attempt.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ImageFetcher implements Runnable{

	private ResponseListener loader; 
	private Request request;
	/**
	 * This is the attempt number, starting at 1. Further attempts are allowed while it is at most
	 * 3, so at most four attempts are made, counting redirects.
	 */
	private int retryCount = 1;
	
	private HttpConnection connection;
	/**
	 * The address a redirect gave; null requests the getChannelImage address built from the params.
	 */
	private String location;

	public ImageFetcher(ResponseListener loader, Request request) {
		this.loader = loader;
		this.request = request;
	}
	
	public final void run(){

		try {
			//channelId=<<ID_CHANNEL>>&clientId=<<ID_CLIENT>>
			connection = (HttpConnection) Connector.open(location != null ? location : "http://" + App.serverAddress + "/MobileTVServer/getChannelImage?channelId=" + request.getParams()[0].toString()+"&clientId="+request.getParams()[1].toString());
			App.setupConnection(connection);

			if (App.getUserAgent() != null)
				// Set user agent in request
				connection.setRequestProperty("User-Agent", App.getUserAgent());

			int responseCode;
			if ((responseCode = connection.getResponseCode()) == HttpConnection.HTTP_OK) {
				//Setting the info
				ChannelSchedule channel = (ChannelSchedule) request.getSchedule();
				ResourceRecord imageResources = new ResourceRecord();
				imageResources.setChannel(channel);
				
				
				parseImage(imageResources, connection);
				
				//Keep the originating request
				imageResources.setRequest(request);
				loader.onImageLoaded(imageResources);
			} else if (responseCode == HttpConnection.HTTP_MOVED_PERM || responseCode == HttpConnection.HTTP_MOVED_TEMP || responseCode == HttpConnection.HTTP_SEE_OTHER
					|| responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
				// A redirect queues a fetcher for Location at once. It counts as an attempt, so a
				// redirect loop ends in onError.
				String newLocation = connection.getHeaderField("Location");
				// A missing Location header, or too many attempts, throws. The catch below then
				// retries or reports the error.
				if (newLocation != null && retryCount <= 3) {
					ImageFetcher fetcher = new ImageFetcher(loader, request);
					fetcher.location = newLocation;
					fetcher.retryCount = retryCount + 1;
					loader.submit(fetcher);
				} else {
					throw new Exception("Error in redirect");
				}
			} else {
				// Other status codes retry after a delay. Once attempts run out, onError gets an
				// exception with no message.
				if (!retry()) {
					loader.onError(request, new Exception());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This also covers parse errors and any exception thrown by onImageLoaded.
			if (!retry())
				loader.onError(request, e);
		} finally {
			closeConnection();
		}
	}

	/**
	 * Parse a multi part image from the connection. An answer that is not a well-formed multipart
	 * image throws, so run() retries and reports the error instead of the image.
	 */
	private void parseImage(ResourceRecord imageResources, HttpConnection conn) throws Exception {
		InputStream is = null;
		String contentType = null;
		System.out.println("Parsing image for channel " + imageResources.getChannelName());
	
		try {
			String boundary = null;
			// A missing Content-Type header throws here. For boundary="abc", index+10 skips past
			// the quote and the boundary is abc.
			if ((contentType = conn.getHeaderField("Content-Type")).indexOf("boundary=\"") != -1) {
				int index = contentType.indexOf("boundary=\"");
				boundary = contentType.substring(index + 10, contentType.indexOf("\"", index + 10));
				
				is = conn.openDataInputStream();
				byte[] allRequestData = StreamUtil.readBytes(is);
				
				StringBuffer stringBuffer = new StringBuffer();
				for(int i=0; i < allRequestData.length; i++)
				{
					// Each byte becomes exactly one char, so string offsets equal byte offsets.
					// copySection depends on this to cut the raw bytes.
					stringBuffer.append((char)(allRequestData[i]));
				}
				String allRequest = stringBuffer.toString();
				
				Vector parts = TextUtil.splitToVector(allRequest,"--" + boundary);
				System.out.println("IMAGE PARSE image size:" + parts.size());	
				
				//Parse the data
				int startIndex = 0;
				for(int i=0; i< parts.size(); i++)
				{
					String part = parts.elementAt(i).toString();
					// Parts 1 to 4 carry the four sections. The other parts are skipped but still
					// add to startIndex.
					if(i == 1 || i == 2 || i == 3 || i == 4){
						//Let's parse the section
						int contentLengthIndex = part.indexOf("Content-Length: ") + 16;
						int contentLengthEndIndex = part.indexOf("\r\n", contentLengthIndex);
						String contentLengthString = part.substring(contentLengthIndex,contentLengthEndIndex);
										
						int startData = part.indexOf("\r\n\r\n");
						
						int dataLength = Integer.parseInt(contentLengthString);
						if(i==1) {
							// The data offset is the part's start plus the position of its blank
							// line plus a fixed amount per part.
							startData +=5; 
							imageResources.setImageData(copySection(allRequestData , startIndex + startData ,dataLength));
						} else if(i==2) {
							startData +=6; 
							imageResources.setThumbnailData(copySection(allRequestData , startIndex + startData ,dataLength));
						} else if(i==3) {
							startData +=7; 
							imageResources.setNowShowingEnabledData(copySection(allRequestData , startIndex + startData ,dataLength));
						} else if(i==4) {
							startData +=8; 
							imageResources.setNowShowingDisabledData(copySection(allRequestData , startIndex + startData ,dataLength));
						} 
						
					}	
					if(part != null)
						startIndex += part.length();
				}
			} else {
				is = conn.openDataInputStream();
				System.out.println("error loading image at url:http://" + App.serverAddress + "/MobileTVServer/getChannelImage?channelId=" + request.getParams()[0].toString()+"&clientId="+request.getParams()[1].toString());
				System.out.println("content_type " + contentType);
				System.out.println("data : " + new String(StreamUtil.readBytes(is)));
				// The body is logged and the method throws, so a non-multipart answer is handled
				// as a failure.
				throw new Exception("Not a multipart image: " + contentType);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Errors are wrapped too, so run's catch handles every failure.
			throw new Exception(t.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	private static byte[] copySection(byte[] data, int offset, int length) throws Exception {
		// Writing the check as length > data.length - offset keeps it free of int overflow. For a
		// 100-byte array, offset 90 with length 20 throws.
		if (offset < 0 || length < 0 || offset > data.length || length > data.length - offset) {
			throw new Exception("Invalid section length");
		}
		return StreamUtil.copyRange(data, offset, length);
	}

	private void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (Exception e) {
			}
		}
		// A garbage collection is requested after every attempt, whether it succeeded or failed.
		Runtime.getRuntime().gc();
	}

	private boolean retry() {
		if (retryCount <= 3) {
			ImageFetcher fetcher = new ImageFetcher(loader, request);
			fetcher.retryCount = retryCount + 1;
			// Failed attempts wait 10000 ms before running again, while redirects are submitted
			// with no delay.
			loader.submit(fetcher, 10000L);
			return true;
		}
		return false;
	}
}
