import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class GameScreen {

   public Host owner;
   public byte	    state;
   public boolean  active;
   public boolean  ready;
   public int 	    progress;
   private static Random random = new Random();
   public Player player = null; // for Sound

   public GameScreen(Host host) {
      owner = host;
   }
    
   public final void render(Graphics g) {
      // The clip is reset to the full 240x320 screen because drawNumber leaves it narrowed to a
      // single digit cell.
      g.setClip(0, 0, 240, 320);
      switch (state) {
         case 1:
            drawLoading(g);
            break;

         case 2:
            if (ready)
               drawContent(g);
            break;
      }
   }

   public abstract void update();

   public final void drawLoading(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 309, 240, 6);
      g.setColor(0xffffff);
      // The bar grows 30 pixels per progress step, so 8 steps fill the 240-pixel width.
      g.fillRect(0, 310, (progress * 30), 4);
      drawOutlinedText(g, "读取中", 22, 305, Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0);
   }

   public abstract void drawContent(Graphics g);

   public final void showContent() {
      active = false;
      ready = true;
      state = 2;
   }

   public final void start() {
      active = true;
      ready = true;
      update();
   }

   public final void reset() {
      releasePlayer();
      active = false;
      ready = false;
      update();
   }

   /**
    * The eight offset draws use bgcolor to form the outline, then the text body is drawn in color
    * on top. The caller's colour is restored at the end.
    */
   public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int bgcolor, int color) {
      int f_color = g.getColor();
      g.setColor(bgcolor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.drawString(text, x - 1, y - 1, anchor);
      g.drawString(text, x - 1, y + 1, anchor);
      g.drawString(text, x + 1, y - 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
      g.setColor(f_color);
   }

   public static void drawNumber(Graphics g, Image image, int x, int y, int chw, int chh, int number, int anchor, int dig_nb) {
      // A dig_nb of 0 means count the digits, so 305 gives 3 and 0 gives 1. A negative number
      // counts as 0 digits and nothing is drawn.
      if (dig_nb == 0) {
         int value = number;
         while (value > 0) {
            value /= 10;
            dig_nb++;
         }
         if (number == 0)
            dig_nb = 1;
      }
      switch (anchor) 
      {
         // For LEFT|TOP, x moves right by the full width of the digits, and for HCENTER|TOP by
         // half of it. For any other anchor, x is the right edge.
         case Graphics.LEFT | Graphics.TOP:
            x = (x + (dig_nb * chw));
            break;
         case Graphics.HCENTER | Graphics.TOP:
            x = (x + (((dig_nb * chw)) / 2));
            break;
      }
      for (int i = 0; i < dig_nb; i++) 
      {
         // Digits are drawn right to left, and each clip is one cell chw wide. The strip is
         // anchored TOP|RIGHT, so digit d shows the d-th cell counted from the strip's right end.
         // For example, 47 draws 7 first.
         g.setClip((x - chw) - (chw * i), y, chw, chh);
         g.drawImage(image, (x - (chw * i)) + ((number / power(10, i)) % 10) * chw, y, Graphics.TOP | Graphics.RIGHT);
      }
   }

   /**
    * power(p,0) is 1, otherwise p is multiplied l-1 more times, so power(10,3) is 1000.
    */
   public static int power(int p, int l) {
      int val = p;
      switch (l) 
      {
         case 0: val = 1; break;
         case 1: break;
         default:
            for (int i = 0; i < l - 1; i++)
               val = (val * p);
      }
      return val;
   }

   /**
    * Returns null when the image cannot be created.
    */
   public static Image loadImage(String imgName) {
      Image image = null;
      try {
         image = Image.createImage(imgName);
      } catch (Exception e) {
         System.out.println("Image :\"" + imgName + "\" load fail.");
      }
      return image;
   }

   public static int nextRandom() {
      int rand = random.nextInt();
      // Shifting left then unsigned right clears the sign bit, giving 0..Integer.MAX_VALUE so that
      // % is never negative.
      return ((rand << 1) >>> 1);
   }

   public static int randomRange(int mini, int maxi) 
   {
      // The result is inclusive at both ends, so (3,5) gives 3, 4 or 5. This needs maxi >= mini.
      int val = nextRandom() % (maxi - mini + 1) + mini;
      return val;
   }

   public final void loadSound(String name, String type) {
      InputStream stream = null;
      try {
         stream = getClass().getResourceAsStream(name);
         player = Manager.createPlayer(stream, type);
         player.realize();
         player.prefetch();
         stream.close();
      } catch (Exception e) {
         System.out.println("sound create fail");
      }
   }

   public final void play() {
      if (player.getState() != Player.STARTED) {
         try {
            player.start();
         } catch (MediaException ex) {
         }
      }
   }

   public final void pause() {
      if (player == null)
         return;
      if (player.getState() == Player.STARTED) {
         try {
            player.stop();
         } catch (MediaException ex) {
         }
      }
   }

   public final void rewind() {
      if (player == null)
         return;
      if (player.getState() == Player.STARTED) {
         try {
            player.stop();
            player.setMediaTime(0);
         } catch (MediaException ex) {
         }
      }
   }

   public final void releasePlayer() {
      if (player == null)
         return;
      // rewind stops playback and resets the time only if the player was started.
      rewind();
      player.close();
      player = null;
   }

}
