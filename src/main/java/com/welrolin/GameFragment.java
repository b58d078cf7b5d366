/*
 * Runs a timed multiple-choice quiz on one ViewPager page, switching between three screens: a
 * level menu built in a ViewFlipper, a question screen and a stage result screen, with screenCode
 * recording which one is shown. The menu reads each level's stage rows (game id, stars, best
 * score) from an SQLite table into gameData. Tapping a stage loads that game's questions, shuffles
 * them and their options, and starts a chain of CountDownTimers. Each answer or timeout passes
 * through isGameOver, setTransTimer and setAppearTimer, which show the next question or call
 * finishGame. All ten right writes stars and best score back and unlocks the next game; otherwise
 * the menu returns after a failure sound, and every MediaPlayer field is null-checked before use.
 */
package com.welrolin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welrolin.model.Question;
import com.welrolin.utils.DBGame;
import com.welrolin.utils.SwipeDetector;
import com.welrolin.utils.SwipeInterface;
import com.welrolin.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own click listener for the option and pause buttons, and as the SwipeInterface
 * target of the SwipeDetector, so horizontal swipes on the menu move between level pages.
 */
public class GameFragment extends Fragment implements OnClickListener,OnTouchListener,SwipeInterface{
	
	//Layout Containers
	ViewGroup mContainer;
	/**
	 * Kept from onCreateView because stage badges, option buttons and result-screen parts are
	 * inflated again each time a screen is rebuilt.
	 */
	LayoutInflater mInflater;
	/**
	 * The container given to onCreateView, cast to ViewPager; its current item is compared with 3
	 * in onPause and onResume to tell whether this page is the one on screen.
	 */
	ViewPager viewPager;
	SwipeDetector swipe;
	LinearLayout ll;
	
	//0: Game Menu
	//1: Game Page
	//2: Stage Finish
	public int screenCode = 0;
	/**
	 * Index of the menu flipper page shown when the fragment was last paused, parsed from that
	 * page's string tag.
	 */
	int currentView;
	
	RelativeLayout gameQuestion;
	LinearLayout dialog;
	LinearLayout gameClear;
	LinearLayout gameClearStars;
	LinearLayout gameClearButtons;
	LinearLayout gameClearScoreBestLayout;
	/**
	 * Level menu; each child is one level page, tagged by initGamePage with its index as a string
	 * from "0" up.
	 */
	ViewFlipper flipper;
	Button pause;
	/**
	 * Questions of the running game, reloaded by getGameOnDB and reordered by shakeQuestions
	 * before every start or replay.
	 */
	ArrayList<Question> questions;
	TextView question;
	Button opt1;
	Button opt2;
	Button opt3;
	Button opt4;
	TextView stageLabel;
	TextView timeLabel;
	/**
	 * The per-question timer; it is cancelled before any new one is made, so two timers never
	 * write the time label at once.
	 */
	CountDownTimer mCountDown;
	/**
	 * Delay after a failed stage before the menu is rebuilt.
	 */
	private CountDownTimer finalCountDown;
	/**
	 * Database game id of the running stage; it is also the key for the best score and star
	 * updates.
	 */
	int gameID;
	/**
	 * Index into questions of the question on screen; -1 before the first is shown, and only
	 * hasNextQuestion moves it forward.
	 */
	int questionCounter = -1;
	/**
	 * Correct answers in the current run; the stage counts as cleared only when this reaches 10.
	 */
	int correctCounter = 0;
	/**
	 * Set when the pause button opened the dialog, so onResume leaves the timer stopped and the
	 * dialog up.
	 */
	boolean paused = false;
	LinearLayout questionLayout;
	/**
	 * Milliseconds left on the question timer, refreshed on every tick; used to resume after a
	 * pause and summed into the score.
	 */
	long remainingTime;
	/**
	 * One-based stage number shown in the stage label.
	 */
	int stage;
	/**
	 * Total of remainingTime over every question answered or timed out in this run.
	 */
	long SumOfRemainingTime = 0;
	/**
	 * SumOfRemainingTime divided by the number of questions so far; sets the stars and score on
	 * the clear screen.
	 */
	long averageTime = 0;
	/**
	 * Screen ratio and scaled density saved by initGameQuestionLayout, so setQuestion sizes each
	 * question's text the same way.
	 */
	double textRatio;
	double textScale;
	/**
	 * Best score of the current game, read by getStageBestScoreOnDB just before the result screen
	 * is filled.
	 */
	int bestScore = 0;
	
	/**
	 * Per level (10) and stage (20): [0] game id, [1] star count where a negative value marks a
	 * locked stage, [2] best score; filled by getGamesOnDB.
	 */
	int[][][] gameData = new int[10][20][3];
	
	/**
	 * Level pages of the flipper, collected again on every initGamePage.
	 */
	LinearLayout[] flipperChildren;
	
	/**
	 * Hosting activity, set in onAttach and again in onCreateView; used for resources, display
	 * metrics and the settings preferences.
	 */
	LauncherActivity activity;
	/**
	 * Opened in prepareDBGame; its DB field is used directly for every query and update in this
	 * class.
	 */
	DBGame gameDB;
	
	//Sounds && SharedPreferences
	MediaPlayer swoosh;
	/**
	 * Looping background music of a stage; destroySoundItems(false) keeps this player while
	 * releasing the others.
	 */
	MediaPlayer init;
	MediaPlayer correct;
	MediaPlayer incorrect;
	MediaPlayer unanswered;
	MediaPlayer gameFailed;
	MediaPlayer buttonPressed;
	MediaPlayer questionAppear;
	MediaPlayer toNextGame;
	/**
	 * The "settings" preferences; only the sound_effects flag is read here.
	 */
	SharedPreferences myPrefs;
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * Delay before the next question appears, or before finishGame once no question is left.
	 */
	private CountDownTimer appearCountDown;
	/**
	 * Feedback delay after an answer or a timeout, ending in setAppearTimer.
	 */
	private CountDownTimer countDown;

