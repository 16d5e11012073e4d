/*
 * Runs one timed round driven by the accelerometer. onSensorChanged moves the state from waiting
 * to countdown to playing, and each tilt past the threshold calls answer, which records the word
 * and schedules the next one on the handler. The front camera opens in onResume, previews once its
 * surface exists, and records from startRound until timeUp or stopRound. Subtitles go into the
 * activity's shared list, timed from roundStartTime; timeUp writes them out, hands the words and
 * score to the activity, and shows the score card after a pause. stopRound, reached from onPause
 * and wrapUpWhileFinish, cancels timers, callbacks, recorder and camera.
 */
package com.quavavo.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavo.activities.GamePlay;
import com.quavavo.activities.ShareOptions;
import com.quavavo.helpers.CameraHelper;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.helpers.SubtitleWriter;
import com.quavavo.helpers.SwrveHelper;
import com.quavavo.helpers.WordSupplier;
import com.quavavo.model.Deck;
import com.quavavo.model.SubtitleEntry;
import com.quavavo.model.Word;
import com.quavavo.utils.Common;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One round. The phone is held to the forehead: once it is upright a short countdown starts the
 * round, then each word stays on screen until the phone is tilted down (correct) or up (pass) and
 * brought upright again. The front camera records the round; every word, CORRECT! and PASS
 * becomes a subtitle timed against the recording. When the time is up the word on screen joins
 * the list unanswered and the score card follows.
 */
public class GamePlayFragment extends Fragment implements SensorEventListener {

    /**
     * Also given to each word's subtitle as its end time until the word is answered or the round
     * ends.
     */
    private static final long ROUND_LENGTH_MILLIS = 60000;
    /**
     * Counted down in 1000 ms ticks, each shown rounded up, so 2999 ms left shows 3.
     */
    private static final long COUNTDOWN_MILLIS = 3000;
    private static final long RESULT_SHOW_MILLIS = 1000;
    private static final long TIMES_UP_SHOW_MILLIS = 1500;
    // degrees from upright past which a tilt answers the word; the phone has to come back within
    // UPRIGHT_DEGREES before the next tilt counts
    private static final double TILT_DEGREES = 50;
    private static final double UPRIGHT_DEGREES = 25;

    /**
     * Only STATE_PLAYING lets a tilt answer a word. STATE_RESULT covers the CORRECT!/PASS screen,
     * so tilts are ignored there. STATE_OVER also makes openCamera refuse.
     */
    private static final int STATE_WAITING = 0;
    private static final int STATE_COUNTDOWN = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_RESULT = 3;
    private static final int STATE_OVER = 4;

    // free, paid, sponsored free, sponsored paid, and a paid deck on a free deck day
    private static final String[] ROUND_START_EVENTS = {SwrveHelper.FREE_DECK_ROUND_START, SwrveHelper.PAID_DECK_ROUND_START,
            SwrveHelper.SPONSORED_FREE_DECK_ROUND_START, SwrveHelper.SPONSORED_PAID_DECK_ROUND_START, SwrveHelper.FREEPLAY_DECK_ROUND_START};
    /**
     * All five arrays keep the same order, because sendDeckEvent picks one index for whichever
     * array it gets and formats that entry with the deck's title.
     */
    private static final String[] ROUND_END_EVENTS = {SwrveHelper.FREE_DECK_ROUND_END, SwrveHelper.PAID_DECK_ROUND_END,
            SwrveHelper.SPONSORED_FREE_DECK_ROUND_END, SwrveHelper.SPONSORED_PAID_DECK_ROUND_END, SwrveHelper.FREEPLAY_DECK_ROUND_END};
    private static final String[] ROUND_END_EARLY_EVENTS = {SwrveHelper.FREE_DECK_ROUND_END_EARLY, SwrveHelper.PAID_DECK_ROUND_END_EARLY,
            SwrveHelper.SPONSORED_FREE_DECK_ROUND_END_EARLY, SwrveHelper.SPONSORED_PAID_DECK_ROUND_END_EARLY, SwrveHelper.FREEPLAY_DECK_ROUND_END_EARLY};
    private static final String[] CORRECT_WORD_EVENTS = {SwrveHelper.FREE_DECK_CORRECT_WORD, SwrveHelper.PAID_DECK_CORRECT_WORD,
            SwrveHelper.SPONSORED_FREE_DECK_CORRECT_WORD, SwrveHelper.SPONSORED_PAID_DECK_CORRECT_WORD, SwrveHelper.FREEPLAY_DECK_CORRECT_WORD};
    private static final String[] PASSED_WORD_EVENTS = {SwrveHelper.FREE_DECK_PASSED_WORD, SwrveHelper.PAID_DECK_PASSED_WORD,
            SwrveHelper.SPONSORED_FREE_DECK_PASSED_WORD, SwrveHelper.SPONSORED_PAID_DECK_PASSED_WORD, SwrveHelper.FREEPLAY_DECK_PASSED_WORD};

