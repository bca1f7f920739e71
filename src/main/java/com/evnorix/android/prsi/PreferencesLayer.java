/*
 * Builds a cocos2d preferences screen and keeps the player's settings: init reads the name and the
 * music, sounds and dabing flags from SharedPreferences, then draws labels with black drop
 * shadows, three two-state toggles and a back item. Tapping the name area calls specifyPlayerName,
 * which lays the activity's shared EditText over the label. endPlayerNameEditing reads the text
 * back, shortens it and sends it to the online client when connected. switchToMain finishes any
 * edit, writes every value back to the same keys and hands control to the scene. One instance is
 * created when the class loads and is reached through sharedLayer.
 */
package com.evnorix.android.prsi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnorix.android.prsi.online.OnlineClient;
import com.evnorix.android.prsi.online.message.SetPlayerNameMessage;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * Its public fields are the settings other code reads, such as sharedLayer().soundsOn, and the
 * scene it returns to.
 */
public class PreferencesLayer extends CCLayer {
	/**
	 * Built when the class is first loaded, and the constructor runs init, so
	 * MainActivity.activity must already be set by then.
	 */
	private static PreferencesLayer _sharedLayer = new PreferencesLayer(); 
	
	public static final String PREFS_NAME = "preferences";
	/**
	 * Stored in the same preferences file as the settings, under its own key.
	 */
	private static final String PREFS_SHUFFLE_COUNT = PREFS_NAME + ".shuffleCount";
	/**
	 * Length of the counter cycle in touchShuffleCount: values run 0 to 9.
	 */
	private static final int SHUFFLE_COUNT = 10;

	private CCMenuItemLabel backLabel;
	private CCLabel playerNameLabel, playerNameLabelShadow;
	private CCMenuItemToggle musicToggle, soundsToggle, dabingToggle;
	
	/**
	 * Holds the name as it was when editing opened; an empty submission puts this text back into
	 * the field.
	 */
	public String backupPlayerName;
	public String playerName;
	public boolean musicOn;
	public boolean soundsOn;
	public boolean dabingOn;
	/**
	 * Must be assigned from outside before the back item is tapped, because switchToMain calls
	 * scene.switchToMain.
	 */
	public MenuScene scene;

	/**
	 * Non-null only while a name edit is in progress, and it also blocks a second edit from
	 * opening.
	 */
	private EditText myText;


	private PreferencesLayer() {
		// Lets the layer take touches; the handler itself is registered in onEnter.
		isTouchEnabled_ = true;
		this.init();
	}

	public void init() {
		// Reads the same file and keys that switchToMain writes. When a key is missing, the name
		// falls back to the undefined-name string and each flag to true.
		SharedPreferences settings = MainActivity.activity.getSharedPreferences(PreferencesLayer.PREFS_NAME, Context.MODE_PRIVATE);

		this.playerName = settings.getString("plr_name", MainActivity.activity.getString(R.string.Name_Undefined));
		this.musicOn = settings.getBoolean("music_on", true);
		this.soundsOn = settings.getBoolean("sounds_on", true);
		this.dabingOn = settings.getBoolean("dabing_on", true);
		
		// The stored values must be loaded before the widgets are built. The toggles pick their
		// starting index from the flags, and the name label shows playerName.
		this.initTitle();
		this.initPlayerName();
		this.initMusicLabel();
		this.initSoundsLabel();
		this.initDabingLabel();
		this.initMusicToggle();
		this.initSoundsToggle();
		this.initDabingToggle();
		this.initBackButton();

		// Only the toggles and the back item are menu items. The player name is a plain label, so
		// taps on it are found by the hit test in ccTouchesEnded.
		CCMenu menu = CCMenu.menu(musicToggle, soundsToggle, dabingToggle, backLabel);
		// With the menu at the origin, item positions are absolute layer coordinates.
		menu.setPosition(CGPoint.ccp(0, 0));
		this.addChild(menu, 1);
	}
	
