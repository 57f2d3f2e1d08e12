/*
 * Runs a falling-block game as a MIDlet. startApp builds the shared screen, web client, scheduler,
 * audio player, stored best score and the start, pause and score-submission forms, then shows a
 * splash screen and schedules run two seconds later. run shows the start menu on its first call
 * and the submission dialog on later calls. handleCommand is the dispatch point for the menu items
 * built here, since each of those registers this object as its listener. It matches the incoming
 * command by reference against the command fields to switch forms, restart or resume gameView,
 * change difficulty or sound, or hand the command to webClient. All layout sizes derive from
 * cellSize, which must be set before any form is built.
 */
package eu.weldaria.tetris;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.ScoreStore;
import unnamed.Board;
import unnamed.ColumnLayout;
import unnamed.Resources;
import unnamed.Scheduler;
import unnamed.ScoreEntry;
import unnamed.Spacer;
import unnamed.ActionItem;
import unnamed.Screen;
import unnamed.ScrollPane;
import unnamed.LayoutSizer;
import unnamed.GameCanvas;
import unnamed.GameListener;
import unnamed.AsyncImageLoader;
import unnamed.BlockTagHandler;
import unnamed.Localizer;
import unnamed.MenuCommand;
import unnamed.CommandHost;
import unnamed.WebClient;
import unnamed.SplashScreen;
import unnamed.Log;
import unnamed.Item;
import unnamed.TextItem;
import unnamed.ChoiceItem;
import unnamed.Bootstrap;
import unnamed.Form;
import unnamed.LanguageBundle;

public class Game extends MIDlet implements GameListener, CommandHost, Runnable
{
   /**
    * Commands are told apart only by reference in handleCommand, so several share the label "Menu"
    * but lead to different branches.
    */
   private MenuCommand consoleCommand;
   private MenuCommand menuCommand;
   private MenuCommand settingsCommand;
   private MenuCommand mainMenuCommand;
   private MenuCommand dialogCancelCommand;
   private MenuCommand backCommand;
   private MenuCommand mainCommand;
   private MenuCommand exitCommand;
   private MenuCommand level0Command;
   private MenuCommand level1Command;
   private MenuCommand level2Command;
   private MenuCommand level3Command;
   private MenuCommand enableAudioCommand;
   private MenuCommand disableAudioCommand;
   private MenuCommand cancelCommand;
   private MenuCommand playCommand;
   private MenuCommand rankingCommand;
   private MenuCommand helpCommand;
   private MenuCommand postCommand;
   private MenuCommand resumeCommand;
   private MenuCommand mobileSocialCommand;
   private WebClient webClient;
   /**
    * Shared screen singleton for this display; forms are shown through it, and most navigation
    * branches reset it with setMode(0) first.
    */
   public Screen gameCanvas;
   private static String appVersion;
   /**
    * Is 0 until run shows the first menu, then 1; startApp returns at once when it is 1, and run
    * uses it to pick its branch.
    */
   public static int initState = 0;
   /**
    * Board size in cells, used here only to derive cellSize.
    */
   private static int boardColumns = 10;
   private static int boardRows = 22;
   private String language;
   /**
    * Flipped by the enable/disable audio commands; showSettings reads it to set the checkbox and
    * pick which command the checkbox sends.
    */
   public static boolean soundEnabled = true;
   /**
    * Selected level from 0 to 3, mirrored into Board.startLevel and used to preselect the matching
    * row in showSettings.
    */
   private int difficulty;
   /**
    * Holds the stored best score after startApp; it is shown in the submission text and sent with
    * the ranking request.
    */
   public int score;
   private GameCanvas gameView;
   private Form startMenu;
   private Form pauseMenu;
   private Form submitScreen;
   private Spacer topBanner;
   private Spacer bottomBanner;
   private ScoreStore scoreStore;
   private ScoreEntry scoreEntry;
   /**
    * Half the largest square cell that fits the 10 by 22 board; banners are 5 cells tall, so a
    * screen with both reserves 10 cells.
    */
   private int cellSize;
   /**
    * run cancels it and then sets it to null.
    */
   public Scheduler scheduler;
   /**
    * Stays null if the sound resource or player could not be created.
    */
   public static Player audioPlayer;
   public LanguageBundle languageBundle;
   
