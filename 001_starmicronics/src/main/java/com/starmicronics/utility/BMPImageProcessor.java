/*
 * Converts between BMP files and AWT images. The reader parses the 14-byte file header and the
 * 40-byte info header as little-endian fields. By bit depth (24, 8 or 1) it then reads the palette
 * and the bottom-up, row-padded pixel data into opaque ARGB ints with the top row first, and
 * builds the image from a MemoryImageSource. Header sizes are checked against the file length
 * before arrays are allocated, and any exception while reading becomes a
 * BMPImageProcessorException. The writer grabs an image's pixels and hands them to ImageIO as a
 * 24-bit RGB BMP.
 */
package com.starmicronics.utility;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

public class BMPImageProcessor {
    /**
     * Returns the decoded image, or null for an unhandled bit count; the stream is closed on both
     * the normal and the failing path.
     */
    public static Image getImageFromBMPFile(String filename) throws BMPImageProcessorException {

        Image    image = null;
        FileInputStream   fin = null;

        int size      = 0;
        int dataOffset = 0;
        int infoSize  = 0;
        int imagesize = 0;

        int Xpixels    = 0;
        int Ypixels    = 0;
        int Planes     = 0;
        int bitCount   = 0;
        int compress   = 0;
        int PixelPerMX = 0;
        int PixelPerMY = 0;
        int Clrused    = 0;
        int Clrimp     = 0;

        //ファイル内容を読み取る
        try {
            fin = new FileInputStream(filename);
            // The channel size bounds every header-derived size below, so a corrupt header fails a
            // check instead of allocating a huge array.
            long fileLength = fin.getChannel().size();

            // The palette follows the info header, whose size the file gives; the pixels start at
            // the data offset of the file header.
            byte[] bf = new byte[14];
            int length = fin.read(bf, 0, bf.length);
            // Only the first 40 bytes of the info header are read even when infoSize is larger;
            // infoSize is used only to find the palette.
            byte[] bi = new byte[40];
            length = fin.read(bi, 0, bi.length);

            //ビットマップファイルヘッダ情報
            size   = (((bf[5]&0xFF)<<24)|((bf[4]&0xFF)<<16)
                    |((bf[3]&0xFF)<<8)|(bf[2]&0xFF));

            // Each field is little-endian, so the byte at the lowest offset is least significant,
            // and the 0xFF masks keep sign extension out of the higher bits: bytes 36 00 00 00 at
            // offsets 10 to 13 give a dataOffset of 54.
            dataOffset = (((bf[13]&0xFF)<<24)|((bf[12]&0xFF)<<16)
                    |((bf[11]&0xFF)<<8)|(bf[10]&0xFF));

            //ビットマップ情報ヘッダ
            infoSize = (((bi[3]&0xFF)<<24)|((bi[2]&0xFF)<<16)
                    |((bi[1]&0xFF)<<8)|(bi[0]&0xFF));

            Xpixels = (((bi[7]&0xFF)<<24)|((bi[6]&0xFF)<<16)
                    |((bi[5]&0xFF)<<8)|(bi[4]&0xFF));

            Ypixels = (((bi[11]&0xFF)<<24)|((bi[10]&0xFF)<<16)
                    |((bi[9]&0xFF)<<8)|(bi[8]&0xFF));

            Planes = (((bi[13]&0xFF)<<8)|(bi[12]&0xFF));

            bitCount = (((bi[15]&0xFF)<<8)|(bi[14]&0xFF));

            compress = ((bi[19]<<24)|(bi[18]<<16)
                    |(bi[17]<<8)|(bi[16]));

            imagesize = (((bi[23]&0xFF)<<24)|((bi[22]&0xFF)<<16)
                    |((bi[21]&0xFF)<<8)|(bi[20]&0xFF));

            PixelPerMX = (((bi[27]&0xFF)<<24)|((bi[26]&0xFF)<<16)
                    |((bi[25]&0xFF)<<8)|(bi[24]&0xFF));

            PixelPerMY = (((bi[31]&0xFF)<<24)|((bi[30]&0xFF)<<16)
                    |((bi[29]&0xFF)<<8)|(bi[28]&0xFF));

            Clrused = (((bi[35]&0xFF)<<24)|((bi[34]&0xFF)<<16)
                    |((bi[33]&0xFF)<<8)|(bi[32]&0xFF));

            Clrimp = (((bi[39]&0xFF)<<24)|((bi[38]&0xFF)<<16)
                    |((bi[37]&0xFF)<<8)|(bi[36]&0xFF));

            //ビット深度に応じた画像を生成する
            if(bitCount == 24) {
                //24ビット画像の読み込み処理

                checkSize(Xpixels, fileLength);
                // A negative width or height, or one larger than the file, fails here. A zero
                // height passes but then divides by zero in the padding step, which the catch
                // reports as the same exception.
                checkSize(Ypixels, fileLength);
                // The product is formed as a long, so a large width times height cannot overflow
                // int before the comparison.
                checkSize((long)Xpixels * Ypixels, fileLength);

                int    i, j, clrCount;
                int    red, green, blue;
                // Row padding comes from the image size, worked out from the width when the header
                // gives 0: a 10-pixel row in a 32-byte stride gives 32 - 30 = 2.
                if(imagesize == 0)
                    imagesize = (((Xpixels * bitCount + 31) & ~31) >> 3) * Ypixels;
                int    padSize = imagesize / Ypixels - Xpixels*3;
                // padSize comes from the header's image size and can be negative or large, so the
                // whole padded buffer is checked again before allocation.
                checkSize(((long)Xpixels * 3L + padSize) * Ypixels, fileLength);
                int[]  pix = new int[Xpixels*Ypixels];
                byte[] bytData = new byte[(Xpixels*3+padSize)*Ypixels];


                // Pixels are read from dataOffset rather than straight after the headers, so
                // anything stored between the headers and the pixel data is skipped.
                fin.getChannel().position(dataOffset);
                length = fin.read(bytData, 0, (Xpixels*3+padSize)*Ypixels);


                clrCount = 0;
                // File row i is the (Ypixels-i-1)th row from the top: with 3 rows, file row 0
                // lands in output row 2.
                for(i=0; i<Ypixels; i++) {
                    for(j=0; j<Xpixels; j++) {
                        //BMPには青緑赤の順で並んでいる。
                        blue  = (bytData[clrCount  ]&0xFF);
                        green = (bytData[clrCount+1]&0xFF);
                        red   = (bytData[clrCount+2]&0xFF);
                        clrCount += 3;

                        //赤緑青の順に並べなおすとともに、左上の座標を０とする。
                        //ピクセルデータは１２３・・・の順番。
                        pix[Xpixels*(Ypixels-i-1)+j] =
                                (0xFF<<24)|(red<<16)|(green<<8)|blue;
                    }
                    // Skips the row's padding so the next row starts on its stride boundary.
                    clrCount = clrCount+padSize;
                }


                //画像の生成処理
                image = Toolkit.getDefaultToolkit().
                        createImage(new MemoryImageSource(Xpixels,
                                Ypixels, pix, 0, Xpixels));
            } else if(bitCount == 8) {
                //256色画像の読み込み処理

                checkSize(Xpixels, fileLength);
                checkSize(Ypixels, fileLength);
                checkSize((long)Xpixels * Ypixels, fileLength);
                // The palette must fit in the file at 4 bytes per entry; a negative count is
                // checked as 0.
                checkSize(4L * Math.max(Clrused, 0), fileLength);

                // With no count given, the table holds 2 to the power bitCount entries (256 here),
                // each 4 bytes: blue, green, red and one unused byte.
                int ctrSz = 4 * (Clrused > 0 ? Clrused : 1 << bitCount);
                if(imagesize == 0)
                    imagesize = (((Xpixels * bitCount + 31) & ~31) >> 3) * Ypixels; // 画像データサイズを算出
                int[]  clrTable  = new int[ctrSz>>2];
                byte[] colorTbl  = new byte[ctrSz];

                // The palette starts right after the 14-byte file header and the info header, e.g.
                // at 14 + 40 = 54.
                fin.getChannel().position(14 + infoSize);
                length = fin.read(colorTbl, 0, ctrSz);
                int i, j, clrCount = 0;
                for(i=0; i<(ctrSz>>2); i++) {
                    //BMPには青緑赤の順で並んでいる。
                    clrTable[i] = ((0xFF << 24) |
                        ((colorTbl[clrCount+2] & 0xFF) << 16) |
                        ((colorTbl[clrCount+1] & 0xFF) <<  8) |
                        ((colorTbl[clrCount  ] & 0xFF)      ));
                    // Stepping by 4 skips the fourth byte of each entry, and every entry is made
                    // fully opaque.
                    clrCount += 4;
                }

                // Rows are padded to a multiple of 4 bytes: a width of 10 with 12 bytes per row
                // gives a paddingSize of 2.
                int paddingSize = imagesize / Ypixels - Xpixels;
                checkSize(((long)Xpixels + paddingSize) * Ypixels, fileLength);
                int pixelData[] = new int[Xpixels*Ypixels];
                byte[] palimage = new byte[(Xpixels + paddingSize) * Ypixels];
                fin.getChannel().position(dataOffset);
                length = fin.read(palimage, 0, (Xpixels + paddingSize)*Ypixels);

                clrCount = 0;
                for(i=0; i<Ypixels; i++) {
                    for(j=0; j<Xpixels; j++) {
                        //左下を原点とするピクセルデータ構造から並べ替える。
                        pixelData[Xpixels*(Ypixels-i-1)+j] = clrTable[palimage[clrCount] & 0xFF];
                        clrCount++;
                    }
                    clrCount += paddingSize;
                }
                //画像生成処理
                image = Toolkit.getDefaultToolkit().
                        createImage(new MemoryImageSource(Xpixels, Ypixels,
                                pixelData, 0, Xpixels));
            } else if(bitCount == 1) {

                // Each byte holds 8 pixels, so the dimensions are checked against eight times the
                // file length.
                checkSize(Xpixels, 8L * fileLength);
                checkSize(Ypixels, 8L * fileLength);
                checkSize((long)Xpixels * Ypixels, 8L * fileLength);
                checkSize(4L * Math.max(Clrused, 0), fileLength);

                // With no count given, this gives 2 entries, 8 bytes in all.
                int ctrSz = 4 * (Clrused > 0 ? Clrused : 1 << bitCount);
                int[]  clrTable  = new int[ctrSz>>2];
                byte[] colorTbl  = new byte[ctrSz];
                fin.getChannel().position(14 + infoSize);
                length = fin.read(colorTbl, 0, ctrSz);
                int i, j, clrCount = 0;
                for(i=0; i<(ctrSz>>2); i++) {
                    //BMPには青緑赤の順で並んでいる。
                    clrTable[i] = ((0xFF << 24) |
                        ((colorTbl[clrCount+2] & 0xFF) << 16) |
                        ((colorTbl[clrCount+1] & 0xFF) <<  8) |
                        ((colorTbl[clrCount  ] & 0xFF)      ));
                    clrCount += 4;
                }
                int paddingSize = 0;
                // colnum is the bytes per row rounded up: 10 pixels need 2 bytes.
                int colnum = Xpixels / 8;
                if(Xpixels % 8 != 0) colnum++;
                // The padding brings colnum up to a multiple of 4: colnum 2 matches (2+2)%4 == 0
                // and gets 2 bytes, colnum 1 gets 3, and colnum 4 matches no case and stays at 0.
                if (((colnum + 3) % 4) == 0) paddingSize = 3;
                else if (((colnum + 2) % 4) == 0) paddingSize = 2;
                else if (((colnum + 1) % 4) == 0) paddingSize = 1;
                checkSize(((long)colnum + paddingSize) * Ypixels, fileLength);
                int pixelData[] = new int[Xpixels*Ypixels];
                byte[] palimage = new byte[(colnum + paddingSize) * Ypixels];
                fin.getChannel().position(dataOffset);
                length = fin.read(palimage, 0, (colnum + paddingSize)*Ypixels);
                clrCount = 0;
                int curbyte = 1;
                int paddedbyteswidth = colnum + paddingSize;
                // Here j walks output rows from the top and i walks columns, reading file row
                // Ypixels-(j+1) so the bottom-up storage comes out top-down.
                for(j=0; j<Ypixels; j++) {
                    for(i=0; i<Xpixels; i++) {
                        curbyte = i / 8;
                        // Bit 7 of each byte is the leftmost pixel: column 9 reads byte 1 under
                        // the mask 0x80>>1 = 0x40. A set bit picks palette entry 1 and a clear bit
                        // picks entry 0.
                        pixelData[j*Xpixels + i] = clrTable[(palimage[paddedbyteswidth * (Ypixels-(j+1)) + curbyte] & (0x80>>i%8))==0? 0 : 1];

                    }
                }
                //画像生成処理
                image = Toolkit.getDefaultToolkit().
                        createImage(new MemoryImageSource(Xpixels, Ypixels,
                                pixelData, 0, Xpixels));
            } else {
                // Other bit depths, such as 4, 16 or 32, return null without throwing.
                image = null;
            }

            fin.close();

        } catch(Exception e) {
            // Any failure, including size checks and out-of-range indexes, surfaces as code 2, once
            // the file is closed.
            try { if(fin != null) fin.close(); } catch(Exception ce) {}
            throw new BMPImageProcessorException(BMPImageProcessorException.BMP_FILE_FORMAT_NOT_SUPPORT);
        }

        return image;
    }