	private void initTitle()
	{
		CCLabel title = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Preferences), "markerfeltnormal.ttf", 18);
		CCLabel titleShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Preferences), "markerfeltnormal.ttf", 18);

		titleShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		// Shadows sit 3 units left and 3 below their label and are added at a lower z, so they are
		// drawn behind it.
		title.setPosition(CGPoint.ccp(240, 265));
		title.setColor(ccColor3B.ccc3(200, 200, 200));
		titleShadow.setPosition(CGPoint.ccp(240 - 3, 265 - 3));

		this.addChild(title, 2);
		this.addChild(titleShadow, 1);
	}
	
	private void initPlayerName() {
		CCLabel name = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Name), "markerfeltnormal.ttf", 25);
	    CCLabel nameShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Name), "markerfeltnormal.ttf", 25);

		nameShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		// Labels are placed by their centre, so adding half the width left-aligns them at x=140.
		// For example, a width of 60 gives a centre of 170 and a left edge of 140.
		name.setPosition(CGPoint.ccp((int)(140 + name.getTextureRect().size.width / 2), 225));
		nameShadow.setPosition(CGPoint.ccp((int)(137 + name.getTextureRect().size.width / 2), 225 - 3));
		this.addChild(name, 2);
		this.addChild(nameShadow, 1);
		
	    // Kept in fields because setString rewrites both labels after editing or setPlayerName.
	    playerNameLabel = CCLabel.makeLabel(playerName, "markerfeltnormal.ttf", 25);
		playerNameLabelShadow = CCLabel.makeLabel(playerName, "markerfeltnormal.ttf", 25);
		playerNameLabelShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		playerNameLabel.setPosition(CGPoint.ccp(290, 225));
		playerNameLabelShadow.setPosition(CGPoint.ccp(290 - 3, 225 - 3));

		this.addChild(playerNameLabel, 2);
		this.addChild(playerNameLabelShadow, 1);
	}
	
	private void initMusicLabel() {
		CCLabel music = CCLabel.makeLabel(MainActivity.activity.getString(R.string.music), "markerfeltnormal.ttf", 25);
	    CCLabel musicShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.music), "markerfeltnormal.ttf", 25);
		
	    musicShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		music.setPosition(CGPoint.ccp((int)(140 + music.getTextureRect().size.width / 2), 185));
		musicShadow.setPosition(CGPoint.ccp((int)(137 + music.getTextureRect().size.width / 2), 185 - 3));
		this.addChild(music, 2);
		this.addChild(musicShadow, 1);
	}
	
	private void initMusicToggle() {
	    // Index 0 is the "on" item and index 1 the "off" item. The toggle callbacks read this
	    // order to decide the new state.
	    CCMenuItemLabel musicON = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.musicOn), "markerfeltnormal.ttf", 25), this, "turnMusicOff");
		CCLabel musicONShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.musicOn), "markerfeltnormal.ttf", 25);
		musicONShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		// The shadow is a child of the item, so its position is in the item's local space. Half
		// the width and height is the label's centre, and subtracting 3 offsets the shadow
		// down-left; z -1 draws it behind.
		musicONShadow.setPosition(CGPoint.ccp((int)(musicONShadow.getTextureRect().size.width / 2 - 3), (int)(musicONShadow.getTextureRect().size.height / 2 - 3)));
		musicON.addChild(musicONShadow, -1);

		CCMenuItemLabel musicOFF = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.musicOff), "markerfeltnormal.ttf", 25), this, "turnMusicOn");
		CCLabel musicOFFShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.musicOff), "markerfeltnormal.ttf", 25);
		musicOFFShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		musicOFFShadow.setPosition(CGPoint.ccp((int)(musicOFFShadow.getTextureRect().size.width / 2 - 3), (int)(musicOFFShadow.getTextureRect().size.height / 2 - 3)));
		musicOFF.addChild(musicOFFShadow, -1);
		
		musicToggle = CCMenuItemToggle.item(this, "toggleMusic", musicON, musicOFF);
		musicToggle.setPosition(CGPoint.ccp(290, 185));
		// Shows a stored off state by selecting the second item.
		if (!musicOn)
			musicToggle.setSelectedIndex(1);
	}
	
	private void initSoundsLabel() {
		CCLabel sounds = CCLabel.makeLabel(MainActivity.activity.getString(R.string.sounds), "markerfeltnormal.ttf", 25);
	    CCLabel soundsShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.sounds), "markerfeltnormal.ttf", 25);
		
	    soundsShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		sounds.setPosition(CGPoint.ccp((int)(140 + sounds.getTextureRect().size.width / 2), 145));
		soundsShadow.setPosition(CGPoint.ccp((int)(137 + sounds.getTextureRect().size.width / 2), 145 - 3));
		this.addChild(sounds, 2);
		this.addChild(soundsShadow, 1);
	}
	
    private void initSoundsToggle() {
	    CCMenuItemLabel soundsON = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.soundsOn), "markerfeltnormal.ttf", 25), this, "turnSoundsOff");
		CCLabel soundsONShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.soundsOn), "markerfeltnormal.ttf", 25);
		soundsONShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		soundsONShadow.setPosition(CGPoint.ccp(soundsONShadow.getTextureRect().size.width / 2 - 3, (int)(soundsONShadow.getTextureRect().size.height / 2 - 3)));
		soundsON.addChild(soundsONShadow, -1);

	    CCMenuItemLabel soundsOFF = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.soundsOff), "markerfeltnormal.ttf", 25), this, "turnSoundsOn");
		CCLabel soundsOFFShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.soundsOff), "markerfeltnormal.ttf", 25);
		soundsOFFShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		soundsOFFShadow.setPosition(CGPoint.ccp(soundsOFFShadow.getTextureRect().size.width / 2 - 3, (int)(soundsOFFShadow.getTextureRect().size.height / 2 - 3)));
		soundsOFF.addChild(soundsOFFShadow, -1);
		
	    soundsToggle = CCMenuItemToggle.item(this, "toggleSounds", soundsON, soundsOFF);
	    soundsToggle.setPosition(CGPoint.ccp(290, 145));
		if (!soundsOn)
			soundsToggle.setSelectedIndex(1);
    }
    
	private void initDabingLabel() {
		CCLabel dabing = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Dabing), "markerfeltnormal.ttf", 25);
	    CCLabel dabingShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Dabing), "markerfeltnormal.ttf", 25);
		
	    dabingShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		dabing.setPosition(CGPoint.ccp((int)(140 + dabing.getTextureRect().size.width / 2), 105));
		dabingShadow.setPosition(CGPoint.ccp((int)(137 + dabing.getTextureRect().size.width / 2), 105 - 3));
		this.addChild(dabing, 2);
		this.addChild(dabingShadow, 1);
	}
	
    private void initDabingToggle() {
	    CCMenuItemLabel dabingON = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.DabingOn), "markerfeltnormal.ttf", 25), this, "turnDabingOn");
		CCLabel dabingONShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.DabingOn), "markerfeltnormal.ttf", 25);
		dabingONShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		dabingONShadow.setPosition(CGPoint.ccp((int)(dabingONShadow.getTextureRect().size.width / 2 - 3), (int)(dabingONShadow.getTextureRect().size.height / 2 - 3)));
		dabingON.addChild(dabingONShadow, -1);

	    CCMenuItemLabel dabingOFF = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.DabingOff), "markerfeltnormal.ttf", 25), this, "turnDabingOff");
		CCLabel dabingOFFShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.DabingOff), "markerfeltnormal.ttf", 25);
		dabingOFFShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		dabingOFFShadow.setPosition(CGPoint.ccp((int)(dabingOFFShadow.getTextureRect().size.width / 2 - 3), (int)(dabingOFFShadow.getTextureRect().size.height / 2 - 3)));
		dabingOFF.addChild(dabingOFFShadow, -1);
		
		dabingToggle = CCMenuItemToggle.item(this, "toggleDabing", dabingON, dabingOFF);
		dabingToggle.setPosition(CGPoint.ccp(290, 105));
		if (!dabingOn)
			dabingToggle.setSelectedIndex(1);
    }

    private void initBackButton() {
    	// Tapping Back runs switchToMain, which saves the settings before leaving.
    	backLabel = CCMenuItemLabel.item(CCLabel.makeLabel(MainActivity.activity.getString(R.string.Back), "markerfeltnormal.ttf", 25), this, "switchToMain");
	    backLabel.setPosition(CGPoint.ccp(240, 60));
	    CCLabel backLabelShadow = CCLabel.makeLabel(MainActivity.activity.getString(R.string.Back), "markerfeltnormal.ttf", 25);
		backLabelShadow.setColor(ccColor3B.ccc3(0, 0, 0));
	    backLabelShadow.setPosition(CGPoint.ccp((int)(backLabelShadow.getTextureRect().size.width / 2 - 3), (int)(backLabelShadow.getTextureRect().size.height / 2 - 3)));
	    backLabel.addChild(backLabelShadow, -1);
    }
    
	 public void specifyPlayerName() {
		 // Repeated taps while the field is already open do nothing.
		 if (myText != null)
			 return;
		 
		 // The EditText is an Android view, so it is changed on the UI thread rather than in the
		 // touch callback.
		 MainActivity.activity.runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 // Blanks the drawn name so the text field is the only visible name while editing.
				 playerNameLabel.setString(" ");
				 playerNameLabelShadow.setString(" ");
				 
				 myText = MainActivity.activity.editText;
	    
		    	 FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)myText.getLayoutParams();
				 // Turns the design-space point (209, 207) into screen pixels: the letterbox
				 // offset is scaled back to design units, added, and the sum multiplied by
				 // screenScaleFactor. With dx=0, scaleFactor=1 and screenScaleFactor=2, leftMargin
				 // is 418.
				 lp.leftMargin = (int)(MainActivity.screenScaleFactor * (MainActivity.dx / MainActivity.scaleFactor + 209));
				 lp.bottomMargin = (int)(MainActivity.screenScaleFactor * (MainActivity.dy / MainActivity.scaleFactor + 207));
				 lp.width = (int)(MainActivity.screenScaleFactor * 160);
				 lp.height = (int)(MainActivity.screenScaleFactor * 40);
				 myText.setLayoutParams(lp);
		    
				 myText.setVisibility(View.VISIBLE);		    
				 // A player who never set a name starts with an empty field instead of the
				 // placeholder text.
				 if (playerName.equalsIgnoreCase(MainActivity.activity.getString(R.string.Name_Undefined)))
					 myText.setText("");
				 else
					 myText.setText(playerName);			 
				 backupPlayerName = playerName;
			    
				 // Any editor action, such as Done on the keyboard, ends editing. Returning true
				 // marks the action as handled.
				 myText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					 @Override
					 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						 endPlayerNameEditing();
						 
						 return true;
					 }
				 });
			    
				 // Consumes long presses so the field's default long-press behaviour does not run.
				 myText.setOnLongClickListener(new View.OnLongClickListener() {
					 @Override
					 public boolean onLongClick(View view) {
						 return true;
					 }
				 });
			    
				 // The field gets focus before the keyboard is requested, so the typed keys go
				 // into it.
				 myText.requestFocus();
				 InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				 if (inputMethodManager != null) {
					 inputMethodManager.showSoftInput(myText, 0);
				 }
			 }
		 });
	 }
	 
	 public void endPlayerNameEditing() {
	    // Does nothing when no edit is open, so switchToMain can always call it.
	    if (myText != null) {
	    	myText.setVisibility(View.GONE);
	  		// An empty submission puts the backup text back and shows the field again. myText
	  		// stays set, so editing goes on and playerName keeps its value.
	  		if (myText.getText().toString().length() == 0) {
	  			// set name to backup name
	  			myText.setText(backupPlayerName);
	  			myText.setVisibility(View.VISIBLE);
	  		} else {
				// Keeps at most the first 12 characters; a 15-character entry is stored as its
				// first 12.
				playerName = myText.getText().toString().substring(0, Math.min(12, myText.getText().toString().length()));
	  			playerNameLabel.setString(playerName);
	  			playerNameLabelShadow.setString(playerName);
	  			
				InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
				    inputMethodManager.hideSoftInputFromWindow(myText.getWindowToken(), 0);
				}
				
				// Clearing the field reference closes the edit, so the next tap on the name can
				// open it again.
				myText = null;
				
				// Shows the loading string as the online name. The new name is sent only when the
				// client reports a connection.
				OnlineGameLayer.onlineName = MainActivity.activity.getString(R.string.Name_Loading);
				OnlineClient onlineClient = MainActivity.activity.getOnlineClient();
				if (onlineClient.isConnected())
					onlineClient.sendMessage(new SetPlayerNameMessage(playerName));
	  		}
			
	    }
	 }

	 /**
	  * Updates the field, both labels and OnlineGameLayer, but writes nothing to storage; that
	  * happens only in switchToMain.
	  */
	 public void setPlayerName(String name) {
		 playerName = name;
  		 playerNameLabel.setString(name);
  		 playerNameLabelShadow.setString(name);
		 OnlineGameLayer.setName(name);
	 }
	 
	 public void switchToMain(final Object sender) {		 
		 // Runs on the UI thread because endPlayerNameEditing changes the EditText.
		 MainActivity.activity.runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
					SharedPreferences settings = MainActivity.activity.getSharedPreferences(PreferencesLayer.PREFS_NAME, Context.MODE_PRIVATE);

					// A name typed but not yet confirmed is applied before saving. An empty field
					// leaves playerName as it was.
					PreferencesLayer.this.endPlayerNameEditing();
				    SharedPreferences.Editor editor = settings.edit();

				    editor.putString("plr_name", PreferencesLayer.this.playerName);
				    editor.putBoolean("music_on", PreferencesLayer.this.musicOn);
				    editor.putBoolean("sounds_on", PreferencesLayer.this.soundsOn);
				    editor.putBoolean("dabing_on", PreferencesLayer.this.dabingOn);
				    
				    // commit writes synchronously, so the values are stored before the scene
				    // changes.
				    editor.commit();
		 
					PreferencesLayer.this.scene.switchToMain(sender);
			 }
		 });
	 }
	 
	 /**
	  * Builds a new instance only if the eager one is null; otherwise every caller gets the same
	  * object.
	  */
	 public static PreferencesLayer sharedLayer() {
		 if (_sharedLayer == null)
			 _sharedLayer = new PreferencesLayer();
		 return _sharedLayer;
	 }
	 
	 /**
	  * Advances the persisted shuffle counter (modulo SHUFFLE_COUNT).
	  * @return true when the counter reaches 1
	  */
	 public boolean touchShuffleCount() {
		 SharedPreferences prefs = MainActivity.activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		 
		 // The counter is stored as a value from 0 to 9. The missing-key default of 9 makes the
		 // first call (9+1)%10 = 0, which returns false. The second call gives 1 and returns true,
		 // and after that true comes once every ten calls.
		 int count = (prefs.getInt(PREFS_SHUFFLE_COUNT, SHUFFLE_COUNT - 1) + 1) % SHUFFLE_COUNT;
		 prefs.edit().putInt(PREFS_SHUFFLE_COUNT, count).commit();
		 Log.d("Prsi add shuffle count", count+"");
		 return count == 1;
	 }

	 @Override
	 public boolean ccTouchesEnded(MotionEvent event) {
		 super.ccTouchesEnded(event);
		 
		 // Maps the touch into design coordinates, the same space as the label positions: convert
		 // to GL, remove the letterbox offset, divide by the scale. For example, a GL x of 620
		 // with dx 40 and scale 2 gives 290, the name label's centre.
		 CGPoint point = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		 point.x -= MainActivity.dx;
		 point.y -= MainActivity.dy;
		 point.x /= MainActivity.scaleFactor;
		 point.y /= MainActivity.scaleFactor;
		 
		 // Hit box is 10 units wider and taller than the name label on each side, around the
		 // label's centre.
		 CGRect nameRect = CGRect.make(playerNameLabel.getPosition().x - 10 - playerNameLabel.getTextureRect().size.width / 2, playerNameLabel.getPosition().y - 10 - playerNameLabel.getTextureRect().size.height / 2, playerNameLabel.getTextureRect().size.width + 20, playerNameLabel.getTextureRect().size.height + 20);
		 Log.v("point", point.toString());
		 Log.v("rect", nameRect.toString());
		 // A hit plays the click, if sounds are on, and opens the name editor.
		 if (CGRect.containsPoint(nameRect, point)) {
		 	if (sharedLayer().soundsOn)
		 		SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);
		 	
		 	this.specifyPlayerName();
	 	}
	     // Returns true for every touch, whether or not it hit the name.
	     return true;
	 }
	 
 	@Override
 	public void onEnter() {
 		super.onEnter();
 		// Registered with priority 0 and swallowing enabled; the matching removal in onExit stops
 		// the shared instance from taking touches while off screen.
 		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
 	}
 	
 	@Override
 	public void onExit() {
 		super.onExit();
 		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
 	}
	 
	 /*
	  * Selectors
	  */
	 
	 public void turnMusicOn(Object sender) {
		 // The turn* callbacks only set the flag; unlike toggleMusic they neither start nor pause
		 // music.
		 musicOn = true;
	 }
	 
	 public void turnMusicOff(Object sender) {
		 musicOn = false;
	 }
	 
	 public void turnSoundsOn(Object sender) {
		 soundsOn = true;
	 }
	 
	 public void turnSoundsOff(Object sender) {
		 soundsOn = false;
	 }	
	
	 public void turnDabingOn(Object sender) {
		 dabingOn = true;
	 }
	 
	 public void turnDabingOff(Object sender) {
		 dabingOn = false;
	 }	
	 
	 public void toggleMusic(Object sender) {
		 // The click checks soundsOn on the shared instance, which is this object.
		 if (PreferencesLayer.sharedLayer().soundsOn)
			 SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);	
	
		 CCMenuItemToggle toggle = (CCMenuItemToggle)sender;
		 // Index 0 is the "on" item set up in initMusicToggle. On restarts the looping menu music,
		 // and off pauses it.
		 if (toggle.selectedIndex() == 0) {
			 musicOn = true;
			 SoundEngine.sharedEngine().playSound(MainActivity.activity, R.raw.mus_menu, true);
		 } else {
			 musicOn = false;
			 SoundEngine.sharedEngine().pauseSound();
		 }
	 }
	
	 public void toggleSounds(Object sender) {
		 // The click is checked before the flag changes. Switching sounds off still clicks once,
		 // while switching them on from off stays silent.
		 if (PreferencesLayer.sharedLayer().soundsOn)
			 SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);	
	
		 CCMenuItemToggle toggle = (CCMenuItemToggle)sender;
		 if (toggle.selectedIndex() == 0)
			 soundsOn = true;
		 else
			 soundsOn = false;	
	 }
	
	 public void toggleDabing(Object sender) {
		 if (PreferencesLayer.sharedLayer().soundsOn)
			 SoundEngine.sharedEngine().playEffect(MainActivity.activity, R.raw.snd_button);	
	
		 CCMenuItemToggle toggle = (CCMenuItemToggle)sender;
		 // Only the flag changes here; this screen does nothing else with the dabing value.
		 if (toggle.selectedIndex() == 0)
			 dabingOn = true;
		 else
			 dabingOn = false;	
	 }

}
