/*
 * Restores the saved records and language at start-up, then loads the texts, fonts, an image set
 * and the sounds, reads two descriptor links, builds the menus and starts the game loop.
 * loadRecords runs first because the language it restores picks the text file and the first menu
 * shown. Fields are read in exactly the order Engine.packRecords writes them, so the two must
 * change together; a read that fails partway keeps the fields already set before it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Start-up: the saved records and language, the texts, images, sounds, the descriptor's
 * links and the menus, then the game loop.
 */
public final class GameProgress {
    public static final void load() {
        loadRecords();
        Resource.loadLanguage();
        TextRenderer.reload();
        Resource.loadImage(3);
        try {
            DataInputStream in = new DataInputStream(GameProgress.class.getResourceAsStream("/sounds.dat"));
            GMIDlet.loadSounds(in);
            in.close();
            // Reached only when the sounds read without an IOException, so a failed load leaves
            // the sound off.
            SpriteDrawer.soundReady = true;
        } catch (IOException e) {
        }
        Resource.shareUrl = GMIDlet.instance.getAppProperty("Share-URL");
        Resource.onlineAddress = GMIDlet.instance.getAppProperty("Online-Address");
        GameMenu.buildMenus(true);
        Game.state = 1;
        // Both are 1, so the first update sees no state change.
        Game.nextState = 1;
        // the language menu until a language is chosen, then the sound menu
        GameMenu.openMenu(Resource.currentLanguage == 127 ? GameMenu.languageMenu : GameMenu.soundMenu);
        // Started last, so the loop's first frame finds everything loaded.
        new Thread(Screen.instance).start();
    }

    /**
     * Read the records that Engine.packRecords packed, if any were saved.
     */
    private static final void loadRecords() {
        try {
            // Without create, a first run has no store and throws here, leaving every default.
            RecordStore store = RecordStore.openRecordStore(Engine.RECORD_STORE, false);
            // Record 1 is the only record saveRecords writes.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            Resource.currentLanguage = in.readByte();
            Engine.careerStarted = in.readBoolean();
            Engine.careerLevel = in.readByte();
            for (int i = 0; i < 21; i++) {
                Engine.careerTimes[i] = in.readInt();
                Engine.careerScores[i] = in.readInt();
                Engine.careerPoints[i] = in.readInt();
                Engine.careerFirstMedal[i] = in.readBoolean();
                Engine.careerSecondMedal[i] = in.readBoolean();
                Engine.careerThirdMedal[i] = in.readBoolean();
                Engine.careerFourthMedal[i] = in.readBoolean();
            }
            Engine.careerTotalScore = in.readInt();
            Engine.careerHighScore = in.readInt();
            Engine.arcadeStarted = in.readBoolean();
            Engine.arcadeLevel = in.readByte();
            Engine.arcadeScore = in.readInt();
            Engine.arcadeHighScore = in.readInt();
            for (int i = 0; i < 6; i++) {
                Engine.timeTrialTimes[i] = in.readInt();
            }
            Engine.timeTrialTotalTime = in.readInt();
            Engine.timeTrialUnlocked = in.readBoolean();
            for (int i = 0; i < 3; i++) {
                Engine.challengeScores[i] = in.readInt();
            }
            Engine.challengeHighScore = in.readInt();
            Engine.challengeUnlocked = in.readBoolean();
        } catch (Exception e) {
            // no records saved yet
        }
    }
}
