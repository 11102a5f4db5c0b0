/*
 * A Request whose URL ends with the uid given at construction as the idapp query value; a null uid
 * becomes the literal text null.
 */
package ms.innova.prendilapatente.network.requests;

import ms.innova.prendilapatente.network.Request;

public class GetCodesRequest extends Request {

	private String uid;

	public GetCodesRequest(String uid) {
		super();
		this.uid = uid;
	}

	@Override
	public String getUrl() {
		return "https://www.quiz-app.example/ws/utenti.php?az=getcodes&idapp=" + uid;
	}

}
