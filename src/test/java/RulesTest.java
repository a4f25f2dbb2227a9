/*
 * Calls GMIDlet's static helpers on hand-built input and checks each result. The inputs are text
 * wrapped against TextRenderer widths, a frame set stored as one PNG plus byte patches, a sound
 * table, and the packed language list shipped as a resource. The wrapping and image tests start
 * the game first; the sound and string readers are called on bare streams.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * GMIDlet's text wrapping and data readers, in the running game's device.
 */
public class RulesTest extends GameTest {
    @Test
    public void wrapTextBreaksAtStarsAndAtTheLastSpaceThatFits() throws Exception {
        start();
        // A '*' forces a break even though a width of 1000 fits the whole text.
        assertArrayEquals(new String[] {"one", "two three"}, GMIDlet.wrapText("one*two three", 1000, 0));
        // The width is each character's width plus the font spacing, summed over "one two ",
        // trailing space included; "one two" then fits, "three" does not, and the break falls at
        // the last space.
        int width = 0;
        for (char character : "one two ".toCharArray()) {
            width += TextRenderer.charWidth(0, character) + TextRenderer.fontSpacing[0];
        }
        assertArrayEquals(new String[] {"one two", "three"}, GMIDlet.wrapText("one two three", width, 0));
    }

    @Test
    public void readImagesPatchesEachFrameFromTheFirst() throws Exception {
        start();
        // a red pixel whose palette the second frame patches to blue
        BufferedImage red = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED,
            new IndexColorModel(8, 2, new byte[] {(byte) 255, 0}, new byte[] {0, 0}, new byte[] {0, 0}));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        byte[] data = png.toByteArray();
        // The PLTE chunk's data starts right after its 4-byte type. Palette entry 0 is red
        // (255,0,0) and entry 1 black, so these 6 bytes are the whole palette.
        int palette = new String(data, "ISO-8859-1").indexOf("PLTE") + 4;
        byte[] blue = data.clone();
        blue[palette] = 0;
        blue[palette + 2] = (byte) 255;
        CRC32 checksum = new CRC32();
        // The PNG chunk CRC covers the type and the data, 4 + 6 bytes, and sits right after the
        // data at palette+6 to palette+9.
        checksum.update(blue, palette - 4, 4 + 6);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2 | 4); // frames, looping
        out.writeShort(data.length);
        out.write(data);
        out.writeShort(2);
        out.writeByte(6); // red to blue, and the palette's checksum
        // Six patches follow, each an offset into the first frame's bytes and the byte to put
        // there. The first two turn entry 0 blue; the last four write the new CRC big-endian, so
        // palette+6 takes the value shifted by 24 and palette+9 by 0.
        for (int offset : new int[] {palette, palette + 2, palette + 6, palette + 7, palette + 8, palette + 9}) {
            out.writeShort(offset);
            out.writeByte(offset < palette + 6 ? blue[offset] : (int) (checksum.getValue() >> 8 * (palette + 9 - offset)));
        }
        Image[] images = new Image[3];
        byte[] info = new byte[3];
        GMIDlet.readImages(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), images, info, 1, -1);
        // The first frame stays red, and the patched copy decodes as blue.
        assertEquals((byte) (2 | 128), info[1]);
        int[] pixel = new int[1];
        images[1].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
        images[2].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void loadSoundsIndexesAudioAndTonesByTheirIdsUntilAnUnknownType() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(3);
        out.writeByte(4); // audio, with its MIME type index after the data
        out.writeShort(3);
        // The audio's stored bytes include the trailing MIME index, four bytes in all.
        out.write(new byte[] {1, 2, 3, 0});
        out.writeShort(2);
        out.write(new byte[] {0, 1});
        out.writeShort(0);
        out.writeByte(5); // tone: note, duration, volume
        out.write(new byte[] {60, 0, (byte) 200, 50});
        out.writeShort(1);
        out.writeByte(3);
        out.writeShort(0);
        out.writeByte(9);
        out.writeShort(1);
        out.writeByte(2);
        GMIDlet.loadSounds(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertArrayEquals(new byte[] {1, 2, 3, 0}, (byte[]) GMIDlet.soundData[0]);
        assertSame(GMIDlet.soundData[0], GMIDlet.soundData[1]);
        // Ids 0 and 1 share one audio array. The tone becomes a short array: note 60, duration 200
        // read from its two bytes, volume 50.
        assertArrayEquals(new short[] {60, 200, 50}, (short[]) GMIDlet.soundData[3]);
        // Reading stops at the unknown type 9, so id 2, listed after it, is never filled.
        assertNull(GMIDlet.soundData[2]);
    }

    @Test
    public void readStringArrayReadsTheShippedLanguageList() throws Exception {
        // The shipped languages.dat holds one name.
        assertArrayEquals(new String[] {"English"}, GMIDlet.readStringArray(new DataInputStream(getClass().getResourceAsStream("/languages.dat"))));
    }
}
