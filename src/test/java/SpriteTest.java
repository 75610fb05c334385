/*
 * Exercises sprite loading from /sprite.bin and Animator drawing and timing against a hand-made
 * texture. Drawing places cell 0 at (40, 30) and checks pixels a little inside each quadrant,
 * plain and mirrored; the timing cases count update ticks through frames, wrap-around, one-shot
 * stops, delay and reset.
 */
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class SpriteTest {

   /** Draws cell 0 at (50, 50) less the offset (10, 20) on black and returns the pixels. */
   static int[] drawn(Animator animator, Image texture) {
      Image image = Image.createImage(100, 100);
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 100, 100);
      animator.setPosition(50, 50);
      animator.draw(g, texture, 10, 20, 0);
      return HostTest.pixels(image);
   }

   @Test
   public void spriteLoadsFromTheJarAndDrawsItsFramesMirrored() throws Exception {
      HostTest.host();
      Animator animator = new Animator("/sprite.bin");
      SpriteData sprite = animator.sprite;
      // cellValue gives -1 whenever either index is negative or past the end.
      assertArrayEquals(new byte[] {0, 3, 1, 3}, sprite.cellData[0]);
      assertEquals(1, sprite.cellValue(0, 1));
      assertEquals(-1, sprite.cellValue(1, 0));
      assertEquals(-1, sprite.cellValue(-1, 0));
      assertEquals(-1, sprite.cellValue(0, 2));
      assertEquals(-1, sprite.cellValue(0, -1));

      // A stream that hands over one byte per read, as a compressed jar entry may.
      SpriteData slow = new SpriteData();
      // Reading one byte per call checks that load fills each array fully instead of relying on a
      // single read.
      slow.load(new DataInputStream(new FilterInputStream(getClass().getResourceAsStream("/sprite.bin")) {
         public int read(byte[] b, int off, int len) throws IOException {
            return super.read(b, off, Math.min(len, 1));
         }
      }));
      assertArrayEquals(sprite.frames[1], slow.frames[1]);
      assertArrayEquals(sprite.cellData[0], slow.cellData[0]);

      // Region 0 in four quadrants (red, green / blue, yellow), region 1 white.
      Image texture = Image.createImage(32, 16);
      Graphics g = texture.getGraphics();
      int[] colours = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
      for (int i = 0; i < 4; i++) {
         g.setColor(colours[i]);
         g.fillRect((i & 1) * 8, (i >> 1) * 8, 8, 8);
      }
      g.setColor(0xffffff);
      g.fillRect(16, 0, 16, 16);

      assertEquals(0, drawn(animator, texture)[32 * 100 + 42]); // not shown yet
      animator.show(0);
      int[] rgb = drawn(animator, texture);
      // Unflipped, region 0 covers 40..55 by 30..45, so (42, 32) is red, (54, 32) green and (42,
      // 44) blue.
      assertEquals(0xff0000, rgb[32 * 100 + 42]);
      assertEquals(0x00ff00, rgb[32 * 100 + 54]);
      assertEquals(0x0000ff, rgb[44 * 100 + 42]);
      animator.flipX = true;
      rgb = drawn(animator, texture);
      // flipX mirrors the region about x 40 into 24..39, so green now comes first at x 26, red
      // sits at 38 and x 42 stays black.
      assertEquals(0x00ff00, rgb[32 * 100 + 26]);
      assertEquals(0xff0000, rgb[32 * 100 + 38]);
      assertEquals(0, rgb[32 * 100 + 42]);
      animator.flipY = true;
      // Adding flipY mirrors about y 30 as well, putting the yellow quadrant at (26, 16).
      assertEquals(0xffff00, drawn(animator, texture)[16 * 100 + 26]);
      animator.flipX = false;
      rgb = drawn(animator, texture);
      // flipY alone keeps the left-right order but moves blue and yellow above y 30.
      assertEquals(0x0000ff, rgb[16 * 100 + 42]);
      assertEquals(0xffff00, rgb[16 * 100 + 54]);

      animator.flipY = false;
      animator.frameIndex[0] = 1; // region 1 moved by the module's (4, 2)
      rgb = drawn(animator, texture);
      // Region 1's top-left lands at (44, 32), so the pixels just left of it and just above it
      // stay black.
      assertEquals(0xffffff, rgb[32 * 100 + 44]);
      assertEquals(0, rgb[32 * 100 + 43]);
      assertEquals(0, rgb[31 * 100 + 44]);
      animator.flipX = true;
      rgb = drawn(animator, texture);
      // Mirrored, the module offset flips too: the white region reaches x 20 and ends before 36,
      // as 40 - 4 - 16 gives.
      assertEquals(0xffffff, rgb[32 * 100 + 20]);
      assertEquals(0, rgb[32 * 100 + 36]);
   }

   @Test
   public void stepAdvancesByTicksAndWrapsToTheFirstFrame() {
      Animator animator = new Animator("/sprite.bin");
      // Each frame lasts three steps: two steps stay on frame 0 and the third moves to 1.
      animator.step(0);
      animator.step(0);
      assertEquals(0, animator.frameIndex[0]);
      animator.step(0);
      assertEquals(1, animator.frameIndex[0]);
      assertFalse(animator.finished[0]);
      for (int i = 0; i < 3; i++)
         animator.step(0);
      // Three more steps wrap to frame 0 and set finished.
      assertEquals(0, animator.frameIndex[0]);
      assertTrue(animator.finished[0]);
   }

   @Test
   public void stepOnceStopsOnTheLastFrameDelayHoldsAndResetStartsAgain() {
      Animator animator = new Animator("/sprite.bin");
      for (int i = 0; i < 9; i++)
         animator.stepOnce(0);
      // stepOnce stops on the last frame, 1, however many extra ticks it gets.
      assertEquals(1, animator.frameIndex[0]);
      assertTrue(animator.finished[0]);

      animator.reset(0);
      assertEquals(0, animator.frameIndex[0]);
      assertFalse(animator.finished[0]);
      animator.delay = 2;
      animator.frameTick[0] = 0;
      animator.step(0);
      animator.stepOnce(0);
      // While delay is positive, step and stepOnce each use up one delay tick instead of advancing
      // frameTick.
      assertEquals(0, animator.delay);
      assertEquals(0, animator.frameTick[0]);
      for (int i = 0; i < 3; i++)
         animator.step(0);
      assertEquals(1, animator.frameIndex[0]);

      animator.delay = 5;
      animator.reset(0);
      // reset clears a pending delay as well.
      assertEquals(0, animator.delay);
   }
}
