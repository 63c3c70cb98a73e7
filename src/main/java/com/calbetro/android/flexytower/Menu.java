package com.calbetro.android.flexytower;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;

import com.calbetro.android.processing.traer.physics.Particle;
import com.calbetro.android.processing.traer.physics.ParticleSystem;
import com.calbetro.android.processing.widgets.APMediaPlayer;
import com.ads.AdController;
import com.ads.AdListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ketai.data.KetaiSQLite;
import ketai.ui.KetaiGesture;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * Single sketch that runs the menus, the spring tower game, the tutorial video, the credits, high
 * scores and sharing, switching on currentState in draw().
 */
public class Menu extends PApplet implements AdListener {
	
	/**
	 * Costanti SQL
	 */
	private static final String CREATE_HIGHSCORE = 
			"CREATE TABLE HighScore " +
			"(id INTEGER PRIMARY KEY AUTOINCREMENT, gametype INTEGER, score LONG)";
	
	/**
	 * LeadBolt Mobile Network
	 */
	private static final String LB_BANNER_ID = "YOUR_LB_BANNER_ID";
	private static final String LB_INTERSTITIAL_ID = "YOUR_LB_INTERSTITIAL_ID";

	/** Controller per la finestra pubblicitaria specifica */
	private AdController lbBanner;
	private AdController lbInter;
	
	/**
	 * Riferimento per i suoni del gioco
	 */
	private APMediaPlayer dropPlayer;
	public static APMediaPlayer mainPlayer;
	
	/**
	 * Parametro di stato per sapere se i suoni sono in esecuzione.
	 */
	private boolean resumePlay;
	
	/**
	 * Parametro di stato per sapere se siamo in LeadBolt.
	 */
	private boolean inLeadBolt;
	
	
	/**
	 * Le immagini da utilizzare nell'applicazione.
	 */
	private PImage sfondo, sfondoInGame, btnShare;
	
	/**
	 * Parametri di calcolo per la gestione dell'immagine.
	 */
	private float resizeFactorX = -1, resizeFactorY = -1;
	
	/**
	 * Parametri per la gestione delle finestre.
	 */
	private final float standardX = 400F;
	/**
	 * Layout is designed for a 400x600 space; every design value is divided by resizeFactorX or
	 * resizeFactorY to get pixels.
	 */
	private final float standardY = 600F;
	private final float standardGrassY = 80F;
	private final float menuLeft = 50F;
	private final float menuTop = 180F;
	private final float menuRight = 350F;
	private final float menuBottom = 430F;
	private final float fontSize = 24F;
	
	private final float textOffsetX = 10F;
	private final float verticalSpacing = 5F;
	
	/**
	 * Parametri di gioco correnti, impostati dalla scelta del pianeta
	 * e utilizzati ad ogni reset del gioco.
	 */
	// Gravita'.
	private float mStandardGravity = 0.6F;
	// Massa dei vertici.
	private float mStandardMass = 0.005F;
	// Forza delle molle.
	private float mStandardSpringStrength = 0.04F;
	// Attrito delle molle.
	private float mStandardSpringDamping = 0.01F;
	// Numero di segmenti per giocare.
	private int mStandardNumberOfSegments = 20;
	// Massimo numero di connessioni tra vertici dell'edificio.
	private int mStandardMaxConnections = 4;
	// Massimo tempo per giocare.
	private float mStandardTimer = 100F;
	
	/**
	 * Le istanze di MenuItem per la gestione della finestra iniziale.
	 */
	private PFont menuFont;
	private ArrayList<MenuItem> menuElements = new ArrayList<MenuItem>();
	
	/**
	 * Istanza di GameItem per la gestione del menu di scelta del livello di gioco
	 * a "High score".
	 */
	private ArrayList<GameItem> gameHighElements = new ArrayList<GameItem>();
	
	/**
	 * Istanza di GameItem per la gestione del menu di scelta del livello di gioco
	 * a tempo.
	 */
	private ArrayList<GameItem> gameTimeElements = new ArrayList<GameItem>();
	
	/**
	 * Costanti che definisco le possibili fasi del gioco.
	 */
	private final int STATE_MENU_SCREEN = 0;
	
	/** Stato per il menu "HIGH" */
	private final int STATE_HIGH_MODE = 10;
		/**
		 * Tens digit is the mode (1 high, 2 time), units digit the planet. The same numbers are
		 * the gametype codes in the HighScore table.
		 */
		private final int STATE_HIGH_MOON = 11;
		private final int STATE_HIGH_EARTH = 12;
		private final int STATE_HIGH_JUPITER = 13;

	/** Stato per il menu "TIME" */
	private final int STATE_TIME_MODE = 20;
		private final int STATE_TIME_MOON = 21;
		private final int STATE_TIME_EARTH = 22;
		private final int STATE_TIME_JUPITER = 23;

	private final int STATE_TUTORIAL_MODE = 30;
	private final int STATE_CREDITS = 40;
	
	/** La fase del menu corrente */
	private int currentState = STATE_MENU_SCREEN;
	/** Il menu al quale vogliamo transitare */
	private int wantedState = -1;
	/** L'elemento del menu a cui vogliamo transitare */
	private int menuSelected = -1;
	
	private int gameHighSelected = -1;
	/** L'elemento del menu Game a cui vogliamo transitare */
	private int wantedGHState = -1;
	
	private int gameTimeSelected = -1;
	/** L'elemento del menu Game a cui vogliamo transitare */
	private int wantedGTState = -1;
	
	/**
	 * Booleano che indica se le scritte dei menu devono
	 * essere disegnate normalmente, oppure se un elemento
	 * e' stato premuto.
	 */
	private boolean fingerDown = false;
	
	/**
	 * Booleano che indica se bisogna resettare i valori per
	 * iniziare una nuova partita.
	 */
	private boolean newGame = false;
	
	/**
	 * Booleano che aiuta ad inizializzare parametri per la
	 * corretta esecuzione dei crediti.
	 */
	private boolean credits = false;
	
	/**
	 * Contatore per la pausa di visualizzazione di un menu.
	 */
	private int timer = 0;

	/**
	 * Parametri interni per la gestione dell'elemento "Game".
	 */
	// Altezza corrente.
	private float maxH = 0F;
	// Variabile di appoggio per determinare l'altezza corrente.
	private float rmax = 0F;
	// Se viene premuto lo schermo durante il gioco.
	private boolean fingerDownGame = false;
	// Numero di turni della partita.
	private int turn = 0;
	// Controllo di fine attivita'.
	private boolean endGame = false;
	// Tempo di gioco (solo per la modalita' a tempo)
	private BigDecimal gameTimer = new BigDecimal(0);
	
	// Tempo di pausa salvato.
	private BigDecimal saveTimer = new BigDecimal(0);
	// Tempo precedente del timer.
	private float prevTimer = 0F;
	// Tempo attuale del timer.
	private float actualTimer = 0F;
	// Se iniziare il timer di gioco per la modalita' a tempo
	private boolean startTimer = false;
	
	/**
	 * Variabili per impostare i valori in base alla risoluzione
	 * dello schermo.
	 */
	private float gGravity = 0F;
	private float gMass = 0F;
	private float gLineStroke = 0F;
	private float gCircleStroke = 0F;
	private float gLimitStroke = 0F;
	private float gFontSize = 0F;
	private float gMaxFingerDist = 0F;
	private float gGroundDampingHeight = 0F;
	private float gTextPosY = 0F;
	private float gNormalizedHeight = 0F;
	private float gScoreFontSize = 0F;
	
	/**
	 * Parametri di configurazione per i crediti.
	 */
	private float mCreditsStandardX = 200F;
	private float mCreditsStandardY = 520F;
	private float mCreditsStandardZ = -200F;
	private float mCreditsStandardStep = 12F;
	private float mCreditsStandardFont = 40F;
	private float mCreditsStandardSpacing = 40F;
	
	private float mCreditsX = -1F;
	private float mCreditsY = -1F;
	private float mCreditsZ = -1F;
	private float mCreditsStep = -1F;
	private float mCreditsFont = -1F;
	private float mCreditsSpacing = -1F;
	
	private float mLoops = 0F;
	
	/**
	 * Parametri di configurazione per il pulsante "share"
	 */
	private float sharePosX = -1F;
	private float sharePosY = -1F;
	private int standardShareWidth = 80;
	private int standardShareHeight = 80;
	private int standardShareBorder = 10;
	private int standardShareLine = 10;
	private int standardShareCircle = 15;
	private int shareWidth = -1;
	private int shareHeight = -1;
	private boolean sharePressed = false;
	
	/**
	 * Parametri di configurazione per il lancio degli Intent.
	 */
	private int mCalledIntent = -1;
	private final int VIDEO_INTENT = 1001;
	
	
	/**
	 * Il modello con tutte le molle.
	 */
	private ParticleSystem physics;
	
	/**
	 * I punti che compongono la struttura dell'edificio.
	 */
	private ArrayList particles;
	
	/**
	 * La lista delle molle che compongono l'edificio.
	 */
	private ArrayList springs;
	