   /**
    * Builds every command up front so handleCommand can compare by reference; labels pass through
    * Localizer.
    */
   public Game()
   {
      consoleCommand = new MenuCommand(Localizer.localize("Console"), 4, 1);
      menuCommand = new MenuCommand(Localizer.localize("Menu"), 4, 1);
      settingsCommand = new MenuCommand(Localizer.localize("\u00ce\u00a1\u00cf\u2026\u00ce\u00b8\u00ce\u00bc\u00ce\u00af\u00cf\u0192\u00ce\u00b5\u00ce\u00b9\u00cf\u201a"), 4, 1);
      mainMenuCommand = new MenuCommand(Localizer.localize("Menu"), 4, 1);
      dialogCancelCommand = new MenuCommand(Localizer.localize("Menu"), 4, 1);
      backCommand = new MenuCommand(Localizer.localize("Menu"), 4, 1);
      mainCommand = new MenuCommand(Localizer.localize("Main"), 4, 1);
      exitCommand = new MenuCommand(Localizer.localize("Exit"), 4, 1);
      level0Command = new MenuCommand(Localizer.localize("\u00ce\u2022\u00cf\u20ac\u00ce\u00af\u00cf\u20ac\u00ce\u00b5\u00ce\u00b4\u00ce\u00bf 0"), 4, 1);
      level1Command = new MenuCommand(Localizer.localize("\u00ce\u2022\u00cf\u20ac\u00ce\u00af\u00cf\u20ac\u00ce\u00b5\u00ce\u00b4\u00ce\u00bf 1"), 4, 1);
      level2Command = new MenuCommand(Localizer.localize("\u00ce\u2022\u00cf\u20ac\u00ce\u00af\u00cf\u20ac\u00ce\u00b5\u00ce\u00b4\u00ce\u00bf 2"), 4, 1);
      level3Command = new MenuCommand(Localizer.localize("\u00ce\u2022\u00cf\u20ac\u00ce\u00af\u00cf\u20ac\u00ce\u00b5\u00ce\u00b4\u00ce\u00bf 3"), 4, 1);
      enableAudioCommand = new MenuCommand(Localizer.localize("\u00ce\u2022\u00ce\u00bd\u00ce\u00b5\u00cf\ufffd\u00ce\u00b3\u00ce\u00bf\u00cf\u20ac\u00ce\u00bf\u00ce\u00af\u00ce\u00b7\u00cf\u0192\u00ce\u00b7 \u00ce\u00ae\u00cf\u2021\u00cf\u2030\u00ce\u00bd"), 4, 1);
      disableAudioCommand = new MenuCommand(Localizer.localize("\u00ce\u2018\u00cf\u20ac\u00ce\u00bd\u00ce\u00b5\u00ce\u00bd\u00ce\u00b5\u00cf\ufffd\u00ce\u00b3\u00ce\u00bf\u00cf\u20ac\u00ce\u00bf\u00ce\u00af\u00ce\u00b7\u00cf\u0192\u00ce\u00b7 \u00ce\u00ae\u00cf\u2021\u00cf\u2030\u00ce\u00bd"), 4, 1);
      cancelCommand = new MenuCommand(Localizer.localize("Cancel"), 4, 1);
      playCommand = new MenuCommand(Localizer.localize("Play"), 4, 1);
      rankingCommand = new MenuCommand("Ranking", 4, 1);
      helpCommand = new MenuCommand("\u00ce\u2019\u00ce\u00bf\u00ce\u00ae\u00ce\u00b8\u00ce\u00b5\u00ce\u00b9\u00ce\u00b1", 4, 1);
      postCommand = new MenuCommand("Post", 4, 1);
      new MenuCommand("Submit", 4, 1);
      resumeCommand = new MenuCommand("\u00ce\u2022\u00cf\u20ac\u00ce\u00b9\u00cf\u0192\u00cf\u201e\u00cf\ufffd\u00ce\u00bf\u00cf\u2020\u00ce\u00ae", 4, 1);
      mobileSocialCommand = new MenuCommand("Game Portal", 4, 1);
      // Matches the level 0 row that showSettings preselects.
      difficulty = 0;
   }
   
   protected void pauseApp()
   {
   }
   
