/*
 * Builds the online menu layer: a title, a tappable player-name label, three online options that
 * start disabled, and a back item, all in one CCMenu centred at (240, 180). Labels and items live
 * in static fields so the static setPlayerName, showOptions and hideOptions can update whichever
 * instance was built last; calling them before any instance exists throws NullPointerException.
 * Entering the layer sends a ConnectMessage. Tapping the name opens the activity's shared
 * EditText, and endPlayerNameEditing commits the name, saves it through PreferencesLayer and sends
 * a SetPlayerNameMessage. Each menu callback posts at least part of its work through runOnUiThread
 * and hands navigation to the owning MenuScene.
 */
package com.evnorix.android.prsi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnorix.android.prsi.online.domain.Player;
import com.evnorix.android.prsi.online.message.ConnectMessage;
import com.evnorix.android.prsi.online.message.CreateGameMessage;
import com.evnorix.android.prsi.online.message.SetPlayerNameMessage;

import java.io.IOException;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class OnlineGameLayer extends CCLayer {

	/**
	 * Shown by setPlayerName only when nameDefined is true; endPlayerNameEditing resets it to the
	 * loading text after sending a new name.
	 */
	public static String onlineName;
	public static boolean nameDefined;
	private static CCLabel plrNameShadow;
	private static CCLabel plrNameLbl;
	private static CCLabel name;
	private static CCLabel nameShadow;
	private static CCMenu menu;
	private static CCMenuItemLabel random, highscores, friend;
	private CCMenuItemLabel backLabel;
	private static CCLabel randomShadow, friendShadow, highscoresShadow;
	/**
	 * Must be assigned before any menu item or dialog fires, because every navigation path
	 * dereferences it.
	 */
	public MenuScene scene;
	/**
	 * Non-null only while the name is being edited; specifyPlayerName does nothing while it is
	 * set, and endPlayerNameEditing clears it once a non-empty name is committed.
	 */
	private EditText myText;

	public OnlineGameLayer() {
		isTouchEnabled_ = true;
		init();
	}

	private void init() {
		initTitle();
		initPlayerName();
		initRandomGame();
		initFriendsGame();
		initHighscores();
		initBackButton();
		// Item positions are relative to the menu, so with the menu at (240, 180) the items sit at
		// y 185, 145, 105 and 65.
		menu = CCMenu.menu(random, friend, highscores, backLabel);
		menu.setPosition(CGPoint.ccp(240, 180));
		// The menu item strings passed as selectors ("startRandomGame" and the others) are looked
		// up by name on this object, so renaming those methods silently breaks the buttons.
		addChild(menu, 1);
	}

	private void initTitle() {
		CCLabel title = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Online),
				"markerfeltnormal.ttf", 18);
		CCLabel titleShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Online),
				"markerfeltnormal.ttf", 18);
		titleShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		title.setPosition(CGPoint.ccp(240, 265));
		title.setColor(ccColor3B.ccc3(200, 200, 200));
		titleShadow.setPosition(CGPoint.ccp(237, 262));
		addChild(title, 2);
		addChild(titleShadow, 1);
	}

	private void initRandomGame() {
		random = CCMenuItemLabel.item(CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.RandomGame),
				"markerfeltnormal.ttf", 30), this, "startRandomGame");
		random.setPosition(CGPoint.ccp(0, 5));
		// Stays disabled until setPlayerName sees a defined name and calls showOptions.
		random.setIsEnabled(false);
		randomShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.RandomGame),
				"markerfeltnormal.ttf", 30);
		randomShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		// Child coordinates start at the item's lower-left corner, so half the texture size
		// centres the shadow under the item's text and the -3 shifts it down and left; z -1 draws
		// it behind.
		randomShadow
				.setPosition(CGPoint.ccp(
						-3 + randomShadow.getTextureRect().size.width / 2,
						-3 + randomShadow.getTextureRect().size.height / 2));
		random.addChild(randomShadow, -1);
	}

	private void initPlayerName() {
		name = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Name),
				"markerfeltnormal.ttf", 25);
		
		nameShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Name),
				"markerfeltnormal.ttf", 25);
		nameShadow.setColor(ccColor3B.ccc3(0, 0, 0));

		// Positions are label centres, so adding half the width pins the left edge at x 140; a
		// label 80 wide lands at x 180.
		name.setPosition(CGPoint.ccp((int) (100 + 40 + name.getTextureRect().size.width/2), 225));
		nameShadow.setPosition(CGPoint.ccp((int) (100 - 3 + 40 + name.getTextureRect().size.width/2), 222));

		addChild(name, 2);
		addChild(nameShadow, 1);

		// Shows the loading text until setPlayerName or endPlayerNameEditing replaces it;
		// ccTouchesEnded uses this label's bounds as the tap area for editing the name.
		plrNameLbl = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Name_Loading),
				"markerfeltnormal.ttf", 25);
		plrNameShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Name_Loading),
				"markerfeltnormal.ttf", 25);
		plrNameShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		plrNameLbl.setPosition(CGPoint.ccp(290, 225));
		plrNameShadow.setPosition(CGPoint.ccp(-3 + 290, -3 + 225));
		addChild(plrNameLbl, 2);
		addChild(plrNameShadow, 1);
	}

	private void initFriendsGame() {
		friend = CCMenuItemLabel.item(CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.FriendGame),
				"markerfeltnormal.ttf", 30), this, "startFriendGame");
		friend.setPosition(CGPoint.ccp(0, -35));
		friend.setIsEnabled(false);
		friendShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.FriendGame),
				"markerfeltnormal.ttf", 30);
		friendShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		friendShadow.setPosition(CGPoint.ccp(
				-3 + friendShadow.getTextureRect().size.width / 2, -3
						+ friendShadow.getTextureRect().size.height / 2));
		friend.addChild(friendShadow, -1);
	}

	private void initHighscores() {
		highscores = CCMenuItemLabel.item(CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.ScoreBoard),
				"markerfeltnormal.ttf", 30), this, "switchToOnlineHighScore");
		highscores.setPosition(CGPoint.ccp(0, -75));
		highscores.setIsEnabled(false);
		highscoresShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.ScoreBoard),
				"markerfeltnormal.ttf", 30);
		highscoresShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		highscoresShadow.setPosition(
				-3 + highscoresShadow.getTextureRect().size.width / 2, -3
						+ highscoresShadow.getTextureRect().size.height / 2);
		highscores.addChild(highscoresShadow, -1);
	}

	private void initBackButton() {
		backLabel = CCMenuItemLabel.item(CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Back),
				"markerfeltnormal.ttf", 25), this, "switchToNewGame");
		backLabel.setPosition(CGPoint.ccp(0, -115));
		CCLabel backLabelShadow = CCLabel.makeLabel(
				MainActivity.activity.getString(R.string.Back),
				"markerfeltnormal.ttf", 25);
		backLabelShadow.setColor(ccColor3B.ccc3(0, 0, 0));
		backLabelShadow.setPosition(CGPoint.ccp(
				-3 + backLabelShadow.getTextureRect().size.width / 2, -3
						+ backLabelShadow.getTextureRect().size.height / 2));
		backLabel.addChild(backLabelShadow, -1);
	}

	/**
	 * Builds the challenge sent to a named friend; startRandomGame sends a bare CreateGameMessage
	 * instead, without host, opponent or challenge set.
	 */
	private CreateGameMessage createGameMessage(String opponentName) {
		CreateGameMessage createGame = new CreateGameMessage();
		Player opponent = new Player();
		opponent.setName(opponentName);
		createGame.setHost(true);
		createGame.setOpponent(opponent);
		createGame.setChallenge(true);
		return createGame;
	}

	public static void setPlayerName() {
		// A defined name also unlocks the three online options; otherwise the placeholder is shown
		// and they are disabled again.
		if (nameDefined) {
			plrNameLbl.setString(onlineName);
			plrNameShadow.setString(onlineName);
			showOptions();
		} else {

			plrNameLbl.setString(MainActivity.activity
					.getString(R.string.Name_Undefined));
			plrNameShadow.setString(MainActivity.activity
					.getString(R.string.Name_Undefined));
			hideOptions();
		}
	}

	/**
	 * Changes only the two labels; it neither enables the options nor touches onlineName.
	 */
	public static void setName(String name) {
		plrNameLbl.setString(name);
		plrNameShadow.setString(name);
	}

	public void switchToNewGame(Object sender) throws IOException {
		MainActivity.activity.runOnUiThread(new Runnable() {

			public void run() {
				// Any open name edit is committed or restored before the scene changes.
				endPlayerNameEditing();
				if (PreferencesLayer.sharedLayer().soundsOn == true)
					SoundEngine.sharedEngine().playEffect(
							MainActivity.activity, R.raw.snd_button);
				scene.switchToNewGame(this);
			}
		});
	}

	public void startRandomGame(Object sender) throws IOException {
		if (PreferencesLayer.sharedLayer().soundsOn == true)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity,
					R.raw.snd_button);

		// The create request goes out on the calling thread; only the label updates and the switch
		// to the waiting layer are posted to the UI thread.
		MainActivity.activity.getOnlineClient().sendMessage(
				new CreateGameMessage());
		MainActivity.activity.runOnUiThread(new Runnable() {

			public void run() {
				endPlayerNameEditing();
				scene.waitingForOpponentLayer.looking
						.setString(MainActivity.activity
								.getString(R.string.Looking));
				scene.waitingForOpponentLayer.lookingShadow
						.setString(MainActivity.activity
								.getString(R.string.Looking));
				scene.switchToWaitingForOpponent();
			}
		});
	}

	public void startFriendGame(Object sender) throws IOException {
		if (PreferencesLayer.sharedLayer().soundsOn == true)
			SoundEngine.sharedEngine().playEffect(MainActivity.activity,
					R.raw.snd_button);
		// These label updates run on the calling thread, before the dialog is posted; the
		// "Waiting" text is ready if the player confirms a name.
		scene.waitingForOpponentLayer.looking.setString(MainActivity.activity
				.getString(R.string.Waiting));
		scene.waitingForOpponentLayer.lookingShadow
				.setString(MainActivity.activity.getString(R.string.Waiting));
		MainActivity.activity.runOnUiThread(new Runnable() {
			public void run() {
				endPlayerNameEditing();
				AlertDialog.Builder enterName = new AlertDialog.Builder(
						MainActivity.activity);
				final EditText input = new EditText(MainActivity.activity);
				enterName.setView(input);
				enterName.setTitle(R.string.Enter_Opp_Name);
				enterName.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// An empty field is passed on unchanged, since the name is not
								// checked here.
								onNameEntered(input.getText().toString());
							}

						});
				enterName.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancelling only closes the dialog; no message is sent and the
								// scene stays as it is.
								dialog.cancel();
							}
						});
				enterName.show();
			}
		});

	}

	public void switchToOnlineHighScore(Object sender) {
		MainActivity.activity.runOnUiThread(new Runnable() {

			public void run() {

				endPlayerNameEditing();
				if (PreferencesLayer.sharedLayer().soundsOn == true) {
					SoundEngine.sharedEngine().playEffect(
							MainActivity.activity, R.raw.snd_button);
				}
				// Runnable.run cannot throw checked exceptions, so an IOException from the scene
				// switch is rethrown unchecked.
				try {
					scene.switchToOnlineHighScore(OnlineGameLayer.this);
				} catch (IOException e) {
					throw new IllegalStateException("can't switch layer", e);
				}
			}
		});
	}

	public static void hideOptions() {
		random.setIsEnabled(false);
		friend.setIsEnabled(false);
		highscores.setIsEnabled(false);
	}

	public static void showOptions() {
		random.setIsEnabled(true);
		friend.setIsEnabled(true);
		highscores.setIsEnabled(true);
	}

	public void specifyPlayerName() {
		if (myText == null) {
			MainActivity.activity.runOnUiThread(new Runnable() {
				public void run() {
					// A single space blanks both labels while the EditText sits over them.
					plrNameLbl.setString(" ");
					plrNameShadow.setString(" ");
					myText = MainActivity.activity.editText;
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) myText
							.getLayoutParams();
					// Converts design coordinates to screen pixels: with dx 0, scaleFactor 1 and
					// screenScaleFactor 1.5, the left margin is (int)(1.5 * 209) = 313 and the
					// bottom margin is (int)(1.5 * 207) = 310.
					lp.leftMargin = (int) (MainActivity.screenScaleFactor * (MainActivity.dx
							/ MainActivity.scaleFactor + 209));
					lp.bottomMargin = (int) (MainActivity.screenScaleFactor * (MainActivity.dy
							/ MainActivity.scaleFactor + 207));
					lp.width = (int) (MainActivity.screenScaleFactor * 160);
					lp.height = (int) (MainActivity.screenScaleFactor * 40);
					myText.setLayoutParams(lp);
					myText.setVisibility(View.VISIBLE);

					// The placeholder for an undefined name (compared ignoring case) is not
					// prefilled, so the field starts empty.
					if (PreferencesLayer
							.sharedLayer()
							.playerName
							.equalsIgnoreCase(
									MainActivity.activity
											.getString(R.string.Name_Undefined))) {
						myText.setText("");
					} else {

						myText.setText(PreferencesLayer.sharedLayer().playerName);
					}

					// The backup is what endPlayerNameEditing restores if the field is left empty.
					PreferencesLayer.sharedLayer().backupPlayerName = PreferencesLayer
							.sharedLayer().playerName;
					myText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							endPlayerNameEditing();
							return true;
						}
					});
					myText.setOnLongClickListener(new View.OnLongClickListener() {

						// Returning true consumes the long press, so the field's default
						// long-press handling never runs.
						public boolean onLongClick(View arg0) {

							return true;
						}
					});

					myText.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						inputMethodManager.showSoftInput(myText, 0);
					}
				}
			});

		}

	}

	void endPlayerNameEditing() {
		if (myText != null) {
			myText.setVisibility(View.GONE);
			// An empty field keeps editing open: the backup name is put back, the field is shown
			// again and myText stays set.
			if (myText.getText().toString().length() == 0) {

				myText.setText(PreferencesLayer.sharedLayer().backupPlayerName);
				myText.setVisibility(View.VISIBLE);

			} else {

				PreferencesLayer.sharedLayer().playerName = myText.getText()
						.toString();
				// Names are cut to 12 characters; "Alexander the Great" becomes "Alexander th".
				PreferencesLayer.sharedLayer().playerName = PreferencesLayer
						.sharedLayer().playerName.substring(
								0,
								Math.min(12, myText.getText().toString()
										.length()));

				plrNameLbl.setString(PreferencesLayer.sharedLayer().playerName);
				plrNameShadow.setString(PreferencesLayer.sharedLayer().playerName);
				PreferencesLayer.sharedLayer().setPlayerName(
						PreferencesLayer.sharedLayer().playerName);
				InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					// The window token must be read here, before myText is cleared below.
					inputMethodManager.hideSoftInputFromWindow(
							myText.getWindowToken(), 0);
				}
				// Clearing the field reference lets the next tap on the name open the editor
				// again.
				myText = null;
				OnlineGameLayer.onlineName = MainActivity.activity
						.getString(R.string.Name_Loading);
				MainActivity.activity.getOnlineClient().sendMessage(
						new SetPlayerNameMessage(
								PreferencesLayer.sharedLayer().playerName));
			}
		}
	}

	public void onNameEntered(String opponentName) {

		CreateGameMessage createGame = createGameMessage(opponentName);
		// The game context is marked as host before the request is sent, which matches the host
		// flag in the message.
		MainActivity.activity.getOnlineGameContext().setHost(true);
		MainActivity.activity.getOnlineClient().sendMessage(createGame);
		scene.switchToWaitingForOpponent();
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		super.ccTouchesEnded(event);
		// The touch is turned into design coordinates: flipped into GL space, shifted by the
		// letterbox offsets dx and dy, then divided by scaleFactor, matching the label positions
		// set in init.
		CGPoint point = CCDirector.sharedDirector().convertToGL(
				CGPoint.ccp(event.getX(), event.getY()));
		point.x -= MainActivity.dx;
		point.y -= MainActivity.dy;
		point.x /= MainActivity.scaleFactor;
		point.y /= MainActivity.scaleFactor;

		// The hit area is 10 wider and 10 taller than the label on each side; the label's
		// position is its centre.
		CGRect nameRect = CGRect.make(plrNameLbl.getPosition().x
				- 10
				- plrNameLbl.getTextureRect().size.width / 2, plrNameLbl
				.getPosition().y - 10
				- plrNameLbl.getTextureRect().size.height / 2,
				plrNameLbl.getTextureRect().size.width + 20, plrNameLbl
						.getTextureRect().size.height + 20);
		Log.v("point", point.toString());
		Log.v("rect", nameRect.toString());
		// Example: a label centred at (290, 225) that is 60 wide and 30 high gives a rect from
		// (250, 200) of size 80 x 50.
		if (CGRect.containsPoint(nameRect, point)) {
			if (PreferencesLayer.sharedLayer().soundsOn == true)
				SoundEngine.sharedEngine().playEffect(MainActivity.activity,
						R.raw.snd_button);
			specifyPlayerName();
		}
		// The touch is always reported as handled, whether or not it hit the name.
		return true;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// A ConnectMessage is sent each time the layer enters the stage, not only the first time.
		MainActivity.activity.getOnlineClient().sendMessage(
				new ConnectMessage());
	}
}