    /**
     * Writes the image to the file as a 24-bit BMP; any failure gives code 2, as in the reader.
     */
    public static void createBMPFileFromImage(Image image, String filename) throws BMPImageProcessorException {
        try {
            // A width and height of -1 grab the whole image, and true forces the default RGB
            // model, so getPixels yields an int array.
            PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
            // grabPixels blocks until the pixels arrive; false means the grab was aborted or
            // failed.
            if (!grabber.grabPixels())
                throw new BMPImageProcessorException(BMPImageProcessorException.BMP_FILE_FORMAT_NOT_SUPPORT);
            int width = grabber.getWidth();
            int height = grabber.getHeight();
            // TYPE_INT_RGB drops the alpha byte, so transparency is lost in the 24-bit output.
            BufferedImage bmp = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            bmp.setRGB(0, 0, width, height, (int[]) grabber.getPixels(), 0, width);
            // ImageIO.write returns false when no installed writer accepts this format for the
            // image.
            if (!ImageIO.write(bmp, "bmp", new File(filename)))
                throw new BMPImageProcessorException(BMPImageProcessorException.BMP_FILE_FORMAT_NOT_SUPPORT);
        } catch (Exception e) {
            // This also rewraps the exceptions thrown just above, so callers only ever see the one
            // code.
            throw new BMPImageProcessorException(BMPImageProcessorException.BMP_FILE_FORMAT_NOT_SUPPORT);
        }
    }

    /**
     * Rejects any value that is negative or above the limit; zero and the limit itself both pass.
     */
    private static void checkSize(long size, long limit) throws BMPImageProcessorException {
        if (size < 0 || size > limit) {
            throw new BMPImageProcessorException(BMPImageProcessorException.BMP_FILE_FORMAT_NOT_SUPPORT);
        }
    }

}