   protected void startApp() 
   {
      try 
      {
         // Once run has shown the first menu, a later startApp call leaves the built state as it
         // is.
         if (Game.initState == 1) 
         {
            return;
         }
         
         Display display = Display.getDisplay(this);
         
         new Bootstrap();
         // The splash stays current until run fires after the 2000 ms delay scheduled at the end.
         display.setCurrent(new SplashScreen());
         
         try 
         {
            // A missing or unreadable "lang" property falls back to "EN" below.
            language = getAppProperty("lang");
         } catch (Exception e) 
         {
         }
         
         if (language == null) 
         {
            language = "EN";
         }
         
         languageBundle = new LanguageBundle("file://languageFile_" + language);
         
         // Reset so the first run call takes the menu branch.
         initState = 0;
         
         gameCanvas = Screen.getInstance(Display.getDisplay(this));
         
         gameCanvas.setFullScreenMode(true);
         
         try
         {
            // A missing or broken theme file is ignored and the default look is kept.
            Screen.applyTheme(new Resources("file://theme.properties"));
         } catch (Exception e) 
         {
         }
         
         try 
         {
            // Registers one handler class for two tag names and restores cookies under "MOBTRIS",
            // the same key destroyApp writes back. If construction throws, webClient stays null,
            // which destroyApp checks.
            webClient = new WebClient();
            Class registryClass = BlockTagHandler.class;

            webClient.register("column-info-menu-item", registryClass);
            webClient.register("row-tetris-shapes", registryClass);
            webClient.cookieStore.loadPersisted("MOBTRIS");
            // This object receives both the commands and the load callbacks raised by web content.
            webClient.commandListener = this;
            webClient.listener = this;
         } catch (Exception e) 
         {
         }
         
         try 
         {
            scheduler = new Scheduler();
         } catch (Exception e) 
         {
         }
         
         try 
         {
            // The version is sent in the ranking request query string.
            appVersion = getAppProperty("MIDlet-Version");
            InputStream is = this.getClass().getResourceAsStream("/sound.wav");
            audioPlayer = Manager.createPlayer(is, "audio/x-wav");
            // A loop count of 1 makes each start of the player play the sound once.
            audioPlayer.setLoopCount(1);
         } catch (Exception e) 
         {
         }
                  
         try
         {
            scoreStore = new ScoreStore();
            // With no stored entry, score starts at 0.
            scoreEntry = scoreStore.best;
            
            if (scoreEntry != null) 
            {
               score = scoreEntry.score;
            } else 
            {
               score = 0;
            }  
         } catch (Exception e) 
         {
         }
         
         // For a 240 by 320 screen: 240/10 = 24 and 320/22 = 14, so the minimum is 14 and the
         // halving below gives 7.
         cellSize = Math.min(gameCanvas.getWidth() / Game.boardColumns,
                             gameCanvas.getHeight() / Game.boardRows);
         // Integer division halves here, so 15 gives 7.
         cellSize = cellSize / 2;
         
         // Both banners span the full width and are 5 cells tall; showSettings and the help screen
         // set bottomBanner's y before use.
         topBanner = new Spacer(cellSize, 1);
         topBanner.setSize(gameCanvas.getWidth(), 5 * cellSize);
         
         bottomBanner = new Spacer(cellSize, 2);
         bottomBanner.setSize(gameCanvas.getWidth(), 5 * cellSize);
         
         // The pause menu gets the extra resume entry; both need cellSize and gameCanvas, so this
         // order is required.
         pauseMenu = buildMenu(true);
         startMenu = buildMenu(false);
         Form background;
         ChoiceItem yesChoice;
         ChoiceItem cancelChoice;
         Form choiceRow;
         Font font;
         TextItem textItem;
         ScrollPane scrollPane;
         int dialogHeight;
         int textTop;
         int scrollTop;

         // Score submission dialog: question in the upper half, choices in the lower half
         background = new Form(new LayoutSizer());
         background.setAlignment(33);
         background.setBackground(0);
         yesChoice = new ChoiceItem((byte) 5);
         yesChoice.setLabel(languageBundle.get("YES"));
         // Choosing yes sends rankingCommand, which loads the ranking page with the current score.
         yesChoice.setCommand(this.rankingCommand);
         yesChoice.setAlignment(33);
         yesChoice.setListener(this);
         cancelChoice = new ChoiceItem((byte) 5);
         cancelChoice.setLabel(languageBundle.get("CANCEL"));
         cancelChoice.setAlignment(33);
         // Cancel drops any pending web callback and returns to the menu.
         cancelChoice.setCommand(this.dialogCancelCommand);
         cancelChoice.setListener(this);
         choiceRow = new Form(new ColumnLayout(1, 2, 10, 5));
         choiceRow.add(yesChoice);
         choiceRow.add(cancelChoice);
         font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
         // The score is captured in the text now; updateSubmitScore replaces this item when the
         // score changes.
         textItem = new TextItem(languageBundle.get("Submit Score") + " (" + score + ") " + languageBundle.get("to") + " Game Portal" + languageBundle.get("?"), gameCanvas.getWidth());
         textItem.setAlignment(33);
         textItem.setFont(font);
         textItem.setForeground(0xffffff);
         textItem.pack();
         scrollPane = new ScrollPane(choiceRow, 0, false);
         // Choice row height is one large-font line plus 10 pixels, so a 20 pixel font gives 30.
         dialogHeight = font.getHeight() + 10;
         scrollPane.setSize(gameCanvas.getWidth(), dialogHeight);
         // Centres the text in the upper half: on a 320 pixel screen with 40 pixel text, (160 -
         // 40) / 2 = 60.
         textTop = (gameCanvas.getHeight() / 2 - textItem.getHeight()) / 2;
         textItem.y = textTop;
         // Centres the choices in the lower half: 160 + (160 - 30) / 2 = 225 for the same screen.
         scrollTop = gameCanvas.getHeight() / 2 + (gameCanvas.getHeight() / 2 - dialogHeight) / 2;
         scrollPane.y = scrollTop;
         // Add order fixes the indexes: the choices are item 0 and the text is item 1, which
         // updateSubmitScore reads and replaces.
         background.add(scrollPane);
         background.add(textItem);
         submitScreen = background;
         // Created last, once every form it may lead to exists.
         gameView = new GameCanvas(this);
         // run fires after the splash delay and shows the start menu.
         scheduleTask(this, 2000L);
      } catch (Throwable ex) 
      {
         Log.error("Exception on app start-up. ", ex);
         notifyDestroyed();
      }
   }
   
   /**
    * Cancelling first leaves at most one task pending, so a new call replaces an earlier one.
    */
   public final void scheduleTask(Runnable task, long delayMs) 
   {
      scheduler.cancel();
      scheduler.schedule(task, delayMs);
   }
   
   /**
    * Shows the pause menu when gameView is paused, otherwise the start menu.
    */
   public final void returnToMenu() 
   {
      showMenu();
   }
   
