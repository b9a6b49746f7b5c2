/*
 * Runs a full-screen laser game. onCreate calibrates a speed figure, shows the tutorial and EULA
 * when needed, wires up views and paints, and starts a game. A GameLoopThread redraws the
 * SurfaceView through drawToSurface about every 30 ms. Touch events on the main thread record the
 * drag and draw the beam; on release they pass the shot to the LaserBoard and refresh the score
 * display. Surface callbacks stop and restart the loop thread. The touch fields, beam flag, board
 * and lastFrameTime are shared between the two threads, and numbered dialogs handle game end,
 * options, score upload and the upload result that arrives through the handler.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AntivirusLaser extends Activity implements SurfaceHolder.Callback, EulaAcceptedCallback {
	private boolean beamActive = false; // Whether the beam is being drawn.
	/**
	 * Preferences file also read by EulaHelper, UploadThread and UploadResultHandler; it holds the
	 * EULA flag, the sound choice, the player name, the per-level high scores and the last rank.
	 */
	protected SharedPreferences prefs;
	// Location where the user first touched the screen.
	private float touchStartX = 0;
	private float touchStartY = 0;
	// Location where the user stopped touching the screen.
	private float touchEndX = 0;
	private float touchEndY = 0;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Display size in pixels, read once in onCreate and passed to every new LaserBoard.
	 */
	private int screenWidth, screenHeight;
	private Paint backgroundPaint, beamPaint;
	private ImageView currentBeamView, nextBeamView, bannerView;
	private TextView scoreText, levelText;
	/**
	 * Reloaded from the useSound preference, default on, each time the options dialog is built.
	 */
	boolean useSound = true;
	protected GameLoopThread gameThread;
	protected UploadThread uploadThread;
	/**
	 * Written by the game loop thread after each frame and read back to pace the next one.
	 */
	long lastFrameTime;
	/**
	 * Current board, replaced on every new game; read by the loop thread while drawing and by the
	 * dialogs for score, level and start time.
	 */
	LaserBoard game;
	private AdView adView;
	/**
	 * Calibrated in onCreate from busy-loop counts and sent with score uploads as the mark field.
	 */
	int speedFactor = 0;
	private DateFormat dateFormat;
	/**
	 * Created while the activity is constructed on the main thread, so upload results posted from
	 * UploadThread are handled there.
	 */
	final Handler handler = new UploadResultHandler(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		// Counts how many empty loop passes fit into 200 ms. A second count later in onCreate
		// keeps the larger value, which is then divided by 20.
		long countUntil, calibrateUntil;
		countUntil = System.currentTimeMillis() + 200;
		while (System.currentTimeMillis() < countUntil) {
			speedFactor++;
		}
		// Show the tutorial until the EULA has been accepted.
		prefs = getSharedPreferences("AntivirusLaserPref", MODE_PRIVATE);
		// Until the EULA flag is saved, the tutorial opens here and checkEula also opens the EULA
		// dialog; accepting it starts a fresh game through onEulaAccepted.
		if (!prefs.getBoolean("eula.accepted", false)) {
			showTutorial();
		}

		// Check if the user has seen the EULA
		EulaHelper.checkEula(this);
		super.onCreate(icicle);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		// Set stuff up
		dateFormat = new SimpleDateFormat(getString(R.string.timeString));
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		surfaceView = (SurfaceView) findViewById(R.id.game_surface);
		currentBeamView = (ImageView) findViewById(R.id.currentBeam);
		nextBeamView = (ImageView) findViewById(R.id.nextBeam);
		levelText = (TextView) findViewById(R.id.txt_level);
		scoreText = (TextView) findViewById(R.id.txt_score);
		surfaceHolder = surfaceView.getHolder();
		// Registers this activity for surface events so the loop thread can stop and restart with
		// the surface.
		surfaceView.getHolder().addCallback(this);
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		// Get screen size in pixels.
		@SuppressWarnings("deprecation")
		int width = getWindowManager().getDefaultDisplay().getWidth();
		screenWidth = width;
		@SuppressWarnings("deprecation")
		int height = getWindowManager().getDefaultDisplay().getHeight();
		screenHeight = height;
		// Setup paint brushes for background and beam
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		beamPaint = new Paint();
		beamPaint.setColor(Color.RED);
		beamPaint.setAlpha(90);
		beamPaint.setAntiAlias(true);
		beamPaint.setStrokeWidth(4);
		// Check banner clicks
		bannerView = (ImageView) findViewById(R.id.banner);
		bannerView.setOnClickListener(new BannerClickListener(this));
		// Measure again to normalize speed factor
		calibrateUntil = System.currentTimeMillis() + 200;
		int loops = 0;
		while (System.currentTimeMillis() < calibrateUntil) {
			loops++;
		}
		if (this.speedFactor < loops) {
			this.speedFactor = loops;
		}
		// Example: first count 4,000,000 and second count 5,000,000 keep 5,000,000, giving a speed
		// factor of 250,000.
		this.speedFactor = this.speedFactor / 20;
		// Create and load ad
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		// Start the game :)
		newGame();
	}

	/**
	 * Stops any running loop thread, clears the drag state, builds a fresh board for the screen
	 * size, starts a new loop thread and refreshes the display. newGame routes every restart
	 * through here.
	 */
	private void startGame(int initMode) {
		if (gameThread != null) {
			gameThread.stopGameLoop();
			gameThread = null;
		}
		beamActive = false;
		touchStartX = 0;
		touchStartY = 0;
		touchEndX = 0;
		touchEndY = 0;
		game = new LaserBoard(this, screenWidth, screenHeight, 0);
		gameThread = new GameLoopThread(this);
		gameThread.start();
		updateHud();
	}

	/**
	 * Runs on the loop thread. It clears to black, lets the board draw itself, then overlays the
	 * beam from the touch start to the latest drag point while a drag is active.
	 */
	private void drawFrame(Canvas c) {
		c.drawPaint(backgroundPaint);
		if (game != null) {
			game.draw(c);
		}
		if (beamActive) {
			c.drawLine(touchStartX, touchStartY, touchEndX, touchEndY, beamPaint);
		}
	}

	/*
	 * Starts a new game.
	 */
	final void newGame() {
		startGame(0);
	}

	/*
	 * Starts the game behind the EULA once it has been accepted.
	 */
	public void onEulaAccepted() {
		// Invoked by EulaAcceptListener after the flag has been saved; replaces the board created
		// in onCreate with a new game.
		newGame();
	}

	/*
	 * Updates the level and score texts and the beam images.
	 */
	private void updateHud() {
		// Needs a board to exist; level and score are formatted into the localized strings, then
		// the beam images follow.
		levelText.setText(String.format(getString(R.string.txt_level), game.level));
		scoreText.setText(String.format(getString(R.string.txt_score), game.score));
		updateBeamImages();
	}

	/*
	 * This method updates the images displayed on the heads-up display and sets
	 * the color of the beam to use when drawing.
	 */
	private void updateBeamImages() {
		// Beam types 1 to 4 map to red, yellow, blue and green, and any other value falls back to
		// red. Only the current type also sets the beam paint colour that drawFrame uses.
		switch (game.currentType) {
		case 1:
			currentBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_red));
			beamPaint.setColor(Color.RED);
			break;
		case 2:
			currentBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_yellow));
			beamPaint.setColor(Color.YELLOW);
			break;
		case 3:
			currentBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_blue));
			beamPaint.setColor(Color.BLUE);
			break;
		case 4:
			currentBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_green));
			beamPaint.setColor(Color.GREEN);
			break;
		default:
			currentBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_red));
			beamPaint.setColor(Color.RED);
			break;
		}
		switch (game.nextType) {
		case 1:
			nextBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_red));
			break;
		case 2:
			nextBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_yellow));
			break;
		case 3:
			nextBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_blue));
			break;
		case 4:
			nextBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_green));
			break;
		default:
			nextBeamView.setImageDrawable(getResources().getDrawable(R.drawable.beam_red));
			break;
		}
	}

	/*
	 * Draws one frame onto the surface.
	 */
	final void drawToSurface() {
		// lockCanvas can return null while the surface is unavailable, for example before it is
		// created. Drawing and unlocking therefore happen only with a canvas in hand, and the
		// finally block posts the frame even if drawing throws.
		Canvas c = null;
		try {
			c = surfaceHolder.lockCanvas();
			if (c != null) {
				drawFrame(c);
			}
		} finally {
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	/*
	 * Show help screens.
	 */
	private void showTutorial() {
		HelpImageGetter imageGetter = new HelpImageGetter(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.about_instruct));
		// Square brackets in the string resource are turned into angle brackets so the text parses
		// as HTML; HelpImageGetter supplies the embedded images.
		builder.setMessage(Html.fromHtml(
				this.getString(R.string.Tutorial).replace('[', '<').replace(']', '>'), imageGetter, null));
		builder.setPositiveButton(this.getString(R.string.ok), null);
		builder.show();
		return;
	}

	/**
	 * Concatenates the Android ID, telephony device ID and Wi-Fi MAC address and hashes them with
	 * md5 into a 32-character hex key. Java string concatenation turns any null part into the text
	 * null.
	 */
	public String getDeviceKey() {
		String macAddress;
		String deviceId;
		String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		macAddress = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
				.getMacAddress();
		return md5(androidId + deviceId + macAddress);
	}

	/**
	 * Returns the lowercase hex MD5 of the input, encoded with the platform default charset. If
	 * MD5 is unavailable it returns an empty string.
	 */
	public String md5(String input) {
		String returnVal = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(input.getBytes());
			// BigInteger drops leading zero digits, so the loop pads the result back to 32
			// characters; a 30-digit result gets two zeros prepended.
			returnVal = new BigInteger(1, hash).toString(16);
			for (int i = 32 - returnVal.length(); i > 0; --i) {
				returnVal = "0" + returnVal;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return returnVal;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		TextView tv;
		DateFormat df = new SimpleDateFormat(getString(R.string.timeString));
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		Dialog dialog;
		AlertDialog alertDialog;
		switch (id) {
		case 1:
			// Show credits dialog.
			dialog = new Dialog(this);
			// Opened when a shot leaves the board in state -1; shows the final score with buy,
			// restart, upload and exit buttons.
			dialog.setContentView(R.layout.credit);
			dialog.setTitle(getString(R.string.credit_title));
			((TextView) dialog.findViewById(R.id.credit_text)).setText(
					Html.fromHtml(getString(R.string.credit_text)
							.replace('[', '<').replace(']', '>'), null, null));
			((TextView) dialog.findViewById(R.id.credit_score)).setText(String.format(
					getString(R.string.gameOver_msg), game.score, game.level, df
							.format(new Date(game.startTime))));
			((Button) dialog.findViewById(R.id.btn_buy)).setOnClickListener(new OpenMarketClickListener(this, dialog));
			((Button) dialog.findViewById(R.id.btn_restart)).setOnClickListener(new DismissAndContinueClickListener(
					this, dialog));
			((Button) dialog.findViewById(R.id.btn_upload))
					.setOnClickListener(new DismissLevelCheckClickListener(this,
							dialog));
			((Button) dialog.findViewById(R.id.btn_exit)).setOnClickListener(new ExitViewClickListener(this));
			dialog.setOnDismissListener(new Dialog1DismissListener(
					this, dialog));
			return dialog;
		case 2:
			// Show game over dialog.
			alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.gameOver))
					.setMessage(String.format(getString(R.string.gameOver_msg), game.score, game.level, df.format(new Date(game.startTime))))
					.setPositiveButton(getString(R.string.btn_restart), new RestartGameListener(this))
					.setNeutralButton(getString(R.string.btn_upload), new ScoreCheckClickListener(this))
					.setNegativeButton(getString(R.string.btn_exit), new ExitClickListener(this))
					.create();
			alertDialog.setOnDismissListener(new Dialog2DismissListener(this, alertDialog));
			return alertDialog;
		case 3:
			// Show about dialog.
			tv = new TextView(this);
			final SpannableString s = new SpannableString(this.getString(R.string.about_application_info));
			Linkify.addLinks(s, Linkify.WEB_URLS);
			tv.setText(s);
			tv.setPadding(5, 5, 5, 5);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.about_application))
					.setIcon(R.drawable.icon)
					.setView(tv)
					.setPositiveButton(getString(R.string.ok), new NoOpClickListener(this))
					.create();
			return dialog;
		case 4:
			// Show EULA.
			dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.eula_title))
					.setMessage(getString(R.string.EULA))
					.setPositiveButton(getString(R.string.eula_accept),new EmptyClickListener(this))
					.create();
			return dialog;
		case 5:
			// Show options.
			CharSequence[] items = { getString(R.string.option_useSound) };
			boolean[] checkedItems = new boolean[items.length];
			checkedItems[0] = prefs.getBoolean("useSound", true);
			useSound = checkedItems[0];
			alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.menu_options)).setMultiChoiceItems(items, checkedItems, new SoundChoiceListener(this)).setPositiveButton(
					getString(R.string.ok), new SaveSoundPrefListener(this)).setNegativeButton(
					getString(R.string.cancel), new NoOpClickListener2(this)).create();
			alertDialog.setOnDismissListener(new Dialog5DismissListener(this, alertDialog));
			return alertDialog;
		case 6:
			// Publish score.
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.uploaddialog);
			dialog.setTitle(getString(R.string.btn_upload));
			((TextView) dialog.findViewById(R.id.upload_score)).setText(String.format(
					getString(R.string.gameOver_msg), game.score, game.level, dateFormat
							.format(new Date(game.startTime))));
			final LinearLayout uploadProgress = (LinearLayout) dialog
					.findViewById(R.id.upload_view);
			final LinearLayout nameEntry = (LinearLayout) dialog
					.findViewById(R.id.edit_view);
			final EditText nameEdit = (EditText) dialog.findViewById(R.id.username_edit);
			// Prefills the last saved player name, or an empty field on first use.
			nameEdit.setText(prefs.getString("username", ""));
			final Button okay = (Button) dialog.findViewById(R.id.btn_ok);
			okay.setOnClickListener(new SubmitScoreClickListener(this, okay,
					nameEdit, uploadProgress, nameEntry));
			((Button) dialog.findViewById(R.id.btn_cancel))
					.setOnClickListener(new CancelTaskClickListener(this,
							dialog));
			dialog.setOnDismissListener(new Dialog6DismissListener(
					this, dialog));
			return dialog;
		case 7:
			// Saves the score as the high score for level 255, for level 256 or for any level up
			// to 100; levels 101 to 254 and above 256 save nothing. The message then shows the
			// rank that UploadResultHandler stored.
			if (game.level == 255) {
				prefs.edit().putInt("lv255HighScore", game.score).commit();
			} else if (game.level == 256) {
				prefs.edit().putInt("lv256HighScore", game.score).commit();
			} else if (game.level <= 100) {
				prefs.edit().putInt("lv100HighScore", game.score).commit();
			}
			alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_uploadComplete)).setMessage(String
					.format(getString(R.string.dialog_uploadComplete_msg), prefs.getInt(
							"currentRank", 0))).setPositiveButton(getString(R.string.ok),
					new DismissAndRunClickListener(this)).setNegativeButton(
					getString(R.string.btn_rankme), new OpenRankPageClickListener(this)).create();
			alertDialog.setOnDismissListener(new Dialog7DismissListener(
					this, alertDialog));
			return alertDialog;
		case 8:
			// Uses the same key rules as case 7 so the confirmation can show the new score next to
			// the stored one; a level that matches no key compares with 0.
			int currentHighScore = 0;
			if (game.level == 255) {
				currentHighScore = prefs.getInt("lv255HighScore", 0);
			} else if (game.level == 256) {
				currentHighScore = prefs.getInt("lv256HighScore", 0);
			} else if (game.level <= 100) {
				currentHighScore = prefs.getInt("lv100HighScore", 0);
			}
			alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.overwrite_title)).setMessage(String
					.format(getString(R.string.overwrite_msg), game.score, currentHighScore)).setPositiveButton(
					getString(R.string.ok), new ShowDialog6ClickListener(this))
					.setNegativeButton(getString(R.string.cancel), new DismissClickListener(this)).create();
			alertDialog.setOnDismissListener(new Dialog8DismissListener(
					this, alertDialog));
			return alertDialog;
		default:
			return null;
		}
	}

	// Menu stuff.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		// Each known item is handled and returns true; any other item goes to the superclass.
		switch (item.getItemId()) {
		// Buttons and what they do:
		case R.id.newgame:
			newGame();
			break;
		case R.id.options:
			showDialog(5);
			break;
		case R.id.about_help:
			showTutorial();
			break;
		case R.id.about_application:
			showDialog(3);
			break;
		case R.id.about_license:
			showDialog(4);
			break;
		case R.id.about_visit:
			// Opens the ranking page in a browser, passing the device key and an MD5 of the
			// current time as the session key.
			myIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://scores.example/android/AntivirusLaser/rankme.php?appkey="
							+ this.getDeviceKey()
							+ "&sessionkey="
							+ this.md5(String.valueOf(System.currentTimeMillis()))));
			startActivity(myIntent);
			break;
		case R.id.about_more:
			myIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:ExamplePublisher"));
			startActivity(myIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Get touch events.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event records the start point. Other events update the end point and turn the
		// beam on, and an up event fires the shot and resets the drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
			touchStartY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Fire the beam
			beamActive = false;
			// If no move arrived between down and up, the end point is still 0,0 from the last
			// reset.
			game.shootLaser(touchStartX, touchStartY, touchEndX, touchEndY);
			updateHud();
			// A state below 1 means the game has ended. The loop is stopped before a dialog shows:
			// state -1 opens the credits dialog, state 0 the game over dialog, and other negative
			// states open nothing.
			if (game.state < 1) {
				if (gameThread != null) {
					try {
						gameThread.stopGameLoop();
					} finally {
						gameThread = null;
					}
				}
				// Game has ended.
				switch (game.state) {
				case -1:
					showDialog(1);
					break;
				case 0:
					showDialog(2);
					break;
				default:
					break;
				}
			}
			touchStartX = 0;
			touchStartY = 0;
			touchEndX = 0;
			touchEndY = 0;
		} else {
			// A zero start coordinate counts as no drag in progress, so moves after a reset, or
			// after a down exactly on the top or left edge, are ignored.
			if (touchStartX == 0 || touchStartY == 0)
				return true;
			beamActive = true;
			touchEndX = event.getX();
			touchEndY = event.getY();
		}
		return true;
	}

	/**
	 * Rebuilds the loop thread for the new surface only while the game is still running (state
	 * above 0). An ended game gets no loop.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (gameThread != null) {
			gameThread.stopGameLoop();
			gameThread = null;
		}
		beamActive = false;
		touchStartX = 0;
		touchStartY = 0;
		touchEndX = 0;
		touchEndY = 0;
		if (game != null) {
			if (game.state > 0) {
				gameThread = new GameLoopThread(this);
				gameThread.start();
				updateHud();
			}
		}
	}

	/**
	 * Nothing to do here; a loop started before the surface exists is handled by the null canvas
	 * check in drawToSurface.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Stops the loop so it no longer locks the destroyed surface, and clears any drag in progress.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (gameThread != null) {
			try {
				gameThread.stopGameLoop();
			} finally {
				gameThread = null;
			}
		}
		beamActive = false;
		touchStartX = 0;
		touchStartY = 0;
		touchEndX = 0;
		touchEndY = 0;
	}

}
