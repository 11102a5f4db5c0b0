/*
 * A Request that overrides only getUrl with one fixed, parameterless endpoint; all other behaviour
 * is inherited from Request.
 */
package ms.innova.prendilapatente.network.requests;

import ms.innova.prendilapatente.network.Request;

public class CheckValidTrialRequest extends Request{


	@Override
	public String getUrl() {
		return "https://www.quiz-app.example/ws/utenti.php?az=checkdata";
	}
}