    private GamePlay gamePlay;
    private WordSupplier wordSupplier;
    /**
     * Words in the order they were played, plus the unanswered last one. It is copied for the
     * score card and joined into the words list string.
     */
    private final ArrayList<Word> playedWords = new ArrayList<Word>();
    private Word currentWord;
    /**
     * Subtitle of the word on screen. Its end time is set when the word is answered or the time
     * runs out.
     */
    private SubtitleEntry currentSubtitle;
    private int state = STATE_WAITING;
    /**
     * Set when the phone comes within UPRIGHT_DEGREES and cleared by an answering tilt, so one
     * tilt answers only one word.
     */
    private boolean isUpright;
    private int correctCount;
    /**
     * Taken just after the recorder starts, so subtitle times line up with the video.
     */
    private long roundStartTime;

    private View rootView;
    private TextView wordText;
    private TextView timerText;
    private SurfaceView cameraPreview;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Runs the delayed next-word and score-card steps. stopRound and timeUp drop whatever is
     * pending with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler();
    private CountDownTimer countDownTimer;
    private CountDownTimer roundTimer;

    private int correctSoundId;
    private int passSoundId;
    private int countdownSoundId;
    private int timesUpSoundId;

    private Camera camera;
    /**
     * -1 until openCamera finds a front camera.
     */
    private int cameraId = -1;
    private CamcorderProfile camcorderProfile;
    private boolean isPreviewing;
    private MediaRecorder mediaRecorder;
    /**
     * True only after mediaRecorder.start succeeded; stopRecording does nothing otherwise.
     */
    private boolean isRecording;

