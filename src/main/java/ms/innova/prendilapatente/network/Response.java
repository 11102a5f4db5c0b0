/*
 * Holds one request outcome: a parsed JSON object, a raw string or an explicit status.
 */
package ms.innova.prendilapatente.network;

import org.json.JSONObject;

public class Response {

	private static final String KEY_ERRORE = "errore" ;

	public enum Status {
		success_ok,
		failed_nullData,
		failed_nullRequest,
		failed_noConnection,
		failed_unknown,
		failed_occupiedRequester
	}

	private JSONObject data;
	private String stringData;
	private Status mStatus = null;
	
	public Response(String streamStringed) {
		stringData = streamStringed;
	}

	public Response(Status status) {
		this.mStatus = status;
	}

	public Response(JSONObject result) {
		data = result;
	}

	public JSONObject getData() {
		return data;
	}
	
	public String getStringData() {
		// Falls back to the JSON text when no raw string was stored.
		return stringData==null?data.toString():stringData;
	}

	public void setStatus(Status _status) {
		this.mStatus = _status;
	}
	
	public Status getStatus() {
		// A missing status is derived once and cached: success_ok when JSON data is present,
		// otherwise failed_nullData, which a string-only response also gets.
		if (mStatus==null) {
			if (data != null) {
				mStatus = Status.success_ok;
			} else {
				mStatus = Status.failed_nullData;
			}
		}
		return mStatus;
	}

}