   /**
    * Builds a full-screen menu of large white entries, each sending its own command to this
    * object; appMenu adds the resume entry. Placement depends on whether the entries fit between
    * the two banners.
    */
   private Form buildMenu(boolean appMenu) 
   {
      Form main = new Form(new LayoutSizer());
      main.setAlignment(9);
      main.setBackground(0);
      main.setForeground(0xffffff);
      
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      Spacer cellBanner;
      Spacer footer;
      ActionItem resumeCell;
      ActionItem newGameCell;
      ActionItem rankingCell;
      ActionItem settingsCell;
      ActionItem helpCell;
      ActionItem socialCell;
      ActionItem exitCell;
      ActionItem consoleCell;
      ActionItem postCell;
      Form grid;
      ScrollPane scrollItem;
      int rowCount;
      int footerTop;
      int availableHeight;
      int gridTop;

      cellBanner = new Spacer(cellSize, 1);
      cellBanner.setSize(gameCanvas.getWidth(), 5 * cellSize);
      footer = new Spacer(cellSize, 2);
      footer.setSize(gameCanvas.getWidth(), 5 * cellSize);
      // The footer starts 4 cells above the bottom edge.
      footerTop = gameCanvas.getHeight() - 4 * cellSize;
      footer.y = footerTop;
      // Each entry is full width with the same font, colour and alignment, and differs only in
      // label and command.
      resumeCell = new ActionItem(languageBundle.get("Continue"), gameCanvas.getWidth(), 0);
      resumeCell.textAlign = 2;
      resumeCell.setFont(font);
      resumeCell.setAlignment(1);
      resumeCell.setForeground(0xffffff);
      resumeCell.setCommand(this.resumeCommand);
      resumeCell.setListener(this);
      newGameCell = new ActionItem(languageBundle.get("New Game"), gameCanvas.getWidth(), 0);
      newGameCell.textAlign = 2;
      newGameCell.setFont(font);
      newGameCell.setAlignment(1);
      newGameCell.setForeground(0xffffff);
      newGameCell.setCommand(this.playCommand);
      newGameCell.setListener(this);
      rankingCell = new ActionItem(languageBundle.get("Online Score"), gameCanvas.getWidth(), 0);
      rankingCell.textAlign = 2;
      rankingCell.setFont(font);
      rankingCell.setAlignment(1);
      rankingCell.setForeground(0xffffff);
      rankingCell.setCommand(this.rankingCommand);
      rankingCell.setListener(this);
      settingsCell = new ActionItem(languageBundle.get("Settings"), gameCanvas.getWidth(), 0);
      settingsCell.textAlign = 2;
      settingsCell.setFont(font);
      settingsCell.setAlignment(1);
      settingsCell.setForeground(0xffffff);
      settingsCell.setCommand(this.settingsCommand);
      settingsCell.setListener(this);
      helpCell = new ActionItem(languageBundle.get("Help"), gameCanvas.getWidth(), 0);
      helpCell.textAlign = 2;
      helpCell.setFont(font);
      helpCell.setAlignment(1);
      helpCell.setForeground(0xffffff);
      helpCell.setCommand(this.helpCommand);
      helpCell.setListener(this);
      socialCell = new ActionItem(languageBundle.get("Mobile Social"), gameCanvas.getWidth(), 0);
      socialCell.textAlign = 2;
      socialCell.setFont(font);
      socialCell.setAlignment(1);
      socialCell.setForeground(0xffffff);
      socialCell.setCommand(this.mobileSocialCommand);
      socialCell.setListener(this);
      exitCell = new ActionItem(languageBundle.get("Exit"), gameCanvas.getWidth(), 0);
      exitCell.textAlign = 2;
      exitCell.setFont(font);
      exitCell.setAlignment(1);
      exitCell.setForeground(0xffffff);
      exitCell.setCommand(this.exitCommand);
      exitCell.setListener(this);
      consoleCell = new ActionItem("Console", gameCanvas.getWidth(), 0);
      consoleCell.textAlign = 2;
      consoleCell.setFont(font);
      consoleCell.setAlignment(1);
      consoleCell.setForeground(0xffffff);
      consoleCell.setCommand(this.consoleCommand);
      consoleCell.setListener(this);
      postCell = new ActionItem(languageBundle.get("Post on Facebook"), gameCanvas.getWidth(), 0);
      postCell.textAlign = 2;
      postCell.setFont(font);
      postCell.setAlignment(1);
      postCell.setForeground(0xffffff);
      postCell.setCommand(this.postCommand);
      postCell.setListener(this);
      grid = new Form(new ColumnLayout(1));

      // Resume appears only in the menu shown while paused.
      if (appMenu) 
      {
         grid.add(resumeCell);
      }

      grid.add(newGameCell);
      grid.add(rankingCell);
      grid.add(settingsCell);
      grid.add(helpCell);
      grid.add(socialCell);
      grid.add(exitCell);
      grid.pack();
      // Pixel height of the grid at one font line plus 2 per entry: a 20 pixel font gives 132 for
      // six entries and 154 for seven.
      rowCount = (font.getHeight() + 2) * grid.getItemCount();
      // Space left after both 5-cell banners; gridTop centres the grid in it.
      availableHeight = gameCanvas.getHeight() - 10 * cellSize;
      gridTop = (availableHeight - rowCount) / 2;

      // Banners are shown only when the menu fits between them
      if (rowCount + 10 * cellSize < gameCanvas.getHeight()) 
      {
         grid.setSize(gameCanvas.getWidth(), rowCount);
         grid.y = gridTop + 5 * cellSize;
         main.add(cellBanner);
         main.add(grid);
         main.add(footer);
         main.setAlignment(32);
      } else if (rowCount + 10 * cellSize > gameCanvas.getHeight()
              && rowCount > gameCanvas.getHeight()) 
      {
         scrollItem = new ScrollPane(grid, 1, false);
         scrollItem.setSize(gameCanvas.getWidth(), gameCanvas.getHeight());
         main.add(scrollItem);
      } else 
      {
         grid.setSize(gameCanvas.getWidth(), rowCount);
         main.add(grid);
         main.setAlignment(32);
      }

      return main;
   }

