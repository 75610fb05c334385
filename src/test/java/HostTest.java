/*
 * Drives the real Host in a headless 240 by 320 MicroEmulator, shared by every test class through
 * host(). Helpers read images as RGB without alpha, render a screen over a green field so
 * untouched pixels show, poll until the shared screen has shown its content, and capture what an
 * action prints. The cases cover start-up, the staged loading bar, the music player's states, and
 * pause, resume and exit.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/** The game as MicroEmulator starts it; the tests run in name order, as the last one ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostTest {

   private static Host host;

   /** Starts Host in the headless MicroEmulator once for all test classes. */
   public static synchronized Host host() throws Exception {
      if (host == null) {
         // The system class loader is passed so the MIDlet the emulator starts can be cast to this
         // Host class below.
         Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "Host"});
         host = (Host) MIDletBridge.getCurrentMIDlet();
      }
      return host;
   }

   public static int[] pixels(Image image) {
      int[] rgb = new int[image.getWidth() * image.getHeight()];
      image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      for (int i = 0; i < rgb.length; i++)
         rgb[i] &= 0xffffff;
      return rgb;
   }

   static int[] render(GameScreen screen) {
      Image image = Image.createImage(240, 320);
      Graphics g = image.getGraphics();
      // A green background shows where render left pixels untouched.
      g.setColor(0x00ff00);
      g.fillRect(0, 0, 240, 320);
      screen.render(g);
      return pixels(image);
   }

   static void waitFor(FirstScreen screen, int count) throws Exception {
      // Polls every 50 ms for up to 200 tries, about ten seconds, until the content shows and
      // count reaches the target; on timeout it returns quietly and the caller's asserts fail.
      for (int i = 0; i < 200 && (screen.state != 2 || screen.count < count); i++)
         Thread.sleep(50);
   }

   static String printed(Runnable action) {
      PrintStream out = System.out;
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      System.setOut(new PrintStream(text));
      try {
         action.run();
      } finally {
         System.setOut(out);
      }
      return text.toString();
   }

   @Test
   public void test1StartShowsTheFirstScreenAndRunsItsLoop() throws Exception {
      Host host = host();
      assertSame(host, MIDletBridge.getCurrentMIDlet());
      FirstScreen screen = (FirstScreen) host.screen;
      waitFor(screen, 1);
      assertSame(host.canvas, Display.getDisplay(host).getCurrent());
      assertEquals(240, host.canvas.getWidth());
      assertEquals(320, host.canvas.getHeight());
      int count = screen.count;
      waitFor(screen, count + 3);
      assertTrue(screen.count >= count + 3);
      int[] rgb = render(screen);
      int sprite = rgb[160 * 240 + 120];
      // Either of two colours is accepted at the sprite's centre, as the loop thread keeps
      // stepping the animation meanwhile.
      assertTrue(Integer.toHexString(sprite), sprite == 0xff4040 || sprite == 0x4080ff);
      assertTrue(rgb[15 * 240 + 120] != 0); // the count's digits
   }

   @Test
   public void test2LoadingFillsTheBarOneStepPerUpdateThenShowsTheContent() throws Exception {
      FirstScreen screen = new FirstScreen(host());
      screen.start();
      assertEquals(1, screen.state);
      assertEquals(1, screen.progress);
      assertNotNull(screen.texture);
      assertNull(screen.digits);
      int[] rgb = render(screen);
      // The bar grows 30 pixels per step, 240 over 8: at progress 1 it ends at x 29 on row 311,
      // and at progress 8 it reaches x 239.
      assertEquals(0xffffff, rgb[311 * 240 + 29]);
      assertEquals(0, rgb[311 * 240 + 30]);
      assertEquals(0, rgb[160 * 240 + 120]);
      boolean outline = false;
      for (int y = 280; y < 306; y++)
         for (int x = 20; x < 100; x++)
            outline |= rgb[y * 240 + x] == 0xffffff;
      assertTrue(outline);
      // Seven updates take progress from 1 to 8 without showing the content; the eighth shows it.
      for (int i = 1; i < 8; i++)
         screen.update();
      assertEquals(1, screen.state);
      assertEquals(0xffffff, render(screen)[311 * 240 + 239]);
      screen.update();
      assertEquals(2, screen.state);
      assertTrue(screen.ready && !screen.active);
      assertEquals(0xff4040, render(screen)[160 * 240 + 120]);
      screen.reset();
      assertEquals(0x00ff00, render(screen)[160 * 240 + 120]); // not ready: nothing drawn
   }

   @Test
   public void test3MusicPlaysOnceTheContentShows() throws Exception {
      FirstScreen screen = (FirstScreen) host().screen;
      waitFor(screen, 1);
      // The host's screen started its music on showing the content.
      assertEquals(Player.STARTED, screen.player.getState());

      final FirstScreen other = new FirstScreen(host);
      assertEquals("sound create fail", printed(new Runnable() {
         public void run() {
            other.loadSound("/none.mid", "audio/midi");
         }
      }).trim());
      // A missing file prints a message and leaves player null.
      assertNull(other.player);
      other.loadSound("/music.mid", "audio/midi");
      assertEquals(Player.PREFETCHED, other.player.getState());
      other.play();
      assertEquals(Player.STARTED, other.player.getState());
      Thread.sleep(300);
      other.pause();
      assertEquals(Player.PREFETCHED, other.player.getState());
      // Pausing keeps the media position; rewind stops the player and returns it to time 0.
      assertTrue(other.player.getMediaTime() > 0);
      other.play();
      other.rewind();
      assertEquals(Player.PREFETCHED, other.player.getState());
      assertEquals(0, other.player.getMediaTime());
      other.play();
      Player player = other.player;
      // Keeping a reference shows releasePlayer closes the player as well as clearing the field.
      other.releasePlayer();
      assertNull(other.player);
      assertEquals(Player.CLOSED, player.getState());
   }

   @Test
   public void test4PauseResumeAndExit() throws Exception {
      Host host = host();
      FirstScreen screen = (FirstScreen) host.screen;
      waitFor(screen, 1);
      host.pauseApp();
      // pauseApp pauses the music and startApp resumes it, since the screen is in state 2.
      assertEquals(Player.PREFETCHED, screen.player.getState());
      host.startApp();
      assertEquals(Player.STARTED, screen.player.getState());
      Thread loop = host.loop;
      host.destroyApp(true);
      // destroyApp returns only after the loop thread has ended; the screen's reset then releases
      // the player and clears the flags and assets.
      assertFalse(loop.isAlive());
      assertNull(screen.player);
      assertFalse(screen.active || screen.ready);
      assertNull(screen.texture);
      assertNull(screen.digits);
      assertNull(screen.animator);
   }
}
