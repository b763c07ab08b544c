package unnamed;

/**
 * A loaded resource that keeps the request it answers.
 */
public class BaseResource {

	private Request request;

	public final Request getRequest() {
		return request;
	}

	public final void setRequest(Request request) {
		this.request = request;
	}
}