   /**
    * The listener is set again on each call before the form is shown.
    */
   private void showMenu() 
   {
      if (!gameView.paused) 
      {
         startMenu.setListener(this);
         gameCanvas.show(startMenu);
      } else 
      {
         pauseMenu.setListener(this);
         gameCanvas.show(pauseMenu);
      }
   }

   /**
    * Rebuilt on every call so the checkbox, the command it sends and the focused level row match
    * soundEnabled and difficulty at that moment.
    */
   private void showSettings() 
   {
      Form settingsMenu = new Form(new LayoutSizer());
      settingsMenu.setAlignment(9);
      settingsMenu.setBackground(0);
      settingsMenu.setForeground(0xffffff);
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      // bottomBanner is shared with the help screen, so its y is set here each time.
      int bottomSpacerTop = gameCanvas.getHeight() - 4 * cellSize;
      bottomBanner.y = bottomSpacerTop;
      TextItem audioLabel = new TextItem(" " + languageBundle.get("Enable Audio") + "  ");
      audioLabel.setFont(font);
      audioLabel.setForeground(0xffffff);
      audioLabel.setWidth(font.stringWidth(" " + languageBundle.get("Enable Audio") + "  "));
      ChoiceItem audioChoice = new ChoiceItem((byte) 3);
      audioChoice.setFont(font);
      audioChoice.setAlignment(1);
      audioChoice.setForeground(0xffffff);

      // A checked box sends disableAudioCommand and an unchecked one sends enableAudioCommand, so
      // choosing it flips the setting.
      if (soundEnabled) 
      {
         audioChoice.setCommand(this.disableAudioCommand);
         audioChoice.checked = true;
      } else 
      {
         audioChoice.setCommand(this.enableAudioCommand);
         audioChoice.checked = false;
      }
      // Width of the label text, passed to the checkbox.
      audioChoice.labelWidth = audioLabel.getWidth();
      audioChoice.setWidth(4 * cellSize);
      audioChoice.pack();
      audioChoice.setListener(this);
      // Has no label or command and serves as a blank row between audio and level rows.
      ActionItem levelHeader = new ActionItem("", gameCanvas.getWidth(), 0);
      levelHeader.textAlign = 0;
      levelHeader.setFont(font);
      levelHeader.setForeground(0xffffff);
      TextItem levelLabel = new TextItem(" " + languageBundle.get("Diffic. Level"));
      levelLabel.setFont(font);
      levelLabel.setForeground(0xffffff);
      levelLabel.setWidth(font.stringWidth(" " + languageBundle.get("Diffic. Level")));
      ActionItem levelRow1 = new ActionItem(languageBundle.get("Level") + " 0",
              gameCanvas.getWidth(), 0);
      levelRow1.textAlign = 0;
      levelRow1.setFont(font);
      levelRow1.setAlignment(4);
      levelRow1.setForeground(0xffffff);
      levelRow1.setCommand(this.level0Command);
      levelRow1.setListener(this);
      ActionItem levelRow2 = new ActionItem(languageBundle.get("Level") + " 1",
              gameCanvas.getWidth(), 0);
      levelRow2.textAlign = 0;
      levelRow2.setFont(font);
      levelRow2.setAlignment(4);
      levelRow2.setForeground(0xffffff);
      levelRow2.setCommand(this.level1Command);
      levelRow2.setListener(this);
      ActionItem levelRow3 = new ActionItem(languageBundle.get("Level") + " 2",
              gameCanvas.getWidth(), 0);
      levelRow3.textAlign = 0;
      levelRow3.setFont(font);
      levelRow3.setAlignment(4);
      levelRow3.setForeground(0xffffff);
      levelRow3.setCommand(this.level2Command);
      levelRow3.setListener(this);
      ActionItem levelRow4 = new ActionItem(languageBundle.get("Level") + " 3",
              gameCanvas.getWidth(), 0);
      levelRow4.textAlign = 0;
      levelRow4.setFont(font);
      levelRow4.setAlignment(4);
      levelRow4.setForeground(0xffffff);
      levelRow4.setCommand(this.level3Command);
      levelRow4.setListener(this);
      // Seven rows: audio, blank, level label and the four level entries.
      Form settingsGrid = new Form(new ColumnLayout(1));
      Form audioRow = new Form(new LayoutSizer());
      Form levelRow = new Form(new LayoutSizer());
      levelRow.setBackground(0x999999);
      levelRow.add(levelLabel);
      levelRow.setSize(gameCanvas.getWidth(), font.getHeight() + 2);
      levelRow.pack();
      audioRow.setBackground(0x999999);
      audioRow.add(audioLabel);
      audioRow.add(audioChoice);
      audioRow.setSize(gameCanvas.getWidth(), font.getHeight() + 2);
      audioRow.pack();
      settingsGrid.add(audioRow);
      settingsGrid.add(levelHeader);
      settingsGrid.add(levelRow);
      settingsGrid.add(levelRow1);
      settingsGrid.add(levelRow2);
      settingsGrid.add(levelRow3);
      settingsGrid.add(levelRow4);
      settingsGrid.pack();
      // Seven rows of font height plus 2: a 20 pixel font gives 154.
      int gridHeight = (font.getHeight() + 2) * settingsGrid.getItemCount();
      settingsGrid.setSize(gameCanvas.getWidth(), gridHeight);
      int gridTop;

      // With cellSize 7 on a 320 pixel screen, 154 + 70 = 224 is not above 320, so the else branch
      // places the grid at (320 - 70 - 154) / 2 + 35 = 83 between the banners.
      if (gridHeight + (10 * cellSize) > gameCanvas.getHeight()) 
      {
         // Without room for banners the grid is centred on the whole screen.
         gridTop = (gameCanvas.getHeight() - gridHeight) / 2;
         settingsGrid.y = gridTop;
         settingsMenu.add(settingsGrid);
      } else 
      {
         gridTop = (gameCanvas.getHeight() - 10 * cellSize - gridHeight) / 2 + 5 * cellSize;
         settingsGrid.y = gridTop;
         settingsMenu.add(topBanner);
         settingsMenu.add(settingsGrid);
         settingsMenu.add(bottomBanner);
      }
      settingsMenu.setAlignment(32);
      settingsMenu.setListener(this);
      gameCanvas.show(settingsMenu);

      // Preselect the current difficulty
      if (difficulty == 0) 
      {
         levelRow1.setSelected(true);
         gameCanvas.focus(levelRow1);
      } else if (difficulty == 1) 
      {
         levelRow2.setSelected(true);
         gameCanvas.focus(levelRow2);
      } else if (difficulty == 2) 
      {
         levelRow3.setSelected(true);
         gameCanvas.focus(levelRow3);
      } else if (difficulty == 3) 
      {
         levelRow4.setSelected(true);
         gameCanvas.focus(levelRow4);
      }
   }

