/*
 * Checks GameScreen's static drawing and utility helpers inside the shared MicroEmulator host.
 * Numbers are drawn from the shipped digit strip in 8 by 12 cells and read back from the pixels,
 * so anchoring, padding and cutting show up as the span drawn and the digits recognised.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class GameScreenTest {

   /** Draws a number from the shipped strip on black; gives the span drawn and the digits read. */
   static String number(int x, int number, int anchor, int digits) throws Exception {
      HostTest.host();
      Image image = Image.createImage(240, 12);
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 240, 12);
      GameScreen.drawNumber(g, GameScreen.loadImage("/digits.png"), x, 0, 8, 12, number, anchor, digits);
      int[] row = HostTest.pixels(image);
      // from and to bound the non-black pixels on row 5, which crosses every drawn digit; to is
      // one past the last.
      int from = -1, to = -1;
      for (int i = 0; i < 240; i++)
         if (row[5 * 240 + i] != 0) {
            if (from < 0)
               from = i;
            to = i + 1;
         }
      String read = "";
      // Samples the centre column of each 8-pixel cell and maps its low colour byte back to a
      // digit.
      for (int i = from + 4; i < to; i += 8)
         read += (char) ('0' + ((row[5 * 240 + i] & 0xff) - 0x20) / 0x18);
      return from + ".." + to + " " + read;
   }

   @Test
   public void numbersAreAnchoredByTheirLeftEdgeCentreOrRightEdge() throws Exception {
      // 305 takes three cells, 24 pixels: left-anchored it spans 120..144, centred 108..132,
      // right-anchored 96..120.
      assertEquals("120..144 305", number(120, 305, Graphics.LEFT | Graphics.TOP, 0));
      assertEquals("108..132 305", number(120, 305, Graphics.HCENTER | Graphics.TOP, 0));
      assertEquals("96..120 305", number(120, 305, Graphics.RIGHT | Graphics.TOP, 0));
   }

   @Test
   public void zeroDrawsOneDigitAndAFixedCountPadsOrCuts() throws Exception {
      assertEquals("112..120 0", number(120, 0, Graphics.RIGHT | Graphics.TOP, 0));
      // A count of 4 pads 305 to 0305, 32 pixels ending at 120; a count of 2 keeps only the low
      // digits, 05.
      assertEquals("88..120 0305", number(120, 305, Graphics.RIGHT | Graphics.TOP, 4));
      assertEquals("104..120 05", number(120, 305, Graphics.RIGHT | Graphics.TOP, 2));
      // power(7, 3) is 7 times 7 times 7, 343, and exponent 0 gives 1.
      assertEquals(1, GameScreen.power(10, 0));
      assertEquals(10, GameScreen.power(10, 1));
      assertEquals(343, GameScreen.power(7, 3));
   }

   @Test
   public void outlinedTextHasItsOutlineInBgcolorAndItsBodyInColor() throws Exception {
      HostTest.host();
      Image plain = Image.createImage(40, 40);
      Graphics g = plain.getGraphics();
      g.setColor(0xff0000);
      g.drawString("8", 10, 10, Graphics.TOP | Graphics.LEFT);
      Image outlined = Image.createImage(40, 40);
      g = outlined.getGraphics();
      g.setColor(0x123456);
      GameScreen.drawOutlinedText(g, "8", 10, 10, Graphics.TOP | Graphics.LEFT, 0xffffff, 0x0000ff);
      // The caller's colour must survive the outlined drawing.
      assertEquals(0x123456, g.getColor());
      int[] body = HostTest.pixels(plain);
      int[] rgb = HostTest.pixels(outlined);
      int bodies = 0, outline = 0;
      // Every pixel the plain drawing paints red must be the body colour; white anywhere else
      // counts as outline.
      for (int i = 0; i < rgb.length; i++) {
         if (body[i] == 0xff0000) {
            assertEquals(0x0000ff, rgb[i]);
            bodies++;
         } else if (rgb[i] == 0xffffff)
            outline++;
      }
      assertTrue(bodies > 0 && outline > 0);
   }

   @Test
   public void imagesLoadOrGiveNullWithAMessage() throws Exception {
      HostTest.host();
      assertEquals(80, GameScreen.loadImage("/digits.png").getWidth());
      // Starting from a loaded image proves the failing call itself stored null.
      final Image[] missing = {GameScreen.loadImage("/digits.png")};
      assertEquals("Image :\"/none.png\" load fail.", HostTest.printed(new Runnable() {
         public void run() {
            missing[0] = GameScreen.loadImage("/none.png");
         }
      }).trim());
      assertNull(missing[0]);
   }

   @Test
   public void randomRangeIsInclusiveAndNextRandomNeverNegative() {
      boolean[] seen = new boolean[3];
      for (int i = 0; i < 300; i++) {
         int value = GameScreen.randomRange(3, 5);
         assertTrue(value >= 3 && value <= 5);
         seen[value - 3] = true;
         assertTrue(GameScreen.nextRandom() >= 0);
      }
      // 300 draws must hit each of 3, 4 and 5, so both ends of the range are reachable.
      assertTrue(seen[0] && seen[1] && seen[2]);
   }
}