	/**
	 * Returns null when there is no container, as for a fragment without a view. Otherwise the
	 * container is cast to ViewPager, so this fragment must sit directly in a ViewPager. The
	 * database is opened before initGamePage because the menu is built from its rows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
    	
    	if(container==null)
    		return null;
    	
    	activity = (LauncherActivity) getActivity();

    	mInflater = inflater;
		
		//Initialize the Swipe Detector
		swipe = new SwipeDetector(this);

		//For SharedPreferences
		myPrefs = (getActivity()).getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		prepareDBGame();
		
		mContainer = container;
		viewPager = (ViewPager) container;
		ll = (LinearLayout) mInflater.inflate(R.layout.game_main,viewPager,false);
		// The swipe detector is set on the root and on each stage badge, so a swipe anywhere on
		// the menu can change level.
		ll.setOnTouchListener(swipe);
		
		//The screen of the GameMenu
		flipper = (ViewFlipper) ll.findViewById(R.id.flipper);
		
		//The screen of the Questions
		gameQuestion = (RelativeLayout) ll.findViewById(R.id.gameQuestion);
		dialog = (LinearLayout) gameQuestion.findViewById(R.id.gamePauseLayout);
		questionLayout = (LinearLayout)ll.findViewById(R.id.questionLayout);
		
		//The screen of the visualized end of stage or game
		gameClear = (LinearLayout)ll.findViewById(R.id.gameClear);
		gameClearStars = (LinearLayout)gameClear.findViewById(R.id.stars);
		gameClearScoreBestLayout = (LinearLayout)gameClear.findViewById(R.id.scoreBestlayout);
		gameClearButtons = (LinearLayout) gameClear.findViewById(R.id.buttons);
		
		//The content of Flipper screen is constructed
		initGamePage();
		
		// Keeps the display on while this view is attached, so it does not dim during a question.
		ll.setKeepScreenOn(true);
		
		return ll;
	}
	
	/**
	 * Construct the screen of Game Menu
	 */
	private void initGamePage() {
		
		// Switching to screen 0 first hides the question and result screens, so this method is
		// also the way back to the menu after quit, back, failure and the last stage of a level.
		screenEnabled(0);
		
		// Get the screen width
		DisplayMetrics dm = new DisplayMetrics();
		// Width and height are swapped when needed, so the sizes below are computed for portrait
		// whatever the current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double scale = dm.scaledDensity;
		
		double screenWidth = dm.widthPixels;
		double screenHeight = dm.heightPixels;
		
		questionLayout.removeAllViews();

		double temp;
		if(screenWidth>screenHeight)
		{
			temp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = temp;
		}

		double margin = 0.0;
		// Height reserved for the level page's header and totals, scaled by density: 200 at scale
		// 2 takes 400 px.
		screenHeight-=(int)(200*scale);
		
		double minDimen, horizontalMargin, width, height;
		LinearLayout.LayoutParams params;
		// After the swap and subtraction this holds only on a short screen, where the badge grid
		// must fit the remaining height instead of the width.
		if(screenWidth>screenHeight)
		{
			minDimen = screenHeight;
			horizontalMargin = (screenWidth-screenHeight)/10.0;
			
			width = (0.1700*minDimen);
			height = (0.1700*minDimen);
		
			params = new LinearLayout.LayoutParams((int)width, (int)height);
		}
		else
		{
		
			// Example for 720 by 1280 at scale 2: the height becomes 880, above 720, so minDimen
			// is 720, margin (int)(0.014*720)=10, side margin 13 and badges 115 px square; five
			// per row need 5*(115+26)=705 px, within 720.
			minDimen = screenWidth;
			
			margin=(int)(0.14*minDimen/10.0);
			horizontalMargin=(int)(margin*1.3);
			
			width = (0.1600*minDimen);
			height = (0.1600*minDimen);
		
			params = new LinearLayout.LayoutParams((int)width, (int)height);
		}
		params.topMargin = (int)margin;
		params.bottomMargin = (int)margin;
		params.leftMargin=(int)horizontalMargin;
		params.rightMargin=(int)horizontalMargin;
		
		// One slot per flipper child; the loop gives each level page its tag, title, arrows, 20
		// badges and totals.
		flipperChildren = new LinearLayout[flipper.getChildCount()];
		int i;
		for(i=0;i<flipperChildren.length;i++)
		{
			int stars = 0;
			int levelScore = 0;
			// This string tag is what left2right, right2left and onPause read back to know the
			// current level.
			flipper.getChildAt(i).setTag(""+i);
				
			// Loads this level's rows into gameData[i] before any badge is drawn.
			getGamesOnDB(i);
			flipperChildren[i] = (LinearLayout) flipper.getChildAt(i);
			TextView text = (TextView) flipperChildren[i].findViewById(R.id.levelText);
			text.setText(getString(R.string.level_uppercase)+" "+(i+1));
			
			LinearLayout leftButtonLayout = (LinearLayout)flipperChildren[i].findViewById(R.id.slideLeftLayout);
			Button left = (Button)flipperChildren[i].findViewById(R.id.slideLeftButton);
			LinearLayout rightButtonLayout = (LinearLayout)flipperChildren[i].findViewById(R.id.slideRightLayout);
			Button right = (Button)flipperChildren[i].findViewById(R.id.slideRightButton);
			TextView score = (TextView)flipperChildren[i].findViewById(R.id.score);
			TextView scoreStar = (TextView)flipperChildren[i].findViewById(R.id.scoreStar);
			left.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					left2right(v);	
				}
			});
			leftButtonLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					left2right(v);	
				}
			});
			right.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					right2left(v);	
				}
			});
			rightButtonLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					right2left(v);	
				}
			});
			
			
			// The first page hides its left arrow and the last page its right arrow; with a single
			// page only the left one is hidden.
			if(i == 0)
			{
				leftButtonLayout.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
			}
			else if(i+1==flipperChildren.length)
			{
				rightButtonLayout.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			}
			
			LinearLayout row1 = (LinearLayout)flipperChildren[i].findViewById(R.id.stageRow1);
			// Rows are emptied first because initGamePage runs again on every return to the menu
			// and would otherwise add a second set of badges.
			row1.removeAllViews();
			
			LinearLayout row2 = (LinearLayout)flipperChildren[i].findViewById(R.id.stageRow2);
			row2.removeAllViews();
			
			LinearLayout row3 = (LinearLayout)flipperChildren[i].findViewById(R.id.stageRow3);
			row3.removeAllViews();

			LinearLayout row4 = (LinearLayout)flipperChildren[i].findViewById(R.id.stageRow4);
			row4.removeAllViews();

			((LinearLayout)flipperChildren[i].findViewById(R.id.stageRow5)).removeAllViews();
			
			// Level 0 handles its first stage apart: that badge always gets a click listener, even
			// when gameData marks it locked, so the first stage can always be started.
			if(i==0)
			{

				LinearLayout l = (LinearLayout) mInflater.inflate(R.layout.stage_item, null);
				l.setOnTouchListener(swipe);
				LinearLayout stageBadge = (LinearLayout) l.findViewById(R.id.stage);
				TextView stageNo = (TextView) l.findViewById(R.id.stageNo);
				stageNo.setText(""+(1));
				// i is 0 in this branch, so gameData[i] and gameData[0] name the same row.
				levelScore+=gameData[i][0][2];
				// A star count of 0 to 3 picks the badge image and keeps the stage number; a
				// negative count blanks the number and uses the plain badge.
				if(gameData[0][0][1]>=0)
				{
					stageNo.setText(""+(1));
					stars+=gameData[i][0][1];
					if(gameData[0][0][1]==0)
						stageBadge.setBackgroundResource(R.drawable.game_badge_0);
					else if(gameData[0][0][1]==1)
						stageBadge.setBackgroundResource(R.drawable.game_badge_1);
					else if(gameData[0][0][1]==2)
						stageBadge.setBackgroundResource(R.drawable.game_badge_2);
					else if(gameData[0][0][1]==3)
						stageBadge.setBackgroundResource(R.drawable.game_badge_3);
				}
				else
				{
					stageNo.setText("");
					stageBadge.setBackgroundResource(R.drawable.game_badge_0);
				}
				
				// Copied into a final local so the listener starts the game id read now, whatever
				// gameData holds later.
				final int gamenum = gameData[0][0][0];
				stageBadge.setEnabled(true);
				stageBadge.setOnClickListener(new OnClickListener() {
					int gameNo = gamenum;
					int stageNo = 1;
					public void onClick(View v) {						
						createGameQuestionLayout(gameNo, stageNo);
					}
				});

				row1.addView(l, params);				
				// Stages 2 to 20 of level 0: only unlocked ones (star count 0 or more) get a
				// number and a click listener.
				for(int j=1; j<20; j++)
				{
					l = (LinearLayout) mInflater.inflate(R.layout.stage_item, null);
					l.setOnTouchListener(swipe);
					stageBadge = (LinearLayout) l.findViewById(R.id.stage);
					stageNo = (TextView) l.findViewById(R.id.stageNo);
					levelScore+=gameData[i][j][2];
					if(gameData[i][j][1]>=0)
					{
						stageNo.setText(""+(j+1));
						stars+=gameData[i][j][1];
						if(gameData[i][j][1]==0)
							stageBadge.setBackgroundResource(R.drawable.game_badge_0);
						else if(gameData[i][j][1]==1)
							stageBadge.setBackgroundResource(R.drawable.game_badge_1);
						else if(gameData[i][j][1]==2)
							stageBadge.setBackgroundResource(R.drawable.game_badge_2);
						else if(gameData[i][j][1]==3)
							stageBadge.setBackgroundResource(R.drawable.game_badge_3);
						final int game = gameData[i][j][0];
						stageBadge.setEnabled(true);
						final int st=j+1;
						stageBadge.setOnClickListener(new OnClickListener() {
							int gameNo = game;
							int stageNo = st;
							public void onClick(View v) {						
								createGameQuestionLayout(gameNo, stageNo);
							}
						});		
					}
					else
					{
						stageNo.setText("");
					}
					// Stage index j picks the row: 0-4 row1, 5-9 row2, 10-14 row3, 15-19 row4,
					// five badges per row.
					if(j<5)
						row1.addView(l, params);
					else if(j>=5&&j<10)
						row2.addView(l, params);
					else if(j>=10&&j<15)
						row3.addView(l, params);
					else if(j>=15&&j<20)
						row4.addView(l, params);
				}
			}
			else
			{
				// Every other level applies the same rule to all 20 stages; the number is set
				// first and blanked again when the stage is locked.
				for(int j=0; j<20; j++)
				{
					LinearLayout l = (LinearLayout) mInflater.inflate(R.layout.stage_item, null);
					l.setOnTouchListener(swipe);
					LinearLayout stageBadge = (LinearLayout) l.findViewById(R.id.stage);
					TextView stageNo = (TextView) l.findViewById(R.id.stageNo);
					stageNo.setText(""+(j+1));
					// Best scores of locked stages are added too, using whatever the table holds
					// for them.
					levelScore+=gameData[i][j][2];
					if(gameData[i][j][1]>=0)
					{
						stars+=gameData[i][j][1];
						if(gameData[i][j][1]==0)
							stageBadge.setBackgroundResource(R.drawable.game_badge_0);
						else if(gameData[i][j][1]==1)
							stageBadge.setBackgroundResource(R.drawable.game_badge_1);
						else if(gameData[i][j][1]==2)
							stageBadge.setBackgroundResource(R.drawable.game_badge_2);
						else if(gameData[i][j][1]==3)
							stageBadge.setBackgroundResource(R.drawable.game_badge_3);
						final int game = gameData[i][j][0];
						final int st=j+1;
						stageBadge.setOnClickListener(new OnClickListener() {
							int gameNo = game;
							int stageNo = st;
							public void onClick(View v) {						
								createGameQuestionLayout(gameNo, stageNo);
							}
						});		
					}
					else
					{
						stageNo.setText("");
					}
					if(j<5)
						row1.addView(l, params);
					else if(j>=5&&j<10)
						row2.addView(l, params);
					else if(j>=10&&j<15)
						row3.addView(l, params);
					else if(j>=15&&j<20)
						row4.addView(l, params);
				}
			}
			// The star total is shown out of 60, which is 20 stages times the 3 stars a stage can
			// earn.
			score.setText(activity.getString(R.string.score_uppercase)+" "+levelScore);
			scoreStar.setText(""+stars+"/"+"60");
		}
	}
	
	/**
	 * Fetch the stage information of given level from SQLite Database
	 * @param level
	 */
	private void getGamesOnDB(int level) {
		try
		{
			String gameTable = "game1_levels";
			//Get All The Games for each Level
			Cursor c = null;
			// Up to 20 rows of this level, with the where clause built from the int level; no
			// order is given, so row n of the result fills stage slot n.
			c = gameDB.DB.query(gameTable, new String[]{"best_score","_id","game","star"}, "level="+level, new String[0], "", "", "","20");
			
			int best_scoreColumn =c.getColumnIndex("best_score");
			int gameColumn =c.getColumnIndex("game");			
			int starColumn=c.getColumnIndex("star");			

			c.moveToFirst();		
			int counter=0;
			if (c != null)
			{
				// Each column is read as text and parsed to int, so a non-numeric value throws and
				// the rest of the level keeps its earlier gameData values.
				gameData[level][counter][0]=Integer.parseInt(c.getString(gameColumn)); 
				gameData[level][counter][1]=Integer.parseInt(c.getString(starColumn));; 
				gameData[level][counter][2]=Integer.parseInt(c.getString(best_scoreColumn)); 
				counter++;
				while(c.moveToNext())
				{
					gameData[level][counter][0]=Integer.parseInt(c.getString(gameColumn)); 
					gameData[level][counter][1]=Integer.parseInt(c.getString(starColumn));; 
					gameData[level][counter][2]=Integer.parseInt(c.getString(best_scoreColumn)); 
					counter++;
				}
			}		
			c.close();
		}
		catch (Exception ex)
		{
			Log.e("Error Game DB","Error",ex);
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy(){
		// Closes the database through its DB handle when one exists, else through the helper, then
		// releases every sound player including the music.
		if(gameDB!=null)
		{
			if(gameDB.DB!=null)
				gameDB.DB.close();
			else
				gameDB.close();
		}
		destroySoundItems(true);
		super.onDestroy();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes no touch, so views keep their own handling.
		return false;
	}
	
	/**
	 * Vertical swipes do nothing on this page.
	 */
	@Override
	public void bottom2top(View v) {
	}

	@Override
	public void left2right(View v){
		// Swipe or left arrow: moves to the previous level unless the current page's tag is "0",
		// sliding the new page in from the left. The swoosh is rewound before start so quick
		// swipes replay it from its beginning.
		if (flipper.getCurrentView().getTag().toString().compareTo("0") != 0) {
			flipper.setInAnimation(inFromLeftAnimation());
			flipper.setOutAnimation(outToRightAnimation());
			flipper.showPrevious();
			if(swoosh!=null)
			{
				swoosh.seekTo(0);
				swoosh.start();
			}
		}
	}

	@Override
	public void right2left(View v){
		// Moves to the next level unless the current page's tag is "9", so the last level page
		// must carry that tag; the new page slides in from the right.
		if (flipper.getCurrentView().getTag().toString().compareTo("9") != 0) {
			flipper.setInAnimation(inFromRightAnimation());
			flipper.setOutAnimation(outToLeftAnimation());
			flipper.showNext();
			if(swoosh!=null)
			{
				swoosh.seekTo(0);
				swoosh.start();
			}
		}
	}
	
	@Override
	public void top2bottom(View v) {
	}
	
	@Override
	public void onPause(){
		
		// All players, music included, are released first. If a question is on screen and the
		// pager shows item 3, the pause dialog opens, which cancels the timer while remainingTime
		// keeps the time left. The flipper position is then saved, with a parse failure ignored.
		destroySoundItems(true);
		if(screenCode==1)
		{
			if(viewPager.getCurrentItem()==3)
			{
				if(paused==false)
				{
					showPauseMenu();
				}
			}		
		}
		try {
			currentView = Integer.parseInt(flipper.getCurrentView().getTag().toString());
		}catch(Exception ex) {

		}
		
		super.onPause();
	}
	
	private void getUpdatedPreferences(){
		// Rereads the settings so a changed sound_effects flag is seen by isSoundEnabled.
		myPrefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
	
	/**
	 * Refresh entry point: asks the activity for an ad with any failure ignored, rereads the
	 * settings and releases the effect players while keeping the music.
	 */
	public void update() {	
		try
		{
			((LauncherActivity) activity).requestAd();
		}
		catch(Exception ex)
		{
			   
		} 

		getUpdatedPreferences();
		destroySoundItems(false);
	}
	
	@Override
	public void onResume(){
		
		// Players are recreated only when sound is allowed. If a question screen is on the visible
		// pager item and the pause button was not used, the dialog is hidden, music restarts and a
		// timer resumes from remainingTime, falling back to a full 15 seconds if that throws.
		if(isSoundEnabled())
			createSoundItems(activity);

		if(screenCode==1)
		{
			if(viewPager.getCurrentItem()==3)
				if(paused==false)
				{
					setPauseButtons(true);
					dialog.setVisibility(View.GONE);
					if(init!=null)
					{
						init.setLooping(true);
						init.start();
					}

					try
					{
						setTimer(remainingTime);
					}catch(Exception ex)
					{
						setTimer(15000);
					}
				}
		}
		
		super.onResume();
		
	}
	
	/**
	 * Each of these four builds a 200 ms accelerating horizontal slide measured in parent widths:
	 * +1 is one width right of the resting place, -1 one width left, 0 the resting place.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(200);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(200);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(200);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Create the game page
	 * @param gameNo
	 * @param stageNo
	 */
	private void createGameQuestionLayout(int gameNo,int stageNo) {
		
		initGameQuestionLayout(gameNo,stageNo);

		gameID=gameNo;
		stage=stageNo;

		// Settings are reread here so a change made since the menu was shown decides whether sound
		// plays for this stage.
		myPrefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		prefsEditor = myPrefs.edit();
		if(isSoundEnabled())
		{	
			// Existing players are released before new ones are made, so each stage start leaves
			// one set of players; the gc call only requests a collection.
			destroySoundItems(true);	
			System.gc();
			createSoundItems();
			// MediaPlayer.create can return null, so setLooping may throw; that is swallowed and
			// the null check below skips playback.
			try
			{
				init.setLooping(true);
			}
			catch(Exception ex)
			{
				
			}
			if(init!=null)
				init.start();
		}

		// Order matters: questions are loaded, then shuffled, then startGame resets the counters
		// and shows the first one.
		getGameOnDB(gameID);
		shakeQuestions();
		startGame();
	}
	
	/**
	 * Prepare the game page
	 * @param gameNo
	 * @param stageNo
	 */
	private void initGameQuestionLayout(int gameNo,int stageNo) {
		// Shows the question screen and rebuilds its content; the stage label, time label and
		// pause button are looked up again on each call.
		screenEnabled(1);
		
		stageLabel = (TextView) gameQuestion.findViewById(R.id.stageLabel);
		stageLabel.setText(getString(R.string.stage_uppercase)+" "+stageNo);
		timeLabel = (TextView) gameQuestion.findViewById(R.id.timeLabel);
		pause = (Button) gameQuestion.findViewById(R.id.pause);
		
		// A fresh question TextView is inflated on each call, and setQuestion writes to this new
		// one.
		question = (TextView) mInflater.inflate(R.layout.question_text, null);    	
	
		// Get the screen width
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double scale = dm.scaledDensity;
		
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		questionLayout.removeAllViews();

		int temp;
		// Same portrait swap as in initGamePage.
		if(screenWidth>screenHeight)
		{
			temp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = temp;
		}

		// 180 units of scaled density are reserved for the header with stage, time and pause.
		screenHeight-=(int)(180*scale);
		
		int minDimen, margin;
		double ratio;
		
		if(screenWidth>screenHeight)
		{
			minDimen = screenHeight;
			// Both sides are ints, so ratio is a whole number: for 720 by 1280 at scale 2 the
			// height becomes 920, ratio 920/720=1 and margin (920-720)/8=25.
			ratio = (screenWidth)/(screenHeight);
			margin = (int)(minDimen*0.01);
		}
		else
		{
			minDimen = screenWidth;
			ratio =  screenHeight/screenWidth;
			margin = (screenHeight-screenWidth)/8;
		}
		textRatio = ratio;
		textScale = scale;
		// question_default is a string resource parsed as a number; text size is ratio times the
		// square root of density times that default, truncated to whole sp.
		double def = Double.parseDouble(activity.getString(R.string.question_default));
		question.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)((ratio)*Math.sqrt(scale)*def));
		
		// The question line is 56 units of density tall with 12 on each side.
		LinearLayout.LayoutParams paramsQuestion = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(56*scale));
		paramsQuestion.rightMargin = (int) (12*scale);
		paramsQuestion.leftMargin = (int) (12*scale);
		questionLayout.addView(question, paramsQuestion);
		
		opt1 = (Button) mInflater.inflate(R.layout.question_button, null);    	
		// Tags "1" to "4" are the keys onClick uses to tell the option buttons apart.
		opt1.setTag("1");
		opt1.setWidth(minDimen);
		opt1.setHeight(minDimen);
		// All options share these params: 68% of the short side wide and 15% of it high, e.g. 489
		// by 108 px for minDimen 720, with margin above and below.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(minDimen*0.68), (int)(minDimen*0.15));
		params.topMargin = margin;
		params.bottomMargin = margin;

		questionLayout.addView(opt1, params);

		opt2 = (Button) mInflater.inflate(R.layout.question_button, null); 
		opt2.setTag("2");
		opt2.setWidth(minDimen);
		questionLayout.addView(opt2, params);
		
		opt3 = (Button) mInflater.inflate(R.layout.question_button, null); 
		opt3.setTag("3");
		opt3.setWidth(minDimen);
		questionLayout.addView(opt3, params);

		opt4 = (Button) mInflater.inflate(R.layout.question_button, null); 
		opt4.setTag("4");
		opt4.setWidth(minDimen);
		questionLayout.addView(opt4, params);
	}
	
	/**
	 * Creates the database file if needed, then opens it; failures of either step are dropped here
	 * and surface only as errors logged by the query methods.
	 */
	private void prepareDBGame() {
		gameDB = new DBGame(activity);

		try {
			gameDB.createDataBase();
		}
		catch (IOException ioe)
		{
		}
		try {
			gameDB.openDataBase();
		}
		catch(SQLException sqle){
		}
	}
	
	/**
	 * Fetch the questions of stage from SQLite Database
	 * @param gameID
	 */
	private void getGameOnDB(int gameID) {
		
		try
		{
			String gameTable = "game1_words";
			
			// A new list replaces the old one on each call, so a replay starts from fresh database
			// values.
			questions = new ArrayList<Question>();
			Cursor c = null;
			// Every row of this game id; the where clause is built from the int id and no order is
			// given.
			c = gameDB.DB.query(gameTable, new String[]{"_id","id","game","level","q","a","b","c","d","answer","time_best","asked","corrects","incorrects"}, "game="+gameID, new String[0], "", "", "");

			int _idColumn =c.getColumnIndex("_id");
			int idColumn =c.getColumnIndex("id");		
			int gameColumn =c.getColumnIndex("game");		
			int levelColumn =c.getColumnIndex("level"); 
			int qColumn =c.getColumnIndex("q");
			int aColumn =c.getColumnIndex("a");
			int bColumn =c.getColumnIndex("b");
			int cColumn =c.getColumnIndex("c");
			int dColumn =c.getColumnIndex("d");
			int ansColumn=c.getColumnIndex("answer");
			int timebestColumn=c.getColumnIndex("time_best");
			int askedColumn=c.getColumnIndex("asked");
			int correctsColumn=c.getColumnIndex("corrects");
			int incorrectsColumn=c.getColumnIndex("incorrects");

			c.moveToFirst();		
			if (c != null)
			{	 
				Question question = new Question();
				question.set_id(Integer.parseInt(c.getString(_idColumn))); 
				question.setId(c.getString(idColumn)); 
				question.setQuestion(c.getString(qColumn)); 
				// Question text passes through Tools.convertQuestion before it is stored for
				// display.
				question.setQuestion( Tools.convertQuestion(question.getQuestion()));
				question.setGame(Integer.parseInt(c.getString(gameColumn))); 
				question.setLevel(Integer.parseInt(c.getString(levelColumn))); 
				question.setOpt1(c.getString(aColumn));  
				question.setOpt2(c.getString(bColumn));  
				question.setOpt3(c.getString(cColumn));  
				question.setOpt4(c.getString(dColumn)); 
				question.setAnswer(c.getString(ansColumn));		
				question.setTimeBest(Integer.parseInt(c.getString(timebestColumn))); 
				question.setAsked(Integer.parseInt(c.getString(askedColumn))); 
				question.setCorrects(Integer.parseInt(c.getString(correctsColumn))); 
				question.setIncorrects(Integer.parseInt(c.getString(incorrectsColumn)));
				questions.add(question); 
				// Remaining rows become new Question objects appended in cursor order.
				while(c.moveToNext())
				{
					Question loadedQuestion = new Question();
					loadedQuestion.set_id(Integer.parseInt(c.getString(_idColumn)));  
					loadedQuestion.setId(c.getString(idColumn)); 
					loadedQuestion.setQuestion(c.getString(qColumn)); 
					loadedQuestion.setQuestion( Tools.convertQuestion(loadedQuestion.getQuestion()));
					loadedQuestion.setOpt1(c.getString(aColumn));   
					loadedQuestion.setOpt2(c.getString(bColumn));   
					loadedQuestion.setOpt3(c.getString(cColumn));   
					loadedQuestion.setOpt4(c.getString(dColumn));  
					loadedQuestion.setAnswer(c.getString(ansColumn));		
					loadedQuestion.setTimeBest(Integer.parseInt(c.getString(timebestColumn))); 
					loadedQuestion.setAsked(Integer.parseInt(c.getString(askedColumn))); 
					loadedQuestion.setCorrects(Integer.parseInt(c.getString(correctsColumn))); 
					loadedQuestion.setIncorrects(Integer.parseInt(c.getString(incorrectsColumn)));
					questions.add(loadedQuestion); 
				}
			}		
			c.close();
		}
		catch (Exception ex)
		{
			Log.e("Error Game DB","Error",ex);

		}	    
	}
	
	/**
	 * Starts a full 15 second question timer ticking every 100 ms. The label shows (ms+200)/1000,
	 * so 14850 ms shows 15 and 700 ms shows 0. On expiry the unanswered sound plays and isGameOver
	 * runs as a timeout, leading to the next question after the feedback delay. It also rebinds
	 * the pause button to this fragment.
	 */
	private void setTimer() {
		if(mCountDown!=null)
			mCountDown.cancel();
		remainingTime = 15000;
		timeLabel.setText("15");
		mCountDown = new CountDownTimer(15000, 100) {

			public void onTick(long millisUntilFinished) {
				timeLabel.setText(""+String.valueOf((millisUntilFinished+200)/1000));
				remainingTime = millisUntilFinished;
			}

			public void onFinish() {
				try
				{
					timeLabel.setText("0");
					if(unanswered!=null)
						unanswered.start();
					isGameOver(0,false,0,false);
				}
				catch(Exception ex)
				{
					
				}
			}
		}.start();
		
		pause.setOnClickListener(this);
	}
	
	/**
	 * Stops the question timer and starts the gap before the next question: a timeout waits 900 ms
	 * without feedback, an answer waits 1200 ms and shows feedback once, and setAppearTimer
	 * follows either way. buttonIndex is the tapped option (1-4), correctIndex the option holding
	 * the answer, or 0 if none matched.
	 */
	private void setTransTimer(final int buttonIndex, final boolean isCorrect, final int correctIndex, boolean isAnswered) {

		if(mCountDown!=null)
			mCountDown.cancel();
		
		if(isAnswered==false)
		{
			if(countDown!=null)
				countDown.cancel();
			countDown = new CountDownTimer(900, 100) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					setAppearTimer();
				}
			}.start();
		}
		else
		{
			if(countDown!=null)
				countDown.cancel();
			countDown = new CountDownTimer(1200, 100) {

				public void onTick(long millisUntilFinished) {
					// Only a tick with 900 < remaining <= 1000, about 200 to 300 ms after the tap,
					// plays the sound and recolours: the tapped button takes its _1 image when
					// right or _2 when wrong, and on a wrong answer the correct option also takes
					// its _1 image.
					if((millisUntilFinished>900)&&(millisUntilFinished<=1000))
					{
						if(isCorrect)
						{
							if(correct!=null)
								correct.start();
						}
						else
						{
							if(incorrect!=null)
								incorrect.start();
							if(correctIndex==1)
								opt1.setBackgroundResource(R.drawable.button1_1);
							else if(correctIndex==2)
								opt2.setBackgroundResource(R.drawable.button2_1);
							else if(correctIndex==3)
								opt3.setBackgroundResource(R.drawable.button3_1);
							else if(correctIndex==4)
								opt4.setBackgroundResource(R.drawable.button4_1);
						}
						if(buttonIndex == 1)
						{
							if(isCorrect)
								opt1.setBackgroundResource(R.drawable.button1_1);
							else
								opt1.setBackgroundResource(R.drawable.button1_2);
						}
						else if(buttonIndex == 2)
						{
							if(isCorrect)
								opt2.setBackgroundResource(R.drawable.button2_1);
							else
								opt2.setBackgroundResource(R.drawable.button2_2);
						}
						else if(buttonIndex == 3)
						{
							if(isCorrect)
								opt3.setBackgroundResource(R.drawable.button3_1);
							else
								opt3.setBackgroundResource(R.drawable.button3_2);
						}
						else if(buttonIndex == 4)
						{
							if(isCorrect)
								opt4.setBackgroundResource(R.drawable.button4_1);
							else
								opt4.setBackgroundResource(R.drawable.button4_2);
						}
					}
				}

				public void onFinish() {
					setAppearTimer();
				}
			}.start();
		}
	}
	
	/**
	 * Decides what follows the feedback. When hasNextQuestion finds another question it also
	 * advances questionCounter; the layout animates, the appear sound plays and after 700 ms the
	 * new question and a fresh 15 second timer start. With none left, finishGame runs after 1300
	 * ms.
	 */
	private void setAppearTimer() {
		
		if(appearCountDown!=null)
			appearCountDown.cancel();

		if(hasNextQuestion())
		{
			// load the animation
	        Animation animFadein = AnimationUtils.loadAnimation(activity, R.anim.mainfadein);
	        // start the animation
	        ((LinearLayout) ll.findViewById(R.id.questionLayout)).startAnimation(animFadein);

	     // load the animation
	        Animation animFadeout = AnimationUtils.loadAnimation(activity, R.anim.mainfadeout);
	        // start the animation
	        ((LinearLayout) ll.findViewById(R.id.questionLayout)).startAnimation(animFadeout);
	        
	        if(questionAppear!=null)
				questionAppear.start();
	        
			appearCountDown = new CountDownTimer(700, 100) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					setQuestion();
					setTimer();
					timeLabel.setText(""+String.valueOf(15));
				}
			}.start();
		}
		else
		{
			appearCountDown = new CountDownTimer(1300, 100) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					finishGame();
				}
			}.start();		
		}
	}
	
	/**
	 * Waits 1.5 s after a failed stage, while the failure sound plays, then rebuilds the level
	 * menu.
	 */
	private void setFinalTimer() {
		if(finalCountDown!=null)
			finalCountDown.cancel();
		finalCountDown = new CountDownTimer(1500, 100) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				initGamePage();
			}
		}.start();
	}
	
	/**
	 * Resumes the question timer with ms left, used after a pause or on resume; the label and
	 * expiry work as in setTimer(). Its timeout passes -2 for both indices, which setTransTimer
	 * never reads when isAnswered is false. The pause button keeps the listener it already has.
	 */
	void setTimer(final long ms) {
		if(mCountDown!=null)
			mCountDown.cancel();
		remainingTime = ms;
		timeLabel.setText(""+((ms+200)/1000));
		mCountDown = new CountDownTimer(ms, 100) {

			public void onTick(long millisUntilFinished) {
				timeLabel.setText(""+String.valueOf((millisUntilFinished+200)/1000));
				remainingTime = millisUntilFinished;
			}

			public void onFinish() {
				try
				{
					timeLabel.setText("0");
					if(unanswered!=null)
						unanswered.start();
					isGameOver(-2,false,-2,false);
				}
				catch(Exception ex)
				{
					
				}
			}
		}.start();
	}
	
	/**
	 * Returns whether another question exists and, if so, moves questionCounter to it, so each
	 * call moves on; with 10 questions and questionCounter at 9 it returns false and leaves 9 in
	 * place.
	 */
	private boolean hasNextQuestion() {
		Log.e("hasNextQuestion",""+questionCounter);
		if((questionCounter+1)>=questions.size())
			return false;
		else
		{
			++questionCounter;
			return true;
		}
	}
	
	/**
	 * Resets the run's counters, then shows the first question at once, without the fade, and
	 * starts its timer. An empty list goes straight to finishGame, which counts it as a failed
	 * stage since correctCounter is 0.
	 */
	private void startGame(){
		correctCounter = 0;
		questionCounter = -1;
		averageTime = 0;
		SumOfRemainingTime = 0;
		if(hasNextQuestion())
		{
			if(mCountDown!=null)
				mCountDown.cancel();
			setQuestion();
			setTimer();
		}
		else
		{
			finishGame();
		}
	}
	
	/**
	 * Runs after each answer or timeout: locks the options and pause so no second answer counts,
	 * adds the time left to the sum, recomputes the average over questionCounter+1 questions, then
	 * starts the feedback delay. Example: with 12000, 9000 and 13500 ms left on the first three
	 * questions, averageTime is 34500/3 = 11500.
	 */
	private void isGameOver(int buttonIndex, boolean isCorrect, int correctIndex, boolean isAnswered){
		opt1.setEnabled(false);
		opt2.setEnabled(false);
		opt3.setEnabled(false);
		opt4.setEnabled(false);
		pause.setEnabled(false);
		
		SumOfRemainingTime+=remainingTime;
		averageTime = SumOfRemainingTime/(questionCounter+1);
		if(mCountDown!=null)
			mCountDown.cancel();
		setTransTimer(buttonIndex,isCorrect,correctIndex,isAnswered);
	}
	
	/**
	 * Shows questions[questionCounter]: enables the controls, sizes the text by length, sets the
	 * number prefix and four options with their neutral _0 backgrounds, and binds the options to
	 * onClick. It must follow hasNextQuestion so questionCounter points at a real entry.
	 */
	private void setQuestion() {
		opt1.setEnabled(true);
		opt2.setEnabled(true);
		opt3.setEnabled(true);
		opt4.setEnabled(true);
		pause.setEnabled(true);
		
		String temp = questions.get(questionCounter).getQuestion();
		int tempSize = temp.length();

		double size;

		double def = Double.parseDouble(activity.getString(R.string.question_default));
		
		// Longer questions get smaller text, one more unit off question_default per 25 characters:
		// 1 under 25 up to 6 at 125 or more. A 60 character question uses def-3, then times
		// textRatio and the square root of textScale.
		if(tempSize<25){
			size = def-1.0;
		}
		else if(tempSize>=25&&tempSize<50){
			size = def-2.0;
		}
		else if(tempSize>=50&&tempSize<75){
			size = def-3.0;				
		}
		else if(tempSize>=75&&tempSize<100){
			size = def-4.0;
		}
		else if(tempSize>=100&&tempSize<125){
			size = def-5.0;
		}
		else{
			size = def-6.0;
		}
		question.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)((textRatio)*Math.sqrt(textScale)*size));

		question.setText("#"+(questionCounter+1)+" "+questions.get(questionCounter).getQuestion());
		opt1.setText(questions.get(questionCounter).getOpt1());
		opt2.setText(questions.get(questionCounter).getOpt2());
		opt3.setText(questions.get(questionCounter).getOpt3());
		opt4.setText(questions.get(questionCounter).getOpt4());

		opt1.setBackgroundResource(R.drawable.button1_0);
		opt2.setBackgroundResource(R.drawable.button2_0);
		opt3.setBackgroundResource(R.drawable.button3_0);
		opt4.setBackgroundResource(R.drawable.button4_0);
	
		opt1.setOnClickListener(this);
		opt2.setOnClickListener(this);
		opt3.setOnClickListener(this);
		opt4.setOnClickListener(this);
	}
	
	/**
	 * Shuffles only the first 10 entries, each swapped with a random index among 0-9, so the list
	 * needs at least 10 questions and any past the tenth stay in place; the options of those 10
	 * are then shuffled. Answers are checked by text, so moving options does not change which one
	 * is right.
	 */
	private void shakeQuestions() {
		Random rn = new Random();
		for(int i=0;i<10;i++)
		{
			int tempIndex = rn.nextInt(10);
			Question temp;
    		temp=questions.get(tempIndex);
    		questions.set(tempIndex, questions.get(i));
    		questions.set(i, temp);  		
		}
    	for(int i=0;i<10;i++)
    		shakeOptions(i);
	}

	/**
	 * For each slot j from 0 to 3, swaps option j with a random option among the four, possibly
	 * itself. Example: j=1 and tempIndex=3 put the old option 4 in slot 2 and the old option 2 in
	 * slot 4.
	 */
	private void shakeOptions(int i) {
		Random rn = new Random();
		for(int j=0;j<4;j++)
		{
			int tempIndex = rn.nextInt(4);
			String temp;
			
			if(tempIndex==0)
			{
				temp=questions.get(i).getOpt1();
				if(j==0){
					questions.get(i).setOpt1(questions.get(i).getOpt1());
					questions.get(i).setOpt1(temp);
				}
				else if(j==1){
					questions.get(i).setOpt1(questions.get(i).getOpt2());
					questions.get(i).setOpt2(temp);
				}
				else if(j==2){
					questions.get(i).setOpt1(questions.get(i).getOpt3());
					questions.get(i).setOpt3(temp);
				}
				else if(j==3){
					questions.get(i).setOpt1(questions.get(i).getOpt4());
					questions.get(i).setOpt4(temp);
				}
			}
			else if(tempIndex==1)
			{
				temp=questions.get(i).getOpt2();
				if(j==0){
					questions.get(i).setOpt2(questions.get(i).getOpt1());
					questions.get(i).setOpt1(temp);
				}
				else if(j==1){
					questions.get(i).setOpt2(questions.get(i).getOpt2());
					questions.get(i).setOpt2(temp);
				}
				else if(j==2){
					questions.get(i).setOpt2(questions.get(i).getOpt3());
					questions.get(i).setOpt3(temp);
				}
				else if(j==3){
					questions.get(i).setOpt2(questions.get(i).getOpt4());
					questions.get(i).setOpt4(temp);
				}
			}
			else if(tempIndex==2)
			{
				temp=questions.get(i).getOpt3();
				if(j==0){
					questions.get(i).setOpt3(questions.get(i).getOpt1());
					questions.get(i).setOpt1(temp);
				}
				else if(j==1){
					questions.get(i).setOpt3(questions.get(i).getOpt2());
					questions.get(i).setOpt2(temp);
				}
				else if(j==2){
					questions.get(i).setOpt3(questions.get(i).getOpt3());
					questions.get(i).setOpt3(temp);
				}
				else if(j==3){
					questions.get(i).setOpt3(questions.get(i).getOpt4());
					questions.get(i).setOpt4(temp);
				}
			}
			else if(tempIndex==3)
			{
				temp=questions.get(i).getOpt4();
				if(j==0){
					questions.get(i).setOpt4(questions.get(i).getOpt1());
					questions.get(i).setOpt1(temp);
				}
				else if(j==1){
					questions.get(i).setOpt4(questions.get(i).getOpt2());
					questions.get(i).setOpt2(temp);
				}
				else if(j==2){
					questions.get(i).setOpt4(questions.get(i).getOpt3());
					questions.get(i).setOpt3(temp);
				}
				else if(j==3){
					questions.get(i).setOpt4(questions.get(i).getOpt4());
					questions.get(i).setOpt4(temp);
				}
			}
		}
	}
	
	/**
	 * Handles the four options and the pause button. An option press plays the click sound,
	 * compares that button's text with the stored answer, counts a match, and calls isGameOver
	 * with the button number and the correct option's number. Tags are compared with ==, matching
	 * the same "1" to "4" literals set in initGameQuestionLayout, which Java interns.
	 */
	public void onClick(View v) {
		if(v.getTag()=="1")
		{
			if(buttonPressed!=null)
				buttonPressed.start();
			if(opt1.getText().toString().compareTo(questions.get(questionCounter).getAnswer())==0){
				correctCounter++;
				isGameOver(1, true, findCorrectAnswer(),true);
			}
			else
			{
				isGameOver(1, false, findCorrectAnswer(),true);
			}
		}
		else if(v.getTag()=="2")
		{
			if(buttonPressed!=null)
				buttonPressed.start();
			if(opt2.getText().toString().compareTo(questions.get(questionCounter).getAnswer())==0){
				correctCounter++;
				isGameOver(2, true, findCorrectAnswer(),true);
			}
			else
			{
				isGameOver(2, false, findCorrectAnswer(),true);
			}
		}
		else if(v.getTag()=="3")
		{
			if(buttonPressed!=null)
				buttonPressed.start();
			if(opt3.getText().toString().compareTo(questions.get(questionCounter).getAnswer())==0){
				correctCounter++;
				isGameOver(3, true, findCorrectAnswer(),true);
			}
			else
			{
				isGameOver(3, false, findCorrectAnswer(),true);
			}
		}
		else if(v.getTag()=="4")
		{
			if(buttonPressed!=null)
				buttonPressed.start();
			if(opt4.getText().toString().compareTo(questions.get(questionCounter).getAnswer())==0){
				correctCounter++;
				isGameOver(4, true, findCorrectAnswer(),true);
			}
			else{
				isGameOver(4, false, findCorrectAnswer(), true);
			}
		}
		else if(v.getId()==R.id.pause)
		{
			if(mCountDown!=null)
				mCountDown.cancel();
			paused = true;
			showPauseMenu();
		}
	}

	/**
	 * Returns the number 1-4 of the first option whose text equals the stored answer, or 0 when
	 * none matches.
	 */
	private int findCorrectAnswer() {
		String correctAnsw = questions.get(questionCounter).getAnswer();
		if(opt1.getText().toString().compareTo(correctAnsw)==0){
			return 1;
		}
		if(opt2.getText().toString().compareTo(correctAnsw)==0){
			return 2;
		}
		if(opt3.getText().toString().compareTo(correctAnsw)==0){
			return 3;
		}
		if(opt4.getText().toString().compareTo(correctAnsw)==0){
			return 4;
		}
		return 0;
	}
	
	/**
	 * Enables or disables pause and all four options together.
	 */
	public void setPauseButtons(boolean bool) {
		pause.setEnabled(bool);
		opt1.setEnabled(bool);
		opt2.setEnabled(bool);
		opt3.setEnabled(bool);
		opt4.setEnabled(bool);
	}

	/**
	 * Stops the timer with remainingTime holding the last tick, shows the dialog, disables the
	 * game buttons, pauses the music and binds the four dialog buttons again on each call. Resume
	 * restarts the timer from remainingTime; replay reloads and restarts this game; skip shows the
	 * skipped screen; quit returns to the menu.
	 */
	public void showPauseMenu() {
		
		if(mCountDown!=null)
			mCountDown.cancel();
		dialog.setVisibility(View.VISIBLE);
		setPauseButtons(false);
		Button resume = (Button)gameQuestion.findViewById(R.id.panelButton1);
		Button replay = (Button)gameQuestion.findViewById(R.id.panelButton2);
		Button skipStage = (Button)gameQuestion.findViewById(R.id.panelButton3);
		Button quit = (Button)gameQuestion.findViewById(R.id.panelButton4);
		if(init!=null)
			init.pause();
		resume.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				paused = false;
				if(init!=null)
					init.start();
				try
				{
					setTimer(remainingTime);
				}catch(Exception ex)
				{
					setTimer(15000);
				}
				dialog.setVisibility(View.GONE);
				setPauseButtons(true);
			}
		});		
		
		replay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				paused = false;
				if(init!=null)
				{
					init.seekTo(0);
					init.start();
				}
				
				// replay() resets the counters, so the run starts over with reshuffled questions.
				replay();
				dialog.setVisibility(View.GONE);
				setPauseButtons(true);
			}
		});		
		
		skipStage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				paused = false;
				// Skip only rewinds the music here; showStageSkippedMenu pauses it.
				if(init!=null)
					init.seekTo(0);
				if(toNextGame!=null)
					toNextGame.start();
				dialog.setVisibility(View.GONE);
				showStageSkippedMenu();
				setPauseButtons(true);
			}
		});		
		
		quit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				paused = false;
				dialog.setVisibility(View.GONE);
				// Quit relies on showPauseMenu having already cancelled the question timer and
				// just rebuilds the menu.
				initGamePage();
			}
		});	
	}

	/**
	 * Fills the result screen after all ten answers were right: sizes stars, score box and
	 * buttons, writes best score and stars for gameID, unlocks gameID+1 and binds replay, menu and
	 * next. The three containers are emptied first because the skipped screen reuses them.
	 */
	private void showStageClearMenu() {
		
		screenEnabled(2);
		
		gameClearStars.removeAllViews();
		gameClearScoreBestLayout.removeAllViews();
		gameClearButtons.removeAllViews();
		
		// Get the screen width
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double scale = dm.scaledDensity;
				
		double screenWidth = dm.widthPixels;
		double screenHeight = dm.heightPixels;
		
		double temp;
		if(screenWidth>screenHeight)
		{
			temp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = temp;
		}

		// 150 units of density are kept for the header.
		screenHeight-=(int)(150*scale);
		
		double minDimen, margin, width, height;
		LinearLayout.LayoutParams starParams, replayButtonParams, menuButtonParams,nextButtonParams;
		LinearLayout.LayoutParams scoreBestParams;
		// Wide case: all sizes come from 90% of the shortened height.
		if(screenWidth>screenHeight)
		{
			minDimen = screenHeight*0.9;
			margin = (int)(minDimen*0.02);
			
			width = (0.1875*minDimen);
			height = (0.1796*minDimen);
			starParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.1690*minDimen);
			height = (0.1875*minDimen);
			replayButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.2671*minDimen);
			height = (0.1875*minDimen);
			menuButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.1328*minDimen);
			height = (0.1875*minDimen);
			nextButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			
			width = (0.5921*minDimen);
			height = (0.1968*minDimen);
			scoreBestParams = new LinearLayout.LayoutParams((int)width, (int)height);
			scoreBestParams.topMargin=(int)margin;
			scoreBestParams.bottomMargin=(int)(minDimen*0.08);
		}
		else
		{
		
			// Portrait example at minDimen 720: margin 28, stars 135 by 129, replay 121 by 135,
			// menu 192 by 135, next 95 by 135, score box 426 by 141 with 28 above and 112 below.
			minDimen = screenWidth;
			margin = (int)(minDimen*0.04);
			width = (0.1875*minDimen);
			height = (0.1796*minDimen);
			starParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.1690*minDimen);
			height = (0.1875*minDimen);
			replayButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.2671*minDimen);
			height = (0.1875*minDimen);
			menuButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.1328*minDimen);
			height = (0.1875*minDimen);
			nextButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			
			
			width = (0.5921*minDimen);
			height = (0.1968*minDimen);
			scoreBestParams = new LinearLayout.LayoutParams((int)width, (int)height);
			scoreBestParams.topMargin=(int)margin;
			scoreBestParams.bottomMargin=(int)(margin*4);
		}
		
		TextView header = (TextView) gameClear.findViewById(R.id.stageClearHeader);
		header.setText(R.string.stage_clear_uppercase);
		
		LinearLayout replayLayout = (LinearLayout) mInflater.inflate(R.layout.stage_clear_button, null);
		LinearLayout backToMenuLayout = (LinearLayout) mInflater.inflate(R.layout.stage_clear_button, null);
		LinearLayout nextStageLayout = (LinearLayout) mInflater.inflate(R.layout.stage_clear_button, null);
		
		Button replay = (Button) replayLayout.findViewById(R.id.stageClearButton);
		replay.setLayoutParams(replayButtonParams);
		replay.setBackgroundResource(R.drawable.button_replay);

		TextView replayText = (TextView) replayLayout.findViewById(R.id.stageClearText);
		replayText.setText(getString(R.string.replay));
		
		Button backToMenu = (Button) backToMenuLayout.findViewById(R.id.stageClearButton);
		backToMenu.setLayoutParams(menuButtonParams);
		backToMenu.setBackgroundResource(R.drawable.button_menu);

		TextView backToMenuText = (TextView) backToMenuLayout.findViewById(R.id.stageClearText);
		backToMenuText.setText(getString(R.string.menu));
		
		Button nextStage = (Button) nextStageLayout.findViewById(R.id.stageClearButton);
		nextStage.setLayoutParams(nextButtonParams);
		nextStage.setBackgroundResource(R.drawable.button_next);
		
		TextView nextStageText = (TextView) nextStageLayout.findViewById(R.id.stageClearText);
		nextStageText.setText(getString(R.string.next));
		
		LinearLayout firstStar = (LinearLayout) mInflater.inflate(R.layout.stage_clear_star, null);
		LinearLayout secondStar = (LinearLayout) mInflater.inflate(R.layout.stage_clear_star, null);
		LinearLayout thirdStar =  (LinearLayout) mInflater.inflate(R.layout.stage_clear_star, null);
		
		LinearLayout scoreBest = (LinearLayout) mInflater.inflate(R.layout.stage_clear_score_best, null);
		TextView currentScoreView = (TextView)scoreBest.findViewById(R.id.stageClearScore);
		TextView bestScoreView = (TextView)scoreBest.findViewById(R.id.stageClearBest);
		// Read before the comparison below, since bestScore otherwise still holds the value from
		// an earlier game.
		getStageBestScoreOnDB();
		// The score is the average time left in tenths of a second: an averageTime of 12345 ms
		// gives 123.
		int curScore = (int)averageTime/100;
		currentScoreView.setText(getString(R.string.score_uppercase)+" "+curScore);
		bestScoreView.setText(getString(R.string.best_uppercase)+" "+bestScore);
		// A new best is written to the table and shown in place of the old one; an equal score
		// leaves it.
		if(curScore>bestScore)
		{
			updateBestScore(curScore);
			bestScoreView.setText(getString(R.string.best_uppercase)+" "+curScore);
		}
		
		// Stars from the average time left per question: above 13 s three, above 10 s two,
		// otherwise one, so 11500 ms gives two. updateStar only raises a stored count.
		if(averageTime>13000)
		{
			updateStar(3);
			firstStar.setBackgroundResource(R.drawable.star_2);
			secondStar.setBackgroundResource(R.drawable.star_2);
			thirdStar.setBackgroundResource(R.drawable.star_2);
		}
		else if(averageTime>10000)
		{
			updateStar(2);
			firstStar.setBackgroundResource(R.drawable.star_2);
			secondStar.setBackgroundResource(R.drawable.star_2);
		}
		else
		{
			updateStar(1);
			firstStar.setBackgroundResource(R.drawable.star_2);
		}
		// Unlocks the next game id by turning a negative star count into 0; the menu shows it as
		// playable on its next rebuild.
		updateNextStar(gameID+1);
		
		// The music is paused and rewound so replay or next can start it from the beginning.
		if(init!=null)
		{
			init.pause();
			init.seekTo(0);
		}
		
		replay.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {	
				if(init!=null)
				{
					init.seekTo(0);
					init.setLooping(true);
					init.start();
				}

				initGameQuestionLayout(gameID, stage);
				replay();
			}
		});
		
		backToMenu.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {	
				initGamePage();
			}
		});
		
		nextStage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {	
				if(init!=null)
				{
					init.seekTo(0);
					init.setLooping(true);
					init.start();
				}
				if(toNextGame!=null)
					toNextGame.start();
				// The label is set for stage+1 before skipStage increments gameID and stage.
				initGameQuestionLayout(gameID, stage+1);
				skipStage();
			}
		});		
		
		// Star views not given star_2 above keep the background from their layout.
		gameClearStars.addView(firstStar,starParams);
		gameClearStars.addView(secondStar,starParams);
		gameClearStars.addView(thirdStar,starParams);
		gameClearScoreBestLayout.addView(scoreBest, scoreBestParams);
		gameClearButtons.addView(replayLayout);
		gameClearButtons.addView(backToMenuLayout);
		gameClearButtons.addView(nextStageLayout);

	}
	
	/**
	 * Same screen as showStageClearMenu, reached from the pause dialog's skip: the header says
	 * skipped, the score is 0, all three stars use star_1 and nothing is written for the skipped
	 * game. Its next button still unlocks the following game through skipStage.
	 */
	private void showStageSkippedMenu() {
		
		screenEnabled(2);
		
		gameClearStars.removeAllViews();
		gameClearScoreBestLayout.removeAllViews();
		gameClearButtons.removeAllViews();
		
		// Get the screen width
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double scale = dm.scaledDensity;
				
		double screenWidth = dm.widthPixels;
		double screenHeight = dm.heightPixels;
		
		double temp;
		if(screenWidth>screenHeight)
		{
			temp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = temp;
		}

		screenHeight-=(int)(150*scale);
		
		double minDimen, margin, width, height;
		LinearLayout.LayoutParams starParams, replayButtonParams, menuButtonParams,nextButtonParams;
		LinearLayout.LayoutParams scoreBestParams;
		if(screenWidth>screenHeight)
		{
			minDimen = screenHeight*0.9;
			margin = (int)(minDimen*0.02);
			
			width = (0.1875*minDimen);
			height = (0.1796*minDimen);
			starParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.1690*minDimen);
			height = (0.1875*minDimen);
			replayButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.2671*minDimen);
			height = (0.1875*minDimen);
			menuButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.1328*minDimen);
			height = (0.1875*minDimen);
			nextButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			
			width = (0.5921*minDimen);
			height = (0.1968*minDimen);
			scoreBestParams = new LinearLayout.LayoutParams((int)width, (int)height);
			scoreBestParams.topMargin=(int)margin;
			scoreBestParams.bottomMargin=(int)(minDimen*0.08);
		}
		else
		{
		
			minDimen = screenWidth;
			margin = (int)(minDimen*0.04);
			width = (0.1875*minDimen);
			height = (0.1796*minDimen);
			starParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.1690*minDimen);
			height = (0.1875*minDimen);
			replayButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.2671*minDimen);
			height = (0.1875*minDimen);
			menuButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			width = (0.1328*minDimen);
			height = (0.1875*minDimen);
			nextButtonParams = new LinearLayout.LayoutParams((int)width, (int)height);
			
			
			width = (0.5921*minDimen);
			height = (0.1968*minDimen);
			scoreBestParams = new LinearLayout.LayoutParams((int)width, (int)height);
			scoreBestParams.topMargin=(int)margin;
			scoreBestParams.bottomMargin=(int)(margin*4);
		}
		
		TextView header = (TextView) gameClear.findViewById(R.id.stageClearHeader);
		header.setText(R.string.stage_skipped_uppercase);
		
		LinearLayout replayLayout = (LinearLayout) mInflater.inflate(R.layout.stage_clear_button, null);
		LinearLayout backToMenuLayout = (LinearLayout) mInflater.inflate(R.layout.stage_clear_button, null);
		LinearLayout nextStageLayout = (LinearLayout) mInflater.inflate(R.layout.stage_clear_button, null);
		
		Button replay = (Button) replayLayout.findViewById(R.id.stageClearButton);
		replay.setLayoutParams(replayButtonParams);
		replay.setBackgroundResource(R.drawable.button_replay);

		TextView replayText = (TextView) replayLayout.findViewById(R.id.stageClearText);
		replayText.setText(getString(R.string.replay));
		
		Button backToMenu = (Button) backToMenuLayout.findViewById(R.id.stageClearButton);
		backToMenu.setLayoutParams(menuButtonParams);
		backToMenu.setBackgroundResource(R.drawable.button_menu);

		TextView backToMenuText = (TextView) backToMenuLayout.findViewById(R.id.stageClearText);
		backToMenuText.setText(getString(R.string.menu));
		
		Button nextStage = (Button) nextStageLayout.findViewById(R.id.stageClearButton);
		nextStage.setLayoutParams(nextButtonParams);
		nextStage.setBackgroundResource(R.drawable.button_next);
		
		TextView nextStageText = (TextView) nextStageLayout.findViewById(R.id.stageClearText);
		nextStageText.setText(getString(R.string.next));
		
		LinearLayout firstStar = (LinearLayout) mInflater.inflate(R.layout.stage_clear_star, null);
		LinearLayout secondStar = (LinearLayout) mInflater.inflate(R.layout.stage_clear_star, null);
		LinearLayout thirdStar =  (LinearLayout) mInflater.inflate(R.layout.stage_clear_star, null);
		
		LinearLayout scoreBest = (LinearLayout) mInflater.inflate(R.layout.stage_clear_score_best, null);
		TextView currentScoreView = (TextView)scoreBest.findViewById(R.id.stageClearScore);
		TextView bestScoreView = (TextView)scoreBest.findViewById(R.id.stageClearBest);
		getStageBestScoreOnDB();
		int curScore = 0;
		currentScoreView.setText(getString(R.string.score_uppercase)+" "+curScore);
		bestScoreView.setText(getString(R.string.best_uppercase)+" "+bestScore);
		
		firstStar.setBackgroundResource(R.drawable.star_1);
		secondStar.setBackgroundResource(R.drawable.star_1);
		thirdStar.setBackgroundResource(R.drawable.star_1);
		
		if(init!=null)
		{
			init.pause();
			init.seekTo(0);
		}
		
		replay.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {	
				if(init!=null)
				{
					init.seekTo(0);
					init.setLooping(true);
					init.start();
				}
				
				initGameQuestionLayout(gameID, stage);
				replay();
			}
		});
		
		backToMenu.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {	
				initGamePage();
			}
		});
		
		nextStage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {	
				if(init!=null)
				{
					init.seekTo(0);
					init.setLooping(true);
					init.start();
				}
				
				initGameQuestionLayout(gameID, stage+1);
				skipStage();
			}
		});		
		
		gameClearStars.addView(firstStar,starParams);
		gameClearStars.addView(secondStar,starParams);
		gameClearStars.addView(thirdStar,starParams);
		gameClearScoreBestLayout.addView(scoreBest, scoreBestParams);
		gameClearButtons.addView(replayLayout);
		gameClearButtons.addView(backToMenuLayout);
		gameClearButtons.addView(nextStageLayout);

	}
		
	/**
	 * Moves to the next game id and unlocks it. When the new id is a multiple of 20, e.g. going
	 * from 19 to 20, the music stops and the menu is shown instead; otherwise the new game starts
	 * at once and stage goes up by one.
	 */
	private void skipStage() {
		gameID++;
		updateNextStar(gameID);
		if(gameID%20==0)
		{
			if(init!=null)
				try
				{
					init.stop();
				}catch(Exception ex)
				{
					
				}
			initGamePage();
		}
		else
		{
			replay();
			stage++;
		}
	}

	/**
	 * Reloads the current game's questions, reshuffles them and restarts; callers that change
	 * screens call initGameQuestionLayout first.
	 */
	private void replay() {
		getGameOnDB(gameID);
		shakeQuestions();
		startGame();
	}

	/**
	 * Cancels the feedback, final and appear timers, then branches on correctCounter: exactly 10
	 * shows the clear screen, any other count stops the music, plays the failure sound and returns
	 * to the menu after setFinalTimer's delay.
	 */
	private void finishGame() {
		
		if(countDown!=null)
			countDown.cancel();
		if(finalCountDown!=null)
			finalCountDown.cancel();
		if(appearCountDown!=null)
			appearCountDown.cancel();
		if(correctCounter==10){
			showStageClearMenu();
		}
		else{
			if(init!=null)
				init.stop();
			if(gameFailed!=null)
				gameFailed.start();
			setFinalTimer();		
		}
	}
	
	/**
	 * Fetch the best score of given stage from SQLite Database
	 */
	private void getStageBestScoreOnDB() {
		String gameTable = "game1_levels";
		try
		{
			Cursor c = null;
			// Reads the first row for gameID only; an empty result throws on getString and leaves
			// bestScore unchanged.
			c = gameDB.DB.query(gameTable, new String[]{"best_score"}, "game="+gameID, new String[0], "", "", "");

			int best_scoreColumn =c.getColumnIndex("best_score");

			c.moveToFirst();		
			if (c != null)
			{	 
				bestScore=Integer.parseInt(c.getString(best_scoreColumn));
			}		
			c.close();
		}
		catch (Exception ex)
		{
			Log.e("Error Game DB","Error",ex);

		}	    
	}	
		
	/**
	 * Overwrites best_score on every row of gameID; a failure is only logged.
	 */
	private void updateBestScore(int bestScore) {
		String gameTable = "game1_levels";
		try
		{
			ContentValues updateScore = new ContentValues();
			updateScore.put("best_score", bestScore);
			gameDB.DB.update(gameTable, updateScore, "game="+gameID, new String[0]);
		}
		catch (Exception ex)
		{
			Log.e("Error Game DB","Error",ex);
		}
	}
	
	/**
	 * Sets the star count to star only where the stored count is lower, so a weaker run never
	 * lowers it.
	 */
	private void updateStar(int star) {
		String gameTable = "game1_levels";
		try
		{
			ContentValues updateStar = new ContentValues();
			updateStar.put("star", star);
			ContentValues updateStarDefault = new ContentValues();
			updateStarDefault.put("star", 0);
			gameDB.DB.update(gameTable, updateStar, "game="+gameID+" AND star<"+star, new String[0]);
		}
		catch (Exception ex)
		{
			Log.e("Error Game DB","Error",ex);
		}
	}
	
	/**
	 * Unlocks a game: only rows of that id with a negative star count become 0, so an already
	 * played game keeps its stars and an id not in the table matches nothing.
	 */
	private void updateNextStar(int game) {
		String gameTable = "game1_levels";
		try
		{
			ContentValues updateStarDefault = new ContentValues();
			updateStarDefault.put("star", 0);
			gameDB.DB.update(gameTable, updateStarDefault, "game="+game+" AND star<0", new String[0]);
		}
		catch (Exception ex)
		{
			Log.e("Error Game DB","Error",ex);
		}
	}
	
	/**
	 * Shows exactly one of the menu flipper, question screen and result screen and records it in
	 * screenCode; an index other than 0, 1 or 2 changes nothing.
	 */
	private void screenEnabled(int screenIndex) {
		if(screenIndex==0){
			screenCode=0;
			flipper.setVisibility(View.VISIBLE);
			gameQuestion.setVisibility(View.GONE);
			gameClear.setVisibility(View.GONE);
		}
		else if(screenIndex==1){
			screenCode=1;
			flipper.setVisibility(View.GONE);
			gameQuestion.setVisibility(View.VISIBLE);
			gameClear.setVisibility(View.GONE);
		}
		else if(screenIndex==2){
			screenCode=2;
			flipper.setVisibility(View.GONE);
			gameQuestion.setVisibility(View.GONE);
			gameClear.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sound plays only when the sound_effects setting is on (default true) and the ringer is
	 * neither silent nor vibrate.
	 */
	public boolean isSoundEnabled() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int currentMode = audio.getRingerMode();
		return myPrefs.getBoolean("sound_effects", true) && currentMode != AudioManager.RINGER_MODE_SILENT && AudioManager.RINGER_MODE_VIBRATE != currentMode;
	}

	/**
	 * Same test with the AudioManager passed in.
	 */
	public boolean isSoundEnabled(AudioManager audio)
	{
		int currentMode = audio.getRingerMode();
		return myPrefs.getBoolean("sound_effects", true) && currentMode != AudioManager.RINGER_MODE_SILENT && AudioManager.RINGER_MODE_VIBRATE != currentMode;
	}

	/**
	 * Creates all nine players from raw resources; any may be null if creation fails, which every
	 * play site checks. Music looping is set in a try because a null player would throw.
	 */
	public void createSoundItems(Context context) {
		swoosh = MediaPlayer.create(context, R.raw.swoosh);
		init = MediaPlayer.create(context, R.raw.on_traks);
		try
		{
			init.setLooping(true);
		}
		catch(Exception ex)
		{
			
		}
		correct = MediaPlayer.create(context, R.raw.question_answered_correct);
		incorrect = MediaPlayer.create(context, R.raw.question_answered_incorrect2);
		unanswered = MediaPlayer.create(context, R.raw.question_unanswered);
		gameFailed = MediaPlayer.create(context, R.raw.game_failed);
		buttonPressed = MediaPlayer.create(context, R.raw.button_pressed);
		questionAppear = MediaPlayer.create(context, R.raw.question_appear);
		toNextGame = MediaPlayer.create(context, R.raw.to_next_game);
	}
	
	/**
	 * Same players from the stored activity, without setting the music to loop, so callers set
	 * looping themselves; a null activity is only logged.
	 */
	public void createSoundItems() {
		if(activity==null)
			Log.e("GameFragment","Activity null");
		swoosh = MediaPlayer.create(activity, R.raw.swoosh);
		init = MediaPlayer.create(activity, R.raw.on_traks);
		correct = MediaPlayer.create(activity, R.raw.question_answered_correct);
		incorrect = MediaPlayer.create(activity, R.raw.question_answered_incorrect2);
		unanswered = MediaPlayer.create(activity, R.raw.question_unanswered);
		gameFailed = MediaPlayer.create(activity, R.raw.game_failed);
		buttonPressed = MediaPlayer.create(activity, R.raw.button_pressed);
		questionAppear = MediaPlayer.create(activity, R.raw.question_appear);
		toNextGame = MediaPlayer.create(activity, R.raw.to_next_game);
	}
	
	/**
	 * Stops and releases each player and nulls its field so play sites skip it. stop and release
	 * sit in separate try blocks, so a player that rejects stop is still released. With boolInit
	 * false the music player is kept.
	 */
	public void destroySoundItems(boolean boolInit){
		if(boolInit){
			if(init!=null){
				try
				{
					init.stop();
				}
				catch(Exception ex)
				{
					
				}
				try
				{
					init.release();
				}
				catch(Exception ex)
				{
					
				}
				init = null;
			}
		}
		if(swoosh!=null){
			try
			{
				swoosh.stop();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				swoosh.release();
			}
			catch(Exception ex)
			{
				
			}
			swoosh = null;
		}
		if(correct!=null){
			try
			{
				correct.stop();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				correct.release();
			}
			catch(Exception ex)
			{
				
			}
			correct = null;
		}
		if(incorrect!=null){
			try
			{
				incorrect.stop();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				incorrect.release();
			}
			catch(Exception ex)
			{
				
			}
			incorrect = null;
		}
		if(unanswered!=null){
			try
			{
				unanswered.stop();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				unanswered.release();
			}
			catch(Exception ex)
			{
				
			}
			unanswered = null;			
		}
		if(gameFailed!=null){
			try
			{
				gameFailed.stop();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				gameFailed.release();
			}
			catch(Exception ex)
			{
				
			}
			gameFailed = null;
		}
		if(buttonPressed!=null){
			try
			{
				buttonPressed.stop();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				buttonPressed.release();
			}
			catch(Exception ex)
			{
				
			}
			buttonPressed = null;
		}
		if(questionAppear!=null){
			try
			{
				questionAppear.stop();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				questionAppear.release();
			}
			catch(Exception ex)
			{
				
			}				
			questionAppear = null;
		}
		if(toNextGame!=null){
			try
			{
				toNextGame.stop();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				toNextGame.release();
			}
			catch(Exception ex)
			{
				
			}				
			toNextGame = null;
		}
	}
	
	/**
	 * Back pressed during a question: stops the question, feedback, appear and final timers and
	 * the music, then returns to the level menu.
	 */
	public void onBackPressedCaseOne() {
		if(mCountDown!=null){
			try
			{
				mCountDown.cancel();
			}
			catch(Exception ex)
			{
				
			}
		}
		if(countDown!=null){
			try
			{
				countDown.cancel();
			}
			catch(Exception ex)
			{
				
			}
		}
		if(finalCountDown!=null){
			try
			{
				finalCountDown.cancel();
			}
			catch(Exception ex)
			{
				
			}
		}
		if(appearCountDown!=null){
			try
			{
				appearCountDown.cancel();
			}
			catch(Exception ex)
			{
				
			}
		}
		if(init!=null){
			try
			{
				init.stop();
			}
			catch(Exception ex)
			{
				
			}
		}
		// The dialog is hidden and the buttons re-enabled so the question screen starts clean the
		// next time a stage opens.
		dialog.setVisibility(View.GONE);
		setPauseButtons(true);
		initGamePage();
	}

	/**
	 * Hides the pause dialog, re-enables the buttons and returns to the menu; no timer is
	 * cancelled here.
	 */
	public void onBackPressedCaseTwo() {
		dialog.setVisibility(View.GONE);
		setPauseButtons(true);
		initGamePage();
	}

	/**
	 * Stores the host as LauncherActivity, so the cast requires that activity, and loads the
	 * settings before any view is made.
	 */
	public void onAttach(Activity activity) {
		this.activity = (LauncherActivity) activity;
		myPrefs = (activity).getSharedPreferences("settings", Context.MODE_PRIVATE);
		super.onAttach(activity);
	}
	
}
