import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet class.
 * Handles app lifecycle, sound playback, image loading, text wrapping
 * and pseudo-random numbers.
 */
public final class GMIDlet extends MIDlet implements PlayerListener {
    // Singleton instance
    public static GMIDlet instance;
    
    // App metadata
    public static Date startDate = new Date();
    public static String appTitle;
    public static String appVersion;
    public static String buildDate;
    
    // Feature flags
    public static boolean pmpDataEnabled;
    public static boolean sb2DataEnabled;
    public static boolean palDataEnabled;
    public static boolean defaultSoundEnabled;
    public static boolean hasDefaultSoundProperty;
    public static boolean debugMode;
    public static boolean cheatEnabled;
    public static boolean soundMuted;
    
    public static int soundCounter = 0;
    // Sound data (byte[] = audio data with a trailing MIME type index, short[] = tone)
    public static Object[] soundData;
    
    // MIME types for audio decoding
    private static final String[] audioMimeTypes = {
        "midi", "x-wav", "mpeg", "basic", "x-tone-seq", "x-mid", "x-smaf", "amr", "amr-wb"
    };
    
    // Currently playing music
    public static Player currentPlayer;
    public static int currentSoundId = -1;

    /**
     * Called when MIDlet starts. Initializes game state.
     */
    public final void startApp() throws MIDletStateChangeException {
        // startApp runs again on resume after pauseApp. This guard stops initialisation from
        // happening twice.
        if (instance != null) {
            return;
        }
        
        instance = this;
        
        // App metadata; only the version comes from the descriptor
        appTitle = "PIRATES 3";
        buildDate = "12. 2. 2007";
        appVersion = getAppProperty("MIDlet-Version").toUpperCase();
        
        // Feature flags; the sound defaults come from the MIDlet descriptor
        pmpDataEnabled = false;
        sb2DataEnabled = false;
        palDataEnabled = false;
        defaultSoundEnabled = isPropertyEnabled("Default-Sound");
        // Tells an absent property apart from one set to "OFF". Both leave defaultSoundEnabled
        // false.
        hasDefaultSoundProperty = getAppProperty("Default-Sound") != null;
        debugMode = false;
        cheatEnabled = true;
        
        // Initialize display and menus
        Screen.setDisplay(Display.getDisplay(this));
        GameMenu.initLayout();
        GameProgress.load();
    }

    /**
     * Called when MIDlet is suspended (minimized). Nothing to do here.
     */
    public final void pauseApp() {
    }

    /**
     * Called when MIDlet is terminated. Cleans up audio and resources.
     */
    public final void destroyApp(boolean isUnconditional) {
        stopSound();
        System.gc();
        notifyDestroyed();
    }

    /**
     * Check if a MIDlet descriptor property is enabled (not null and not "OFF").
     */
    public final boolean isPropertyEnabled(String propertyName) {
        String value = instance.getAppProperty(propertyName);
        // An absent property counts as off. Any value other than exactly "OFF", case included,
        // counts as on.
        return value != null && !value.equals("OFF");
    }

