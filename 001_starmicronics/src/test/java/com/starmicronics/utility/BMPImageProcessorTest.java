/*
 * Checks that BMP files are read into images with the right pixels, that an image written back as
 * BMP reads back the same, and that failed reads and writes raise the processor's exception. Each
 * test builds its BMP byte by byte in the temporary folder through the bmp helpers, then compares
 * the pixels fetched through PixelGrabber, in ARGB ints, top row first.
 */
package com.starmicronics.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BMPImageProcessorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opaque ARGB colours, the form in which PixelGrabber returns pixels.
     */
    private static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF, W = 0xFFFFFFFF, K = 0xFF000000;

    /** A 3 x 2 image, rows top first. */
    private static final int[] PIXELS = { R, G, B, W, K, R };

    private static void le(ByteArrayOutputStream out, int value, int bytes)
    {
        // Writes the lowest byte first; out.write keeps only the low 8 bits, so shifting by 8 * i
        // picks byte i.
        for (int i = 0; i < bytes; i++)
            out.write(value >> (8 * i));
    }

    /** A BMP file of 3 x 2 pixels: the rows bottom first, each padded to 4 bytes. */
    private String bmp(int bits, int[] palette, int imageSize, int[][] rows) throws Exception
    {
        // A 40-byte info header, the smallest the format has.
        return bmp(3, 2, 40, bits, palette, imageSize, rows);
    }

    /** The info header is header bytes long, zeros past its first 40; the pixels follow the palette. */
    private String bmp(int width, int height, int header, int bits, int[] palette, int imageSize, int[][] rows) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('B');
        out.write('M');
        // Eight zero bytes fill the file size and reserved fields; the pixel offset then skips the
        // 14-byte file header, the info header and 4 bytes per palette entry, e.g. 14 + 40 + 4 * 5
        // = 74.
        le(out, 0, 8);
        le(out, 14 + header + 4 * palette.length, 4);
        le(out, header, 4);
        le(out, width, 4);
        le(out, height, 4);
        le(out, 1, 2);
        le(out, bits, 2);
        le(out, 0, 4);
        le(out, imageSize, 4);
        le(out, 0, 8);
        le(out, palette.length, 4);
        // Important colours, then zeros out to the header size: 68 extra bytes for a 108-byte
        // header.
        le(out, 0, 4 + header - 40);
        for (int colour : palette)
            le(out, colour & 0xFFFFFF, 4);
        for (int[] row : rows)
            for (int b : row)
                out.write(b);
        File file = folder.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file.getPath();
    }

    private static int[] pixels(Image image) throws Exception
    {
        return pixels(image, 3, 2);
    }

    private static int[] pixels(Image image, int width, int height) throws Exception
    {
        // Widths of -1 grab the whole image; true forces ARGB ints whatever the colour model.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        grabber.grabPixels();
        assertEquals(width, grabber.getWidth());
        assertEquals(height, grabber.getHeight());
        return (int[]) grabber.getPixels();
    }

    @Test
    public void readsTwentyFourEightAndOneBitFiles() throws Exception
    {
        // 24 bits, 10 x 30, image size 0: blue, green, red per pixel, 2 bytes of padding per row
        int[] expected = new int[10 * 30];
        // Ten pixels of 3 bytes make 30, padded to 32.
        int[][] rows = new int[30][32];
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 10; x++)
            {
                // The largest parts are 9 * 25 = 225, 29 * 8 = 232 and 9 + 29 = 38, so each fits
                // its byte.
                int colour = 0xFF000000 | (x * 25) << 16 | (y * 8) << 8 | (x + y);
                expected[y * 10 + x] = colour;
                // Row 29 - y because rows are stored bottom first.
                rows[29 - y][x * 3] = colour & 0xFF;
                rows[29 - y][x * 3 + 1] = (colour >> 8) & 0xFF;
                rows[29 - y][x * 3 + 2] = (colour >> 16) & 0xFF;
            }
        String bmp24 = bmp(10, 30, 124, 24, new int[0], 0, rows);
        assertArrayEquals(expected, pixels(BMPImageProcessor.getImageFromBMPFile(bmp24), 10, 30));

        // The bottom row 3, 4, 0 gives W, K, R and the top row gives R, G, B; the fourth byte of
        // each row is padding, hence an image size of 8.
        String bmp8 = bmp(8, new int[] { R, G, B, W, K }, 8, new int[][] { { 3, 4, 0, 0 }, { 0, 1, 2, 0 } });
        assertArrayEquals(PIXELS, pixels(BMPImageProcessor.getImageFromBMPFile(bmp8)));
        // a 108-byte info header, as image tools write: palette and pixels sit further on
        bmp8 = bmp(3, 2, 108, 8, new int[] { R, G, B, W, K }, 8, new int[][] { { 3, 4, 0, 0 }, { 0, 1, 2, 0 } });
        assertArrayEquals(PIXELS, pixels(BMPImageProcessor.getImageFromBMPFile(bmp8)));

        // 1 bit: set bits pick the second palette entry
        String bmp1 = bmp(1, new int[] { K, W }, 8, new int[][] { { 0x40, 0, 0, 0 }, { 0xA0, 0, 0, 0 } });
        assertArrayEquals(new int[] { W, K, W, K, W, K }, pixels(BMPImageProcessor.getImageFromBMPFile(bmp1)));
    }

    @Test
    public void imageWrittenAsBmpReadsBackTheSame() throws Exception
    {
        // Nine bytes of blue, green, red and 3 of padding per row: the bottom row reads W, K, R
        // and the top R, G, B.
        String bmp24 = bmp(24, new int[0], 24, new int[][] {
            { 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0xFF, 0, 0, 0 },
            { 0, 0, 0xFF, 0, 0xFF, 0, 0xFF, 0, 0, 0, 0, 0 } });
        String copy = new File(folder.getRoot(), "copy.bmp").getPath();
        BMPImageProcessor.createBMPFileFromImage(BMPImageProcessor.getImageFromBMPFile(bmp24), copy);
        assertArrayEquals(PIXELS, pixels(BMPImageProcessor.getImageFromBMPFile(copy)));
    }

    @Test
    public void unreadableOrUnwritableFileGivesTheException() throws Exception
    {
        try
        {
            BMPImageProcessor.getImageFromBMPFile(new File(folder.getRoot(), "missing.bmp").getPath());
            throw new AssertionError("read a missing file");
        }
        catch (BMPImageProcessorException e)
        {
            // A missing file gives the same code as an unsupported format.
            assertEquals(BMPImageProcessorException.BMP_FILE_FORMAT_NOT_SUPPORT, e.getErrorCode());
        }
        String bmp8 = bmp(8, new int[] { R, G, B, W, K }, 8, new int[][] { { 3, 4, 0, 0 }, { 0, 1, 2, 0 } });
        try
        {
            BMPImageProcessor.createBMPFileFromImage(BMPImageProcessor.getImageFromBMPFile(bmp8),
                    new File(folder.getRoot(), "no/such/folder.bmp").getPath());
            throw new AssertionError("wrote into a missing folder");
        }
        catch (BMPImageProcessorException e)
        {
            assertEquals(BMPImageProcessorException.BMP_FILE_FORMAT_NOT_SUPPORT, e.getErrorCode());
        }
    }
}