   /**
    * Builds new question text with the current score and swaps it in at the old text's y; removing
    * item 1 and appending puts the new text back at index 1, keeping the layout startApp set up.
    */
   public final void updateSubmitScore() 
   {
      Item oldText = submitScreen.getItem(1);
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      TextItem textItem = new TextItem(languageBundle.get("Submit Score") + " (" + score + ") " + languageBundle.get("to") + " Game Portal" + languageBundle.get("?"), gameCanvas.getWidth());
      textItem.setAlignment(33);
      textItem.setFont(font);
      textItem.setForeground(0xffffff);
      textItem.y = oldText.y;
      submitScreen.removeItem(1);
      submitScreen.add(textItem);
   }
   
   /**
    * Branches are checked in order: first the command fields by reference, then group choices,
    * then anything else, treated as a command from web content.
    */
   public final void handleCommand(Command cmd, Item item) 
   {
      if (cmd == exitCommand) 
      {
         // destroyApp stores cookies and settings; notifyDestroyed runs even if that throws.
         try 
         {
            destroyApp(false);
         } catch (Exception e) 
         {
            Log.error("Exception on app shutdown. ", e);
         }
         notifyDestroyed();
      } else if (cmd == playCommand) 
      {
         // Starts a fresh game and makes gameView the current display directly rather than showing
         // a form.
         gameCanvas.setMode(0);
         gameView.restart();
         gameView.resume();
         Display.getDisplay(this).setCurrent(gameView);
      } else if (cmd == resumeCommand) 
      {
         // The resume entry exists only in the pause menu, which is shown while gameView.paused is
         // true, so toggling leaves the paused state.
         gameCanvas.setMode(0);
         Display.getDisplay(this).setCurrent(gameView);
         gameView.togglePause();
      } else if (cmd == helpCommand) 
      {
         // Builds the help screen on each call: headings in red, text in a small font, a Back link
         // sending menuCommand. The same blank item is added at several places as a gap.
         gameCanvas.setMode(0);
         Form main = new Form(new LayoutSizer());
         main.setAlignment(9);
         main.setBackground(0);
         main.setForeground(0xffffff);
         Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
         Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         int bannerTop = gameCanvas.getHeight() - 4 * cellSize;
         bottomBanner.y = bannerTop;
         TextItem generalLabel = new TextItem(languageBundle.get("General"));
         generalLabel.setFont(font);
         generalLabel.setAlignment(4);
         generalLabel.setForeground(0xff0000);
         TextItem directionsLabel = new TextItem(languageBundle.get("Directions"));
         directionsLabel.setFont(font);
         directionsLabel.setAlignment(4);
         directionsLabel.setForeground(0xff0000);
         TextItem backLink = new TextItem(languageBundle.get("Back"));
         backLink.setFont(smallFont);
         backLink.setAlignment(4);
         backLink.setForeground(0xffffff);
         backLink.setCommand(this.menuCommand);
         backLink.setListener(this);
         TextItem generalText = new TextItem(languageBundle.get("GeneralText"));
         generalText.setFont(smallFont);
         generalText.setAlignment(4);
         generalText.setForeground(0xffffff);
         TextItem directionsText = new TextItem(languageBundle.get("DirectionsText"));
         directionsText.setAlignment(4);
         directionsText.setFont(smallFont);
         directionsText.setForeground(0xffffff);
         TextItem spacer = new TextItem(" ");
         spacer.setFont(smallFont);
         spacer.setForeground(0xffffff);
         Form helpGrid = new Form(new ColumnLayout(1));
         helpGrid.add(generalLabel);
         helpGrid.add(spacer);
         helpGrid.add(spacer);
         helpGrid.add(generalText);
         helpGrid.add(spacer);
         helpGrid.add(directionsLabel);
         helpGrid.add(spacer);
         helpGrid.add(spacer);
         helpGrid.add(directionsText);
         helpGrid.add(spacer);
         helpGrid.add(backLink);
         ScrollPane scrollPane = new ScrollPane(helpGrid, 1, false);
         // The scroll pane fills the space between the banners, so 320 - 70 = 250 pixels tall with
         // cellSize 7, starting 5 cells from the top.
         scrollPane.setSize(gameCanvas.getWidth(), gameCanvas.getHeight() - 10 * cellSize);
         scrollPane.setScrollbarVisible(true);
         scrollPane.y = 5 * cellSize;
         main.add(topBanner);
         main.add(scrollPane);
         main.add(bottomBanner);
         main.setListener(this);
         gameCanvas.show(main);
      } else if (cmd == settingsCommand) 
      {
         gameCanvas.setMode(0);
         showSettings();
      } else if (cmd == rankingCommand) 
      {
         // Score 1200 with language EN gives score=1200&lang=EN in the query. Load failures are
         // ignored and the current form stays.
         String params = "?app_id=1&version=" + appVersion + "&score=" + score + "&lang=" + language + "&fb=1";
         try 
         {
            this.webClient.loadMode = 2;
            this.webClient.loadUrl("http://m.gameportal.example/portal/mapp/index.jsp"
                    + params, "GET", null, null);
         } catch (Exception e) 
         {
         }
      } else if (cmd == mainCommand) 
      {
         gameCanvas.setMode(0);
      } else if (cmd == mobileSocialCommand) 
      {
         try 
         {
            // The GR language opens a different address; platformRequest hands the address to the
            // device.
            if (language != null && language.equals("GR")) 
            {
               this.platformRequest("http://m.gameportal.example");
            } else 
            {
               this.platformRequest("http://games.gameportal.example");
            }
         } catch (ConnectionNotFoundException e) 
         {
            e.printStackTrace();
         }
      } else if (cmd == backCommand) 
      {
         showMenu();
      } else if (cmd == menuCommand) 
      {
         gameCanvas.setMode(0);
         showMenu();
      } else if (cmd == enableAudioCommand) 
      {
         // While paused the menu is shown; otherwise settings are rebuilt so the checkbox shows
         // the new state.
         soundEnabled = true;
         gameCanvas.setMode(0);

         if (gameView.paused) 
         {
            showMenu();
         } else 
         {
            showSettings();
         }
      } else if (cmd == disableAudioCommand) 
      {
         soundEnabled = false;
         gameCanvas.setMode(0);

         if (gameView.paused) 
         {
            showMenu();
         } else 
         {
            showSettings();
         }
      } else if (cmd == level0Command) 
      {
         // Sets both the stored difficulty and Board.startLevel, then starts a new game at once.
         difficulty = 0;
         Board.startLevel = 0;
         gameCanvas.setMode(0);
         gameView.restart();
         gameView.resume();
         Display.getDisplay(this).setCurrent(gameView);
      } else if (cmd == level1Command) 
      {
         difficulty = 1;
         Board.startLevel = 1;
         gameCanvas.setMode(0);
         gameView.restart();
         gameView.resume();
         Display.getDisplay(this).setCurrent(gameView);
      } else if (cmd == level2Command) 
      {
         difficulty = 2;
         Board.startLevel = 2;
         gameCanvas.setMode(0);
         gameView.restart();
         gameView.resume();
         Display.getDisplay(this).setCurrent(gameView);
      } else if (cmd == level3Command) 
      {
         difficulty = 3;
         Board.startLevel = 3;
         gameCanvas.setMode(0);
         gameView.restart();
         gameView.resume();
         Display.getDisplay(this).setCurrent(gameView);
      } else if (cmd == dialogCancelCommand) 
      {
         // Removal errors, for example with nothing pending, are ignored.
         try 
         {
            this.webClient.removeLastCallback();
         } catch (Exception e) 
         {
         }
         gameCanvas.setMode(0);
         showMenu();
      } else if (cmd == mainMenuCommand) 
      {
         // Returns from web content: shows the menu, clears both soft keys and drops the last web
         // callback.
         gameCanvas.setMode(0);
         showMenu();
         try 
         {
            gameCanvas.getSoftKeys().setLeftCommand(null);
            gameCanvas.getSoftKeys().setRightCommand(null);
         } catch (Exception e) 
         {
         }

         this.webClient.removeLastCallback();
      } else if (cmd == consoleCommand) 
      {
         // Switches the screen to mode 2 with no display to go back to.
         gameCanvas.setMode(2);
         gameCanvas.setPreviousDisplay(null);
      } else if (cmd == cancelCommand) 
      {
         // Drops the pending load and restores the same soft keys that onLoaded sets after a page
         // loads.
         this.webClient.removeLastCallback();
         gameCanvas.getSoftKeys().setLeftCommand(mainMenuCommand);
         gameCanvas.getSoftKeys().setRightCommand(rankingCommand);
      } else if (item instanceof ChoiceItem 
              && ((ChoiceItem) item).type == 6) 
      {
         ((MenuCommand) cmd).group.select((ChoiceItem) item);
      } else 
      {
         // While web content loads, the right soft key offers cancel and the left is cleared.
         gameCanvas.getSoftKeys().setRightCommand(cancelCommand);
         gameCanvas.getSoftKeys().setLeftCommand(null);

         if (cmd instanceof MenuCommand) 
         {
            MenuCommand menu = (MenuCommand) cmd;
            String url = menu.target;

            // "remote://" links are opened in the platform browser
            if (url.startsWith("remote://")) 
            {
               try 
               {
                  this.platformRequest("http://" + url.substring(9, url.length()));
               } catch (ConnectionNotFoundException e) 
               {
                  e.printStackTrace();
               }
            } else 
            {
               try 
               {
                  // Any earlier pending callback is removed first, so the web client handles only
                  // this command's load.
                  this.webClient.removeLastCallback();
               } catch (Exception e) 
               {
               }
               this.webClient.handleCommand(cmd, item);
            }
         }
      }
   }

