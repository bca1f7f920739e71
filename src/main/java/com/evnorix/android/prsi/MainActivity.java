/*
 * Hosts the card game's cocos2d OpenGL view, splash image and name text field, and drives
 * start-up, pause, resume and shutdown. onCreate builds the views, director and online client.
 * Each onResume then shows the splash and schedules initGame through the handler. The first run
 * loads sounds, creates the menu and game scenes and schedules itself again; that second run, like
 * every later one, hides the splash and resumes music and the online client. The public static
 * fields hold the current instance and screen-fit values that other classes read.
 */
package com.evnorix.android.prsi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.evnorix.android.prsi.online.OnlineClient;
import com.evnorix.android.prsi.online.OnlineGameContext;

import java.io.IOException;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;

public class MainActivity extends Activity {

  private Handler handler = new Handler();
  /**
   * Lets the handler call initGame after a delay; an IOException is printed and not rethrown, and
   * no further run is scheduled from here.
   */
  private Runnable initGameRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        initGame();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  };

  private static final String LOG_TAG = MainActivity.class.getSimpleName();

  private static final String LOG_TAG_JK = "JKR " + MainActivity.class.getSimpleName();

  /**
   * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a newer
   * instance keeps its reference.
   */
  public static MainActivity activity = null;

  /**
   * screenScaleFactor, dx and dy are computed by initScreenResolution; dx and dy are the margins
   * added on each side of the 960x640 design area.
   */
  public static float screenScaleFactor;
  public static float dx;
  public static float dy;
  public static float scaleFactor = 2;

  protected CCGLSurfaceView _glSurfaceView;

  /**
   * Set by the first full initGame run and cleared in onDestroy; it selects the short path in
   * initGame and gates the scene and sound calls in onPause, onDestroy and onBackPressed.
   */
  private boolean initialized = false;

  private boolean showAds;

  private View splashView;

  private OnlineClient onlineClient;

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = this;

    init();
  }

  // ================================================================
  // Initialization
  // ================================================================

  private void init() {

    // initAdvertising always sets showAds, so an interstitial is requested once per onCreate and
    // the flag is then cleared.
    initAdvertising();
    if (showAds) {
      showAds = false;
      loadAd();
    }

    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // Devices reporting at least 48 MB of heap per app may load textures up to 2048 pixels on a
    // side.
    if (am.getMemoryClass() >= 48){
      CCTexture2D.kMaxTextureSize = 2048;
    }

    getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    );

    setContentView(R.layout.activity_main);

    splashView = findViewById(R.id.splashScreenImage);

    ViewGroup vg = (ViewGroup) findViewById(R.id.contentFrame);

    _glSurfaceView = new CCGLSurfaceView(this);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Index 0 puts the GL view beneath any children the frame already has from the layout.
    vg.addView(_glSurfaceView, 0, lp);

    CCDirector.sharedDirector().attachInView(_glSurfaceView);
    CCDirector.sharedDirector().setDisplayFPS(false);
    CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);
    // landscape orientation
    CCDirector.sharedDirector().setDeviceOrientation(2);

    initScreenResolution();
    initNameEditText();

    onlineClient = new OnlineClient(this);
  }

  /**
   * Fits the 960x640 (3:2) design area to the display by widening it on wider screens or
   * heightening it on narrower ones. For 1920x1080 the ratio 1.78 exceeds 1.5, so sw =
   * 640*1920/1080 ≈ 1137.8, dx ≈ 88.9, dy = 0 and screenScaleFactor = 1920/1137.8*2 = 3.375; for
   * 1024x768, sh = 960*768/1024 = 720, dx = 0 and dy = 40.
   */
  private void initScreenResolution() {
    float screenWidth = CCDirector.sharedDirector().displaySize().getWidth();
    float screenHeight = CCDirector.sharedDirector().displaySize().getHeight();

    float sw = 960;
    float sh = 640;

    if (screenWidth/screenHeight > 1.5f) {
      sw = sh * screenWidth / screenHeight;
    } else {
      sh = sw * screenHeight/screenWidth;
    }

    screenScaleFactor = (screenWidth / sw) * scaleFactor;
    dx = (sw - 960)/2;
    dy = (sh - 640)/2;

    CCDirector.sharedDirector().setScreenSize(sw, sh);
    CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_8888);
  }

  private void initNameEditText() {
    editText = (EditText)findViewById(R.id.editText);

    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "markerfeltnormal.ttf");
    editText.setTypeface(tf);
    editText.setTextSize(25);
  }

  private void initAdvertising() {
    showAds = true;
  }

  /**
   * On the first run it preloads audio, starts menu music if enabled, registers MenuScene at index
   * 0 and GameScene at index 1 (the indices onPause and onBackPressed use), then starts the menu
   * scene and reposts itself after 500 ms.
   */
  void initGame() throws IOException {

    // Resume path: hide the splash and restart the music and online client paused in onPause.
    if (initialized) {
      splashView.setVisibility(View.INVISIBLE);
      if(PreferencesLayer.sharedLayer().musicOn)
        SoundEngine.sharedEngine().resumeSound();
      onlineClient.onResume();
      return;
    }

    preloadSound();

    SoundEngine.sharedEngine().setSoundVolume(0.3f);

    if(PreferencesLayer.sharedLayer().musicOn) {
      SoundEngine.sharedEngine().playSound(this, R.raw.mus_menu, true);
    }

    SceneManager.sharedManager().scenes.add(new MenuScene());
    SceneManager.sharedManager().scenes.add(new GameScene());
    // The margins are divided by scaleFactor; for 1920x1080, dx ≈ 88.9 gives an x offset of about
    // 44.4 and y stays 0.
    SceneManager.sharedManager().scenes.get(0).setPosition(dx / scaleFactor, dy / scaleFactor);

    CCDirector.sharedDirector().runWithScene(SceneManager.sharedManager().scenes.get(0));

    if (PreferencesLayer.sharedLayer().musicOn) {
      SoundEngine.sharedEngine().resumeSound();
    }

    initialized = true;

    // This second run finds initialized set and takes the resume path, which hides the splash.
    handler.postDelayed(initGameRunnable, 500);
  }

  // ================================================================
  // Music
  // ================================================================

  private void preloadSound() {

    // sound effects
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.snd_button);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.snd_took_card);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.snd_shuffle);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.snd_played_card);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.snd_win);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.snd_lose);

    // voice sound effects
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_zelene);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_cervene);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_kule);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_zaludy);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_stojim);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_stojis);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_beru);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_beres2);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_beres4);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_beres6);
    SoundEngine.sharedEngine().preloadEffect(this, R.raw.dab_beres8);

    // music
    SoundEngine.sharedEngine().preloadSound(this, R.raw.mus_menu);
  }

  public EditText editText;

  /**
   * Load ad from ads provider
   */
  public void loadAd() {
    PrsiApplication.instance().logEvent("REQUESTING_ADS");
    PrsiApplication.instance().getAdsProvider().requestInterstitialAd();
  }

  /**
   * Check if network connections is available
   */
  public boolean isNetworkAvailable() {
    // Only tests that the system reports an active network; its connected state is not checked.
    ConnectivityManager connectivityManager
      = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null;
  }

  // ================================================================
  // Online Methods
  // ================================================================

  public OnlineClient getOnlineClient() {
    return onlineClient;
  }

  public OnlineGameContext getOnlineGameContext() {
    return onlineClient.getOnlineGameContext();
  }

  // ================================================================
  // Events
  // ================================================================

  @Override
  public void onStart() {
    super.onStart();

    String flurryApiCode = PrsiApplication.instance().getFlurryApiCode();
    Log.d(LOG_TAG, "starting flurry session for API code " + flurryApiCode);
    FlurryAgent.onStartSession(this, flurryApiCode);
  }

  @Override
  public void onPause() {
    CCDirector.sharedDirector().onPause();

    // The pending run is cancelled so it cannot start while paused; onResume posts it again. After
    // init, the online game is left and state saved before sound is paused.
    if (!initialized) {
      handler.removeCallbacks(initGameRunnable);
    } else {
      handler.removeCallbacks(initGameRunnable);
      ((GameScene)SceneManager.sharedManager().scenes.get(1)).gameLayer.exitOnline();
      ((GameScene)SceneManager.sharedManager().scenes.get(1)).saveGameState();
      SoundEngine.sharedEngine().pauseSound();
    }

    onlineClient.onPause();

    // Call super at last
    super.onPause();
  }

  @Override
  public void onResume() {

    Log.d(LOG_TAG_JK, "onResume");
    // Call super only at first
    super.onResume();

    splashView.setVisibility(View.VISIBLE);

    // Then...
    CCDirector.sharedDirector().onResume();

    // Before initialization the 500 ms run does the full setup and the splash is hidden 500 ms
    // later; afterwards a single run after 1000 ms hides it.
    handler.postDelayed(initGameRunnable, initialized ? 1000 : 500);
  }

  @Override
  public void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
    Log.d(LOG_TAG, "flurry session was finished");
  }

  /**
   * Sound and online resources are released only if initialization finished; the director is ended
   * and the static reference cleared in every case.
   */
  @Override
  public void onDestroy() {

    if (initialized) {

      SoundEngine.sharedEngine().realesAllSounds();
      SoundEngine.sharedEngine().realesAllEffects();
      SoundEngine.purgeSharedEngine();

      onlineClient.onDestroy();

      initialized = false;
    }

    CCDirector.sharedDirector().end();

    if (activity == this) {
      activity = null;
    }

    // Call super last
    super.onDestroy();

    // Ends the process after teardown, so the next launch starts with fresh static state.
    System.exit(0);
  }

  /**
   * Back from the game scene returns to the menu and leaves the online game; on the menu,
   * MenuScene.back() decides whether the press was handled; otherwise, or before initialization,
   * the default behaviour runs.
   */
  @Override
  public void onBackPressed () {
    if (initialized) {
      if (SceneManager.sharedManager().activeScene > 0) {
        SceneManager.sharedManager().runScene(0);
        ((GameScene)SceneManager.sharedManager().scenes.get(1)).gameLayer.exitOnline();
        return;
      } else if (((MenuScene)SceneManager.sharedManager().scenes.get(0)).back()) {
        return;
      }
    }
    super.onBackPressed();
  }
}