    /**
     * Open a platform URL and exit the MIDlet.
     */
    public static final void openPlatformUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
        }
        // The MIDlet exits whether or not the platform request succeeded.
        instance.destroyApp(true);
    }

    /**
     * Read an array of UTF strings from a DataInputStream.
     */
    public static final String[] readStringArray(DataInputStream in) throws IOException {
        // The count is a signed short. A negative value makes the array allocation throw.
        short count = in.readShort();
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = in.readUTF();
        }
        return result;
    }

    /**
     * Read image data from a DataInputStream. Frames after the first are stored
     * as byte patches applied to the base image data.
     * 
     * @param in     DataInputStream to read from
     * @param images Image array to populate
     * @param info   Per-index metadata: frame count, bit 0x80 set when the loop flag is on
     * @param index  Starting index in images array
     * @param frame  Frame index if reading a specific frame, negative for all frames
     */
    public static final void readImages(DataInputStream in, Image[] images, byte[] info, int index, int frame) throws IOException {
        // Read packed info byte
        byte packed = in.readByte();
        boolean hasMultipleFrames = (packed & 2) != 0;
        boolean loop = (packed & 4) != 0;
        
        // Read image data length
        int dataLength = in.readShort();
        if (!hasMultipleFrames) {
            frame = 0;
        }
        
        if (dataLength == 0) {
            // With no image data the method returns before info[index] is written, so the caller's
            // info entry keeps its old value.
            return;
        }
        
        // Read image data
        byte[] imageData = new byte[dataLength];
        in.readFully(imageData);
        
        // Read frame count if applicable
        int frameCount = 1;
        if (hasMultipleFrames) {
            frameCount = in.readShort();
        }
        
        if (frame < 0) {
            // Reading all frames
            int dataIndex = index;
            byte[] frameBuffer = new byte[dataLength];
            
            for (int i = 0; i < frameCount; i++) {
                // Copy base image data
                System.arraycopy(imageData, 0, frameBuffer, 0, imageData.length);
                
                // Apply byte patches for this frame
                if (i > 0) {
                    int patchCount = toUnsigned(in.readByte());
                    for (int j = 0; j < patchCount; j++) {
                        int patchOffset = in.readShort();
                        byte patchValue = in.readByte();
                        // Patches in this branch are applied to a fresh copy of the base data, so
                        // each frame's patches are relative to the first frame and not to the
                        // previous frame. Each patch is a signed 2-byte offset (0 to 32767) and
                        // one byte value.
                        frameBuffer[patchOffset] = patchValue;
                    }
                }
                
                // Load image if not already loaded
                if (images[dataIndex] == null) {
                    images[dataIndex] = Image.createImage(frameBuffer, 0, frameBuffer.length);
                    try {
                        // Waits 50 ms after each decode before going on.
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
                dataIndex++;
            }
        } else {
            // Reading single frame
            int frameIndex = 0;
            if (frame > 0) {
                // Skip to the requested frame
                while (++frameIndex < frame) {
                    // Read patch count
                    int patchCount = toUnsigned(in.readByte());
                    // In this branch a patch count of zero means the real count follows as a
                    // short. For example, bytes 00 01 2C mean 300 patches, or 900 bytes to skip.
                    if (patchCount == 0) {
                        patchCount = in.readShort();
                    }
                    // Skip patches (each is 2-byte offset + 1-byte value)
                    in.skipBytes(patchCount * 3);
                }
                
                // Read and apply current frame patches
                int patchCount = toUnsigned(in.readByte());
                if (patchCount == 0) {
                    patchCount = in.readShort();
                }
                for (int i = 0; i < patchCount; i++) {
                    int patchOffset = in.readShort();
                    byte patchValue = in.readByte();
                    imageData[patchOffset] = patchValue;
                }
            }
            
            // Load image for this frame
            if (images[index] == null) {
                Image loadedImage = Image.createImage(imageData, 0, imageData.length);
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                }
                images[index] = loadedImage;
            }
            
            // Skip remaining frames
            while (++frameIndex < frameCount) {
                int patchCount = toUnsigned(in.readByte());
                // The remaining frames are skipped using the one-byte count only. The stream must
                // end just after the last frame's patches for the next record to line up.
                in.skipBytes(patchCount * 3);
            }
        }
        
        // Store frame count and metadata
        info[index] = (byte) frameCount;
        if (loop) {
            info[index] |= 0x80;
        }
    }

    /**
     * Convert signed byte to unsigned int (0-255).
     */
    public static final int toUnsigned(byte value) {
        // For example, -1 becomes 255 and 127 stays 127.
        if (value < 0) {
            return value + 256;
        }
        return value;
    }

    /**
     * Stop currently playing music.
     */
    public static final void stopSound() {
        if (currentSoundId >= 0 && currentPlayer != null) {
            // Each step has its own try, so a failing stop() still lets deallocate() and close()
            // run.
            try {
                currentPlayer.stop();
            } catch (Exception e) {
            }
            try {
                currentPlayer.deallocate();
            } catch (Exception e) {
            }
            try {
                currentPlayer.close();
            } catch (Exception e) {
            }
            currentPlayer = null;
        }
        currentSoundId = -1;
        SpriteDrawer.soundIndex = -1;
    }

    /**
     * Play a sound or music by index. Sounds 0, 1, 4 and 5 loop.
     */
    public static final void playSound(int soundIndex) {
        if (!SpriteDrawer.soundReady) {
            return;
        }
        
        try {
            // Check if sound exists
            if (soundData == null || soundIndex < 0 || soundIndex >= soundData.length || soundData[soundIndex] == null) {
                // Asking for sound 1 when it has no data still stops whatever music is playing.
                if (soundIndex == 1 && currentSoundId >= 0) {
                    stopSound();
                }
                return;
            }
            
            // Prevent restarting sound 0 or 1 while it is already playing; close any other player, finished or not
            if (currentSoundId >= 0 && currentPlayer != null) {
                // Only sounds 0 and 1 are kept running when asked for again. Any other index, or a
                // stopped player, is closed and started over.
                if (currentSoundId == soundIndex && (soundIndex == 0 || soundIndex == 1) && currentPlayer.getState() == Player.STARTED) {
                    return;
                }
                stopSound();
            }
            
            if (soundData[soundIndex] instanceof byte[]) {
                // Audio file data, last byte selects the MIME type
                byte[] audioData = (byte[]) soundData[soundIndex];
                // The stream stops before the last byte, so the MIME index is not fed to the
                // player as audio.
                InputStream audioStream = new ByteArrayInputStream(audioData, 0, audioData.length - 1);
                Player player = null;
                try {
                    player = Manager.createPlayer(audioStream, "audio/" + audioMimeTypes[audioData[audioData.length - 1]]);
                    player.realize();
                    player.prefetch();
                    player.addPlayerListener(instance);
                    // A loop count of -1 repeats until stopped. All other sounds play once.
                    player.setLoopCount(soundIndex == 1 || soundIndex == 0 || soundIndex == 5 || soundIndex == 4 ? -1 : 1);
                    VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                    if (volume != null) {
                        volume.setLevel(60);
                    }
                    player.start();
                    currentSoundId = soundIndex;
                    currentPlayer = player;
                } catch (Exception e) {
                    try {
                        player.close();
                    } catch (Exception e2) {
                    }
                } finally {
                    try {
                        audioStream.close();
                    } catch (IOException e) {
                    }
                }
            } else {
                // Tone data
                short[] toneData = (short[]) soundData[soundIndex];
                try {
                    // Note, duration in milliseconds and volume, in the order Manager.playTone
                    // takes them.
                    Manager.playTone(toneData[0], toneData[1], toneData[2]);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // Recorded even when playback failed, but not when the sound had no data, because that
        // path returns earlier.
        SpriteDrawer.soundIndex = soundIndex;
    }

    /**
     * Load sound data from DataInputStream. Reads audio data and tone data,
     * then indexes them by ID.
     */
    public static final void loadSounds(DataInputStream in) throws IOException {
        // Only sound IDs 0 to 5 can be stored. Any other ID throws inside the per-entry try, and
        // that entry's remaining reads are abandoned.
        soundData = new Object[6];
        
        int soundCount = in.readShort();
        while (soundCount-- > 0) {
            try {
                Object soundObj = null;
                byte soundType = in.readByte();
                
                switch (soundType) {
                    case 4:
                        // Audio data plus one trailing MIME type byte
                        int dataLength = in.readShort();
                        // One extra byte so readFully also takes the trailing MIME type index that
                        // playSound reads from the last position.
                        byte[] midiData = new byte[dataLength + 1];
                        in.readFully(midiData);
                        soundObj = midiData;
                        break;
                    case 5:
                        // Tone data (note, duration, volume)
                        short[] tone = new short[3];
                        tone[0] = in.readByte();
                        tone[1] = in.readShort();
                        tone[2] = in.readByte();
                        soundObj = tone;
                        break;
                    default:
                        // An unknown type byte ends loading entirely, because the length of the
                        // entry cannot be known.
                        return;
                }
                
                // Index sound by its ID(s)
                int idCount = in.readShort();
                while (idCount-- > 0) {
                    int soundId = in.readByte();
                    soundData[soundId] = soundObj;
                }
                
                // Skip a trailing short (unused)
                in.readShort();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called by the Player when playback state changes.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    /**
     * Wrap text to fit within maximum width using specified font.
     * Handles line breaks (*) and automatic word wrapping at width boundary.
     * 
     * @param text Text to wrap
     * @param maxWidth Maximum line width in pixels
     * @param fontIndex Font index for TextRenderer
     * @return String[] of wrapped lines
     */
    public static final String[] wrapText(String text, int maxWidth, int fontIndex) {
        Vector lines = new Vector();
        int start = 0;
        boolean hasForcedBreak = false;
        // Only compared against start once a width break occurs, so its first value matters only
        // when no space has been seen yet.
        int lastSpacePos = 1;
        int currentPos = 0;
        int currentWidth = 0;
        
        while (start < text.length()) {
            // Reset forced break flag
            hasForcedBreak = false;
            
            // Scan character by character
            if (currentPos < text.length()) {
                // Check for forced line break
                if (text.charAt(currentPos) == '*') {
                    hasForcedBreak = true;
                }
                
                // Track last space position for word wrapping
                if (text.charAt(currentPos) == ' ') {
                    lastSpacePos = currentPos;
                }
                
                // Accumulate character width
                currentWidth += TextRenderer.charWidth(fontIndex, text.charAt(currentPos)) + TextRenderer.fontSpacing[fontIndex];
            }
            
            // Check if line is complete (width exceeded, forced break, or end of text)
            if (currentWidth > maxWidth || hasForcedBreak || currentPos >= text.length()) {
                int breakPos = currentPos;
                
                // Break at the last space if width exceeded
                if (currentWidth > maxWidth) {
                    breakPos = lastSpacePos;
                }
                
                // Keep the break position past the line start
                if (start > breakPos) {
                    // When the last space lies before the line start, the line has no space to
                    // break at. The line then ends two characters after start.
                    breakPos = start + 2;
                }
                
                // Add line to wrapped text
                lines.addElement(text.substring(start, breakPos));
                // The character at breakPos (the '*', or the space at a width break) is left out
                // of both lines. For "ab*cd" this gives "ab" and "cd". Two '*' in a row give an
                // empty line.
                start = breakPos + 1;
                // Scanning resumes at start after the increment below, so the new line's width is
                // measured again from zero.
                currentPos = breakPos;
                currentWidth = 0;
            }
            
            currentPos++;
        }
        
        // Convert Vector to String[]
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Random number generator (48-bit linear congruential)
    private static long randomState = System.currentTimeMillis();
    
    private static int nextRandom(int bits) {
        randomState = randomState * 0x5DEECE66DL + 11L & 0xFFFFFFFFFFFFL;
        // Returns the top `bits` bits of the 48-bit state, range 0 to 2^bits-1, for bits from 1 to
        // 32. For example, random(4) gives 0 to 15.
        return (int) (randomState >>> 48 - bits);
    }
    
    public static final int random(int bits) {
        return nextRandom(bits);
    }

    /**
     * Make a random token of the given number of hex digits.
     */
    public static final String generateToken(int length) {
        StringBuffer token = new StringBuffer(length);
        while (token.length() < length) {
            // A value from 0 to 15 is always exactly one hex digit, so the token has exactly the
            // requested length. Length 0 gives "".
            token.append(Integer.toHexString(random(4)));
        }
        return token.toString();
    }
}
