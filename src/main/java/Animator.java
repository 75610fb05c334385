/*
 * Loads a SpriteData from a class resource and plays its cells as animations. Per-cell state lives
 * in parallel arrays indexed by cell id: visibility, current frame, ticks spent in that frame, and
 * a finished flag. Callers set a position, show a cell, call step or stepOnce once per tick, then
 * draw, which passes the current frame id to SpriteData.drawFrame. The delay countdown is a single
 * value shared by all cells.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animator 
{
   public SpriteData sprite;
   public boolean visible[];
   public int     frameIndex[];
   public int     frameTick[];
   public int     posX, posY, delay;
   public boolean finished[];
   public boolean flipX, flipY;

   public Animator(String resourcePath) {
      try {
         InputStream is = getClass().getResourceAsStream(resourcePath);
         DataInputStream dis = new DataInputStream(is);
         sprite = new SpriteData();
         sprite.load(dis);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      // All four arrays are sized by the loaded cell count, so every cell id passed in later must
      // be below that count.
      visible = new boolean[sprite.cellData.length];
      frameIndex = new int[sprite.cellData.length];
      frameTick = new int[sprite.cellData.length];
      finished = new boolean[sprite.cellData.length];
      delay = 0;
   }

   public final void setPosition(int x, int y) 
   {
      posX = x;
      posY = y;
   }

   public final void show(int cellId) 
   {
      visible[cellId] = true;
   }

   public final void draw(Graphics g, Image texture, int offsetX, int offsetY, int cellId) 
   {
      if (visible[cellId])
         sprite.drawFrame(g, texture, posX - offsetX, posY - offsetY, flipX, flipY, sprite.cellValue(cellId, frameIndex[cellId]));
   }

   public final void step(int cellId) 
   {
      // While delay is positive, a call only decrements it, so no cell advances and each step, for
      // any cell, uses up one unit.
      if (delay <= 0)
         advanceLoop(cellId);
      else
         delay--;
   }

   public final void stepOnce(int cellId) {  // stops advancing once the animation has finished
      if (delay <= 0) {
         if (!finished[cellId])
            advanceOnce(cellId);
      }
      else
         delay--;
   }

   public final void reset(int cellId) {
      frameIndex[cellId] = 0;
      finished[cellId] = false;
      delay = 0;
   }

   private void advanceOnce(int cellId) {
      frameTick[cellId]++;
      // Byte 2n+1 of a cell holds the tick count of frame n, so with a count of 3 the frame
      // changes on the third call.
      if (frameTick[cellId] < sprite.cellData[cellId][(frameIndex[cellId] << 1) + 1])
         return;
      frameIndex[cellId]++;
      if (frameIndex[cellId] > sprite.cellCounts[cellId] - 1) {
         frameIndex[cellId] = sprite.cellCounts[cellId] - 1;
         finished[cellId] = true;
      }
      frameTick[cellId] = 0;
   }

   private void advanceLoop(int cellId) 
   {
      frameTick[cellId]++;
      if (frameTick[cellId] < sprite.cellData[cellId][(frameIndex[cellId] << 1) + 1])
         return;
      frameIndex[cellId]++;
      if (frameIndex[cellId] > sprite.cellCounts[cellId] - 1) {
         // Unlike advanceOnce, the index wraps to 0 so the cell loops, and finished still becomes
         // true after the first full pass.
         frameIndex[cellId] = 0;
         finished[cellId] = true;
      }
      frameTick[cellId] = 0;
   }
}