   public void commandAction(Command command, Displayable displayable) 
   {
   }

   /**
    * Passes the finished response to webClient, then sets the soft keys to main menu and ranking;
    * if that throws, both keys are cleared instead.
    */
   public final void onLoaded(String url, String method,
                                      Hashtable headers, AsyncImageLoader callback) 
   {
      Log.debug("Loading of URL[" + url + "] completed.");
      try 
      {
         this.webClient.onResponseLoaded(url, method, headers, callback);
         gameCanvas.getSoftKeys().setLeftCommand(mainMenuCommand);
         gameCanvas.getSoftKeys().setRightCommand(rankingCommand);
      } catch (Exception e) 
      {
         try 
         {
            gameCanvas.getSoftKeys().setLeftCommand(null);
            gameCanvas.getSoftKeys().setRightCommand(null);
         } catch (Exception e2) 
         {
         }
      }
   }

   public final void onError(String url, Throwable error) 
   {
   }

   /**
    * Cookies are written under the key startApp loaded them from, then screen settings are saved;
    * only an IOException is caught, and it is only logged.
    */
   protected void destroyApp(boolean unconditional) 
   {
      try 
      {
         if (webClient != null) 
         {
            webClient.cookieStore.store("MOBTRIS");
         }
         Screen.getSettings().save();
      } catch (IOException e) 
      {
         Log.warn("Failed to store cookies", e);
      }
   }
   
