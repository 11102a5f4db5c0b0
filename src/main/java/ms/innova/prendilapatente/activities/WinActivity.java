/*
 * Shows the end-of-match screen, picking a win or loss image and an optional message from the
 * "status" extra. In a multiplayer match it also tells the Play Games helper to close the room.
 * After 2200 ms it returns to GameTypeActivity. Pause and resume are forwarded to the shared data
 * holder.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;

public class WinActivity extends Activity {

	public static final int STATUS_WIN = 1;
	public static final int STATUS_LOSE = 2;
	public static final int STATUS_WIN_FOR_DISCONNECTION = 3;
	public static final int STATUS_LOSE_FOR_LEAVE = 4;
	@Bind(R.id.win_image) ImageView statusView;
	@Bind(R.id.win_label) TextView textView;
	/**
	 * Stays STATUS_LOSE when the intent carries no "status" extra; the 0 fallback below is used
	 * only if the extra exists but is not an int.
	 */
	int status = STATUS_LOSE;
	Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the data holder's onCreateActivity returns true, the layout, view binding and
		// delayed return are all skipped.
		if(PlpApplication.getDataHolderInstance().onCreateActivity(this))
			return;

		setContentView(R.layout.activity_win);
		ButterKnife.bind(this);

		if(getIntent() != null && getIntent().hasExtra("status"))
			status = getIntent().getIntExtra("status", 0);

		if(PlpApplication.getDataHolderInstance().currentMatch != null && !PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch())
			PlpApplication.getDataHolderInstance().getPlayGamesHelper().closeRoom();

		// A status outside 1 to 4, such as 0, matches no case, so the image and label keep
		// whatever the layout gives them.
		switch (status) {
			case STATUS_WIN:
				statusView.setImageResource(R.drawable.android_vittoria);
				// Plain win or loss hides the label; only the two abandonment cases show text.
				textView.setVisibility(View.GONE);
				break;
			case STATUS_LOSE:
				statusView.setImageResource(R.drawable.android_sconfitta);
				textView.setVisibility(View.GONE);
				break;
			case STATUS_WIN_FOR_DISCONNECTION:
				statusView.setImageResource(R.drawable.android_vittoria);
				textView.setText("IL TUO AVVERSARIO HA ABBANDONATO LA PARTITA");
				break;
			case STATUS_LOSE_FOR_LEAVE:
				statusView.setImageResource(R.drawable.android_sconfitta);
				textView.setText("HAI ABBANDONATO LA PARTITA");
				break;
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				endGame();
			}
		}, 2200);
	}

	public void endGame() {
		Intent intent = new Intent(this, GameTypeActivity.class);
		// With CLEAR_TOP, an existing GameTypeActivity in the task is brought forward and the
		// activities above it are finished rather than a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlpApplication.getDataHolderInstance().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlpApplication.getDataHolderInstance().resume();
	}
}
