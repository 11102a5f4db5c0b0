/*
 * Rolls two dice, either from the roll button or from a shake seen by the accelerometer, and hands
 * the two face values back to the caller as the activity result. tiraDadi sets a random end time
 * and posts timerRunnable on mHandler. The runnable changes both faces every 100 ms until that
 * time, holds the final faces for about a second, then calls finish. finish stops the timer and
 * writes either RESULT_OK with the faces or RESULT_CANCELED. Debug buttons skip the animation and
 * finish at once with fixed faces. The sensor listener is registered in onCreate and onResume and
 * removed in onPause.
 */
package ms.innova.prendilapatente.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Random;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.items.Dado;

public class DadiActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.dadi_dado_destro)
    ImageView dadoDestro;
    @Bind(R.id.dadi_dado_sinistro)
    ImageView dadoSinistro;
    @Bind(R.id.debug_buttons)
    View debugButtons;

    /**
     * Used only to compute animationEndsAt.
     */
    long startedAnimationAt;
    /**
     * Wall-clock millisecond time at which the faces stop changing; the screen closes
     * DADI_DELAY_TO_FINISH ms after it.
     */
    long animationEndsAt;
    Handler mHandler = new Handler();
    /**
     * Milliseconds between two animation frames, and between checks while the final faces are
     * held.
     */
    int DADI_ANIM_DELAY = 100;
    /**
     * Together with the maximum, bounds the random animation length in tiraDadi.
     */
    int DADI_ANIM_MIN_DURATION = 1000;
    int DADI_ANIM_MAX_DURATION = 4000;

    int DADI_DELAY_TO_FINISH = 1000;
    /**
     * Becomes true once a roll starts or a debug face is chosen. It blocks further rolls, and
     * finish uses it to choose RESULT_OK over RESULT_CANCELED.
     */
    boolean disabledButton = false;
    /**
     * Set by finish, so that a timerRunnable already posted does nothing when it runs.
     */
    boolean hasToStopTimer = false;
    /**
     * These face values are what finish returns. Both start at 1.
     */
    int dadoDestroFaccia = 1;
    int dadoSinistroFaccia = 1;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        if ( !PlpApplication.getDataHolderInstance().onCreateActivity(this) ) {
            setContentView(R.layout.activity_dadi);

            ButterKnife.bind(this);
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            mAccel = 0.00f;
            // Both readings start at gravity, so the first event from a device at rest gives a
            // delta near zero instead of a jump from 0.
            mAccelCurrent = SensorManager.GRAVITY_EARTH;
            mAccelLast = SensorManager.GRAVITY_EARTH;
        }
    }

    /**
     * The debug ids put fixed values straight into the result and finish without animating. These
     * values are not limited to 1–6; for example, dadi_tira_24 returns 12 and 12.
     */
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.dadi_tira:
                tiraDadi();
                break;
            case R.id.dadi_tira_1:
                disabledButton = true;
                dadoDestroFaccia = 1;
                dadoSinistroFaccia = 0;
                finish();
                break;
            case R.id.dadi_tira_2:
                disabledButton = true;
                dadoDestroFaccia = 1;
                dadoSinistroFaccia = 1;
                finish();
                break;
            case R.id.dadi_tira_3:
                disabledButton = true;
                dadoDestroFaccia = 2;
                dadoSinistroFaccia = 1;
                finish();
                break;
            case R.id.dadi_tira_5:
                disabledButton = true;
                dadoDestroFaccia = 2;
                dadoSinistroFaccia = 3;
                finish();
                break;
            case R.id.dadi_tira_12:
                disabledButton = true;
                dadoDestroFaccia = 6;
                dadoSinistroFaccia = 6;
                finish();
                break;
            case R.id.dadi_tira_24:
                disabledButton = true;
                dadoDestroFaccia = 12;
                dadoSinistroFaccia = 12;
                finish();
                break;
            case R.id.dadi_tira_48:
                disabledButton = true;
                dadoDestroFaccia = 24;
                dadoSinistroFaccia = 24;
                finish();
                break;

        }
    }

    /**
     * Returns a face from 1 to 6 that differs from oldValue, drawing again until it differs, so
     * every frame visibly changes. With oldValue 3, a draw of 3 is rejected and repeated. With an
     * oldValue outside 1–6, the first draw is always kept.
     */
    private int generaFacciaDado( int oldValue ) {
        Random randomGenerator = new Random();
        int newRandomNumber = oldValue;
        while ( newRandomNumber == oldValue ) {
            newRandomNumber = randomGenerator.nextInt(6) + 1;
        }
        return newRandomNumber;
    }

    /**
     * Runs in three phases, decided by the current time against animationEndsAt. Each phase except
     * the last posts itself again after DADI_ANIM_DELAY.
     */
    Runnable timerRunnable = new Runnable() {
        public void run() {
            if ( !hasToStopTimer ) {

                // Animation phase: new faces for both dice, shown through Dado's image lookup.
                if ( System.currentTimeMillis() <= animationEndsAt ) {

                    dadoDestroFaccia = generaFacciaDado(dadoDestroFaccia);
                    dadoSinistroFaccia = generaFacciaDado(dadoSinistroFaccia);
                    dadoDestro.setImageResource(Dado.getImageForNum(DadiActivity.this, dadoDestroFaccia));
                    dadoSinistro.setImageResource(Dado.getImageForNum(DadiActivity.this, dadoSinistroFaccia));

                    mHandler.postDelayed(timerRunnable, DADI_ANIM_DELAY);

                } else if ( System.currentTimeMillis() > animationEndsAt + DADI_DELAY_TO_FINISH ) {
                    // BACK_PRESS + risultato
                    finish();

                } else {
                    // Hold phase: between the end time and one second after it, the faces stay
                    // unchanged while the runnable keeps polling.
                    mHandler.postDelayed(timerRunnable, DADI_ANIM_DELAY);
                }

            }
        }
    };

    /**
     * Only the first call starts a roll. Later calls from the button or from repeated shake events
     * are ignored because disabledButton is already true.
     */
    private void tiraDadi() {
        if ( !disabledButton ) {
            disabledButton = true;

            // timer va da min a max ms
            startedAnimationAt = System.currentTimeMillis();
            // nextInt(3000) gives 0–2999, so the animation lasts 1000–3999 ms. For example, a draw
            // of 500 ends it 1500 ms after the start.
            animationEndsAt = startedAnimationAt + DADI_ANIM_MIN_DURATION + new Random().nextInt(DADI_ANIM_MAX_DURATION - DADI_ANIM_MIN_DURATION);
            mHandler.postDelayed(timerRunnable, DADI_ANIM_DELAY);

        }

    }

    /**
     * hasToStopTimer is set first, so any timerRunnable still queued stops without touching the
     * views.
     */
    @Override
    public void finish() {
        hasToStopTimer = true;

        // When no roll ever started, the caller gets RESULT_CANCELED and no face values.
        if ( disabledButton ) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("risultatoDadoDestro", dadoDestroFaccia);
            resultIntent.putExtra("risultatoDadoSinistro", dadoSinistroFaccia);
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    /**
     * The back key is swallowed, so the screen ends only through finish after a roll or a debug
     * choice.
     */
    @Override
    public void onBackPressed() {
        // NOOP
    }






    /**
     * Riguarda la gestione dell'accelerometro
     */

    private SensorManager mSensorManager;
    /**
     * Smoothed change in acceleration magnitude. A shake triggers a roll when it exceeds 12.
     */
    private float mAccel; // accelerazione applicata al device
    private float mAccelCurrent; // corrente (valore di SensorManager.GRAVITY_EARTH al momento dell'avvio)
    private float mAccelLast; // precedente
    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged( SensorEvent se ) {
            final float x = se.values[0];
            final float y = se.values[1];
            final float z = se.values[2];

            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector; about 9.81 for a device lying still.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            final float delta = mAccelCurrent - mAccelLast;
            // Each event scales the old value by 0.9 and adds the new change in magnitude, so a
            // single jolt fades over later events. For example, from rest (0) a jump in magnitude
            // from 9.8 to 22 gives 12.2, which is above 12 and starts a roll.
            mAccel = mAccel * 0.9f + delta; // filtro perfomance

            if ( mAccel > 12 ) {
                tiraDadi();
            }
        }

        public void onAccuracyChanged( Sensor sensor, int accuracy ) {
        }
    };

    /**
     * Stops accelerometer events while paused and tells the data holder the app is paused.
     */
    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(mSensorListener);
        PlpApplication.getDataHolderInstance().pause();
        super.onPause();
    }

    /**
     * Registers the accelerometer listener again and resumes the data holder.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PlpApplication.getDataHolderInstance().resume();
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }
}