   public final void handleKeyEvent(int keycode, Item item) 
   {
      // '*' cycles through the sound modes
      if (keycode == Canvas.KEY_STAR) 
      {
         // The cycle runs 0 to 2 to 1 to 0; other values are left unchanged.
         int state = gameCanvas.getSoundMode();

         switch (state) 
         {
            case 0:
               gameCanvas.setSoundMode(2);
               break;
            case 1:
               gameCanvas.setSoundMode(0);
               break;
            case 2:
               gameCanvas.setSoundMode(1);
               break;
            default:
               break;
         }
      }
   }
   
   /**
    * Passes the request straight to webClient.
    */
   public final void loadData(String url, String method, byte requestType, int protocol) 
   {
      webClient.loadData(url, method, requestType, protocol);
   }

   // Keeps the best entry, saves the store and returns the best score.
   public final int updateRecord(int score, int level, int lines) 
   {
      // A tie keeps the old entry: with a best of 500 and a new score of 500 the level and lines
      // stay as stored and 500 is returned. The store is saved on every call.
      int best;

      if (scoreStore.best != null) 
      {
         if (scoreStore.best.score < score) 
         {
            scoreStore.best = new ScoreEntry(score, level, lines);
            best = score;
         } else 
         {
            best = scoreStore.best.score;
         }
      } else 
      {
         scoreStore.best = new ScoreEntry(score, level, lines);
         best = score;
      }
      scoreStore.saveScore();
      return best;
   }

   public void run() 
   {
      // The first call comes from startApp's delayed task and shows the start menu.
      if (initState == 0) 
      {
         initState = 1;
         showMenu();
      } else 
      {
         // Later calls repaint the game view and then show the score-submission dialog.
         gameCanvas.setMode(0);
         this.gameView.repaint();
         gameCanvas.show(submitScreen);
      }

      // The scheduler is cancelled and released after either branch.
      scheduler.cancel();
      scheduler = null;
   }
}