    public static GamePlayFragment instantiate() {
        GamePlayFragment fragment = new GamePlayFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_play_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gamePlay = (GamePlay) getActivity();

        rootView = view;
        wordText = (TextView) view.findViewById(R.id.game_play_word);
        timerText = (TextView) view.findViewById(R.id.game_play_timer);
        cameraPreview = (SurfaceView) view.findViewById(R.id.game_play_camera_preview);
        // The preview needs a live surface. openCamera makes this view visible, which creates the
        // surface and leads here.
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so that a new surface can start the preview again through
                // surfaceCreated.
                isPreviewing = false;
            }
        });

        wordSupplier = new WordSupplier(gamePlay.getDeck());
        // The subtitle list lives on the activity and is read later by WatchVideoFragment. It is
        // cleared so that entries from an earlier round are not carried into this one.
        gamePlay.getSubtitles().clear();
        // stopRecording sets this to true only when the recorder stops cleanly.
        gamePlay.hasRecordedProperly = false;

        sensorManager = (SensorManager) gamePlay.getSystemService(Context.SENSOR_SERVICE);
        // Null on a device without an accelerometer. onResume then registers no listener, so
        // onSensorChanged is never called.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        wordText.setText(R.string.game_place_on_forehead);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sound ids are registered on every resume and unregistered again in onPause.
        correctSoundId = gamePlay.registerSoundEffect(R.raw.game_correct);
        passSoundId = gamePlay.registerSoundEffect(R.raw.game_pass);
        countdownSoundId = gamePlay.registerSoundEffect(R.raw.game_countdown);
        timesUpSoundId = gamePlay.registerSoundEffect(R.raw.game_times_up);

        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        // The camera is set up each time the fragment resumes, since stopRound released it when
        // the fragment paused.
        prepareCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // a round cut short here is not taken up again: GamePlay adds a new round on resume
        stopRound();
        gamePlay.unregisterSoundEffect(correctSoundId);
        gamePlay.unregisterSoundEffect(passSoundId);
        gamePlay.unregisterSoundEffect(countdownSoundId);
        gamePlay.unregisterSoundEffect(timesUpSoundId);
    }

    /**
     * Ends the round early as the player leaves the game.
     */
    public void wrapUpWhileFinish() {
        // The early-end event is sent only once a countdown or round has begun and has not already
        // ended.
        if (state != STATE_WAITING && state != STATE_OVER) {
            sendDeckEvent(ROUND_END_EARLY_EVENTS);
        }
        stopRound();
        gamePlay.finish();
    }

    private void stopRound() {
        // The state is set first so that openCamera refuses and no later tilt is taken as an
        // answer.
        state = STATE_OVER;
        // Drops a pending next word or score card.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (roundTimer != null) {
            roundTimer.cancel();
        }
        sensorManager.unregisterListener(this);
        // Recording stops before releaseCamera, because releasing the recorder gives the camera
        // lock back.
        stopRecording();
        releaseCamera();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer readings along the device's x, y and z axes; a phone at rest reads
        // gravity.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // gravity along the screen's own up axis, whichever way the display is turned
        float up;
        // Picks the device axis that points up on screen for each display rotation; for example,
        // at ROTATION_90 the device x axis is used.
        switch (gamePlay.getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                up = x;
                break;
            case Surface.ROTATION_180:
                up = -y;
                break;
            case Surface.ROTATION_270:
                up = -x;
                break;
            default:
                up = y;
                break;
        }

        // 0 when upright, towards -90 as the screen turns to the floor, towards 90 as it turns up
        double tilt = Math.toDegrees(Math.atan2(z, up));
        // Below 25 degrees counts as upright, and only 50 or more answers. Readings in between
        // change nothing, so a wobble near one limit cannot answer twice.
        if (Math.abs(tilt) < UPRIGHT_DEGREES) {
            isUpright = true;
            // The first upright reading while waiting starts the countdown; later upright readings
            // only re-arm isUpright.
            if (state == STATE_WAITING) {
                startCountdown();
            }
        } else if (isUpright && state == STATE_PLAYING) {
            // For example, a tilt of -60 is a correct answer and +60 is a pass; -40 does nothing.
            if (tilt <= -TILT_DEGREES) {
                isUpright = false;
                answer(Word.RESULT_CORRECT);
            } else if (tilt >= TILT_DEGREES) {
                isUpright = false;
                answer(Word.RESULT_PASS);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void startCountdown() {
        state = STATE_COUNTDOWN;
        countDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining time is rounded up to whole seconds, so 2999 ms shows 3.
                wordText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                gamePlay.playSound(countdownSoundId, false);
            }

            @Override
            public void onFinish() {
                startRound();
            }
        }.start();
    }

    private void startRound() {
        state = STATE_PLAYING;
        // Recording starts before roundStartTime is taken, so subtitle times count from about when
        // the recorder started.
        startRecording();
        roundStartTime = SystemClock.elapsedRealtime();
        SwrveHelper.sendEvent(SwrveHelper.ROUND_START);
        sendDeckEvent(ROUND_START_EVENTS);

        // Shows the seconds left in whole seconds, rounded up, and calls timeUp when it finishes.
        roundTimer = new CountDownTimer(ROUND_LENGTH_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timeUp();
            }
        }.start();
        // The first word appears at once, while the timer's first tick shows 60.
        showNextWord();
    }

    private void showNextWord() {
        // Null when the supplier has no word left.
        currentWord = wordSupplier.getNextWord();
        if (currentWord == null) {
            // the deck has no words left
            roundTimer.cancel();
            timeUp();
            return;
        }
        // a word handed out again keeps the result it had in an earlier round
        currentWord.setResult(0);
        rootView.setBackgroundResource(R.color.game_play_background);
        wordText.setText(currentWord.getText());
        // Start time in ms since round start. ROUND_LENGTH_MILLIS is the end time until the word
        // is answered.
        long now = roundTime();
        currentSubtitle = new SubtitleEntry(now, ROUND_LENGTH_MILLIS, SubtitleEntry.POSITION_TOP, currentWord.getText());
        gamePlay.getSubtitles().add(currentSubtitle);
    }

    /**
     * Example: an answer 12000 ms into the round ends the word's subtitle at 12000 and adds the
     * result subtitle for 12000 to 13000.
     */
    private void answer(int result) {
        long now = roundTime();
        boolean isCorrect = result == Word.RESULT_CORRECT;
        currentWord.setResult(result);
        playedWords.add(currentWord);
        // Cleared so that timeUp during the result screen does not add the word a second time.
        currentWord = null;
        currentSubtitle.setEndTime(now);
        gamePlay.getSubtitles().add(new SubtitleEntry(now, now + RESULT_SHOW_MILLIS, SubtitleEntry.POSITION_MIDDLE,
                isCorrect ? SubtitleEntry.CORRECT_TEXT : getString(R.string.game_pass)));

        if (isCorrect) {
            correctCount++;
        }
        // Tilts are ignored until the delayed runnable below sets the state back to playing.
        state = STATE_RESULT;
        rootView.setBackgroundResource(isCorrect ? R.color.game_play_correct_background : R.color.game_play_pass_background);
        wordText.setText(isCorrect ? R.string.game_correct : R.string.game_pass);
        gamePlay.playSound(isCorrect ? correctSoundId : passSoundId, false);
        sendDeckEvent(isCorrect ? CORRECT_WORD_EVENTS : PASSED_WORD_EVENTS);

        // After RESULT_SHOW_MILLIS the round returns to playing and shows the next word, unless
        // timeUp or stopRound removed this callback first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = STATE_PLAYING;
                showNextWord();
            }
        }, RESULT_SHOW_MILLIS);
    }

    private void timeUp() {
        // Drops a pending next word, so none can appear after time is up.
        handler.removeCallbacksAndMessages(null);
        // While the result screen is showing, the last word is already in the list, so only a word
        // on screen while playing is added here.
        if (state == STATE_PLAYING && currentWord != null) {
            // the word on screen when the time ran out joins the list unanswered
            playedWords.add(currentWord);
            currentSubtitle.setEndTime(roundTime());
        }
        state = STATE_OVER;
        sensorManager.unregisterListener(this);
        timerText.setText("0");
        rootView.setBackgroundResource(R.color.game_play_times_up_background);
        wordText.setText(R.string.game_times_up);
        gamePlay.playSound(timesUpSoundId, false);

        // Read before stopRecording clears isRecording; it tells the score card whether this round
        // was recorded.
        final boolean recorded = isRecording;
        stopRecording();
        releaseCamera();
        // Writes the round's subtitles to ShareOptions.SUBTITLES_FILE.
        new SubtitleWriter().create(gamePlay, gamePlay.getSubtitles(), ShareOptions.SUBTITLES_FILE);
        // The words handed out this round are stored under the deck's id.
        SharedPreferencesHelper.addUsedWordsForDeck(gamePlay.getDeck().getId(), wordSupplier.getUsedWords());
        gamePlay.setCorrectCount(correctCount);
        // Each word is joined through its toString with ", " between them.
        gamePlay.setWordsListString(TextUtils.join(", ", playedWords));
        SwrveHelper.sendEvent(SwrveHelper.ROUND_COMPLETE);
        sendDeckEvent(ROUND_END_EVENTS);

        // The score card follows after TIMES_UP_SHOW_MILLIS and gets a copy of the played words.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gamePlay.showScoreCard(new ArrayList<Word>(playedWords), recorded);
            }
        }, TIMES_UP_SHOW_MILLIS);
    }

    /**
     * Milliseconds since roundStartTime. elapsedRealtime does not change when the wall clock is
     * changed.
     */
    private long roundTime() {
        return SystemClock.elapsedRealtime() - roundStartTime;
    }

    /**
     * Index 0 is used for any deck type that is not paid or sponsored. Paid decks use 4 on a free
     * deck day and 1 otherwise; sponsored free uses 2 and sponsored paid uses 3.
     */
    private void sendDeckEvent(String[] events) {
        Deck deck = gamePlay.getDeck();
        int index = 0;
        if (deck.getDeckType() == Deck.DECK_TYPE.PAID) {
            index = SwrveHelper.freeDeckDay ? 4 : 1;
        } else if (deck.getDeckType() == Deck.DECK_TYPE.SPONSORED_FREE) {
            index = 2;
        } else if (deck.getDeckType() == Deck.DECK_TYPE.SPONSORED_PAID) {
            index = 3;
        }
        SwrveHelper.sendEvent(String.format(events[index], deck.getTitle()));
    }

    private void prepareCamera() {
        // Nothing is set up when video playback is off, permissions were denied earlier, or there
        // is no front camera.
        if (!SharedPreferencesHelper.isVideoPlaybackEnabled() || gamePlay.deniedPermissions
                || CameraHelper.getFrontCameraId(gamePlay) == -1) {
            return;
        }
        // Both permissions are needed, because the recorder takes camcorder audio as well as
        // video.
        if (ContextCompat.checkSelfPermission(gamePlay, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(gamePlay, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            openCamera(1280, 720);
        } else {
            // GamePlay opens the camera when this request (101) is granted
            ActivityCompat.requestPermissions(gamePlay, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
        }
    }

    /**
     * Opens the front camera for a recording no larger than width x height; the preview starts once
     * its surface exists.
     */
    public void openCamera(int width, int height) {
        // Does nothing if the camera is already open, the view is not yet created, or the round is
        // over.
        if (camera != null || cameraPreview == null || state == STATE_OVER) {
            return;
        }
        cameraId = CameraHelper.getFrontCameraId(gamePlay);
        if (cameraId == -1) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size previewSize = CameraHelper.getBestPreviewSize(cameraId, parameters);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            // The preview is turned the opposite way to the recording. For example, a recording
            // orientation of 270 gives a display orientation of 90.
            camera.setDisplayOrientation((360 - getRecordingOrientation()) % 360);

            camcorderProfile = CameraHelper.getCamcorderProfile(cameraId);
            // If either dimension is too large, both are replaced. For example, 1920x1080 against
            // a 1280x720 limit becomes 1280x720.
            if (camcorderProfile.videoFrameWidth > width || camcorderProfile.videoFrameHeight > height) {
                camcorderProfile.videoFrameWidth = width;
                camcorderProfile.videoFrameHeight = height;
            }
        } catch (RuntimeException e) {
            Log.d("Could not open the front camera: " + e);
            // Leaves camera null, so a later openCamera can try again.
            releaseCamera();
            return;
        }
        // If the surface already exists the preview starts now; otherwise showing the view creates
        // it, and surfaceCreated starts the preview.
        if (cameraPreview.getVisibility() == View.VISIBLE && cameraPreview.getHolder().getSurface().isValid()) {
            startPreview();
        } else {
            cameraPreview.setVisibility(View.VISIBLE);
        }
    }

    private void startPreview() {
        // No camera, or a preview already running.
        if (camera == null || isPreviewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(cameraPreview.getHolder());
            camera.startPreview();
            isPreviewing = true;
        } catch (Exception e) {
            Log.d("Could not start the camera preview: " + e);
        }
    }

    /**
     * The front camera's frames turned to the way the display faces.
     */
    private int getRecordingOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The rotation constant (0 to 3) times 90. For example, a sensor orientation of 270 at
        // ROTATION_90 gives (270 + 90) % 360 = 0.
        int degrees = gamePlay.getDisplay().getRotation() * 90;
        return (info.orientation + degrees) % 360;
    }

    private void startRecording() {
        String path = Common.getDefaultVideoPath();
        // Without an open camera, a running preview and a path, the round goes unrecorded and
        // hasRecordedProperly stays false.
        if (camera == null || !isPreviewing || path == null) {
            return;
        }
        // Deletes the last round's file, so no older video remains at this path.
        new File(path).delete();
        try {
            // MediaRecorder can use the camera only after it has been unlocked.
            // releaseMediaRecorder locks it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // Sources are set before the profile, then the output file, then prepare, then start;
            // MediaRecorder requires this order.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(camcorderProfile);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
            mediaRecorder.setOrientationHint(getRecordingOrientation());
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            Log.d("Could not start recording: " + e);
            // Releases the half-set-up recorder and locks the camera back to this fragment.
            releaseMediaRecorder();
        }
    }

    private void stopRecording() {
        if (!isRecording) {
            return;
        }
        // Cleared before stop, so a failing stop cannot lead to a second stop.
        isRecording = false;
        try {
            mediaRecorder.stop();
            gamePlay.hasRecordedProperly = true;
        } catch (RuntimeException e) {
            // stop throws when nothing usable was recorded
            Log.d("Recording failed: " + e);
            gamePlay.hasRecordedProperly = false;
        }
        releaseMediaRecorder();
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // Reset and release free the recorder. Locking the camera again lets releaseCamera
            // stop the preview and release it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * The recorder is released first, because it holds the unlocked camera.
     */
    private void releaseCamera() {
        releaseMediaRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        isPreviewing = false;
    }
}
