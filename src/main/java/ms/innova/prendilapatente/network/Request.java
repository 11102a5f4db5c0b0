/*
 * Defaults: no URL, and a response is wanted and parsed as JSON rather than as a string.
 */
package ms.innova.prendilapatente.network;

public class Request {

	
	public String getUrl() {
		return null;
	}
	
	public boolean needResponse() {
		return true;
	}

	public boolean askingForString() {
		return false;
	}
	
	public boolean isFile() {
		return false;
	}
}
