package telnetra.microedition.lcdui;

import java.io.OutputStream;

import javax.microedition.lcdui.Image;

public class bmp {

  /**
   * Little-endian byte order, as BMP headers require: 54 (0x36) becomes 36 00 00 00.
   */
  private static byte[] toDWord(int one) {
    byte[] four=new byte[4];
    four[0]=(byte) (one&255);
    four[1]=(byte) ((one>>8)&255);
    four[2]=(byte) ((one>>16)&255);
    four[3]=(byte) ((one>>24)&255);
    return four;
  }
  /**
   * Low byte first; bits above 16 are dropped.
   */
  private static byte[] toWord(int one) {
    byte[] two=new byte[2];
    two[0]=(byte) (one&255);
    two[1]=(byte) ((one>>8)&255);
    return two;
  }
  public static void saveImage(Image img, OutputStream os)
  {
      int w=img.getWidth();
      int h=img.getHeight();
      int[] imgData=new int[w*h];
      img.getRGB(imgData,0,w,0,0,w,h);
      System.gc();
      try
      {
        // Bitmap identifier
        os.write(new byte[] {'B','M'});
        // Filesize
        int headersize=54;

        // Total file size is the 54-byte header plus 4 bytes per pixel. A 10x10 image gives 454.
        os.write(toDWord(headersize+imgData.length*4));
        // unused
        os.write(toDWord(0));
        // headersize
        os.write(toDWord(headersize));

        // dibHeaderSize  size of various headers, equivalent to 40
        // BitmapInformation V3
        os.write(toDWord(40));

        // bitmap width
        os.write(toDWord(w));

        // bitmap height
        os.write(toDWord(h));
        // planes always 1
        os.write(toWord(1));
        // bits per pixel ALWAYS 32 !
        os.write(toWord(32));

        // compression
        os.write(toDWord(0));
        // bitmap size
        os.write(toDWord(imgData.length*4));

        // horiz res
        os.write(toDWord(2795));
        // vert res
        os.write(toDWord(2795));
        // num colors
        os.write(toDWord(0));
        // num important colors
        os.write(toDWord(0));
        // Pixels, bottom row first
        int pos=imgData.length-w;
        // Starts at the last row and steps back one row at a time, because a positive height means
        // bottom-up rows.
        while (pos>=0)
        {
          for (int i=0;i<w;i++)
          {
            // An ARGB int written little-endian gives blue, green, red, alpha bytes.
            os.write(toDWord(imgData[pos+i]));
          }
          pos-=w;
        }
        os.flush();
        // Closes the caller's stream, so the caller must not write to it afterwards.
        os.close();
        imgData=null;
        os=null;
        System.gc();
      }
      catch (Exception e)
      {

      }

 }
}
