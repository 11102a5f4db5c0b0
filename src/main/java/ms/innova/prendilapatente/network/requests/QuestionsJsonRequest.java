/*
 * A Request whose URL names a .json file after the currentTs string given at construction; unlike
 * the other requests here, it overrides isFile to return true.
 */
package ms.innova.prendilapatente.network.requests;

import ms.innova.prendilapatente.network.Request;

public class QuestionsJsonRequest extends Request{

	private String currentTs;

	public QuestionsJsonRequest(String currentTs) {
		super();
		this.currentTs = currentTs;
	}

	@Override
	public String getUrl() {
		return "https://www.quiz-app.example/ws/json/" + currentTs + ".json";
	}

	@Override
	public boolean isFile() {
		return true;
	}
	
	


}
