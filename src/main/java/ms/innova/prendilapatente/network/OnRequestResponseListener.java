/*
 * Receives a request together with its Response from Requester.
 */
package ms.innova.prendilapatente.network;

public interface OnRequestResponseListener {
	public void onResponse(Request req, Response response);
}