	/** Posizione corrente del dito */
	private float glX,glY;
	
	/** Parametri valori scores in base al tipo di gioco */
	private int mHighScore_Moon = 0, mHighScore_Moon_Time = 0;
	private int mHighScore_Earth = 0, mHighScore_Earth_Time = 0;
	private int mHighScore_Jupiter = 0, mHighScore_Jupiter_Time = 0;
	private int mHighScore = 0;
	
	/** Controller per il Database SQLite */
	private KetaiSQLite mDB;
	
	/** Controller per le gestione del Touch schermo */
	private KetaiGesture gesture;
	
	/**
	 * Funzioni standard.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** Dichiara il controller del banner pubblicitario */
		lbBanner = new AdController(this, LB_BANNER_ID, this);
		
		/** Dichiara il controller della finestra pubblicitaria interstitial */
		lbInter = new AdController(this, LB_INTERSTITIAL_ID, this);
		
		/** Carica il banner pubblicitario. */
		lbBanner.loadAd();
	}
	
	@Override
	public void setup() {
		/** Impostiamo il contatto con DB SQLite */
		checkDB();
		
		/**
		 * Carichiamo il font ed il layer per la gestione
		 * di tutti i testi della schermata iniziale.
		 */ 
		menuFont = loadFont("2006-48.vlw");
		
		/** Carico le textures utilizzate nell'applicazione. */
		sfondo = loadImage("sfondo.jpg");
		sfondoInGame = loadImage("sfondoingame.jpg");
		
		/** Setta il controller Ketai Gestures */
		gesture = new KetaiGesture(this);
		
		/** Setto la modalita' del testo per la grafica 3D. */
		textMode(SCREEN);
		
		/** Imposto l'allineamento dei rettangoli. */
		rectMode(CORNER);

		/** Compensiamo la risoluzione dello schermo in base al preset. */
		resizeFactorX = standardX / width;
		// Values are -1 until here. On an 800x1200 screen both are 0.5, so a design value of 50
		// becomes 100 px.
		resizeFactorY = standardY / height;
		
		/**
		 * Ridimensiono l'immagine dello sfondo rispetto alla dimensione
		 * dello schermo.
		 */
		sfondo.resize(width, height);
		sfondoInGame.resize(width, height);
		
    	// Ridimensione il bottone di share in base alle dimensioni dello schermo
    	shareWidth = round(standardShareWidth / resizeFactorX);
    	// 80 design units; 160 px at factor 0.5.
    	shareHeight = round(standardShareHeight / resizeFactorY);
    	
    	btnShare = loadImage("share.png");
    	btnShare.resize(shareWidth,shareHeight);
    	
		/**
		 * Creo gli elementi della schermata iniziale.
		 */
		// Tasto HIGH.
		MenuItem aMI1 = new MenuItem(
				getResources().getText(R.string.mm_high).toString(),
				menuFont,
				0,
				4,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_HIGH_MODE
				);
		menuElements.add(aMI1);
		
		// Tasto TIME.
		MenuItem aMI2 = new MenuItem(
				getResources().getText(R.string.mm_time).toString(),
				menuFont,
				1,
				4,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_TIME_MODE
				);
		menuElements.add(aMI2);

		// Tasto GUIDA/TUTORIAL.
		MenuItem aMI3 = new MenuItem(
				getResources().getText(R.string.mm_tutorial).toString(),
				menuFont,
				2,
				4,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_TUTORIAL_MODE
				);
		menuElements.add(aMI3);

		// Tasto CREDITI.
		MenuItem aMI4 = new MenuItem(
				getResources().getText(R.string.mm_credits).toString(),
				menuFont,
				3,
				4,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_CREDITS 
				);
		menuElements.add(aMI4);
		
		/** PUSH THE GAME HIGH ELEMENTS INTO THE ARRAYLIST MENU */
		GameItem aGH1 = new GameItem(
				getResources().getText(R.string.mh_moon).toString(),
				menuFont,
				0,
				3,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_HIGH_MOON,
				0.6F,
				0.01F,
				0.04F,
				0.01F,
				30,
				4,
				0
				);
		gameHighElements.add(aGH1);
		
		GameItem aGH2 = new GameItem(
				getResources().getText(R.string.mh_earth).toString(),
				menuFont,
				1,
				3,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_HIGH_EARTH,
				0.7F,
				0.008F,
				0.035F,
				0.008F,
				35,
				4,
				0
				);
		gameHighElements.add(aGH2);

		GameItem aGH3 = new GameItem(
				getResources().getText(R.string.mh_jupiter).toString(),
				menuFont,
				2,
				3,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_HIGH_JUPITER,
				0.8F,
				0.006F,
				0.03F,
				0.006F,
				40,
				5,
				0
				);
		gameHighElements.add(aGH3);

		/** PUSH THE GAME TIME ELEMENTS INTO THE ARRAYLIST MENU */
		GameItem aGT1 = new GameItem(
				getResources().getText(R.string.mt_moon).toString(),
				menuFont,
				0,
				3,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_TIME_MOON,
				0.6F,
				0.01F,
				0.04F,
				0.01F,
				100,
				4,
				60
				);
		gameTimeElements.add(aGT1);
		
		GameItem aGT2 = new GameItem(
				getResources().getText(R.string.mt_earth).toString(),
				menuFont,
				1,
				3,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_TIME_EARTH,
				0.7F,
				0.008F,
				0.035F,
				0.008F,
				100,
				4,
				75
				);
		gameTimeElements.add(aGT2);

		GameItem aGT3 = new GameItem(
				getResources().getText(R.string.mt_jupiter).toString(),
				menuFont,
				2,
				3,
				menuLeft,
				menuTop,
				menuRight,
				menuBottom,
				fontSize,
				textOffsetX,
				verticalSpacing,
				resizeFactorX,
				resizeFactorY,
				STATE_TIME_JUPITER,
				0.8F,
				0.006F,
				0.03F,
				0.006F,
				100,
				5,
				90
				);
		gameTimeElements.add(aGT3);
		
		/** Caricamento della traccia da usare come main */
		mainPlayer = new APMediaPlayer(this);
		mainPlayer.setMediaFile("olivemain.ogg");
		mainPlayer.setLooping(true);
		// Loops from launch. Each menu state restarts it if it has stopped.
		mainPlayer.start();
		
		/** Inizializza l'audioplayer con il file audio */
		dropPlayer = new APMediaPlayer(this);
		dropPlayer.setMediaFile("drop.ogg");
	}
	
	@Override
	public void draw() {
		// Game states copy that mode's best into mHighScore every frame before drawing.
		switch (currentState) {
		case STATE_MENU_SCREEN:
			if (!mainPlayer.isPlaying()) {
				mainPlayer.restart("olivemain.ogg");
			}
			image(sfondo, 0, 0);
			handleMenuDraw();
			break;
		case STATE_HIGH_MODE:
			if (!mainPlayer.isPlaying()) {
				mainPlayer.restart("olivemain.ogg");
			}
			image(sfondo, 0, 0);
			handleHighDraw();
			break;
		case STATE_HIGH_MOON:
			mHighScore = mHighScore_Moon;
			handleGameDraw();
			break;
		case STATE_HIGH_EARTH:
			mHighScore = mHighScore_Earth;
			handleGameDraw();
			break;
		case STATE_HIGH_JUPITER:
			mHighScore = mHighScore_Jupiter;
			handleGameDraw();
			break;
		case STATE_TIME_MODE:
			if (!mainPlayer.isPlaying()) {
				mainPlayer.restart("olivemain.ogg");
			}
			image(sfondo, 0, 0);
			handleTimeDraw();
			break;
		case STATE_TIME_MOON:
			mHighScore = mHighScore_Moon_Time;
			handleGameDraw();
			break;
		case STATE_TIME_EARTH:
			mHighScore = mHighScore_Earth_Time;
			handleGameDraw();
			break;
		case STATE_TIME_JUPITER:
			mHighScore = mHighScore_Jupiter_Time;
			handleGameDraw();
			break;
		case STATE_TUTORIAL_MODE:
			if (!mainPlayer.isPlaying()) {
				mainPlayer.restart("olivemain.ogg");
			}
			handleTutorialDraw();
			break;
		case STATE_CREDITS:
			if (!mainPlayer.isPlaying()) {
				mainPlayer.restart("olivemain.ogg");
			}
			handleCreditsDraw();
			break;
		}
	}
	
	/**
	 * Disegna tutto cio' che appartiene al menu
	 */
	private void handleMenuDraw() {
		// resetGame switches to CENTER for the ground strip. Restoring CORNER here is what keeps
		// the menu rectangles anchored at their top-left corner.
		rectMode(CORNER);
		textAlign(LEFT);
		
		if (fingerDown) {
			if (wantedState != -1) {
				timer++;
				
				menuElements.get(menuSelected).paintMenu();
				
				// frameRate is the measured frames per second, so the pressed item stays
				// highlighted for just over one second (31 frames at 30 fps) before the screen
				// switches.
				if (timer > frameRate) {
					timer = 0;
					fingerDown = false;
					currentState = wantedState;
					wantedState = -1;
				}
			} else {
				for (int i=0; i < menuElements.size(); i++) {
					menuElements.get(i).draw(255);
				}
			}
		} else {
			for (int i=0; i < menuElements.size(); i++) {
				menuElements.get(i).draw(255);
			}
		}
	}

	public void handleHighDraw() {
		rectMode(CORNER);
		textAlign(LEFT);
		
		if (fingerDown) {
			if (wantedGHState != -1) {
				timer++;
				
				gameHighElements.get(gameHighSelected).paintMenu();
				
				if (timer > frameRate) {
					timer = 0;
					fingerDown = false;
					currentState = wantedGHState;
					wantedGHState = -1;
					// Tells handleGameDraw to rebuild the physics and reset the timer on the first
					// frame of the new game.
					newGame = true;
				}
			} else {
				for (int i=0; i < gameHighElements.size(); i++) {
					gameHighElements.get(i).draw(255);
				}
			}
		} else {
			for (int i=0; i < gameHighElements.size(); i++) {
				gameHighElements.get(i).draw(255);
			}
		}
	}

	public void handleTimeDraw() {
		rectMode(CORNER);
		textAlign(LEFT);
		
		if (fingerDown) {
			if (wantedGTState != -1) {
				timer++;
				
				gameTimeElements.get(gameTimeSelected).paintMenu();
				
				if (timer > frameRate) {
					timer = 0;
					fingerDown = false;
					currentState = wantedGTState;
					wantedGTState = -1;
					newGame = true;
				}
			} else {
				for (int i=0; i < gameTimeElements.size(); i++) {
					gameTimeElements.get(i).draw(255);
				}
			}
		} else {
			for (int i=0; i < gameTimeElements.size(); i++) {
				gameTimeElements.get(i).draw(255);
			}
		}
	}
	
	/**
	 * Mostra il video di spiegazione del gioco
	 */
	public void handleTutorialDraw() {
    	// Stops draw() so the video activity is started only once. onActivityResult restarts the
    	// loop.
    	noLoop();
    	mCalledIntent = VIDEO_INTENT;
    	
    	Intent videoPlaybackActivity = new Intent(this,VideoPlayer.class);
    	this.startActivityForResult(videoPlaybackActivity,0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Keys on mCalledIntent rather than requestCode. Results from any other activity leave the
		// state unchanged.
		if (mCalledIntent == VIDEO_INTENT) {
			currentState = STATE_MENU_SCREEN;
			endGame = false;
			turn = 0;
			credits = false;
			mCalledIntent = -1;
			loop();
		}
	}

	/**
	 * Mostra lo schermo dei crediti in 3D in grafica P3D
	 */
	private void handleCreditsDraw() {
		/**
		 * Inizializzo i parametri dei crediti.
		 */
		if (!credits) {
			// Set only on entry; credits=false makes the next visit recompute the positions,
			// including the scroll start.
			textMode(MODEL);
			
			mCreditsX = mCreditsStandardX / resizeFactorX;
			mCreditsY = mCreditsStandardY / resizeFactorY;
			// Converts 12 design units per second into pixels per frame. At factor 0.5 and 30 fps:
			// 12/0.5/30 = 0.8 px per frame.
			mCreditsStep = mCreditsStandardStep / resizeFactorY / frameRate;
			// Font and spacing scale by the square root of the factor, so they grow more slowly
			// than the layout. At factor 0.5: 40/0.707 ≈ 57.
			mCreditsFont = mCreditsStandardFont / sqrt(resizeFactorX);
			mCreditsSpacing = mCreditsStandardSpacing / sqrt(resizeFactorY);
			
			textSize(mCreditsFont);
		
			credits = true;
			mLoops = 0.0F;
		}
		
		/* Pulisco lo schermo sempre a fine ciclo */
		background(0);

		// The tilt and the z position of the text need the P3D renderer returned by
		// sketchRenderer.
		rotateX(PI/4);
		
		stroke(0);
		strokeWeight(5/resizeFactorY);
		directionalLight(250, 207, 63, 0, -200, -200);
		
		textAlign(CENTER); 
		String[] gC = getResources().getText(R.string.credits).toString().split("\\|");
		for (int i=0; i < gC.length; i++) {
			String line = gC[i];
			
			if (i == 2) {
				// The third credits line gets the version name appended; it becomes "V " followed
				// by nothing if the lookup fails.
				line += " V " + getManifestVersion();
			}
			
			text(line,mCreditsX,mCreditsY + i * mCreditsSpacing,mCreditsStandardZ);
		}

		// I crediti scorrono per un tempo ridotto.
		if (mLoops > mCreditsFont * gC.length * 2.4F) {
			// Ends the credits once the total scroll exceeds 2.4 font heights per line. For
			// example, 10 lines at font 57 stop after about 1368 px.
			currentState = STATE_MENU_SCREEN;
			endGame = false;
			turn = 0;
			credits = false;
		}
		
		mCreditsY -= mCreditsStep;
		mLoops += mCreditsStep;
	}
	
	/**
	 * Disegna nel caso siamo nella fase di gioco a torri
	 */
	public void handleGameDraw() {
		// Paused every frame so the menu music stays silent during play. The menu states restart
		// it when they are shown again.
		mainPlayer.pause();
		
		image(sfondoInGame, 0, 0);
		
		// newGame is raised by the mode menus, so the reset happens on the first frame of play,
		// before the end checks below.
		if (newGame) {
			resetGame();
			newGame = false;
		}
		
		if (currentState == STATE_HIGH_MOON || currentState == STATE_HIGH_EARTH || currentState == STATE_HIGH_JUPITER) {
			if (turn >= mStandardNumberOfSegments) {
				endGame = true;
			}
		}
		
		if (currentState == STATE_TIME_MOON || currentState == STATE_TIME_EARTH || currentState == STATE_TIME_JUPITER) {
			if (gameTimer.floatValue() <= 0) {
				endGame = true;
			}
		}
		
		// startTimer is false until the first drop in a time mode, so the countdown does not run
		// before the player starts.
		if (startTimer) {
			if (resumePlay) {
				gameTimer = saveTimer;
				// After a pause the saved value is restored and the reference tick is realigned,
				// so the time spent paused is not charged to the player.
				actualTimer = millis() / 100;
				prevTimer = actualTimer;
			} else {
				actualTimer = millis() / 100;
				// millis()/100 is integer division, so both readings are whole tenths of a second.
				// Dividing the difference by 10 turns it into seconds, rounded to one decimal. For
				// example, 1234 then 1237 subtracts 0.3 s.
				gameTimer = gameTimer.subtract(new BigDecimal((actualTimer - prevTimer) / 10f).setScale(1,BigDecimal.ROUND_HALF_UP));
				prevTimer = actualTimer;
			}
		}
		
		if (resumePlay) resumePlay = false;
		
		// Disegno il terreno
		stroke(0, 255, 0);

		// Aggiorna tutto il sistema 
		physics.tick();
		
		// rectMode is CENTER here, so this is a full-width strip centred on the grass line, 3
		// design units thick.
		rect(width/2, height-standardGrassY/resizeFactorY, width, 3/resizeFactorY);
		
		// Smaller y is higher on screen. rmax restarts at the bottom edge every frame and is
		// lowered to the topmost particle in the loop below.
		rmax = height;

		stroke(0);
		fill(0);
		noStroke();
		
		// Converts the highest line back to design units above the grass. With height 1200, factor
		// 0.5 and maxH 840: (1200-840)*0.5-80 = 100 m. The ground line maps to 0 m.
		int mm = round((height - maxH) * resizeFactorY - standardGrassY);
		String rightScoreBoard = "Score: " + mm + " m.";
		String leftScoreBoard = "";
		
		if (currentState == STATE_HIGH_MOON || currentState == STATE_HIGH_EARTH || currentState == STATE_HIGH_JUPITER){
			leftScoreBoard = "Left: " + (mStandardNumberOfSegments - turn);
		} else if (currentState == STATE_TIME_MOON || currentState == STATE_TIME_EARTH || currentState == STATE_TIME_JUPITER) {
			leftScoreBoard = "Time: " + gameTimer.toPlainString();
		}
		
		if (!endGame) {
			textSize(gScoreFontSize);
			textAlign(LEFT);
			fill(50);
			text(leftScoreBoard, 10/resizeFactorX, 29/resizeFactorY);
			fill(255, 255, 0);
			text(leftScoreBoard, 6/resizeFactorX, 25/resizeFactorY);
			
			textAlign(CENTER);
			fill(50);
			text("Best:" + mHighScore, width/2 - 14/resizeFactorX, 29/resizeFactorY);
			fill(255, 150, 0);
			text("Best:" + mHighScore, width/2 - 14/resizeFactorX, 25/resizeFactorY);
			
			textAlign(RIGHT);
			fill(50);
			text(rightScoreBoard, width-10/resizeFactorX, 29/resizeFactorY);
			fill(255, 255, 0);
			text(rightScoreBoard, width-6/resizeFactorX, 25/resizeFactorY);
			
			textAlign(LEFT);
			fill(0);
		}

		for (int i=0; i<particles.size(); i++) {
			Particle current = (Particle)particles.get(i);

			// Rimbalza se si tocano i bordi laterali.
			if (current.position().x() > width || current.position().x() < 0) {
				// Reflects the horizontal velocity and pulls the particle back inside 0..width.
				current.velocity().set(current.velocity().x() * -1, current.velocity().y(), 0);
				current.position().set(constrain(current.position().x(), 0, width), current.position().y(), 0);
			}

			// Rimbalza se si tocano il terreno ed il soffitto nel caso.
			if (current.position().y() > height - standardGrassY / resizeFactorY - 5 || current.position().y() < 0) {
				// The bounce triggers 5 px above the grass line, but the position is clamped to
				// the grass line itself.
				current.velocity().set(current.velocity().x(), current.velocity().y() * -1, 0);
				current.position().set(current.position().x(), constrain(current.position().y(), 0, height - standardGrassY / resizeFactorY), 0);
			}

			// Determina il punto piu' alto dell'edificio in costruzione.
			if (current.position().y() < rmax) rmax = current.position().y();

			// Disegna la particella.
			ellipse(current.position().x(), current.position().y(), gCircleStroke, gCircleStroke);
		}

		// Disegna le molle sulle particelle.
		strokeWeight(gLineStroke);
		stroke(0);
		for (int i=0; i<springs.size(); i++) {
			Spring tmp = (Spring)springs.get(i);
			tmp.draw();
		}

		// Disegna una linea tra le particelle quando l'utente preme lo schermo.
		int num = 0;
		for (int i=0; i<particles.size(); i++) {
			Particle current = (Particle)particles.get(i);

			// Within gGroundDampingHeight of the grass, velocity is halved every frame, so particles
			// near the ground settle instead of bouncing on.
			if (current.position().y() > height - standardGrassY / resizeFactorY - gGroundDampingHeight) {
				current.velocity().set(current.velocity().x()*0.5F, current.velocity().y()*0.5F, 0);
			}

			float d = dist(mouseX, mouseY, current.position().x(), current.position().y());
			// Uses the same distance limit, connection cap and index order as addParticle, so the
			// preview shows the springs that a release at this point would create.
			if (fingerDown && !endGame && d < gMaxFingerDist && num < mStandardMaxConnections) {
				stroke(0, 127); // semi-transparent line on new Particle connections
				line(mouseX, mouseY, current.position().x(), current.position().y());
				num++;
			}
		}

		// Avvicina gradualmente l'altezza massima a quella raggiunta dall'edificio.
		if (frameCount > 50) {
			// Eases the height marker toward the tallest particle by 1/20 of the gap each frame; a
			// 200 px gap moves 10 px. frameCount counts from sketch start, so the 50-frame wait
			// only affects the first frames after launch.
			maxH += ((rmax - maxH) / 20);
			// Clamps the marker to the grass line so the score cannot fall below 0 m once the
			// marker has settled.
			if (maxH > height - standardGrassY / resizeFactorY) maxH = height - standardGrassY / resizeFactorY;
		}

		int meters = round((height - maxH) * resizeFactorY - standardGrassY);
		if (!endGame) {
			strokeWeight(gLimitStroke);
			dline(0, maxH, width, maxH, 5F);
			
			textSize(gFontSize);
			textAlign(RIGHT);
			text(meters + "m", width-5, maxH-2);
		} else {
			textSize(gScoreFontSize);
			textAlign(LEFT);
			fill(50);
			text("Game Over - Score: " + meters + " m.", 24/resizeFactorX, 29/resizeFactorY);
			fill(255, 255, 0);
			text("Game Over - Score: " + meters + " m.", 20/resizeFactorX, 25/resizeFactorY);
			
			// Visualizzo il pulsante di Share.
			shareButton();

			// Runs every frame after game over, but it writes only when the score beats the stored
			// best. This means one write per new record.
			updateHighScore(meters);

			// Mostro il task per il risultato
			if (sharePressed) shareRecord();
		}
	}
	
	/**
	 * Renders the tower, game mode and score into an off-screen image and saves it to external
	 * storage for sharing. The path is the same every time, so each share overwrites the previous
	 * file.
	 */
	private void shareRecord() {
		PGraphics pg = createGraphics(width,height);
		pg.beginDraw();
		pg.rectMode(CENTER);
		pg.image(sfondoInGame, 0, 0);
		pg.textFont(menuFont,gScoreFontSize);
		
		// This extra tick advances the simulation one step beyond the frame already drawn.
		physics.tick();
		pg.rect(width/2, height-standardGrassY/resizeFactorY, width, 3/resizeFactorY);
		
		rmax = height;

		pg.fill(0);
		noStroke();
		
		for (int i=0; i<particles.size(); i++) {
			Particle current = (Particle)particles.get(i);

			// Rimbalza se si tocano i bordi laterali.
			if (current.position().x() > width || current.position().x() < 0) {
				current.velocity().set(current.velocity().x() * -1, current.velocity().y(), 0);
				current.position().set(constrain(current.position().x(), 0, width), current.position().y(), 0);
			}

			// Rimbalza se si tocano il terreno ed il soffitto nel caso.
			if (current.position().y() > height - standardGrassY / resizeFactorY - 5 || current.position().y() < 0) {
				current.velocity().set(current.velocity().x(), current.velocity().y() * -1, 0);
				current.position().set(current.position().x(), constrain(current.position().y(), 0, height - standardGrassY / resizeFactorY), 0);
			}

			// Determina il punto piu' alto dell'edificio in costruzione.
			if (current.position().y() < rmax) rmax = current.position().y();

			// Disegna la particella.
			pg.ellipse(current.position().x(), current.position().y(), gCircleStroke, gCircleStroke);
		}

		// Disegna le molle sulle particelle.
		pg.strokeWeight(gLineStroke);
		pg.stroke(0);
		for (int i=0; i<springs.size(); i++) {
			Spring tmp = (Spring)springs.get(i);
			
			pg.line(tmp.getX1(), tmp.getY1(), tmp.getX2(), tmp.getY2());
		}
		
		int meters = round((height - maxH) * resizeFactorY - standardGrassY);
		String gameType = "";
		
		switch (currentState) {
		case STATE_HIGH_MOON:
			gameType = "High Mode - Gravity Moon";
			break;
		case STATE_HIGH_EARTH:
			gameType = "High Mode - Gravity Earth";
			break;
		case STATE_HIGH_JUPITER:
			gameType = "High Mode - Gravity Jupiter";
			break;
		case STATE_TIME_MOON:
			gameType = "Time Mode - Gravity Moon";
			break;
		case STATE_TIME_EARTH:
			gameType = "Time Mode - Gravity Earth";
			break;
		case STATE_TIME_JUPITER:
			gameType = "Time Mode - Gravity Jupiter";
			break;
		}
		
		pg.textAlign(RIGHT);
		pg.textSize(gScoreFontSize);
		pg.textAlign(LEFT);
		pg.fill(50);
		pg.text(gameType, 24/resizeFactorX, 29/resizeFactorY);
		pg.text("Score: " + meters + " m.", 24/resizeFactorX, 59/resizeFactorY);
		pg.fill(255,255,0);
		pg.text(gameType, 20/resizeFactorX, 25/resizeFactorY);
		pg.text("Score: " + meters + " m.", 20/resizeFactorX, 55/resizeFactorY);
		pg.endDraw();
		
		String sharePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tinytower.jpg";
		
		// Processing picks the image format from the file extension, so the file is written as
		// JPEG.
		pg.save(sharePath);
		// Stops draw() so the share is not started again on the next frame while the chooser
		// opens.
		noLoop();
		callExternalIntent(sharePath);
    	// Cleared only after the chooser has been launched. Until then, every game-over frame
    	// would call shareRecord again.
    	sharePressed = false;
	}

	/**
	 * Builds a share chooser with one intent per app, each pinned to its package with setPackage.
	 * Restarts the draw loop that shareRecord stopped.
	 */
	private void callExternalIntent(String aFile) {
		Uri uri = Uri.fromFile(new File(aFile));
		
	    List<Intent> targetedShareIntents = new ArrayList<Intent>();
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    
	    PackageManager pm = getApplicationContext().getPackageManager();
	    // Only apps that accept a plain-text ACTION_SEND are offered.
	    List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent, 0);
	    
	    for(final ResolveInfo app : activityList) {
	        final String packageName = app.activityInfo.packageName;
	
	        final Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
		    targetedShareIntent.setType("text/plain");
		    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "Play Flexy Tower: " + "   http://play.google.com/store/apps/details?id=com.calbetro.android.flexytower\n \n");
	        
	        // Packages whose name contains either of these strings get only the text. All others
	        // get the JPEG as well, with a subject line.
	        if (packageName.toLowerCase().contains("facebook") || packageName.toLowerCase().contains("whatsapp")) {
	            targetedShareIntent.setType("text/plain");
	        } else {
			    targetedShareIntent.setType("image/jpeg");
			    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.sh_record).toString());
			    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	        }

	        targetedShareIntent.setPackage(packageName);
	        targetedShareIntents.add(targetedShareIntent);
	    }
	    
	    // The first targeted intent becomes the chooser's main entry and the rest go in
	    // EXTRA_INITIAL_INTENTS. At least one matching app is needed: remove(0) on an empty list
	    // throws IndexOutOfBoundsException.
	    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getText(R.string.sh_share).toString());
	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
	    this.startActivity(chooserIntent);
	    
		loop();
	}
	
	/**
	 * Inizializza i parametri iniziali per la partita, in funzione
	 * delle specifiche della risoluzione dello schermo.
	 */
	private void resetGame() {
		// The ground strip in handleGameDraw relies on CENTER. The menu handlers switch back to
		// CORNER.
		rectMode(CENTER);
		maxH = rmax = height; 

		gLineStroke = 10F/ resizeFactorY;
		gCircleStroke = 16F/ resizeFactorY;
		gLimitStroke = 2F/ resizeFactorY;
		gFontSize = 24F/ resizeFactorY;
		gScoreFontSize = 20F / resizeFactorY;
		
		gMaxFingerDist = 160F/ resizeFactorY;
		gGroundDampingHeight = 20F/ resizeFactorY;
		gTextPosY = 20F/ resizeFactorY;

		// Gravity is scaled to pixels like the layout; 0.7 at factor 0.5 becomes 1.4.
		gGravity = mStandardGravity / resizeFactorY;
		gMass = mStandardMass / resizeFactorY;

		physics = new ParticleSystem(gGravity, mStandardMass);
		particles = new ArrayList();
		springs = new ArrayList();

		// Starts at the mode's full time. addParticle compares against this exact value to detect
		// the first drop.
		gameTimer = new BigDecimal(mStandardTimer);
		
		startTimer = false;
		
    	// Keeps the share button from being hit until shareButton has placed it again.
    	sharePosX = -1F;
    	sharePosY = -1F;
    	
		sharePressed = false;
	}
	

	/**
	 * Drops a particle at the touch point and ties it to up to mStandardMaxConnections earlier
	 * particles within reach. Does nothing after the game has ended.
	 */
	public void addParticle(float posX, float posY) {
		if ( !endGame ) {  
			dropPlayer.start();
			
			// Abbiamo toccato la schermata per la prima volta in modalita' a tempo se il timer e' pari al massimo.
			if ((currentState == STATE_TIME_MOON || currentState == STATE_TIME_EARTH || currentState == STATE_TIME_JUPITER)
				&& gameTimer.compareTo(new BigDecimal(mStandardTimer)) == 0) {
				// gameTimer still equals the mode's full time only before the first tick has been
				// subtracted, so only the first drop starts the countdown.
				startTimer = true;
				prevTimer = millis() / 100;
			}
	
			// Each dropped particle has a fixed mass of 0.2, whatever the planet.
			particles.add(physics.makeParticle(0.2F, posX, posY, 0));
	
			// Connects springs to particles closer than gMaxFingerDist
			int num = 0;
			// Scans older particles in insertion order, so when more than the cap are in reach,
			// the oldest ones get the springs.
			for (int i=0; i<particles.size()-1; i++) {
				Particle current = (Particle)particles.get(particles.size()-1);
				Particle tmp = (Particle)particles.get(i);
				
				float d = dist(tmp.position().x(),tmp.position().y(),current.position().x(),current.position().y());
				if (d < gMaxFingerDist && num < mStandardMaxConnections) {
					springs.add(new Spring(current,tmp));
					// The rest length is the current distance, so a new spring starts unstretched.
					// The Spring object added above is only used for drawing; this call creates
					// the physical spring.
					physics.makeSpring(current, tmp, mStandardSpringStrength, mStandardSpringDamping, d); 
					num++;
				}
			}
	
			// Every drop counts as a turn. In high modes the game ends once turn reaches
			// mStandardNumberOfSegments.
			turn++;
		}
	}
	
	// Custom function. Draws a dashed line.
	public void dline(float _x1,float _y1,float _x2,float _y2,float res) {
		// Draws alternating dashes of length res. The start offset frameCount%(2*res) cycles from
		// 0 to 2*res-1 (0..9 for res 5), so the dashes march along the line from frame to frame.
		float d = dist(_x1,_y1,_x2,_y2);
		int cnt = 0;
		for (float l = frameCount%(2*res); l < d; l += res) {
			if (cnt%2==0) {
				// map turns a distance along the line into a 0..1 fraction for lerp.
				float pos1 = map(l, 0, d, 0, 1);
				float pos2 = map(l + res, 0, d, 0, 1);
				line(
				lerp(_x1, _x2, pos1), lerp(_y1, _y2, pos1),
				lerp(_x1, _x2, pos2), lerp(_y1, _y2, pos2)
				);
			}
			cnt++;
		}
	}
	
	/**
	 * Define what to do if the user presses the back button
	 */
	@Override
    public void onBackPressed() {
    	// While an ad is open, back goes to the ad controllers and resumes the game. Otherwise it
    	// returns to the menu from any screen, and exits from the menu.
    	if (!inLeadBolt) {
	    	if (currentState != STATE_MENU_SCREEN) {
	    		currentState = STATE_MENU_SCREEN;
	    		turn = 0;
	    		credits = false;
	    		if (endGame) {
	    			endGame = false;
	    			
	    			// The interstitial is loaded only when leaving a finished game.
	    			lbInter.loadAd();
	    		}
	    	} else {
	    		finish();
	    	}
    	} else {
    		// Mirrors onResume. The timer reference is realigned so the time spent in the ad is
    		// not charged.
    		inLeadBolt = false;
    		lbBanner.onBackPressed();
    		lbInter.onBackPressed();
    		
    		if (resumePlay) mainPlayer.start();
			prevTimer = millis() / 100;
    		loop();
    	}
    }
	
	/** Start or continue music when the app is started */
	@Override
	protected void onResume() {
		if (resumePlay) mainPlayer.start();
		// Realigns the countdown reference so the time spent paused is not subtracted.
		prevTimer = millis() / 100;
		
		loop();
		super.onResume();
	}
	
	/** Stop the music when the app is stopped */
	@Override
	protected void onPause() {
        // In tutorial mode the music is left playing. resumePlay records that the music was
        // playing, so onResume restarts it.
        if(mainPlayer.isPlaying()) {
            if (currentState != STATE_TUTORIAL_MODE ) mainPlayer.pause();
            resumePlay = true;
        }
		
        // Stops draw() while the activity is hidden. onResume restarts it.
        noLoop();
        
		// se il tempo non e' pari a zero, salvo.
		if (gameTimer.compareTo(new BigDecimal(0)) > 0) {
			// An expired timer never overwrites the saved value.
			saveTimer = gameTimer;
		}
		
        super.onPause();
	}
	
	@Override
	public void mousePressed() {
		// Only the menu screens react here. In game, touches are handled in surfaceTouchEvent.
		checkPhase();
	}
	
	@Override
	public int sketchWidth() {
		return displayWidth;
	}

	@Override
	public int sketchHeight() {
		return displayHeight;
	}
	
	 @Override
	 public String sketchRenderer()  {
	        return PApplet.P3D;
	 }
	 
	 @Override
	 public boolean surfaceTouchEvent(MotionEvent event) {
		 super.surfaceTouchEvent(event);
		 
		 switch (event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
			 fingerDown = true;
			 break;
		 case MotionEvent.ACTION_UP:
			 switch (currentState) {
			 case STATE_HIGH_MOON:
			 case STATE_HIGH_EARTH:
			 case STATE_HIGH_JUPITER:
				 
				 // During play, lifting the finger drops a particle at the lift point. After game
				 // over, a lift inside the share button only sets a flag, which the next draw()
				 // acts on.
				 if (!endGame) {
					 glX = event.getX();
					 glY = event.getY();
				        
					 // Cleared before dropping so the preview lines stop at release.
					 fingerDown = false;
					 addParticle(glX,glY);
				 } else {
			        // Controlla se e' stato premuto il pulsante di "Share".
					if (mouseX > sharePosX
				        	&& mouseX < sharePosX + shareWidth
				        	&& mouseY > sharePosY
				        	&& mouseY < sharePosY + shareHeight) {
				        // Esegue l'azione di share del risultato
				        sharePressed = true;
				    }
				 }
				 break;
			case STATE_TIME_MOON:
			case STATE_TIME_EARTH:
			case STATE_TIME_JUPITER:
				if (!endGame) {
					 glX = event.getX();
					 glY = event.getY();
				        
					 fingerDown = false;
					 addParticle(glX,glY);
				 } else {
			        // Controlla se e' stato premuto il pulsante di "Share".
					if (mouseX > sharePosX
				        	&& mouseX < sharePosX + shareWidth
				        	&& mouseY > sharePosY
				        	&& mouseY < sharePosY + shareHeight) {
				        // Esegue l'azione di share del risultato
				        sharePressed = true;
				    }
				 }
			    break;
			 }
		 }

		 // The gesture controller sees every event after the game's own handling.
		 return gesture.surfaceTouchEvent(event);
	 }
	 
		/**
		 * Controlla in che fase siamo e poi esegue la procedura
		 * per cambiare modalita', se richiesto.
		 */
		private void checkPhase() {
	        // Game, tutorial and credits states ignore presses here.
	        switch (currentState) {
	        case STATE_MENU_SCREEN:
	        	checkMenus();
	            break;
	        case STATE_HIGH_MODE:
	        	checkGameHigh();
	            break;
	        case STATE_TIME_MODE:
	        	checkGameTime();
	        	break;
	        }
	    }
	    
		/**
		 * Controlla se e' stato premuto uno dei tasti nella
		 * schermata iniziale.
		 */
	    private void checkMenus() {
			// Reset first, so a press that misses every item leaves no pending selection.
			wantedState = -1;
			for (int i=0; i<menuElements.size(); i++) {
				if (menuElements.get(i).overRect()) {
					wantedState = menuElements.get(i).getMenuSelection();
					menuSelected = i;
					break;
				}
			}
	    }
	    
		/**
		 * Controlla se e' stato premuto uno dei tasti nella
		 * schermata di scelta del pianeta per il "High Score".
		 */
	    private void checkGameHigh() {
			// Copies the planet's physics settings when an item is hit. mStandardTimer is left as
			// it was, since high modes never read the timer.
			wantedGHState = -1;
			for (int i=0; i<gameHighElements.size(); i++) {
				if (gameHighElements.get(i).overRect()) {
					wantedGHState = gameHighElements.get(i).getMenuSelection();
					gameHighSelected = i;
					
					// salvo i parametri per il pianeta.
					mStandardGravity = gameHighElements.get(i).getGravity();
					mStandardMass = gameHighElements.get(i).getMass();
					mStandardSpringStrength = gameHighElements.get(i).getSpringStrength();
					mStandardSpringDamping = gameHighElements.get(i).getSpringDamping();
					mStandardNumberOfSegments = gameHighElements.get(i).getNumberOfSegments();
					mStandardMaxConnections = gameHighElements.get(i).getMaxConnections();
					
					break;
				}
			}
			
	    }
	    
		/**
		 * Controlla se e' stato premuto uno dei tasti nella
		 * schermata di scelta del pianeta da gioco a "Time Mode".
		 */
	    private void checkGameTime() {
			wantedGTState = -1;
			for (int i=0; i<gameTimeElements.size(); i++) {
				if (gameTimeElements.get(i).overRect()) {
					wantedGTState = gameTimeElements.get(i).getMenuSelection();
					gameTimeSelected = i;
					
					// salvo i parametri per il pianeta.
					mStandardGravity = gameTimeElements.get(i).getGravity();
					mStandardMass = gameTimeElements.get(i).getMass();
					mStandardSpringStrength = gameTimeElements.get(i).getSpringStrength();
					mStandardSpringDamping = gameTimeElements.get(i).getSpringDamping();
					mStandardNumberOfSegments = gameTimeElements.get(i).getNumberOfSegments();
					mStandardMaxConnections = gameTimeElements.get(i).getMaxConnections();
					// Only time modes set the countdown; the high-mode items carry 0 here.
					mStandardTimer = gameTimeElements.get(i).getMaxTime();
					
					break;
				}
			}
			
	    }
	    
	    /**
	     * Disegna il bottone di Share/Condivisione del risultato
	     */
	    private void shareButton() {
	    	// camera() restores the default view and the depth test is disabled, so the flat
	    	// button draws on top of the scene.
	    	hint(DISABLE_DEPTH_TEST);
	    	camera();
	    	
	    	// Centres the button. At width 800 and factor 0.5: (800-160)/2 = 320. The hit test in
	    	// surfaceTouchEvent uses these coordinates.
	    	sharePosX = (width - standardShareWidth / resizeFactorX) / 2;
	    	sharePosY = (height - standardShareHeight / resizeFactorY) / 2;
	    	
	    	image(btnShare,sharePosX,sharePosY);
	    	
	    	hint(ENABLE_DEPTH_TEST);
	    }

		/**
		 * Restituisce il nome della versione dell'applicazione,
		 * oppure una stringa vuota in caso di errore.
		 */
		private String getManifestVersion() {
			// Stays empty if the package lookup throws; the error is only logged.
			String aReturnValue = "";
			
			PackageManager aPM = getApplicationContext().getPackageManager();
			PackageInfo aPI;

			try {
				aPI = aPM.getPackageInfo(getApplicationContext().getPackageName(), 0);
				aReturnValue = aPI.versionName;
			} catch (Exception _Ex) {
				Log.v("Paperace - getAppVersion","Errore in retrieve Package Info",_Ex);
			}
			
			return aReturnValue;
		}

	    @Override
	    public void finish() {
            android.os.Process.killProcess(android.os.Process.myPid());		
            super.finish();
	    }
	    
	    /**
	     * Verifica la presenza del database ed eventualmente lo 
	     * crea.
	     */
	    private void checkDB() {
	    	// Apro/creo il database
			mDB = new KetaiSQLite(this);
			
			// If the connection fails, all best scores stay at 0 for this run.
			if (mDB.connect()) {
				if (!mDB.tableExists("HighScore")) {
					mDB.execute(CREATE_HIGHSCORE);
				}

				// SQLite matches column names regardless of case, so gameType finds the gametype
				// column. Each code is the matching STATE_ constant.
				String aSQLStmt = "SELECT score FROM HighScore WHERE gameType = 11";
				mDB.query(aSQLStmt);
				
				if (mDB.next()) {
					// Carico il "mHighScore" per la visualizzazione a schermo
					mHighScore_Moon = mDB.getInt("score");
				}

				aSQLStmt = "SELECT score FROM HighScore WHERE gameType = 21";
				mDB.query(aSQLStmt);
				
				if (mDB.next()) {
					// Carico il "mHighScore" per la visualizzazione a schermo
					mHighScore_Moon_Time = mDB.getInt("score");
				}

				aSQLStmt = "SELECT score FROM HighScore WHERE gameType = 12";
				mDB.query(aSQLStmt);
				
				if (mDB.next()) {
					// Carico il "mHighScore" per la visualizzazione a schermo
					mHighScore_Earth = mDB.getInt("score");
				}

				aSQLStmt = "SELECT score FROM HighScore WHERE gameType = 22";
				mDB.query(aSQLStmt);
				
				if (mDB.next()) {
					// Carico il "mHighScore" per la visualizzazione a schermo
					mHighScore_Earth_Time = mDB.getInt("score");
				}

				aSQLStmt = "SELECT score FROM HighScore WHERE gameType = 13";
				mDB.query(aSQLStmt);
				
				if (mDB.next()) {
					// Carico il "mHighScore" per la visualizzazione a schermo
					mHighScore_Jupiter = mDB.getInt("score");
				}

				aSQLStmt = "SELECT score FROM HighScore WHERE gameType = 23";
				mDB.query(aSQLStmt);
				
				if (mDB.next()) {
					// Carico il "mHighScore" per la visualizzazione a schermo
					mHighScore_Jupiter_Time = mDB.getInt("score");
				}
			}
	    }

		private void updateHighScore(int score) {
			String aSQLStmt = "";
			
			// The gametype values written here equal the state constants (11..13, 21..23), one row
			// per mode.
			switch (currentState) {
			case STATE_HIGH_MOON:
				// Deleting first keeps at most one row per mode. The insert runs only if the
				// delete succeeded, but the in-memory best is updated either way.
				if (score > mHighScore_Moon) {
					aSQLStmt = "DELETE FROM HighScore WHERE gametype = 11";
					if (mDB.execute(aSQLStmt)) {
						aSQLStmt = "INSERT INTO HighScore (score, gametype) VALUES (" + score + ", 11)";
						mDB.execute(aSQLStmt);
					}

					mHighScore_Moon = score;
				}
			break;
			case STATE_HIGH_EARTH:
				if (score > mHighScore_Earth) {
					aSQLStmt = "DELETE FROM HighScore WHERE gametype = 12";
					if (mDB.execute(aSQLStmt)) {
						aSQLStmt = "INSERT INTO HighScore (score, gametype) VALUES (" + score + ", 12)";
						mDB.execute(aSQLStmt);
					}

					mHighScore_Earth = score;
				}
			break;
			case STATE_HIGH_JUPITER:
				if (score > mHighScore_Jupiter) {
					aSQLStmt = "DELETE FROM HighScore WHERE gametype = 13";
					if (mDB.execute(aSQLStmt)) {
						aSQLStmt = "INSERT INTO HighScore (score, gametype) VALUES (" + score + ", 13)";
						mDB.execute(aSQLStmt);
					}

					mHighScore_Jupiter = score;
				}
			break;
			case STATE_TIME_MOON:
				if (score > mHighScore_Moon_Time) {
					aSQLStmt = "DELETE FROM HighScore WHERE gametype = 21";
					if (mDB.execute(aSQLStmt)) {
						aSQLStmt = "INSERT INTO HighScore (score, gametype) VALUES (" + score + ", 21)";
						mDB.execute(aSQLStmt);
					}

					mHighScore_Moon_Time = score;
				}
			break;
			case STATE_TIME_EARTH:
				if (score > mHighScore_Earth_Time) {
					aSQLStmt = "DELETE FROM HighScore WHERE gametype = 22";
					if (mDB.execute(aSQLStmt)) {
						aSQLStmt = "INSERT INTO HighScore (score, gametype) VALUES (" + score + ", 22)";
						mDB.execute(aSQLStmt);
					}

					mHighScore_Earth_Time = score;
				}
			break;
			case STATE_TIME_JUPITER:
				if (score > mHighScore_Jupiter_Time) {
					aSQLStmt = "DELETE FROM HighScore WHERE gametype = 23";
					if (mDB.execute(aSQLStmt)) {
						aSQLStmt = "INSERT INTO HighScore (score, gametype) VALUES (" + score + ", 23)";
						mDB.execute(aSQLStmt);
					}

					mHighScore_Jupiter_Time = score;
				}
			break;
			}

		}

		@Override
		public void onAdAlreadyCompleted() {
			
		}

		@Override
		public void onAdCached() {
			
		}

		@Override
		public void onAdClicked() {
			// Same steps as onPause. inLeadBolt makes the next back press go to the ad
			// controllers.
			inLeadBolt = true;
			
            if(mainPlayer.isPlaying()) {
	            if (currentState != STATE_TUTORIAL_MODE ) mainPlayer.pause();
	            resumePlay = true;
	        }
			
            noLoop();
            
			// se il tempo non e' pari a zero, salvo.
			if (gameTimer.compareTo(new BigDecimal(0)) > 0) {
				saveTimer = gameTimer;
			}
		}

		@Override
		public void onAdClosed() {
			
		}

		@Override
		public void onAdCompleted() {

		}

		@Override
		public void onAdFailed() {

		}

		@Override
		public void onAdLoaded() {

		}

		@Override
		public void onAdPaused() {

		}

		@Override
		public void onAdProgress() {

		}

		@Override
		public void onAdResumed() {

		}
		
		/**
		 * Elementi per mostrare il menu dei pianeti.
		 */
		private class GameItem {
			/** String that will appear in the item */
			private String mGameText = "";
			
			/* Number of the menu item which need to be handled */
			private int mGamePos = -1;
			
			/* Total number of items in the current menu */
			private int mGameItems = -1;
			
			/* Coordinate of the menu */
			private float mGameLeft = -1, mGameTop = -1, mGameRight = -1, mGameBottom = -1;
			
			/* Font used to write text */
			private PFont mGameFont;
			
			/* Font size */
			private float mGameFontSize = -1;
			
			/* Text Offset in the X axis */
			private float mGTextOffsetX = -1;
			
			/* Vertical spacing between the menu items */
			private float mGVerticalSpacing = -1;
			
			/* Resize Factor for resolution */
			private float mGResizeFactorX = -1, mGResizeFactorY = -1;
			
			/* Defines which selection this game item is representing */
			private int mGameSelection = -1;
			
			/** Valori per i parametri dei vari tipi di gioco */
			private float mWantedGravity = -1, mWantedMass = -1;
			private float mWantedSpringStrength = 0.04F, mWantedSpringDamping = 0.01F;
			private int mWantedNumberOfSegments = 20, mWantedMaxConnections = 4;
			
			/** Valori per i parametri dei vari tipi di gioco "TIME" */
			private int mWantedMaxTime = 100;
			
			/* Defines X coordinate of item */
			private float posX = -1;
			/* Defines Y coordinate of item */
			private float posY = -1;
			/* Defines width of item on the screen */
			private float fWidth = -1;
			/* Defines height of item on the screen */
			private float fHeight = -1;
			
			/**
			 * The last seven arguments are the planet's game settings, copied into the Menu fields
			 * on selection. maxTime is only read in time modes.
			 */
			private GameItem(String gameText, PFont aGameFont,
					int gamePos, int gameItems,
					float gameLeft, float gameTop, float gameRight, float gameBottom, 
					float gameFontSize, 
					float textOffsetX, float verticalSpacing, 
					float resizeFactorX, float resizeFactorY,
					int menuSelection,
					// Parametri del GIOCO
					float wantedGravity,
					float wantedMass,
					float springStrength,
					float springDamping,
					int numberOfSegments,
					int maxConnections,
					int maxTime
					) {
				// Testo
				this.mGameText = gameText;
				
				// Font
				this.mGameFont = aGameFont;
				
				/** Posizione dell'elemento nel menu */
				this.mGamePos = gamePos;
				
				// Numero di items complessivi del menu
				this.mGameItems = gameItems;
				
				// Coordinate del menu generale
				this.mGameLeft = gameLeft;
				this.mGameTop = gameTop;
				this.mGameRight = gameRight;
				this.mGameBottom = gameBottom;
				
				// Dimensione caratteri
				this.mGameFontSize = gameFontSize;
				
				// Spazio iniziale nell'asse delle X
				this.mGTextOffsetX = textOffsetX;
				
				// Spazio tra i vari elementi del menu
				this.mGVerticalSpacing = verticalSpacing;
				
				// Risoluzione della schermata
				this.mGResizeFactorX = resizeFactorX;
				this.mGResizeFactorY = resizeFactorY;

				// Indica quale tipo di selezione questo elemento
				//	rappresenta (necessario per la selezione del gioco)
				this.mGameSelection = menuSelection;
				
                this.mWantedGravity = wantedGravity;
                this.mWantedMass = wantedMass;
                this.mWantedSpringStrength = springStrength;
                this.mWantedSpringDamping = springDamping;
                this.mWantedNumberOfSegments = numberOfSegments;
                this.mWantedMaxConnections = maxConnections;
                
                this.mWantedMaxTime = maxTime;
			}

			public void draw(int transparency) {
				float rMenuLeft = mGameLeft / mGResizeFactorX;
				float rMenuTop = mGameTop / mGResizeFactorY;
				float rMenuRight = mGameRight / mGResizeFactorX;
				float rMenuBottom = mGameBottom / mGResizeFactorY;
				float rFontSize = mGameFontSize / mGResizeFactorX;
				float rVerticalSpacing = mGVerticalSpacing / mGResizeFactorY;
				float rTextOffsetX = mGTextOffsetX / mGResizeFactorX;
			
				posX = rMenuLeft;
				fWidth = rMenuRight - rMenuLeft;
				// Splits the menu band into equal slots. At factor 1 with 3 items: 250/3 ≈ 83.3.
				// Item 1 starts at 83.3+180+5 = 268.3 and is 78.3 tall.
				posY = (rMenuBottom - rMenuTop) / mGameItems * mGamePos + rMenuTop + mGamePos * rVerticalSpacing;
				fHeight = (rMenuBottom - rMenuTop) / mGameItems - rVerticalSpacing;
				
				noStroke();
				fill(0, 0, 255, transparency);
				rect(posX, posY, fWidth, fHeight, round(50 / mGResizeFactorY));
				
			    // Ten nested rounded rectangles, each inset one design unit per side. The green
			    // channel rises to 250 at the fifth inset and falls after it, giving a ridge.
			    for(int i=0; i<5; i++) {
			      fill(0,i*50,255,transparency);
			      rect(posX+i/mGResizeFactorX,posY+i/mGResizeFactorY,
			    		  fWidth-(i*2/mGResizeFactorX),fHeight-(i*2/mGResizeFactorY),
			    		  round(50 / mGResizeFactorY));
			    }

			    for(int i=5; i<10; i++) {
			      fill(0,(10-i)*50,255,transparency);
			      rect(posX+i/mGResizeFactorX,posY+i/mGResizeFactorY,
			    		  fWidth-(i*2/mGResizeFactorX),fHeight-(i*2/mGResizeFactorY),
			    		  round(50 / mGResizeFactorY));
			    }
		
			    fill(0,255,255, transparency);
				// Testo della voce del menu.
				float offsetX = round(posX + rTextOffsetX + 10 / mGResizeFactorX);
				// Puts the baseline a quarter of the font size below the middle of the slot, which
				// roughly centres the text vertically.
				float offsetY = round(posY + fHeight/2 + rFontSize/4);
				textFont(mGameFont,rFontSize);
				text(mGameText, offsetX, offsetY);
			}
			
			/**
			 * Uses the rectangle computed by the last draw(). Before the first draw the width is
			 * -1, so nothing can be hit.
			 */
			private boolean overRect()  {
				return mouseX > posX 
						&&  mouseX < (posX + fWidth)
						&&  mouseY > posY 
						&&  mouseY < (posY + fHeight);
			}
			
			public void paintMenu() {
				float rFontSize = mGameFontSize / mGResizeFactorX;
				float rTextOffsetX = mGTextOffsetX / mGResizeFactorX;
				
				noStroke();
				fill(255,0,0);
				rect(posX, posY, fWidth, fHeight, round(50 / mGResizeFactorY));
			    
			    for(int i=0; i<5; i++) {
				      fill(255,i*50,0);
				      rect(posX+i/mGResizeFactorX, posY+i/mGResizeFactorY,
				    		  fWidth-(i*2/mGResizeFactorX), fHeight-(i*2/mGResizeFactorY),
				    		  round(50 / mGResizeFactorY));
				}

				for(int i=5; i<10; i++) {
				  fill(255,(10-i)*50,0);
				  rect(posX+i/mGResizeFactorX, posY+i/mGResizeFactorY,
						  fWidth-(i*2/mGResizeFactorX), fHeight-(i*2/mGResizeFactorY),
						  round(50 / mGResizeFactorY));
				}
				
				fill(255,255,0);

				// Testo della voce del menu.
				float offsetX = round(posX + rTextOffsetX + 10 / mGResizeFactorX);
				float offsetY = round(posY + fHeight/2 + rFontSize/4);
				textFont(mGameFont,rFontSize);
				text(mGameText, offsetX, offsetY);
			}
			
	        public int getMenuSelection() {
	        	return mGameSelection;
	        }
	        
	        public float getGravity() {
	        	return mWantedGravity;
	        }
	        
	        public float getMass() {
	        	return mWantedMass;
	        }
	        
	        public float getSpringStrength() {
	        	return mWantedSpringStrength;
	        }
	        
	        public float getSpringDamping() {
	        	return mWantedSpringDamping;
	        }
	        
	        public int getNumberOfSegments() {
	        	return mWantedNumberOfSegments;	        	
	        }
	        
	        public int getMaxConnections() {
	        	return mWantedMaxConnections;
	        }
	        
			public int getMaxTime() {
				return mWantedMaxTime;
			}
			
		}
		
		/**
		 * Elementi per mostrare il menu.
		 */
		private class MenuItem {
			/** String that will appear in the item */
			private String mMenuText = "";
			
			/* Number of the menu item which need to be handled */
			private int mMenuPos = -1;
			
			/* Total number of items in the current menu */
			private int mMenuItems = -1;
			
			/* Coordinate of the menu */
			private float mMenuLeft = -1, mMenuTop = -1, mMenuRight = -1, mMenuBottom = -1;
			
			/* Font size */
			private float mFontSize = -1;
			
			/* Text Offset in the X axis */
			private float mTextOffsetX = -1;
			
			/* Vertical spacing between the menu items */
			private float mVerticalSpacing = -1;
			
			/* Resize Factor for resolution */
			private float mResizeFactorX = -1, mResizeFactorY = -1;
			
			/* Defines which selection this menu item is representing */
			private int mMenuSelection = -1;
			
			/* Font to be used */
			private PFont mFont;
			
			/* Defines X coordinate of item */
			private float posX = -1;
			/* Defines Y coordinate of item */
			private float posY = -1;
			/* Defines width of item on the screen */
			private float fWidth = -1;
			/* Defines height of item on the screen */
			private float fHeight = -1;
			
			private MenuItem(String menuText, PFont aFont, int menuPos, int menuItems,
					float menuLeft, float menuTop, float menuRight, float menuBottom, float fontSize,
					float textOffsetX, float verticalSpacing, 
					float resizeFactorX, float resizeFactorY,
					int menuSelection) {
				// Testo
				this.mMenuText = menuText;
				
				// Font component
				this.mFont = aFont; 
				
				/** Posizione dell'elemento nel menu */
				this.mMenuPos = menuPos;
				
				// Numero di items complessivi del menu
				this.mMenuItems = menuItems;
				
				// Coordinate del menu generale
				this.mMenuLeft = menuLeft;
				this.mMenuTop = menuTop;
				this.mMenuRight = menuRight;
				this.mMenuBottom = menuBottom;
				
				// Dimensione caratteri
				this.mFontSize = fontSize;
				
				// Spazio iniziale nell'asse delle X
				this.mTextOffsetX = textOffsetX;
				
				// Spazio tra i vari elementi del menu
				this.mVerticalSpacing = verticalSpacing;
				
				// Risoluzione della schermata
				this.mResizeFactorX = resizeFactorX;
				this.mResizeFactorY = resizeFactorY;

				// Indica quale menu questo elemento intende volere
				//	alla sua selezione
				this.mMenuSelection = menuSelection;
			}

			public void draw(int transparency) {
				float rMenuLeft = mMenuLeft / mResizeFactorX;
				float rMenuTop = mMenuTop / mResizeFactorY;
				float rMenuRight = mMenuRight / mResizeFactorX;
				float rMenuBottom = mMenuBottom / mResizeFactorY;
				float rFontSize = mFontSize / mResizeFactorX;
				float rVerticalSpacing = mVerticalSpacing / mResizeFactorY;
				float rTextOffsetX = mTextOffsetX / mResizeFactorX;
			
				posX = rMenuLeft;
				fWidth = rMenuRight - rMenuLeft;
				// Same slot layout as GameItem with 4 items. At factor 1: 62.5 per slot, 57.5
				// tall, with item 1 at 247.5.
				posY = (rMenuBottom - rMenuTop) / mMenuItems * mMenuPos + rMenuTop + mMenuPos * rVerticalSpacing;
				fHeight = (rMenuBottom - rMenuTop) / mMenuItems - rVerticalSpacing;
				
				noStroke();
				fill(0, 0, 255, transparency);
				rect(posX, posY, fWidth, fHeight, round(50 / mResizeFactorY));

			    for(int i=0; i<5; i++) {
			    	fill(0,i*50,255,transparency);
			    	rect(posX+i/mResizeFactorX,posY+i/mResizeFactorY,
			    		  fWidth-(i*2/mResizeFactorX),fHeight-(i*2/mResizeFactorY),
			    		  round(50 / mResizeFactorY));
			    }

			    for(int i=5; i<10; i++) {
			    	fill(0,(10-i)*50,255,transparency);
			    	rect(posX+i/mResizeFactorX,posY+i/mResizeFactorY,
			    		  fWidth-(i*2/mResizeFactorX),fHeight-(i*2/mResizeFactorY),
			    		  round(50 / mResizeFactorY));
			    }
		
			    fill(0,255,255, transparency);
				// Testo della voce del menu.
				float offsetX = round(posX + rTextOffsetX + 10 / mResizeFactorX);
				float offsetY = round(posY + fHeight/2 + rFontSize/4);
				textFont(mFont,rFontSize);
				text(mMenuText, offsetX, offsetY);
			}
			
			/**
			 * Depends on draw() having run at least once to set the bounds.
			 */
			private boolean overRect()  {
				return mouseX > posX 
						&&  mouseX < (posX + fWidth)
						&&  mouseY > posY 
						&&  mouseY < (posY + fHeight);
			}
			
			public void paintMenu() {
				float rFontSize = mFontSize / mResizeFactorX;
				float rTextOffsetX = mTextOffsetX / mResizeFactorX;
				
				noStroke();
				fill(255,0,0);
			    rect(posX, posY, fWidth, fHeight, round(50 / mResizeFactorY));
			    
			    for(int i=0; i<5; i++) {
			      fill(255,i*50,0);
			      rect(posX+i/mResizeFactorX, posY+i/mResizeFactorY,
			    		  fWidth-(i*2/mResizeFactorX), fHeight-(i*2/mResizeFactorY),
			    		  round(50 / mResizeFactorY));
			    }

				for(int i=5; i<10; i++) {
					fill(255,(10-i)*50,0);
					rect(posX+i/mResizeFactorX, posY+i/mResizeFactorY,
							fWidth-(i*2/mResizeFactorX), fHeight-(i*2/mResizeFactorY),
							round(50 / mResizeFactorY));
				}
				
				fill(255,255,0);

				// Testo della voce del menu.
				float offsetX = round(posX + rTextOffsetX + 10 / mResizeFactorX);
				float offsetY = round(posY + fHeight/2 + rFontSize/4);
				textFont(mFont,rFontSize);
				text(mMenuText, offsetX, offsetY);
			}
			
	        public int getMenuSelection() {
	        	return mMenuSelection;
	        }
		}
		
	/**
	 * Holds only the two endpoints for drawing and for the share image. The physical spring lives
	 * in the ParticleSystem.
	 */
	private class Spring {
	    private Particle start;  // Particle at one end of spring
	    private Particle end;    // Particle at other end of spring

	    // Class constructor
	    private Spring(Particle _a, Particle _b) {
	      start = _a; 
	      end = _b;
	    }

	    public void draw() {
	      line(start.position().x(), start.position().y(), end.position().x(), end.position().y());
	    }

	    public float getX1() {
	    	return start.position().x();
	    }
	    
	    public float getY1() {
	    	return start.position().y();
	    }
	    
	    public float getX2() {
	    	return end.position().x();
	    }
	    
	    public float getY2() {
	    	return end.position().y();
	    }

	  }
}
